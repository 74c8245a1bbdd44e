/*
 * Forwards clicks to FormPanel.onMouseClicked and presses to onMousePressed; other mouse events
 * keep MouseAdapter's empty defaults.
 */
package dordeto.forms;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PanelMouseClickHandler extends MouseAdapter {
	private FormPanel panel;

	PanelMouseClickHandler(FormPanel formPanel) {
		panel = formPanel;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		panel.onMouseClicked(e);
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		panel.onMousePressed(e);
	}
}
