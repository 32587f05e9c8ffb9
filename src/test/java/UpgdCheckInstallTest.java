import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.Test;

public class UpgdCheckInstallTest
{
	/** Records an install whose adsinit.ldif names this management port. */
	private static void installedWithManagePort(int port) throws Exception
	{
		File dir = Files.createTempDirectory("installed").toFile();
		File ldif = new File(dir, "Runable/conf/adsinit.ldif");
		ldif.getParentFile().mkdirs();
		Files.write(ldif.toPath(), List.of("dn: cn=ABCDEF01", "atenCCServermanageport: " + port, "atenCCServerproxyport: 0"));
		Preferences node = ActionDriver.clearInstall();
		node.put("InstallDir", dir.getPath());
		node.put("Version", "1.1.101");
		node.flush();
	}

	/** Runs the checks and gives back the message of the error that stopped them. */
	private static String stopMessage() throws Throwable
	{
		InstallerProxy ip = new InstallerProxy();
		String[] message = new String[1];
		ActionDriver driver = ActionDriver.drive(() -> message[0] = ActionDriver.answerMessage("Error"));
		new upgd_CheckInstall().install(ip);
		driver.finish();
		assertEquals(100, ip.getAbortCode());
		assertEquals("", ip.substitute("$SerialNumber$"));
		return message[0];
	}

	@Test(timeout = 60000)
	public void upgradeStopsWithoutAnInstall() throws Throwable
	{
		ActionDriver.clearInstall();
		assertTrue(stopMessage().startsWith("KVM Access is not installed."));
	}

	@Test(timeout = 60000)
	public void upgradeStopsWhenTheServiceDoesNotAnswer() throws Throwable
	{
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		installedWithManagePort(port);
		assertTrue(stopMessage().startsWith("The KVM Access servie is not running."));
	}

	@Test(timeout = 60000)
	public void upgradeStopsOnTheLicence() throws Throwable
	{
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
		{
			String[] asked = new String[1];
			Thread answer = new Thread(() -> {
				try (Socket s = server.accept())
				{
					asked[0] = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
					s.getOutputStream().write("0 16\n".getBytes());
				}
				catch (Exception e)
				{
					asked[0] = e.toString();
				}
			});
			answer.start();
			installedWithManagePort(server.getLocalPort());

			assertTrue(stopMessage().startsWith("It is not allowed to upgrade KVM Access due to license issue."));
			answer.join();
			assertEquals("AUTHKEY", asked[0]);
		}
	}
}
