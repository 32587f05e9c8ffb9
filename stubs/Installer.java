import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Host example, a stand-in for the installer program (which is not rebuilt here). It runs the
 * actions in the order the installer runs them and lays the installed files down between them:
 *
 *   Installer install DIR   CheckInstall, InputSN, checkInstDir, Startsetup, files, PostInstall
 *   Installer upgrade DIR   upgd_CheckInstall, upgrade, files, PostInstall
 *
 * It stops at the first abort and exits with its code.
 */
public class Installer
{
	/** Stand-in of the server's own files, which the installer lays into the install folder. */
	static final File PAYLOAD = new File("stubs", "payload");

	public static void main(String[] args) throws Exception
	{
		if (args.length != 2 || !(args[0].equals("install") || args[0].equals("upgrade")))
		{
			System.err.println("usage: Installer install|upgrade DIR");
			System.exit(2);
		}
		System.exit(run(args[0], args[1], new InstallerProxy()));
	}

	static int run(String mode, String dir, InstallerProxy ip) throws Exception
	{
		ip.setVariable("USER_INSTALL_DIR", dir);
		CustomCodeAction[] actions = mode.equals("install")
			? new CustomCodeAction[] { new CheckInstall(), new InputSN(), new checkInstDir(), new Startsetup() }
			: new CustomCodeAction[] { new upgd_CheckInstall(), new upgrade() };
		for (CustomCodeAction action : actions)
		{
			if (!runAction(action, ip))
				return ip.getAbortCode();
		}
		copyPayload(new File(ip.substitute("$USER_INSTALL_DIR$")));
		if (!runAction(new PostInstall(), ip))
			return ip.getAbortCode();
		for (Map.Entry<String, Object> e : ip.getVariables().entrySet())
			System.out.println(e.getKey() + "=" + e.getValue());
		return 0;
	}

	private static boolean runAction(CustomCodeAction action, InstallerProxy ip) throws InstallException
	{
		System.out.println(action.getClass().getName() + ": " + action.getInstallStatusMessage());
		action.install(ip);
		return ip.getAbortCode() == 0;
	}

	/** Copies the installed files into dir, keeping their permissions (the launcher's run bit). */
	static void copyPayload(File dir) throws IOException
	{
		Path from = PAYLOAD.toPath();
		try (Stream<Path> files = Files.walk(from))
		{
			for (Path p : (Iterable<Path>) files::iterator)
			{
				Path to = dir.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
	}
}
