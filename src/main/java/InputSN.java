import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JFrame;

/**
 * Installer action that asks for the serial number in a dialog and aborts the install if the user
 * cancels it.
 */
public class InputSN extends CustomCodeAction {

    Dlg_InputSN obj;

    public InputSN() {
    }
    //My own window, containing the widgets that the user interacts with.

    public void install(InstallerProxy ip)
            throws InstallException {
        String title = ip.substitute("$SAMPLE_ACTION_TITLE$");
        JFrame ap = new JFrame(title);
        ap.pack();

        //Setting initial frame size
        Dimension initialScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Example: on a 1920x1080 screen this places a 20x20 frame at (960, 540).
        ap.setBounds((int) initialScreenSize.getWidth() / 2, (int) initialScreenSize.getHeight() / 2, 20, 20);

        ap.setBounds(200, 200, 50, 50);

        obj = new Dlg_InputSN(ap, ip);

        //Calculate the required window/frame offsets in order to center the frame to the center of the screen
        int xOffset = initialScreenSize.width / 2 - obj.getContentPane().getPreferredSize().width / 2;
        // Centring uses the content pane's preferred size, not the dialog's outer size. Example:
        // 1920 wide with a 400-wide pane gives x = 960 - 200 = 760.
        int yOffset = initialScreenSize.height / 2 - obj.getContentPane().getPreferredSize().height / 2;
        //Apply the previous offsets, effectively setting the position of the main window
        obj.setLocation(xOffset, yOffset);

        ap.setVisible(true);
        obj.setVisible(true);
        // The flag is read as soon as setVisible returns, so this relies on the dialog blocking
        // until it is closed.
        if (obj.cancelled) {

        // Abort the installation
                ip.abortInstallation(100);
        }
        // PostInstall takes its fresh-install path unless this variable reads FALSE.
        ip.setVariable("CC2KNewInstall", "TRUE");
        ap.dispose();
    }

    public void uninstall(UninstallerProxy up)
            throws InstallException {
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
        Dlg_InputSN obj = new Dlg_InputSN(f,null);

        f.setVisible(true);
        obj.setVisible(true);
        f.dispose();
    }
}
