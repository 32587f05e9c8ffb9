/*
 * Swing button with optional tooltip and icon; every constructor delegates to the three-argument
 * one, which turns the text blue while the pointer is over the button and black when it leaves.
 */
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;

public class CBButton extends JButton
{
	public CBButton(String text)
	{
		this(text, null, null);
	}
	public CBButton(String text, String toolTipText)
	{
		this(text, toolTipText, null);
	}
	public CBButton(String text, javax.swing.Icon icon)
	{
		this(text, "", icon);
	}
	public CBButton(String text, String toolTipText, javax.swing.Icon icon)
	{
		super(text, icon);
		// A null tooltip leaves none set; the text-and-icon constructor passes an empty string,
		// which is still set.
		if (toolTipText != null)
			setToolTipText(toolTipText);
		setContentAreaFilled(true);
		addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent event)
			{
				setForeground(Color.blue);
			}
			
			public void mouseExited(MouseEvent event)
			{
				setForeground(Color.black);
			}
        });		
	}
}
