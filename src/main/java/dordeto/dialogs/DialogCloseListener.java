package dordeto.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import dordeto.einstellungen.SettingsDialog;

/**
 * Action listener that hides the dialog.
 */
public final class DialogCloseListener implements ActionListener {
	/** The dialog to hide. */
	private SettingsDialog dialog;

	/**
	 * Creates the close listener.
	 * 
	 * @param dialog
	 *            the dialog to hide.
	 */
	public DialogCloseListener(SettingsDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent ae) {
		// Only hides the dialog. It is not disposed, so it can be shown again with its state kept.
		dialog.setVisible(false);
	}
}
