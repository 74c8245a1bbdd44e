package dordeto.fromTemplate;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

import dordeto.AppContext;

/**
 * Gives the text fields of the screens their common behaviour: entering a field selects its text,
 * so typing replaces the value.
 */
public final class FieldRegistry {

	/** @param ctx the program the field's screen belongs to */
	public static void register(AppContext ctx, JTextComponent field) {
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				field.selectAll();
			}
		});
	}
}
