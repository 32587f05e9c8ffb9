/*
 * Gives the installer's dialogs a modal window whose content pane holds one null-layout
 * BackgroundPanel, on which components sit at fixed positions. The dialog listens to its own moves
 * and drags the owner frame along. As a focus listener, it keeps the Enter-key default button in
 * step with focus and can send focus once to a requested control.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 *	Modal dialog with a background panel that keeps its owner frame at the same location.
 */
public class JBDialog extends JDialog implements FocusListener, ComponentListener
{
    /**
     * These are static, so the margins apply to every JBDialog at once; SetDlgSize adds them to
     * the panel's preferred size.
     */
    public static int Dlg_XMARGIN = 0, Dlg_YMARGIN = 0;	// margin around the client area.
    Frame m_owner;
    CBButton m_defaultButton = null;
    Component m_reqFocus = null;
    public BackgroundPanel m_myPanel;								// The panel, just a container for the buttons.
    //**********************************************************************************************
    public JBDialog(Frame w)
    {
        super(w);
        m_owner = w;
        show_form();
        // Because the dialog is modal, setVisible(true) blocks the calling thread until the dialog
        // is hidden.
        setModal(true);

    }
    //**********************************************************************************************
    void show_form()
    {
        m_myPanel = new BackgroundPanel();
        // With a null layout, children are not arranged automatically and need explicit bounds.
        m_myPanel.setLayout(null);
        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());
        cp.add("Center", m_myPanel);

        // This registers the dialog for its own component events; without it componentMoved never
        // runs and the owner would not follow.
        addComponentListener(this);
    }
    //**********************************************************************************************
    public void SetDefaultButt(CBButton b)
    {
        m_defaultButton = b;
    }
//******************************************************************
    public void SetDlgSize()
    {
        int titleHeight = 27;
        Dimension d = m_myPanel.getPreferredSize();
        // Example: with both margins 0 and a preferred panel size of 300 by 200, the dialog
        // becomes 300 by 227, the extra 27 pixels leaving room for the title bar.
        setSize(Dlg_XMARGIN + d.width, Dlg_YMARGIN + d.height + titleHeight);
    }
    //**********************************************************************************************
    public void SetReqFocus(Component c)
    {
        m_reqFocus = c;
    }
    //**********************************************************************************************
    public void focusGained(FocusEvent event) 
    {
        Component w = (Component)event.getSource();

        // A focused button becomes the root pane's default button, so Enter presses it; any other
        // control restores the saved default, and text fields also get their whole text selected.
        if ( w instanceof CBButton) {
            getRootPane().setDefaultButton((CBButton)w);
        } else {
            if ( m_defaultButton != null )
                getRootPane().setDefaultButton(m_defaultButton);
            if ( w instanceof JTextField )
                ((JTextField) w).selectAll();
        }

      // Move the focus to the requested control, if one was set.

        if ( m_reqFocus != null)
            m_reqFocus.requestFocus();
        // The request is cleared after every focus event, so the redirect happens only once.
        m_reqFocus = null;
    }
    //******************************************************************
    public void focusLost(FocusEvent e)
    {

    }
    //******************************************************************
    public void componentShown(ComponentEvent e)
    {
    }
    //******************************************************************
    public void componentHidden(ComponentEvent e)
    {

    }
    //******************************************************************
    public void componentResized(ComponentEvent e)
    {

    }
    //******************************************************************
    public void componentMoved(ComponentEvent e)
    {
        Point p = getLocation();
        // Each move copies the dialog's new position to the owner frame.
        m_owner.setLocation(p);
    }
}
