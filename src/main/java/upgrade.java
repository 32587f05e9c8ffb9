/*
 * Installer custom action that shows the upgrade dialog for the currently installed version. If
 * the dialog reports cancelled, it aborts with code 100. In either case it then sets
 * CC2KNewInstall to FALSE.
 */
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import javax.swing.JFrame;

import jcc.ccinst.comUtil;

public class upgrade extends CustomCodeAction {
	upgrade_Dlg obj;
	public void install(InstallerProxy ip)throws InstallException{
		init( ip.substitute("$SAMPLE_ACTION_TITLE$"),ip);

	}
	public static void init(String title,InstallerProxy ip) {
		JFrame f = new JFrame(title);
		f.pack();
		java.awt.Dimension dscreen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		f.setBounds((int)dscreen.getWidth()/2,(int)dscreen.getHeight()/2,20,20);

		String kvmver = comUtil.getInstalledVersion();
		upgrade_Dlg obj = new upgrade_Dlg(f,ip,kvmver);
		// Centres the dialog using its content pane's preferred size; for example, a 400-wide pane
		// on a 1920-wide screen gives x = 760.
		obj.setLocation(dscreen.width/2-obj.getContentPane().getPreferredSize().width/2,dscreen.height/2-obj.getContentPane().getPreferredSize().height/2);
		f.setVisible(true);
		obj.setVisible(true);
		// cancelled is read right after setVisible returns, and with a null proxy, as from main,
		// nothing is aborted.
		if (obj.cancelled&&ip!=null){
			ip.abortInstallation(100);
		}
		if (ip!=null) ip.setVariable("CC2KNewInstall","FALSE");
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

	public static void main(String args[]){
    	 upgrade.init("KVM Access Upgrade",null);
	     System.exit(0);
	}

}
