/*
 * Checks comUtil's Java version gate on both version formats, and that signJar leaves the laid
 * jars as they were when there is no keystore.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import jcc.ccinst.comUtil;

import org.junit.Test;

public class ComUtilTest
{
	private static int versionCheck(String version)
	{
		String running = System.getProperty("java.version");
		// java.version is swapped only for this call and restored in finally, so later code sees
		// the real value.
		System.setProperty("java.version", version);
		try
		{
			return comUtil.checkJavaVersion();
		}
		finally
		{
			System.setProperty("java.version", running);
		}
	}

	@Test
	public void javaOlderThanSixIsRefused()
	{
		assertEquals(-1, versionCheck("1.5.0_22"));
		assertEquals(0, versionCheck("1.6.0_45"));
		assertEquals(0, versionCheck("1.8.0_202"));
		// A version without the "1." prefix is judged by its first number, 17 here.
		assertEquals(0, versionCheck("17.0.15"));
	}

	@Test
	public void nothingIsSignedWithoutAKeystore() throws Exception
	{
		File dir = Files.createTempDirectory("nokeys").toFile();
		Installer.copyPayload(dir);
		File jar = new File(dir, "Web/webapps/ROOT/client.jar");
		byte[] before = Files.readAllBytes(jar.toPath());

		assertEquals(-1, comUtil.signJar(dir.getPath()));
		assertArrayEquals(before, Files.readAllBytes(jar.toPath()));
	}
}
