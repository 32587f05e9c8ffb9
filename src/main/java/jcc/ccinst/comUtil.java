package jcc.ccinst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.prefs.Preferences;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

/**
 * Checks of the machine and of the installed state. PostInstall records the install in the system
 * preferences node ROOT_NODE.
 */
public class comUtil
{
	static final String ROOT_NODE = "/apc/kvmaccess";
	static final char[] KEYSTORE_PASS = "changeit".toCharArray();

	/**
	 * -1 when the running Java is older than 1.6.0, else 0. "1.5.0_22" gives -1, "1.8.0_202" and
	 * "17.0.15" give 0.
	 */
	public static int checkJavaVersion()
	{
		String[] parts = System.getProperty("java.version").split("[._+-]");
		int major = Integer.parseInt(parts[0]);
		if (major == 1)
			major = Integer.parseInt(parts[1]);
		return (major < 6) ? -1 : 0;
	}

	/**
	 * 0 on a 32-bit JVM, else -1.
	 */
	public static int checkJavaOS32()
	{
		return "32".equals(System.getProperty("sun.arch.data.model")) ? 0 : -1;
	}

	/**
	 * -1 when no install is recorded, -2 when the recorded folder no longer exists, 1 when
	 * installed.
	 */
	public static int isSrvInstalled()
	{
		String dir = getInstalledDir();
		if (dir.length() == 0)
			return -1;
		if (!new File(dir).exists())
			return -2;
		return 1;
	}

	/**
	 * 0 when this user may write the system preferences, -1 when a probe key can't be written,
	 * flushed and removed.
	 */
	public static int haveRegright()
	{
		try
		{
			Preferences prefs = Preferences.systemRoot().node(ROOT_NODE);
			prefs.put("RightProbe", "1");
			prefs.flush();
			prefs.remove("RightProbe");
			prefs.flush();
			return 0;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	public static String getInstalledVersion()
	{
		return getInstalled("Version");
	}

	public static String getInstalledDir()
	{
		return getInstalled("InstallDir");
	}

	/**
	 * The typed serial read back from SerialNumber, "" when none is stored.
	 */
	public static String getInstalledSN()
	{
		try
		{
			if (!Preferences.systemRoot().nodeExists(ROOT_NODE))
				return "";
			byte[] stored = Preferences.systemRoot().node(ROOT_NODE).getByteArray("SerialNumber", null);
			return (stored == null) ? "" : new String(maskSN(stored), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * The bytes that SerialNumber stores for a typed serial; getInstalledSN reverses them.
	 */
	public static byte[] A_B_C_D(String sn)
	{
		return maskSN(sn.getBytes(StandardCharsets.UTF_8));
	}

	// Each byte XORed with a mask that moves with its position; applying it twice gives the input.
	private static byte[] maskSN(byte[] src)
	{
		byte[] out = new byte[src.length];
		for (int i = 0; i < src.length; i++)
			out[i] = (byte) (src[i] ^ (0x5A + 3 * i));
		return out;
	}

	private static String getInstalled(String key)
	{
		try
		{
			if (!Preferences.systemRoot().nodeExists(ROOT_NODE))
				return "";
			return Preferences.systemRoot().node(ROOT_NODE).get(key, "");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Removes the folder with everything in it; a missing folder is no error.
	 */
	public static void deleteDir(File dir)
	{
		File[] children = dir.listFiles();
		if (children != null)
		{
			for (File child : children)
				deleteDir(child);
		}
		dir.delete();
	}

	/**
	 * Signs each jar in instDir/Web/webapps/ROOT with the key "tomcat" of instDir/security/.keystore
	 * and replaces it by its signed copy. Returns 0, or -1 when the keystore or a jar can't be read.
	 */
	public static int signJar(String instDir)
	{
		try
		{
			KeyStore store = KeyStore.getInstance("JKS");
			try (FileInputStream in = new FileInputStream(instDir + File.separator + "security" + File.separator + ".keystore"))
			{
				store.load(in, KEYSTORE_PASS);
			}
			KeyStore.PrivateKeyEntry key = (KeyStore.PrivateKeyEntry) store.getEntry("tomcat", new KeyStore.PasswordProtection(KEYSTORE_PASS));
			JarSigner signer = new JarSigner.Builder(key).build();

			File root = new File(instDir + File.separator + "Web" + File.separator + "webapps" + File.separator + "ROOT");
			File[] jars = root.listFiles((dir, name) -> name.toLowerCase().endsWith(".jar"));
			if (jars == null)
				throw new FileNotFoundException(root.getPath());
			for (File jar : jars)
			{
				File signed = new File(jar.getPath() + ".signed");
				try (ZipFile zip = new ZipFile(jar); FileOutputStream out = new FileOutputStream(signed))
				{
					signer.sign(zip, out);
				}
				Files.move(signed.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return 0;
		}
		catch (Exception e)
		{
			System.out.println("signJar: nothing signed in " + instDir + ": " + e);
			return -1;
		}
	}
}
