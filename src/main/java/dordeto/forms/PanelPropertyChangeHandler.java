/*
 * Forwards each property change event to the owning FormPanel's onPropertyChange; the only state
 * it holds is the panel reference.
 */
package dordeto.forms;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class PanelPropertyChangeHandler implements PropertyChangeListener {
	private FormPanel panel;

	PanelPropertyChangeHandler(FormPanel formPanel) {
		panel = formPanel;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		panel.onPropertyChange(e);
	}
}
