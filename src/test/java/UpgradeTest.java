import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;

import org.junit.Test;

public class UpgradeTest
{
	@Test(timeout = 60000)
	public void nextGoesOnAsAnUpgrade() throws Throwable
	{
		InstallerProxy ip = new InstallerProxy();
		ActionDriver driver = ActionDriver.drive(() -> ActionDriver.press(ActionDriver.showing("Upgrade"), "Next"));
		new upgrade().install(ip);
		driver.finish();

		assertEquals(0, ip.getAbortCode());
		assertEquals("FALSE", ip.substitute("$CC2KNewInstall$"));
	}

	@Test(timeout = 60000)
	public void cancelThenYesAbortsTheUpgrade() throws Throwable
	{
		InstallerProxy ip = new InstallerProxy();
		ActionDriver driver = ActionDriver.drive(() -> {
			ActionDriver.press(ActionDriver.showing("Upgrade"), "Cancel");
			ActionDriver.press(ActionDriver.showing("Warning"), "Yes");
		});
		new upgrade().install(ip);
		driver.finish();

		assertEquals(100, ip.getAbortCode());
	}
}
