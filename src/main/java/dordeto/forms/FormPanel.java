package dordeto.forms;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

/**
 * Base of a screen: the subclass registers the four listeners on its buttons, table and
 * properties, and they pass the events to its on... methods.
 */
public abstract class FormPanel extends JPanel {

	/** Calls onAction. */
	protected final ActionListener actionHandler = new PanelActionHandler(this);
	/** Calls onMouseClicked and onMousePressed. */
	protected final MouseListener mouseClickHandler = new PanelMouseClickHandler(this);
	/** Calls onSecondaryMousePressed on each press. */
	protected final MouseListener mousePressHandler = new PanelMousePressHandler(this);
	/** Calls onPropertyChange. */
	protected final PropertyChangeListener propertyChangeHandler = new PanelPropertyChangeHandler(this);

	protected FormPanel(LayoutManager layout) {
		super(layout);
	}

	protected abstract void onAction(ActionEvent e);

	protected abstract void onMouseClicked(MouseEvent e);

	protected abstract void onMousePressed(MouseEvent e);

	protected abstract void onSecondaryMousePressed(MouseEvent e);

	protected abstract void onPropertyChange(PropertyChangeEvent e);
}
