/*
 * Default table renderer that adds 5 pixels of empty space to the left and right of each cell's
 * content, inside the border the superclass chose.
 */
package dordeto.swingutil;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer with horizontal padding
 */
final class PaddedCellRenderer extends DefaultTableCellRenderer {

	private Border padding = BorderFactory.createEmptyBorder(0, 5, 0, 5);

	@Override
	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// The superclass sets a fresh border on each call, so wrapping it here does not pile up
		// padding.
		setBorder(BorderFactory.createCompoundBorder(getBorder(), padding));

		return this;
	}
}
