/*
 * Pre-upgrade gate that runs as an installer custom action or on its own through main. init
 * checks, in order, the Java runtime version, a 32-bit runtime on Windows, that the service is
 * installed, administrator rights, that an auth key can be read from the installed directory, the
 * license counts, and that the installed version is in the upgradable list. Each failed check
 * beeps, shows an error dialog owned by a small placeholder frame and, when an InstallerProxy is
 * present, aborts with code 100. If no returning check fires, the installed serial number is
 * handed to the installer as SerialNumber.
 */
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jcc.CC_def;
import jcc.ccinst.Dlg_MyMessage;
import jcc.ccinst.auth.AuthKeyInfo;
import jcc.ccinst.auth.upgd_Util;
import jcc.ccinst.comUtil;

public class upgd_CheckInstall extends CustomCodeAction {
	public void install(InstallerProxy ip)throws InstallException{
		// The title comes from installer variable substitution, and the proxy is passed on so init
		// can abort or set variables.
		init( ip.substitute("$SAMPLE_ACTION_TITLE$"),ip);

	}
	public static void init(String title,InstallerProxy ip) {
		JFrame f = new JFrame(title);
		f.pack();
		java.awt.Dimension dscreen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		// Puts the 20x20 frame at the screen midpoint, e.g. (960, 540) on a 1920x1080 screen, so
		// the dialogs it owns appear near the centre.
		f.setBounds((int)dscreen.getWidth()/2,(int)dscreen.getHeight()/2,20,20);
		//check java version
		if (comUtil.checkJavaVersion()<0){
			f.setVisible(true);
			Toolkit.getDefaultToolkit().beep();
			Dlg_MyMessage.showMessageDialog(f, "KVM Access needs JRE version 1.6.0 or higher."+"\n"+"Please install it and try again.", "Error", JOptionPane.ERROR_MESSAGE);
			f.dispose();
			// ip is null when run from main, so only the dialog is shown there.
			if (ip!=null) ip.abortInstallation(100);
		}
		//check for 32bit java on windows
		if ( System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") >= 0){
			if(comUtil.checkJavaOS32()<0){
				f.setVisible(true);
				Toolkit.getDefaultToolkit().beep();
				Dlg_MyMessage.showMessageDialog(f, "KVM Access can only be installed on 32bit Java."+"\n"+"Please install it and try again.", "Error", JOptionPane.ERROR_MESSAGE);
				f.dispose();
				if (ip!=null) ip.abortInstallation(100);
			}
		}
		//check previous install of kvm,if not installed close install
		int installed = comUtil.isSrvInstalled();
		// -1 and -2 both count as not installed here; any other value goes on to the remaining
		// checks.
		if ((installed == -1)||(installed == -2)){
			f.setVisible(true);
			Toolkit.getDefaultToolkit().beep();
			Dlg_MyMessage.showMessageDialog(f, "KVM Access is not installed. The upgrade will stop.\n", "Error", JOptionPane.ERROR_MESSAGE);
			f.dispose();
			if (ip!=null) ip.abortInstallation(100);
			return;
		}else{
			//first detect administaror
			int haveadmin = comUtil.haveRegright();
			if (haveadmin != 0) {
				f.setVisible(true);
				Toolkit.getDefaultToolkit().beep();
				Dlg_MyMessage.showMessageDialog(f, "Current user don't have administrator privilege to upgrade KVM Access.", "Error", JOptionPane.ERROR_MESSAGE);
				f.dispose();
				if (ip!=null) ip.abortInstallation(100);
			}
			//detect kvm service is running or not?
			upgd_Util uUtil = new upgd_Util(comUtil.getInstalledDir());
			AuthKeyInfo kvmpri = uUtil.getAuthKey();
			if( kvmpri == null){
				Toolkit.getDefaultToolkit().beep();
				Dlg_MyMessage.showMessageDialog(f,"The KVM Access servie is not running."+"\n"+"Please start KVM Access service and try again.\n", "Error", JOptionPane.ERROR_MESSAGE);
				f.dispose();
				if (ip!=null) ip.abortInstallation(100);
				return;
			}
			//detect license issue
			if( (kvmpri.getSlavenum() == 0)&&(kvmpri.getLicenseNodes() == 16)){
				Toolkit.getDefaultToolkit().beep();
				Dlg_MyMessage.showMessageDialog(f,"It is not allowed to upgrade KVM Access due to license issue."+"\n"+"The upgrade will stop.\n", "Error", JOptionPane.ERROR_MESSAGE);
				f.dispose();
				if (ip!=null) ip.abortInstallation(100);
				return;
			}
			//check installed version is one that can be upgraded
			int detected = 0;
			String kvmver = comUtil.getInstalledVersion();
			// Case-insensitive linear search; detected stays 0 when nothing matches, so an empty
			// list blocks every upgrade.
			for(int i=0;i<CC_def.VerSrv_CanUpgrad_Set.length;i++){
				if (kvmver.equalsIgnoreCase(CC_def.VerSrv_CanUpgrad_Set[i])){
					detected = 1;
					break;
				}
			}
			if (detected == 0){
				Toolkit.getDefaultToolkit().beep();
				Dlg_MyMessage.showMessageDialog(f,"The current KVM Access version is not compatible"+"\n"+"with the Upgrade version. KVM Access cannot be"+"\n"+"upgraded. The upgrade will stop.\n","Error", JOptionPane.ERROR_MESSAGE);
				f.dispose();
				if (ip!=null) ip.abortInstallation(100);
				return;
			}
		}
		// Reached only when none of the returning checks fired.
		if (ip!=null) ip.setVariable("SerialNumber", comUtil.getInstalledSN());
		f.dispose();
	}


    public void uninstall(UninstallerProxy up)throws InstallException {
    }

    public String getUninstallStatusMessage() {
        return "";
    }

    public String getInstallStatusMessage() {
        return "Refreshing Environment...";
    }

	/**
	 * Runs the checks with no installer, then exits the JVM explicitly because the Swing frame
	 * could otherwise keep it running.
	 */
	public static void main(String args[]){
         upgd_CheckInstall.init("KVM Access Upgrade",null);
	     System.exit(0);
	}

}
