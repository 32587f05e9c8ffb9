/*
 * Drives InputSN's serial dialog from an ActionDriver thread. Typing is upper-cased and each group
 * is cut to five characters. Next becomes enabled only when all four groups are full. A wrong
 * serial shows an error and keeps the dialog open. Cancel followed by No changes nothing, and
 * Cancel followed by Yes aborts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.InstallerProxy;

import javax.swing.JTextField;

import org.junit.Test;

public class InputSNTest
{
	private static void type(JTextField field, String text) throws Exception
	{
		ActionDriver.onEdt(() -> {
			// Inserting one character at a time through replaceSelection lets the field's own
			// input handling see each one, which is why "ab1cd2e" becomes "AB1CD".
			for (char c : text.toCharArray())
				field.replaceSelection(String.valueOf(c));
			return null;
		});
	}

	private static boolean nextEnabled(Dlg_InputSN d) throws Exception
	{
		return ActionDriver.onEdt(() -> d.m_Butt_Next.isEnabled());
	}

	@Test(timeout = 60000)
	public void serialIsTypedInFourGroupsAndCancelAsksFirst() throws Throwable
	{
		InstallerProxy ip = new InstallerProxy();
		ActionDriver driver = ActionDriver.drive(() -> {
			Dlg_InputSN d = (Dlg_InputSN) ActionDriver.showing("Enter Serial Number");
			assertFalse(nextEnabled(d));
			type(d.m_SN1, "ab1cd2e");
			assertEquals("AB1CD", ActionDriver.onEdt(() -> d.m_SN1.getText()));
			type(d.m_SN2, "FGHIJ");
			type(d.m_SN3, "KLMNO");
			type(d.m_SN4, "PQRS");
			// Four characters in the last group still keep Next disabled; the fifth enables it.
			assertFalse(nextEnabled(d));
			type(d.m_SN4, "T");
			assertTrue(nextEnabled(d));

			ActionDriver.press(d, "Next");
			assertEquals("Invalid Serial Number.", ActionDriver.answerMessage("Error"));
			assertTrue(ActionDriver.onEdt(() -> d.isShowing()));

			ActionDriver.press(d, "Cancel");
			ActionDriver.press(ActionDriver.showing("Warning"), "No");
			assertTrue(ActionDriver.onEdt(() -> d.isShowing()));
			assertFalse(d.cancelled);

			ActionDriver.press(d, "Cancel");
			ActionDriver.press(ActionDriver.showing("Warning"), "Yes");
		});
		new InputSN().install(ip);
		driver.finish();

		// Yes on the Warning ends install() with abort code 100 and leaves SerialNumber unset.
		assertEquals(100, ip.getAbortCode());
		assertEquals("", ip.substitute("$SerialNumber$"));
	}
}
