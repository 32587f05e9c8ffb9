/*
 * Runs PostInstall on a freshly copied payload, with the variables the earlier actions would set,
 * and checks what it leaves behind. That covers the preferences record with the serial, version
 * and ports; the filled adsinit.ldif; a 2048-bit keystore certificate that also signs client.jar;
 * the wrapper's java command; and the service calls, logged as install then start. One test
 * removes the security folder and expects an InstallException before any service call. Another
 * fakes a 1.1.101 install without a viewer port and expects the upgrade to add the port, record
 * oldVersion, sign again and only start the service.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSigner;
import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import jcc.ccinst.comUtil;

import org.junit.Test;

public class PostInstallTest
{
	/**
	 * The serial in its dashed form; getInstalledSN must read back exactly this string.
	 */
	static final String SERIAL = "ABCDE-FGHIJ-KLMNO-PQRST";

	/** The variables that the actions before PostInstall set, on freshly laid files. */
	private static InstallerProxy freshFiles(File dir) throws Exception
	{
		Installer.copyPayload(dir);
		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("USER_INSTALL_DIR", dir.getPath());
		ip.setVariable("SerialNumber", SERIAL);
		// TRUE marks a fresh install. The upgrade test sets FALSE and passes no port variables.
		ip.setVariable("CC2KNewInstall", "TRUE");
		ip.setVariable("CC2KServName", "srv-test");
		ip.setVariable("CC2KManagePort", "8001");
		ip.setVariable("CC2KDevicePort", "8000");
		ip.setVariable("CC2KViewerPort", "8003");
		ip.setVariable("CC2KHttpPort", "80");
		ip.setVariable("CC2KHttpsPort", "443");
		ip.setVariable("CC2KSrvMode", "0");
		return ip;
	}

	private static void freshInstall(File dir) throws Exception
	{
		new PostInstall().install(freshFiles(dir));
	}

	private static X509Certificate keystoreCert(File dir) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(new File(dir, "security/.keystore")))
		{
			// changeit is the same password comUtil.signJar loads the keystore with.
			ks.load(in, "changeit".toCharArray());
		}
		return (X509Certificate) ks.getCertificate("tomcat");
	}

	/** The certificate that signed the jar's entry, null when it is unsigned. */
	private static X509Certificate signer(File dir) throws Exception
	{
		// Opening with verify true and reading the whole entry is what fills getCodeSigners;
		// before the read, it returns null.
		try (JarFile jar = new JarFile(new File(dir, "Web/webapps/ROOT/client.jar"), true))
		{
			JarEntry entry = jar.getJarEntry("readme.txt");
			try (InputStream in = jar.getInputStream(entry))
			{
				in.readAllBytes();
			}
			CodeSigner[] signers = entry.getCodeSigners();
			return (signers == null) ? null : (X509Certificate) signers[0].getSignerCertPath().getCertificates().get(0);
		}
	}

	private static List<String> serviceLog(File dir) throws Exception
	{
		// Only the first word of each line is kept, so the tests compare commands such as install
		// and start.
		return Files.readAllLines(new File(dir, "Runable/logs/service.log").toPath()).stream()
				.map(line -> line.split(" ")[0]).collect(Collectors.toList());
	}

	private static String javaCommand()
	{
		// No .exe suffix: this is the line that comService writes outside Windows.
		return "wrapper.java.command=" + System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	}

	@Test(timeout = 120000)
	public void freshInstallWritesSettingsCertificateJarsAndService() throws Exception
	{
		Preferences node = ActionDriver.clearInstall();
		File dir = Files.createTempDirectory("fresh").toFile();
		freshInstall(dir);

		assertEquals(SERIAL, comUtil.getInstalledSN());
		assertEquals(dir.getPath() + " 1.1.102", node.get("InstallDir", null) + " " + node.get("Version", null));
		assertNotNull(node.get("InstallTime", null));
		Preferences server = node.node("ServerConfig");
		assertEquals("8001 8000 8003 0", server.get("Port for Admin", null) + " " + server.get("Port for Device", null)
				+ " " + server.get("Port for Viewer", null) + " " + server.get("Port for Proxy", null));
		Preferences tomcat = node.node("SystemConfig/Tomcat");
		assertEquals("80 443", tomcat.get("HTTP Port", null) + " " + tomcat.get("HTTPS Port", null));

		String ldif = new String(Files.readAllBytes(new File(dir, "Runable/conf/adsinit.ldif").toPath()));
		assertFalse(ldif, ldif.contains("REPL_"));
		// The server id must be exactly eight digits or capitals and must sit on the line right
		// before the server name.
		assertTrue(ldif, ldif.matches("(?s).*\natenCCServerid: [0-9A-Z]{8}\natenCCServername: srv-test\n.*"));
		assertTrue(ldif, ldif.contains("\natenCCServermanageport: 8001\n"));
		assertFalse(new File(dir, "Web/work/Catalina").exists());

		X509Certificate cert = keystoreCert(dir);
		assertEquals("CN=srv-test", cert.getSubjectX500Principal().getName());
		assertEquals(2048, ((RSAPublicKey) cert.getPublicKey()).getModulus().bitLength());
		// The keystore's certificate must also be the one on client.jar's signature, so the jar
		// was signed with the key that was written.
		assertEquals(cert, signer(dir));
		assertTrue(Files.readAllLines(new File(dir, "Runable/conf/wrapper.conf").toPath()).contains(javaCommand()));
		// A fresh install runs the launcher twice, install and then start.
		assertEquals(List.of("install", "start"), serviceLog(dir));
	}

	@Test(timeout = 120000)
	public void installFailsWhenTheKeystoreCantBeWritten() throws Exception
	{
		ActionDriver.clearInstall();
		File dir = Files.createTempDirectory("nokeystore").toFile();
		InstallerProxy ip = freshFiles(dir);
		// Files.delete only removes an empty folder, so .gitkeep has to go first.
		Files.delete(new File(dir, "security/.gitkeep").toPath());
		Files.delete(new File(dir, "security").toPath());

		assertThrows(InstallException.class, () -> new PostInstall().install(ip));
		// No service.log means the failure stopped PostInstall before any launcher call.
		assertFalse(new File(dir, "Runable/logs/service.log").exists());
	}

	@Test(timeout = 120000)
	public void upgradeAddsTheViewerPortAndSignsAgain() throws Exception
	{
		Preferences node = ActionDriver.clearInstall();
		File dir = Files.createTempDirectory("upgrade").toFile();
		freshInstall(dir);
		// An older install: version 1.1.101, no viewer port stored nor in its adsinit.ldif.
		node.put("Version", "1.1.101");
		node.node("ServerConfig").remove("Port for Viewer");
		node.flush();
		Path ldif = new File(dir, "Runable/conf/adsinit.ldif").toPath();
		List<String> old = new ArrayList<String>(Files.readAllLines(ldif));
		old.removeIf(line -> line.startsWith("atenCCServerviewerport:"));
		Files.write(ldif, old);
		// The log is removed so that only the upgrade's own launcher calls remain to compare.
		Files.delete(new File(dir, "Runable/logs/service.log").toPath());
		// Laying the payload again stands for the upgrade's file copy over the old install.
		Installer.copyPayload(dir);

		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("USER_INSTALL_DIR", dir.getPath());
		ip.setVariable("SerialNumber", SERIAL);
		ip.setVariable("CC2KNewInstall", "FALSE");
		new PostInstall().install(ip);

		List<String> lines = Files.readAllLines(ldif);
		int proxy = lines.indexOf("atenCCServerproxyport: 0");
		// The restored viewer port line must come directly before the proxy port line.
		assertEquals("atenCCServerviewerport: 8003", lines.get(proxy - 1));
		assertEquals("8003", node.node("ServerConfig").get("Port for Viewer", null));
		// The old version is kept as oldVersion, and Version becomes 1.1.102, the release that
		// CC_def allows to upgrade from 1.1.101.
		assertEquals("1.1.101 1.1.102", node.get("oldVersion", null) + " " + node.get("Version", null));
		assertEquals(keystoreCert(dir), signer(dir));
		assertTrue(Files.readAllLines(new File(dir, "Runable/conf/wrapper.conf").toPath()).contains(javaCommand()));
		// An upgrade only starts the service; it does not install it again.
		assertEquals(List.of("start"), serviceLog(dir));
	}
}
