/*
 * Scrollable panel that holds one form and keeps it centered. setActiveForm records the form and
 * sets this panel's preferred size from it. Each resize recenters the form, and the scrollable
 * methods compare the parent's size with that preferred size, so scrolling begins only when the
 * form no longer fits.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class DlgBasePanel extends JPanel implements Scrollable
{
	JPanel activeForm;
	Dimension dim;
	private final int HMARGIN = 0;
	private final int VMARGIN = 0;
	
	public DlgBasePanel()
	{
		super();
		dim = new Dimension();
		
		// A null layout leaves CenterActiveForm as the only code that positions the form.
		setLayout(null);
		activeForm = null;
	    addComponentListener(new ComponentAdapter()
	    {
			public void componentResized(ComponentEvent event)
			{
				CenterActiveForm();
			}
 	   });
	}
	
	public void CenterActiveForm()
	{
		Rectangle newLoc = new Rectangle();
		
		if (activeForm != null)
		{
			Dimension d = new Dimension();
			getSize(d);
			Dimension d2 = activeForm.getPreferredSize();
			newLoc.width = d2.width;
			newLoc.height = d2.height;
			
			// Example: an 800x600 panel with a 400x300 form gives x 200 and y 150; when the panel
			// is not larger than the form the offset is 0, pinning the form to the top-left so
			// scrolling can reach all of it.
			if (d.width > d2.width + HMARGIN)
				newLoc.x = (d.width - d2.width) / 2;
			else
				newLoc.x = 0;
				
			if (d.height > d2.height + VMARGIN)
				newLoc.y = (d.height - d2.height) / 2;
			else
				newLoc.y = 0;
			
			activeForm.setBounds(newLoc);
		}
	}

	/**
	 * setActiveForm must be called before painting, since the whole area is filled with the form's
	 * background color before the children are drawn.
	 */
	public void paint(Graphics g)
	{
		Dimension size = getSize();
		int width = size.width;
		int height = size.height;
		
		g.getColor();
		g.setColor(activeForm.getBackground());
		g.fillRect(0,0,width,height);

		super.paintChildren(g);
	}
	
	public void setActiveForm(JPanel p)
	{
		Dimension d = new Dimension();
		activeForm = p;
		Dimension d2 = activeForm.getPreferredSize();
		d.width = d2.width + HMARGIN;
		d.height = d2.height + VMARGIN;
		dim = d;
		setPreferredSize(d);
	}

    public int getScrollableUnitIncrement(Rectangle visibleRect,
                                          int orientation,
                                          int direction)
    {
        return 20;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect,
                                           int orientation,
                                           int direction)
    {
        if (orientation == SwingConstants.VERTICAL)
            return visibleRect.height;
        else
            return visibleRect.width;
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        return(dim);
    }

    public boolean getScrollableTracksViewportWidth()
    {
    	// Returns true while the parent is at least as wide as the form, so the panel stretches to
    	// the viewport; otherwise it keeps its preferred width and scrolls horizontally.
    	int width = (getParent()).getSize().width;

		if (width >= dim.width)
            return true;
		else
            return false;
    }

    public boolean getScrollableTracksViewportHeight()
    {
    	int height = (getParent()).getSize().height;
    	
		if (height >= dim.height)
            return true;
		else
            return false;
    }

}
