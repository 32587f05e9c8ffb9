import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class checkInstDir extends CustomCodeAction {

  public void install(InstallerProxy ip) throws InstallException {
    String CC2kInstDir  = ip.substitute("$USER_INSTALL_DIR$");

    // collapse repeated spaces in the install directory
    while(CC2kInstDir.indexOf("  ")>=0){
    	// A single pass is not enough. Example: three spaces become two after one pass and one
    	// after the next.
    	CC2kInstDir = CC2kInstDir.replaceAll("  "," ");
    }
    // Startsetup copies this value back into USER_INSTALL_DIR.
    ip.setVariable("finalInstDir", CC2kInstDir);

    return;
  }

  public void uninstall(UninstallerProxy up) throws InstallException {
  }

  public String getUninstallStatusMessage() {
    // The status message that appears during uninstallation
    return "";
  }

  public String getInstallStatusMessage() {
    // The status message that appears during installation
    return "Refreshing Environment...";
  }
}
