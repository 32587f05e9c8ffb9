import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JFrame;

public class Startsetup extends CustomCodeAction {

    Dlg_Setup obj;

    public Startsetup() {
    }

    //My own window, containing the widgets that the user interacts with.

    public void install(InstallerProxy ip) throws InstallException {
        // The install directory comes from finalInstDir, which checkInstDir sets, so that action
        // has to run first.
        ip.setVariable("USER_INSTALL_DIR", ip.substitute("$finalInstDir$"));

        String title = ip.substitute("$SAMPLE_ACTION_TITLE$");
        JFrame ap = new JFrame(title);
        ap.pack();

        //Setting initial frame size
        Dimension initialScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
        ap.setBounds((int) initialScreenSize.getWidth() / 2, (int) initialScreenSize.getHeight() / 2, 20, 20);

        obj = new Dlg_Setup(ap,ip);

        //Calculate the required window/frame offsets in order to center the frame to the center of the screen
        int xOffset = initialScreenSize.width / 2 - obj.getContentPane().getPreferredSize().width / 2;
        // Centred using the content pane's preferred size. Example: a 1080-high screen and a
        // 300-high pane give y = 540 - 150 = 390.
        int yOffset = initialScreenSize.height / 2 - obj.getContentPane().getPreferredSize().height / 2;
        //Apply the previous offsets, effectively setting the position of the main window
        obj.setLocation(xOffset, yOffset);

        ap.setVisible(true);
        obj.setVisible(true);
        // cancelled is read once setVisible returns, so this depends on the dialog blocking until
        // it closes.
        if (obj.cancelled) {
            // Abort the installation
            ip.abortInstallation(100);
        }

        ap.dispose();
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

    public static void main(String[] args)
    {

    	Frame f = new Frame("KVM Access install");

    	f.pack();
        f.setBounds(200, 200, 50, 50);

        // A null proxy lets the dialog run outside the installer.
        Dlg_Setup obj = new Dlg_Setup(f,null);

        f.setVisible(true);
        obj.setVisible(true);
        f.dispose();
    }


}
