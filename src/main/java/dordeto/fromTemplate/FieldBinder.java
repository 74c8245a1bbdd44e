package dordeto.fromTemplate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Reports the edits of a text field, or the clicks of a button or check box, to its screen.
 */
public final class FieldBinder {

	/** Calls tab.handleEvent(eventId) on each edit or click while tab.isLoaded(). */
	public static void bind(FormTab tab, JComponent component, int eventId) {
		Runnable edited = () -> {
			if (tab.isLoaded()) {
				tab.handleEvent(eventId);
			}
		};
		if (component instanceof AbstractButton) {
			((AbstractButton) component).addActionListener(e -> edited.run());
		} else if (component instanceof JTextComponent) {
			((JTextComponent) component).getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					edited.run();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					edited.run();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					edited.run();
				}
			});
		}
	}
}
