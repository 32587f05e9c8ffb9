/*
 * Installer custom action that checks the target machine before installing and then fills
 * installer variables with defaults. install checks the Java version, 32-bit Java on Windows, the
 * Java home, an existing installed service and administrator rights. On each failure it shows an
 * error dialog and asks the installer to abort with code 100. When the checks pass it stores the
 * host name, default ports and mode for later installer steps, while main repeats only the
 * already-installed check when run standalone.
 */
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.InetAddress;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import jcc.ccinst.Dlg_MyMessage;
import jcc.ccinst.comUtil;

public class CheckInstall extends CustomCodeAction
{
	// The default management port
	public static final String defpt_manager = "8001";

	/**
	 * Check the KVM Access environment before installing.
	 *
	 * @param ip  The InstallerProxy object
	 * 
	 * */
	public void install(InstallerProxy ip) throws InstallException
	{
		// The frame title comes from an installer variable resolved by substitute.
		String title0 = ip.substitute("$SAMPLE_ACTION_TITLE$");
		String OS = System.getProperty("os.name").toUpperCase();
		
		// Outside Windows the cross-platform Metal look and feel is requested; if setting it
		// fails, the error is ignored and the current look and feel stays.
		if (OS.indexOf("WINDOWS") < 0)
		{
		   try
		   {
		       UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		   }
		   catch (Exception e)
		   {
		   }
		}

		// A 20x20 frame placed at the screen center is the owner of the error dialogs, so they
		// appear near the middle; on a 1920x1080 screen its corner sits at 960,540.
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
		
		JFrame main = new JFrame(title0);
		main.pack();
		int fw = (int)dimension.getWidth()/2;
		int fh = (int)dimension.getHeight()/2;
		main.setBounds(fw, fh, 20, 20);
		
		// Each failing check makes the frame visible, beeps, shows the error, disposes the frame
		// and then requests the abort.
		if (comUtil.checkJavaVersion() < 0)
		{
			main.setVisible(true);
			Toolkit.getDefaultToolkit().beep();
			Dlg_MyMessage.showMessageDialog(main, "KVM Access needs Java version 1.6.0 or higher.\nPlease install it and try again.", "Error",JOptionPane.ERROR_MESSAGE);
			main.dispose();
		    ip.abortInstallation(100);
		}
		// The 32-bit requirement is checked only on Windows.
		if (OS.indexOf("WINDOWS") >= 0 && comUtil.checkJavaOS32() < 0)
		{
			main.setVisible(true);
			Toolkit.getDefaultToolkit().beep();
			Dlg_MyMessage.showMessageDialog(main, "KVM Access can only be installed on 32bit Java.\nPlease install it and try again.", "Error",JOptionPane.ERROR_MESSAGE);
		    main.dispose();
		    ip.abortInstallation(100);
		}
		if (checkJavaHome() == null)
		{
			main.setVisible(true);
			Toolkit.getDefaultToolkit().beep();
			Dlg_MyMessage.showMessageDialog(main, "Can not find the system property: JAVA_HOME.\nPlease config it and try again.", "Error",JOptionPane.ERROR_MESSAGE);
		    main.dispose();
		    ip.abortInstallation(100);
		}
		if (comUtil.isSrvInstalled() > 0)
		{
			main.setVisible(true);
			Toolkit.getDefaultToolkit().beep();
			Dlg_MyMessage.showMessageDialog(main, "KVM Access is already installed.", "Error",JOptionPane.ERROR_MESSAGE);
			main.dispose();
		    ip.abortInstallation(100);
		}
		if (comUtil.haveRegright() != 0)
		{
			main.setVisible(true);
			Toolkit.getDefaultToolkit().beep();
			Dlg_MyMessage.showMessageDialog(main, "Current user don't have administrator privilege to install KVM Access.", "Error",JOptionPane.ERROR_MESSAGE);
			main.dispose();
		    ip.abortInstallation(100);
		}
		
		if ( ip != null )
		{
			ip.setVariable("DBspace", "  ");
			ip.setVariable("SerialNumber", "");
			
			String name = "";
			try
			{
				// If the local host name cannot be resolved, the server name variable is left
				// empty.
				InetAddress address = InetAddress.getLocalHost();
				name = address.getHostName();
			}
			catch (Exception ee)
			{
			}
			ip.setVariable("CC2KServName", name);
			ip.setVariable("CC2KManagePort", CheckInstall.defpt_manager);
			ip.setVariable("CC2KDevicePort", "8000");
			ip.setVariable("CC2KViewerPort", "8003");
			ip.setVariable("CC2KHttpPort", "80");
			ip.setVariable("CC2KHttpsPort", "443");
			
			ip.setVariable("CC2KSrvMode", "0");
		}
		
		// Releases the helper frame once every check has passed.
		main.dispose();
	}

	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
	{
	}

	public String getUninstallStatusMessage()
	{
		return "";
	}

	public String getInstallStatusMessage()
	{
		return "Refreshing Environment...";
	}
	
	static String checkJavaHome()
	{
		String home = System.getProperty("java.home");
		
		return (home);
	}
	
	public static void main(String[] args)
	{
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
		
		JFrame main = new JFrame("");
		main.pack();
		int fw = (int)dimension.getWidth()/2;
		int fh = (int)dimension.getHeight()/2;
		main.setBounds(fw, fh, 20, 20);
		
		if (comUtil.isSrvInstalled() > 0)
		{
			main.setVisible(true);
			Toolkit.getDefaultToolkit().beep();
			Dlg_MyMessage.showMessageDialog(main, "The KVM Access already installed.", "Error",JOptionPane.ERROR_MESSAGE);
		}
		
		main.dispose();
	}
}
