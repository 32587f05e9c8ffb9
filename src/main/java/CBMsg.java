/*
 * Looks up localized strings in one shared, lazily loaded resource bundle and measures text width
 * for Swing layout. Call init with a bundle path before any getString, because whichever lookup
 * runs first fixes the bundle for all later calls.
 */
import java.awt.FontMetrics;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class CBMsg
{
	static Locale locale = null;
	static ResourceBundle bundle = null;
	private static boolean english = true;
	
	public static void init(String path)
	{
		locale = Locale.getDefault();
		getResourceBundle(path);
		
		if (!locale.getLanguage().equals("en"))
			english = false;
	}
    
	private static ResourceBundle getResourceBundle()
	{
		// This fixed bundle name is used only when init has not run first.
		if (bundle == null)
			bundle = ResourceBundle.getBundle ("jcc.AdminUtility.resources.AdminUtility");
		return (bundle);
	}

	private static ResourceBundle getResourceBundle(String path)
	{
		if (bundle == null)
		    bundle = ResourceBundle.getBundle(path);
		return (bundle);
	}
	
	public static String getString(String key)
	{
		String name = null;
		try
		{
		    name = getResourceBundle().getString(key);
		}
		catch (MissingResourceException e)
		{
			System.out.println("java.util.MissingResourceException: " + "Couldn't find value for: " + key);
		}
		
		if (name == null)
		{
			// A missing key yields a visible placeholder instead of null, so callers never receive
			// null.
			name = "Could not find resource: " + key + "  ";
		}
		return name;
	}


	public static char getMnemonic(String key)
	{
		// For a missing key the placeholder makes this return 'C'; an empty value would throw on
		// charAt(0).
		return (getString(key).charAt(0));
	}

	public static String getMnemonic_str(String key)
	{
		return (getString(key));
	}

	public static int Width(JComponent parent, String text)
	{
		FontMetrics fm = parent.getFontMetrics(parent.getFont()); 
	    return SwingUtilities.computeStringWidth(fm, text);
	}
}
