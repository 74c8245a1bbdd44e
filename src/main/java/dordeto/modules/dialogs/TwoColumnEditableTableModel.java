/*
 * Table model over the given rows and column names; isCellEditable ignores the row and reads a
 * per-column flag, and both flags are false, so columns 0 and 1 are read-only.
 */
package dordeto.modules.dialogs;

import javax.swing.table.DefaultTableModel;

final class TwoColumnEditableTableModel extends DefaultTableModel {
	private boolean[] columnEditables = new boolean[] { false, false };
	private StorePriceModificationDialog dialog;

	TwoColumnEditableTableModel(StorePriceModificationDialog storePriceModificationDialog,
			Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
		dialog = storePriceModificationDialog;
	}

	@Override
	public final boolean isCellEditable(int row, int column) {
		return columnEditables[column];
	}
}
