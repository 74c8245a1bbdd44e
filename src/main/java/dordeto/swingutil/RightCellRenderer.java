/*
 * Renderer that pads each cell by 5 pixels on both sides; the caller sets the alignment, as
 * TableStyler.rightAlignColumn does with RIGHT.
 */
package dordeto.swingutil;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer with horizontal padding, used for right-aligned cells
 */
final class RightCellRenderer extends DefaultTableCellRenderer {

	private Border padding = BorderFactory.createEmptyBorder(0, 5, 0, 5);

	@Override
	public final Component getTableCellRendererComponent(JTable t, Object value, boolean selekt, boolean focus, int r, int c) {
		super.getTableCellRendererComponent(t, value, selekt, focus, r, c);

		// The outer border keeps the focus highlight, and the padding lies inside it.
		setBorder(BorderFactory.createCompoundBorder(getBorder(), padding));

		return this;
	}
}
