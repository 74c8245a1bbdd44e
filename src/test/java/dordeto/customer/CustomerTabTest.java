package dordeto.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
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
		DordeTo.dataDir = dir.toString();
		tab = new CustomerTab(new AppContext());
	}

	/** The nine text fields of the panel, in the order of the form. */
	private static List<JTextField> fields(CustomerTab tab) {
		List<JTextField> fields = new ArrayList<>();
		for (Component c : tab.panel.getComponents()) {
			if (c instanceof JTextField) {
				fields.add((JTextField) c);
			}
		}
		return fields;
	}

	private static void open(CustomerTab tab, String nr) {
		tab.nummer.getEditor().setItem(nr);
		tab.open();
	}

	private static void fill(CustomerTab tab, String... values) {
		for (int i = 0; i < values.length; i++) {
			fields(tab).get(i).setText(values[i]);
		}
	}

	private static List<String> texts(CustomerTab tab) {
		List<String> texts = new ArrayList<>();
		fields(tab).forEach(f -> texts.add(f.getText()));
		return texts;
	}

	/** Runs the action on this thread, closes the message it shows and returns its text. */
	private static String closeMessage(Runnable action) throws InterruptedException {
		AtomicReference<String> message = new AtomicReference<>();
		Thread closer = new Thread(() -> {
			while (message.get() == null) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()
							&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						message.set(String.valueOf(pane.getMessage()));
						w.dispose();
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.setDaemon(true);
		closer.start();
		action.run();
		closer.join(5000);
		closer.interrupt();
		return message.get();
	}

	@Test
	void twoCustomersShowTheirOwnValuesAfterRestart() {
		String[] eins = { "4006381333931", "4012345000009", "DE123456789", "L-1", "991-01234-56",
				"rechnung@eins.de", "Anna Muster", "030 123", "anna@eins.de" };
		String[] zwei = { "4012345000016", "4006381333931", "ATU12345678", "77-B", "04011000-12345-67",
				"0204:991XYZ", "Bernd Beispiel", "0221 998", "bernd@zwei.de" };
		open(tab, "1001");
		fill(tab, eins);
		tab.save();
		open(tab, "1002");
		fill(tab, zwei);
		tab.save();

		CustomerTab neu = new CustomerTab(new AppContext());
		assertEquals(2, neu.nummer.getItemCount());
		open(neu, "1001");
		assertEquals(List.of(eins), texts(neu));
		open(neu, "1002");
		assertEquals(List.of(zwei), texts(neu));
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
	}

	@Test
	void addressWithoutAtLosesItsSpacesAndIsUppercased() {
		fields(tab).get(5).setText(" 0204:991 abc ");
		KundeDto kunde = new KundeDto();
		tab.panel.collectInto(kunde);
		assertEquals("0204:991ABC", kunde.getEmpfangsadresse());
	}

	@Test
	void invalidGlnIsNamedAndNothingStoredWhileEmptyGlnsPass() throws InterruptedException {
		open(tab, "1001");
		fill(tab, "4006381333932", "", "DE1");
		String message = closeMessage(tab::save);
		assertTrue(message.startsWith("GLN des Kunden\n"), message);
		assertFalse(message.contains("GLN des Lieferorts"), message);
		assertTrue(message.contains("Prüfziffer"), message);
		assertFalse(new File(dir.toFile(), "DATA003").exists());
		assertTrue(tab.speichern.isEnabled());

		fields(tab).get(0).setText("");
		assertNull(closeMessage(tab::save));
		assertEquals("DE1", new AppContext().getData().getKunden().getAll().get(0).getUstId());
	}

	@Test
	void glnCheckAcceptsSeparatorsAndNamesEveryWrongField() throws InterruptedException {
		fill(tab, "4006381-333931", "4012345 000009");
		assertTrue(tab.panel.validateFields());

		fill(tab, "400638133393", "4012345000008");
		AtomicReference<Boolean> valid = new AtomicReference<>();
		String message = closeMessage(() -> valid.set(tab.panel.validateFields()));
		assertFalse(valid.get());
		assertEquals("GLN des Kunden\nGLN des Lieferorts\n\n"
				+ "Die Nummer hat nicht 13 Stellen oder ihre Prüfziffer stimmt nicht.", message);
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
		assertTrue(labels.contains("Leitweg-ID:"), labels.toString());
	}
}
