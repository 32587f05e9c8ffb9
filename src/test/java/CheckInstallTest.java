/*
 * Runs CheckInstall after ActionDriver.clearInstall has reset the preferences record. A record
 * that points to a missing folder lets the install go on with the local host name and the default
 * ports. A record that points to an existing folder brings up an error box and abort code 100.
 */
import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.Test;

public class CheckInstallTest
{
	@Test(timeout = 60000)
	public void aStaleRecordLetsTheInstallGoOnWithDefaults() throws Exception
	{
		Preferences node = ActionDriver.clearInstall();
		// The folder is never created, so the record names an install that is gone.
		node.put("InstallDir", new File("target", "no-such-install").getAbsolutePath());
		node.flush();
		InstallerProxy ip = new InstallerProxy();
		new CheckInstall().install(ip);

		assertEquals(0, ip.getAbortCode());
		assertEquals(InetAddress.getLocalHost().getHostName() + " 8001 8000 8003 80 443 0", ip.substitute(
				"$CC2KServName$ $CC2KManagePort$ $CC2KDevicePort$ $CC2KViewerPort$ $CC2KHttpPort$ $CC2KHttpsPort$ $CC2KSrvMode$"));
	}

	@Test(timeout = 60000)
	public void anExistingInstallIsRefused() throws Throwable
	{
		Preferences node = ActionDriver.clearInstall();
		node.put("InstallDir", Files.createTempDirectory("installed").toString());
		node.flush();
		InstallerProxy ip = new InstallerProxy();
		// The driver has to start before install(), because the error box blocks the test thread
		// until the driver presses OK.
		ActionDriver driver = ActionDriver.drive(() ->
			assertEquals("KVM Access is already installed.", ActionDriver.answerMessage("Error")));
		new CheckInstall().install(ip);
		driver.finish();

		assertEquals(100, ip.getAbortCode());
	}
}
