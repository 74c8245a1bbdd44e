/*
 * Forwards every action event unchanged to the owning FormPanel's onAction, which holds the
 * handling logic.
 */
package dordeto.forms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PanelActionHandler implements ActionListener {
	private FormPanel panel;

	PanelActionHandler(FormPanel formPanel) {
		panel = formPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		panel.onAction(e);
	}
}
