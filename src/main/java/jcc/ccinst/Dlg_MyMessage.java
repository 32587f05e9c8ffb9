package jcc.ccinst;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The modal message shown when an install check fails.
 */
public class Dlg_MyMessage
{
	public static void showMessageDialog(Component parent, Object message, String title, int messageType)
	{
		JOptionPane.showMessageDialog(parent, message, title, messageType);
	}
}
