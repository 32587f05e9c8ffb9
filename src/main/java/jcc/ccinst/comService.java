package jcc.ccinst;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The server runs as a service under a service wrapper: its settings are Runable/conf/wrapper.conf
 * and its launcher Runable/bin/wrapper.exe on Windows, Runable/bin/ccservice elsewhere.
 */
public class comService
{
	public static final int OS_Win = 0;
	public static final int OS_Lnx = 1;

	public static final int WinSrv_Mode_Auto = 0;
	public static final int WinSrv_Mode_Manual = 1;

	static final String JAVA_COMMAND = "wrapper.java.command=";
	static final String START_TYPE = "wrapper.ntservice.starttype=";

	static String confPath(String instDir)
	{
		return instDir + File.separator + "Runable" + File.separator + "conf" + File.separator + "wrapper.conf";
	}

	/**
	 * Points the wrapper at the running JRE's java and, for OS_Win, sets the service's start type
	 * from mode. Every other line stays. Returns 0, or -1 when the file can't be read or written.
	 */
	public static int modifywrapperconf(String instDir, int os, int mode)
	{
		Path conf = new File(confPath(instDir)).toPath();
		try
		{
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + ((os == OS_Win) ? "java.exe" : "java");
			List<String> lines = new ArrayList<String>();
			for (String line : Files.readAllLines(conf, StandardCharsets.ISO_8859_1))
			{
				if (line.startsWith(JAVA_COMMAND))
					line = JAVA_COMMAND + java;
				else if (os == OS_Win && line.startsWith(START_TYPE))
					line = START_TYPE + ((mode == WinSrv_Mode_Auto) ? "AUTO_START" : "DEMAND_START");
				lines.add(line);
			}
			Files.write(conf, lines, StandardCharsets.ISO_8859_1);
			return 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Sets up wrapper.conf for this OS and mode, installs the service and starts it. Returns the
	 * launcher's exit code, -1 when it can't be run.
	 */
	public static int makeCCService(String instDir, int mode)
	{
		int os = isWindows() ? OS_Win : OS_Lnx;
		modifywrapperconf(instDir, os, mode);
		int ret = runLauncher(instDir, "-i", "install");
		if (ret != 0)
			return ret;
		return startCCservice(instDir);
	}

	/**
	 * Starts the service and waits for the launcher. Returns its exit code, -1 when it can't be run.
	 */
	public static int startCCservice(String instDir)
	{
		return runLauncher(instDir, "-t", "start");
	}

	private static boolean isWindows()
	{
		return System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") >= 0;
	}

	private static int runLauncher(String instDir, String winFlag, String command)
	{
		String bin = instDir + File.separator + "Runable" + File.separator + "bin" + File.separator;
		ProcessBuilder pb = isWindows()
			? new ProcessBuilder(bin + "wrapper.exe", winFlag, confPath(instDir))
			: new ProcessBuilder(bin + "ccservice", command);
		try
		{
			return pb.inheritIO().start().waitFor();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
}
