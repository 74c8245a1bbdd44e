/*
 * Table model over the given rows and column names; isCellEditable ignores the row and reads a
 * per-column flag, and the single false flag keeps column 0 read-only.
 */
package dordeto.modules.dialogs;

import javax.swing.table.DefaultTableModel;

final class SingleColumnEditableTableModel extends DefaultTableModel {
	private boolean[] columnEditables = new boolean[] { false };
	private LiefermodusDialog dialog;

	SingleColumnEditableTableModel(LiefermodusDialog liefermodusDialog, Object[][] rowData,
			Object[] columnNames) {
		super(rowData, columnNames);
		dialog = liefermodusDialog;
	}

	@Override
	public final boolean isCellEditable(int row, int column) {
		return columnEditables[column];
	}
}
