/*
 * Tests the customer tab on a fresh temporary data folder. Each test finds the panel's text fields
 * by their position, fills them, saves, and then reads back what the store holds through a new
 * context. The checks cover when the save button is enabled, how input is normalised on save, GLN
 * check digits and the combined error message, and how long labels are split.
 */
package dordeto.customer;

import static dordeto.Dialogs.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dordeto.AppContext;
import dordeto.DordeTo;
import dordeto.dto.KundeDto;

class CustomerTabTest {

	@TempDir
	Path dir;
	private CustomerTab tab;

	@BeforeEach
	void start() {
		// The data folder is static, so it is set before the context is built; the tab then reads
		// and writes only this test's temporary folder.
		DordeTo.dataDir = dir.toString();
		tab = new CustomerTab(new AppContext());
	}

	/** The nine text fields of the panel, in the order of the form. */
	private static List<JTextField> fields(CustomerTab tab) {
		List<JTextField> fields = new ArrayList<>();
		// Only direct JTextField children count, in component order. An index into this list is a
		// position on the form: 0 is the customer GLN, 1 the delivery place GLN and 6 the
		// orderer's name.
		for (Component c : tab.panel.getComponents()) {
			if (c instanceof JTextField) {
				fields.add((JTextField) c);
			}
		}
		return fields;
	}

	private static void open(CustomerTab tab, String nr) {
		// The number is put into the combo box editor as if typed, and then open() loads that
		// customer.
		tab.nummer.getEditor().setItem(nr);
		tab.open();
	}

	private static void fill(CustomerTab tab, String... values) {
		for (int i = 0; i < values.length; i++) {
			// The field list is built again for each value; fields beyond the given values keep
			// their text.
			fields(tab).get(i).setText(values[i]);
		}
	}

	private static List<String> texts(CustomerTab tab) {
		List<String> texts = new ArrayList<>();
		fields(tab).forEach(f -> texts.add(f.getText()));
		return texts;
	}

	@Test
	void anEditMarksTheCustomerChanged() {
		open(tab, "1001");
		assertFalse(tab.speichern.isEnabled());
		fields(tab).get(6).setText("Anna");
		assertTrue(tab.speichern.isEnabled());
		tab.save();
		assertFalse(tab.speichern.isEnabled());
	}

	@Test
	void whatIsStoredIsWhatCollectIntoMakes() {
		open(tab, "1001");
		// The expected values show how input is normalised. The GLN loses its dots, hyphens and
		// spaces, so "400.6381-333 931" becomes "4006381333931". The VAT id and the routing id are
		// trimmed, lose their inner spaces and are upper-cased. The other fields are only trimmed,
		// and the address keeps its case.
		fill(tab, "400.6381-333 931", "4012345/000009", " de 123 456 789 ", " L-1 ", "991-01234 ab",
				" Rechnung@Kunde.De ", " Anna ", " 030 123 ", " anna@eins.de ");
		tab.save();

		KundeDto stored = new AppContext().getData().getKunden().getAll().get(0);
		assertEquals("1001", stored.getKundennr());
		assertEquals("4006381333931", stored.getGln());
		assertEquals("4012345000009", stored.getGlnLieferort());
		assertEquals("DE123456789", stored.getUstId());
		assertEquals("L-1", stored.getLieferantennr());
		assertEquals("991-01234AB", stored.getLeitwegId());
		assertEquals("Rechnung@Kunde.De", stored.getEmpfangsadresse());
		assertEquals("Anna", stored.getBestellerName());
		assertEquals("030 123", stored.getBestellerTel());
		assertEquals("anna@eins.de", stored.getBestellerMail());

		// A second tab on a new context shows the stored GLN in its normalised form.
		CustomerTab neu = new CustomerTab(new AppContext());
		open(neu, "1001");
		assertEquals("4006381333931", fields(neu).get(0).getText());
	}

	@Test
	void invalidGlnIsNamedAndNothingStoredWhileEmptyGlnsPass() {
		open(tab, "1001");
		fill(tab, "4006381333932", "", "DE1");
		// The answerer is started before save() so that the modal error message is answered with
		// OK and save() can return.
		List<String> messages = answer(JOptionPane.OK_OPTION);
		tab.save();
		// "4006381333932" differs from the valid "4006381333931" only in its check digit, so only
		// the first field is named; the empty second GLN passes.
		String message = messages.get(0);
		assertTrue(message.startsWith("GLN des Kunden\n"), message);
		assertFalse(message.contains("GLN des Lieferorts"), message);
		assertTrue(message.contains("Prüfziffer"), message);
		// A failed check creates no DATA003 file and leaves the save button enabled.
		assertFalse(new File(dir.toFile(), "DATA003").exists());
		assertTrue(tab.speichern.isEnabled());

		fields(tab).get(0).setText("");
		messages = answer(JOptionPane.OK_OPTION);
		tab.save();
		assertTrue(messages.isEmpty());
		assertEquals("DE1", new AppContext().getData().getKunden().getAll().get(0).getUstId());
	}

	@Test
	void glnCheckAcceptsSeparatorsAndNamesEveryWrongField() {
		// Hyphens and spaces inside a GLN are accepted by the check.
		fill(tab, "4006381-333931", "4012345 000009");
		assertTrue(tab.panel.validateFields());

		// Twelve digits fail on length and a changed last digit fails on the check digit. Both
		// field names appear, one per line, then an empty line and the summary, as
		// ValidationErrors.show lays them out.
		fill(tab, "400638133393", "4012345000008");
		List<String> messages = answer(JOptionPane.OK_OPTION);
		assertFalse(tab.panel.validateFields());
		assertEquals("GLN des Kunden\nGLN des Lieferorts\n\n"
				+ "Die Nummer hat nicht 13 Stellen oder ihre Prüfziffer stimmt nicht.", messages.get(0));
	}

	@Test
	void longLabelsSplitNearTheMiddleRightBeforeLeft() {
		List<String> labels = new ArrayList<>();
		for (Component c : tab.panel.getComponents()) {
			if (c instanceof JLabel) {
				labels.add(((JLabel) c).getText());
			}
		}
		// 71 characters, middle 35: the spaces at 25 and 45 are equally near, the right one wins
		assertTrue(labels.contains("<html><div align='right'>Elektronische Adresse des Rechnungsempfängers"
				+ "<br>(Leitweg-ID oder E-Mail):</div></html>"), labels.toString());
		// A label this short stays plain text and is not wrapped in HTML.
		assertTrue(labels.contains("Leitweg-ID:"), labels.toString());
	}
}
