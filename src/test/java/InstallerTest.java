/*
 * Runs the whole install through Installer.run with no install recorded and an empty temp folder,
 * rejects a made-up serial and then cancels. The run returns 100, with CheckInstall's defaults set
 * but no serial and no final install dir.
 */
import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;

import java.nio.file.Files;

import org.junit.Test;

public class InstallerTest
{
	@Test(timeout = 60000)
	public void freshInstallStopsAtTheSerialNumber() throws Throwable
	{
		ActionDriver.clearInstall();
		String dir = Files.createTempDirectory("install").toString();
		InstallerProxy ip = new InstallerProxy();
		ActionDriver driver = ActionDriver.drive(() -> {
			Dlg_InputSN d = (Dlg_InputSN) ActionDriver.showing("Enter Serial Number");
			ActionDriver.onEdt(() -> {
				// setText fills all four groups at once instead of typing them; the serial is not
				// a valid one, so Next brings up the error box.
				d.m_SN1.setText("AAAAA");
				d.m_SN2.setText("BBBBB");
				d.m_SN3.setText("CCCCC");
				d.m_SN4.setText("DDDDD");
				return null;
			});
			ActionDriver.press(d, "Next");
			assertEquals("Invalid Serial Number.", ActionDriver.answerMessage("Error"));
			ActionDriver.press(d, "Cancel");
			ActionDriver.press(ActionDriver.showing("Warning"), "Yes");
		});
		int code = Installer.run("install", dir, ip);
		driver.finish();

		assertEquals(100, code);
		// CheckInstall ran before the dialog; nothing after it did.
		assertEquals("8001", ip.substitute("$CC2KManagePort$"));
		assertEquals("", ip.substitute("$SerialNumber$"));
		assertEquals("", ip.substitute("$finalInstDir$"));
	}
}
