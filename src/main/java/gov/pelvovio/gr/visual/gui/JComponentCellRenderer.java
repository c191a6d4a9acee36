package gov.pelvovio.gr.visual.gui;

import gov.pelvovio.gr.GrObject;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders table cells whose value is itself a component, and tree nodes as GrObjects with their
 * own icons.
 */
class JComponentCellRenderer extends DefaultTreeCellRenderer implements TableCellRenderer
{
	/**
	* Returns the cell value itself, which is a JComponent.
	**/

	public Component getTableCellRendererComponent (JTable table, Object value, boolean isS, boolean hasF, int row, int column)
	{
		// The value must be a JComponent, and that same instance is drawn in the cell.
		return (JComponent) value;
	}

	/**
	* Returns this renderer, showing the tree icon of the GrObject value.
	**/

	public Component getTreeCellRendererComponent (JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		super.getTreeCellRendererComponent (tree, value, selected, expanded, leaf, row, hasFocus);

		// The value must be a GrObject. The tooltip is cleared, since this one renderer instance
		// is reused for every node.
		setIcon (((GrObject) value).getTreeIcon());
		setToolTipText (null);

		return this;
	}
}
