/*
 * Checks that modifywrapperconf with OS_Win sets the java command to the running JRE's java.exe
 * and switches the start type between DEMAND_START and AUTO_START with the mode. Other lines stay
 * where they are, and a missing wrapper.conf gives -1.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import jcc.ccinst.comService;

import org.junit.Test;

public class ComServiceTest
{
	@Test
	public void windowsStartTypeFollowsTheServiceMode() throws Exception
	{
		File dir = Files.createTempDirectory("wrapper").toFile();
		File conf = new File(dir, "Runable/conf/wrapper.conf");
		conf.getParentFile().mkdirs();
		Files.write(conf.toPath(), Arrays.asList("wrapper.java.command=java", "wrapper.debug=false", "wrapper.ntservice.starttype=AUTO_START"));
		// OS_Win picks java.exe whatever OS runs the test.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java.exe";

		assertEquals(0, comService.modifywrapperconf(dir.getPath(), comService.OS_Win, comService.WinSrv_Mode_Manual));
		assertEquals(Arrays.asList("wrapper.java.command=" + java, "wrapper.debug=false", "wrapper.ntservice.starttype=DEMAND_START"),
				Files.readAllLines(conf.toPath()));

		assertEquals(0, comService.modifywrapperconf(dir.getPath(), comService.OS_Win, comService.WinSrv_Mode_Auto));
		List<String> lines = Files.readAllLines(conf.toPath());
		assertEquals("wrapper.ntservice.starttype=AUTO_START", lines.get(2));

		// There is no Runable/conf/wrapper.conf under this folder, so the read fails and the
		// method returns -1.
		assertEquals(-1, comService.modifywrapperconf(new File(dir, "missing").getPath(), comService.OS_Win, comService.WinSrv_Mode_Auto));
	}
}
