import java.awt.Color;

import javax.swing.JPanel;

/**
 * JBDialog's client area: a null-layout panel on a dark background, so the white step labels of
 * the dialogs read.
 */
public class BackgroundPanel extends JPanel
{
	public BackgroundPanel()
	{
		super(null);
		setBackground(new Color(0x2b, 0x4a, 0x7a));
	}
}
