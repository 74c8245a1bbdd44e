/*
 * Action bound to the Escape key that hides the dialog instead of disposing it, so it can be shown
 * again.
 */
package dordeto.swingutil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/** hides this dialog on ESC */
final class EscapeCloseListener implements ActionListener {

	private JDialog dialog;

	EscapeCloseListener(JDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		dialog.setVisible(false);
	}
}
