package dordeto.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Small action handler class.
 */
final class DialogActionDelegate implements ActionListener {
	/** The dialog handling the action. */
	private ConfigDialog dialog;

	/**
	 * Creates the action handler.
	 * 
	 * @param dialog
	 *            the dialog handling the action.
	 */
	DialogActionDelegate(ConfigDialog dialog) {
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
