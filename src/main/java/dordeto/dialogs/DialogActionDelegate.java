package dordeto.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import dordeto.einstellungen.SettingsDialog;

/**
 * Small action handler class.
 */
public final class DialogActionDelegate implements ActionListener {
	/** The dialog handling the action. */
	private SettingsDialog dialog;

	/**
	 * Creates the action handler.
	 * 
	 * @param dialog
	 *            the dialog handling the action.
	 */
	public DialogActionDelegate(SettingsDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent ae) {
		// Every action registered here goes to one handleAction method, which has to tell the
		// sources apart itself.
		dialog.handleAction(ae);
	}
}
