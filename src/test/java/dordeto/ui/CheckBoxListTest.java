/*
 * Checks that CheckBoxListCellRenderer returns the LabeledCheckBox itself as the cell component,
 * painted with the look and feel's list background.
 */
package dordeto.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class CheckBoxListTest {

	@Test
	void listShowsItsLabeledCheckBoxes() {
		LabeledCheckBox box = new LabeledCheckBox(Integer.valueOf(42));
		JList<LabeledCheckBox> list = new JList<>(new LabeledCheckBox[] { box });
		// The owner needs no methods implemented for this check, so an empty anonymous class is
		// enough.
		list.setCellRenderer(new CheckBoxListCellRenderer(new CheckBoxListOwner() { }));
		Component shown = list.getCellRenderer().getListCellRendererComponent(list, box, 0, false, false);
		assertSame(box, shown);
		assertEquals(UIManager.getColor("List.background"), shown.getBackground());
	}
}
