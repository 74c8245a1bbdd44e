package dordeto.swingutil;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;

import dordeto.AppContext;

/**
 * Sets tables' default design.
 */
public final class TableStyler {

	/**
	 * Formats a table: Scale table header to 30 thick and add a grey grid.
	 * @param mandant Klient. Can be null, if not available.
	 * @param tabelle Table to format
	 */
	public static void styleTable(AppContext mandant, JTable tabelle) {
		// table header: set height large
		JTableHeader header = tabelle.getTableHeader();
		// The current width is kept and only the preferred height is forced to 30.
		if (header != null) {
			Dimension headerSize = header.getSize();
			headerSize.height = 30;
			header.setPreferredSize(headerSize);
		}

		// table grid
		tabelle.setShowGrid(true);
		tabelle.setGridColor(Color.gray);
		tabelle.setShowHorizontalLines(true);
		tabelle.setShowVerticalLines(true);

		// table lines
		PaddedCellRenderer renderer = new PaddedCellRenderer(); // TableCellRenderer
		// This applies only to columns whose class has no more specific default renderer. JTable's
		// own Number, Boolean, Date and Icon renderers win and get no padding.
		tabelle.setDefaultRenderer(Object.class, renderer);

		// table row height
		if (mandant != null) {
			// The row height comes from a base of 20 passed through the client's scale setting.
			// Any failure there keeps JTable's default height.
			try {
				int hoehe = (int) mandant.getSettings().getScale().multiplizieren(20L).getEuro();
				tabelle.setRowHeight(hoehe);
			} catch (Exception e) {
				// keep the default row height
			}
		}
	}

	/** right-aligns the cells of this column */
	public static void rightAlignColumn(JTable tabelle, int column) {
		RightCellRenderer renderer = new RightCellRenderer();
		// The alignment stays set because the super call only resets colours, font, border and
		// value.
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		// The column is an index into the view's column model, which can differ from the model
		// index after reordering.
		tabelle.getColumnModel().getColumn(column).setCellRenderer(renderer);
	}
}
