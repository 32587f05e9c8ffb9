import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helper of the tests: drives the modal dialogs of an action from a thread of its own while the
 * test thread sits in the action's install().
 */
final class ActionDriver extends Thread
{
	interface Steps
	{
		void run() throws Exception;
	}

	private final Steps steps;
	private volatile Throwable failure;

	private ActionDriver(Steps steps)
	{
		this.steps = steps;
		setDaemon(true);
	}

	static ActionDriver drive(Steps steps)
	{
		ActionDriver d = new ActionDriver(steps);
		d.start();
		return d;
	}

	public void run()
	{
		try
		{
			steps.run();
		}
		catch (Throwable t)
		{
			failure = t;
			// Unblock the test thread: close whatever is still open.
			SwingUtilities.invokeLater(() -> {
				for (Window w : Window.getWindows())
					w.dispose();
			});
		}
	}

	/** Waits for the steps to end and rethrows what failed in them. */
	void finish() throws Throwable
	{
		join(20000);
		if (failure != null)
			throw failure;
	}

	/** The showing dialog with this title, waited for up to 10 s. */
	static JDialog showing(String title) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			JDialog found = onEdt(() -> {
				for (Window w : Window.getWindows())
				{
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
						return (JDialog) w;
				}
				return null;
			});
			if (found != null)
				return found;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog titled " + title);
	}

	/** Presses the button so labelled; later, since it may open a modal dialog of its own. */
	static void press(Window w, String text) throws Exception
	{
		AbstractButton b = onEdt(() -> find(w, text));
		if (b == null)
			throw new AssertionError("no button " + text);
		SwingUtilities.invokeLater(b::doClick);
	}

	/** The message of the showing option pane so titled, which it then closes with OK. */
	static String answerMessage(String title) throws Exception
	{
		JDialog d = showing(title);
		String message = onEdt(() -> String.valueOf(((JOptionPane) find(d.getContentPane(), JOptionPane.class)).getMessage()));
		press(d, "OK");
		return message;
	}

	static <T> T onEdt(Callable<T> c) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.set(c.call());
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	private static AbstractButton find(Container c, String text)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container)
			{
				AbstractButton b = find((Container) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	private static Component find(Container c, Class<?> type)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				return child;
			if (child instanceof Container)
			{
				Component found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Removes the installed state that PostInstall records. */
	static Preferences clearInstall() throws Exception
	{
		Preferences root = Preferences.systemRoot();
		if (root.nodeExists("/apc/kvmaccess"))
			root.node("/apc/kvmaccess").removeNode();
		root.flush();
		return root.node("/apc/kvmaccess");
	}
}
