/*
 * Checks that checkInstDir copies USER_INSTALL_DIR into finalInstDir with each run of spaces cut
 * down to one.
 */
import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;

import org.junit.Test;

public class CheckInstDirTest
{
	@Test
	public void repeatedSpacesOfTheInstallDirCollapse() throws Exception
	{
		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("USER_INSTALL_DIR", "/opt/my   server  dir");
		new checkInstDir().install(ip);
		assertEquals("/opt/my server dir", ip.substitute("$finalInstDir$"));
	}
}
