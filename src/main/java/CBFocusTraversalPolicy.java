import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Follows a fixed tab order filled through Set(). Traversal wraps around the ends and skips
 * disabled components and read-only text fields.
 */
public class CBFocusTraversalPolicy extends FocusTraversalPolicy
{
	Component m_TabOrder[];
	int m_ComponentNum;
	/**
	 * This Constructor receives the number of components in the tab order;
	 * the components are then placed with Set() in the order they are to
	 * receive the focus.
	 */
	public CBFocusTraversalPolicy(int count)
	{
		m_ComponentNum = count;
		m_TabOrder = new Component[m_ComponentNum];
	}
   
	/**
	 * The index must lie in 0..count-1. Every slot must be filled before traversal starts, because
	 * the traversal methods call methods on each entry they reach.
	 */
	public void Set(int index, Component component)
	{
		m_TabOrder[index] = component;
	}
 
	/**
	 * Returns the first component in the tab order. This method is
	 * called when traversing forward and the previous focused component
	 * is the last in the focus cycle.
	 */
	public Component getFirstComponent(Container focusCycleRoot)
	{
		Component c = m_TabOrder[0];
		// This checks enabled and editable state but not visibility. If the first entry fails, the
		// search starts from the entry after it.
		if (c.isEnabled() && !(c instanceof JTextField && !((JTextField)c).isEditable()))
			return (m_TabOrder[0]);
		else
			return getComponentAfter(focusCycleRoot, c);
		
	}
   
	/**
	 * Returns the last component in the tab order. This method is
	 * called when traversing backward and the previous focused component
	 * is the first in the focus cycle.
	 */
	public Component getLastComponent(Container focusCycleRoot)
	{
		Component c = m_TabOrder[m_TabOrder.length - 1];
		if (c.isVisible() && c.isEnabled() && !(c instanceof JTextField && !((JTextField)c).isEditable()))
			return (c);
		else
			return getComponentBefore(focusCycleRoot, c);
	}
	/**
	 * Returns the component before the one specified in the tab order.
	 * This method is called when traversing backward.
	 */

	public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
	{
		int length = m_TabOrder.length;
		int pos = 0;
		Component component;
   
		for (pos = 0; pos < length; pos++)
		{
			// A component not in the order leaves pos at length.
			if (aComponent.equals(m_TabOrder[pos]))
				break;
		}

		// Before the first entry comes the last one. A component not in the order maps to the
		// first entry.
		if (pos == 0)
			component = m_TabOrder[length-1];
		else if (pos >= length)
			component = m_TabOrder[0];
		else
			component = m_TabOrder[pos-1];
		
		// Entries that fail the test are skipped by searching further back. At least one entry
		// must pass, or the search never ends.
		if (component.isVisible() && component.isEnabled() && !(component instanceof JTextField && !((JTextField)component).isEditable()))
			return (component);
		else
			return getComponentBefore(focusCycleRoot, component);
	}
   
	/**
	 * Returns the component after the one specified in the tab order.
	 * This method is called when traversing forward.
	 */
	public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
	{
		int length = m_TabOrder.length;
		int pos    = 0;
		Component component;
   
		for (pos=0; pos < length; pos++)
		{
			if (aComponent.equals(m_TabOrder[pos]))
				break;
		}

		// After the last entry comes the first one, and so does anything not in the order.
		if (pos == (length-1))
			component = m_TabOrder[0];
		else if (pos >= length)
			component = m_TabOrder[0];
		else
			component = m_TabOrder[pos+1];
	
		// Forward traversal also skips tables with no rows; backward traversal does not.
		if (component.isVisible() && component.isEnabled() && !(component instanceof JTextField && !((JTextField)component).isEditable()) && !(component instanceof JTable && ((JTable)component).getModel().getRowCount() == 0))
			return (component);
		else
			return getComponentAfter(focusCycleRoot, component);
	}
   
	/**
	 * Returns the default component that receives the focus.
	 * This method is normally called on the first showing of a Top Level window.
	 */
	public Component getDefaultComponent(Container focusCycleRoot)
	{
		Component c = m_TabOrder[0];
		if (c.isEnabled() && !(c instanceof JTextField && !((JTextField)c).isEditable()))
			return (m_TabOrder[0]);
		else
			return getComponentAfter(focusCycleRoot, c);
	}
}
