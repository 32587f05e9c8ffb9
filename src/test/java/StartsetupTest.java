import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.InstallerProxy;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class StartsetupTest
{
	private static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/** Fills the fields, presses Next and gives back the status pane's text. */
	private static String next(Dlg_Setup d, String name, int viewer, int device, int http, int https) throws Exception
	{
		ActionDriver.onEdt(() -> {
			d.m_ServName.setText(name);
			d.m_viewerPort.setText(Integer.toString(viewer));
			d.m_devicePort.setText(Integer.toString(device));
			d.m_Httpport.setText(Integer.toString(http));
			d.m_HttpsPort.setText(Integer.toString(https));
			return null;
		});
		ActionDriver.press(d, "Next");
		return ActionDriver.onEdt(() -> d.m_StatusPane.getText());
	}

	@Test(timeout = 60000)
	public void serverSettingsAreCheckedThenStored() throws Throwable
	{
		int viewer = freePort(), device = freePort(), http = freePort(), https = freePort();
		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("finalInstDir", "/opt/server");
		ip.setVariable("CC2KServName", "host1");
		ip.setVariable("CC2KViewerPort", "8003");
		ip.setVariable("CC2KDevicePort", "8000");
		ip.setVariable("CC2KHttpPort", "80");
		ip.setVariable("CC2KHttpsPort", "443");
		ActionDriver driver = ActionDriver.drive(() -> {
			Dlg_Setup d = (Dlg_Setup) ActionDriver.showing("Config & Setup KVM Access");
			assertEquals("host1 8003 8000 80 443", ActionDriver.onEdt(() -> d.m_ServName.getText() + " " + d.m_viewerPort.getText()
					+ " " + d.m_devicePort.getText() + " " + d.m_Httpport.getText() + " " + d.m_HttpsPort.getText()));

			assertTrue(next(d, "", viewer, device, http, https).contains("Server name can not empty."));
			assertTrue(next(d, "srv", viewer, 70000, http, https).contains("Device port should between 1-65535."));
			assertTrue(next(d, "srv", viewer, device, http, http).contains("Same port setting."));
			try (ServerSocket busy = new ServerSocket(viewer))
			{
				assertTrue(next(d, "srv", viewer, device, http, https).contains("Viewer port conflict."));
			}
			assertEquals(Dlg_Setup.STEP_Start, d.m_Step);

			assertTrue(next(d, "srv", viewer, device, http, https).contains("Configure server OK."));
			assertEquals(Dlg_Setup.STEP_ConfigOK, d.m_Step);
			// The copy's outcome reaches the buttons on the event thread alone.
			List<Boolean> onEdt = new CopyOnWriteArrayList<Boolean>();
			d.m_Butt_Next.addPropertyChangeListener("text", e -> onEdt.add(SwingUtilities.isEventDispatchThread()));
			ActionDriver.press(d, "Next");
			for (int i = 0; i < 100 && ActionDriver.onEdt(() -> d.m_Step) != Dlg_Setup.STEP_Done; i++)
				Thread.sleep(50);
			assertEquals(List.of(true), onEdt);
			ActionDriver.press(d, "Continue");
		});
		new Startsetup().install(ip);
		driver.finish();

		assertEquals(0, ip.getAbortCode());
		assertEquals("/opt/server", ip.substitute("$USER_INSTALL_DIR$"));
		assertEquals("srv " + viewer + " " + device + " " + http + " " + https, ip.substitute(
				"$CC2KServName$ $CC2KViewerPort$ $CC2KDevicePort$ $CC2KHttpPort$ $CC2KHttpsPort$"));
	}
}
