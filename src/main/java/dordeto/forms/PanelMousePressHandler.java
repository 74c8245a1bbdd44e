/*
 * Passes only mouse presses to FormPanel.onSecondaryMousePressed; all other mouse events keep
 * MouseAdapter's empty defaults.
 */
package dordeto.forms;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PanelMousePressHandler extends MouseAdapter {
	private FormPanel panel;

	PanelMousePressHandler(FormPanel formPanel) {
		panel = formPanel;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		panel.onSecondaryMousePressed(e);
	}
}
