/*
 * Exercises the ZUGFeRD/SEPA settings tab through its private fields, read by reflection. Each
 * test points DordeTo.dataDir at a fresh temporary folder before building AppContext. Saved
 * settings therefore go to DATA001 and DATA002 there, and a new AppContext reads them back as
 * after a restart. Editing only enables Save. Save or a click on the check box stores the
 * settings, and an invalid GLN stops all storing with a message.
 */
package dordeto.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dordeto.AppContext;
import dordeto.Dialogs;
import dordeto.DordeTo;
import dordeto.MainFrame;
import dordeto.dto.EinstellungenDto;
import dordeto.zugferd.Ean13Check;

class ZugferdSettingsPanelTest {

	@TempDir
	Path dir;

	private AppContext app;
	private ZugferdSettingsPanel panel;

	@BeforeEach
	void setUp() {
		// Set before the AppContext is built, since the context reads and writes its files under
		// this static folder.
		DordeTo.dataDir = dir.toString();
		app = new AppContext();
		panel = new ZugferdSettingsPanel(app);
	}

	@Test
	void tabOpensWithStoredValuesAndSaveOff() {
		EinstellungenDto s = app.getSettings();
		s.setZugfred(true);
		s.setZugfredOrgname("Muster GmbH");
		s.setSepaIBAN("DE02120300000000202051");
		app.setSetting("zugferd.gln_verkaeufer", "4006381333931");
		// Stored first, so the MainFrame built below with a fresh context shows values read from
		// disk.
		app.saveSettings();

		MainFrame frame = new MainFrame(new AppContext());
		JTabbedPane tabs = (JTabbedPane) frame.getContentPane().getComponent(0);
		ZugferdSettingsPanel tab = (ZugferdSettingsPanel) tabs.getComponentAt(tabs.indexOfTab("ZUGFeRD / SEPA"));
		// The frame is disposed at once; its tab component stays usable for the field checks.
		frame.dispose();

		// The check box shows app text 479. Save starts disabled because nothing has been edited
		// yet.
		assertEquals(app.getText(479), box(tab).getText());
		assertEquals("Muster GmbH", text(tab, "orgNameField").getText());
		assertEquals("4006381333931", text(tab, "glnField").getText());
		assertEquals("", text(tab, "paymentNoteField").getText());
		assertEquals("DE02120300000000202051", text(tab, "sepaIbanField").getText());
		assertTrue(text(tab, "glnField").isEnabled());
		assertFalse(save(tab).isEnabled());
	}

	@Test
	void zugferdFieldsFollowCheckBoxSepaFieldsStay() {
		// A fresh context has ZUGFeRD off, so its fields start disabled, while the SEPA fields
		// stay editable.
		assertFalse(text(panel, "orgNameField").isEnabled());
		assertFalse(text(panel, "regulatoryField").isEnabled());
		assertTrue(text(panel, "sepaNameField").isEnabled());
		box(panel).doClick();
		assertTrue(text(panel, "orgNameField").isEnabled());
		assertTrue(text(panel, "regulatoryField").isEnabled());
	}

	@Test
	void typingTurnsSaveOnAndStoresNothing() {
		text(panel, "cityField").setText("Berlin");
		assertTrue(save(panel).isEnabled());
		// Both files stay absent: typing marks the panel as changed but writes nothing.
		assertFalse(Files.exists(dir.resolve("DATA001")));
		assertFalse(Files.exists(dir.resolve("DATA002")));
	}

	@Test
	void saveStoresEveryFieldWhereTheXmlBuildersReadItAndRestartShowsIt() throws Exception {
		// The GLN is typed with a hyphen, a dot and a space, and the note with surrounding spaces,
		// to check the normalising on save.
		String[][] values = { { "orgNameField", "Muster GmbH" }, { "streetField", "Hauptstr. 5" },
				{ "zipField", "12345" }, { "cityField", "Berlin" }, { "countryField", "DE" },
				{ "taxIdField", "12/345/67890" }, { "vatIdField", "DE123456789" },
				{ "glnField", "400-6381.333 931" }, { "paymentNoteField", "  Skonto 2 %  " },
				{ "regulatoryField", "HRB 1234" }, { "sepaNameField", "Muster" },
				{ "sepaIbanField", "DE02120300000000202051" }, { "bicField", "BYLADEM1001" },
				{ "creditorIdField", "DE98ZZZ09999999999" } };
		for (String[] v : values) {
			text(panel, v[0]).setText(v[1]);
		}
		save(panel).doClick();
		assertFalse(save(panel).isEnabled());

		// key/value settings (DATA002): GLN without separators, notes trimmed
		Properties stored = new Properties();
		try (Reader in = new FileReader(dir.resolve("DATA002").toFile())) {
			stored.load(in);
		}
		assertEquals("4006381333931", stored.getProperty("zugferd.gln_verkaeufer"));
		assertEquals("Skonto 2 %", stored.getProperty("zugferd.hinweis_entgeltminderung"));
		assertEquals("HRB 1234", stored.getProperty("zugferd.regulatorische_angaben"));

		// A new AppContext rereads the stored files, so these values prove they were written, both
		// as key/value settings and as settings-object fields.
		AppContext restarted = new AppContext();
		assertEquals("4006381333931", restarted.getSetting("zugferd.gln_verkaeufer"));
		EinstellungenDto s = restarted.getSettings();
		assertEquals("Muster GmbH", s.getZugfredOrgname());
		assertEquals("12/345/67890", s.getZugfredTaxId());
		assertEquals("DE98ZZZ09999999999", s.getSepaGlaebigerid());

		ZugferdSettingsPanel again = new ZugferdSettingsPanel(restarted);
		for (String[] v : values) {
			// Reopening shows the normalised values, the GLN without separators and the note
			// trimmed. All other fields appear exactly as typed.
			String expected = v[0].equals("glnField") ? "4006381333931" : v[1].equals("  Skonto 2 %  ") ? "Skonto 2 %" : v[1];
			assertEquals(expected, text(again, v[0]).getText(), v[0]);
		}
	}

	@Test
	void invalidGlnShowsErrorAndStoresNothing() {
		List<String> messages = Dialogs.answer(JOptionPane.OK_OPTION);
		// The EAN-13 check digit of 400638133393 is 1: weights 1 and 3 give
		// 4+0+0+18+3+24+1+9+3+9+9+9 = 89, and 10 − 9 = 1. A code ending in 2 therefore fails.
		text(panel, "glnField").setText("4006381333932");
		save(panel).doClick();
		assertEquals(List.of("GLN: " + app.getText(1600)), messages);
		// Save stays enabled, so the edits are kept for another attempt.
		assertTrue(save(panel).isEnabled());

		// through the check box: the fields still follow it, nothing is stored
		box(panel).doClick();
		// Clicking the check box also saves and hits the same GLN error, giving a second message.
		// The fields still follow the tick.
		assertEquals(2, messages.size());
		assertTrue(text(panel, "glnField").isEnabled());
		assertFalse(Files.exists(dir.resolve("DATA001")));
		assertFalse(Files.exists(dir.resolve("DATA002")));
		// Nothing was written, so a new context still reads ZUGFeRD as off.
		assertFalse(new AppContext().getSettings().isZugfred());
	}

	@Test
	void emptyGlnIsAllowed() {
		// A blank GLN passes the check and is stored as the empty string.
		text(panel, "glnField").setText("  ");
		text(panel, "cityField").setText("Berlin");
		save(panel).doClick();
		AppContext restarted = new AppContext();
		assertEquals("", restarted.getSetting("zugferd.gln_verkaeufer"));
		assertEquals("Berlin", restarted.getSettings().getZugfredOrt());
	}

	@Test
	void tickingCheckBoxSavesAtOnceWithPendingEdits() {
		text(panel, "sepaNameField").setText("Muster");
		// Ticking stores the pending SEPA name together with the flag, then disables Save again.
		box(panel).doClick();
		assertFalse(save(panel).isEnabled());
		AppContext restarted = new AppContext();
		assertTrue(restarted.getSettings().isZugfred());
		assertEquals("Muster", restarted.getSettings().getSepaName());

		// Unticking also stores at once and disables the ZUGFeRD fields.
		box(panel).doClick();
		assertFalse(new AppContext().getSettings().isZugfred());
		assertFalse(text(panel, "orgNameField").isEnabled());
	}

	@Test
	void glnCheckAcceptsOnlyValidEan13AndIgnoresSeparators() {
		assertTrue(Ean13Check.isValidEan13("4006381333931"));
		// Spaces, hyphens, dots and slashes are dropped before the check.
		assertTrue(Ean13Check.isValidEan13("400 6381-333.93/1"));
		assertFalse(Ean13Check.isValidEan13("4006381333932"));
		// Twelve digits, fourteen digits or a letter all fail; in these cases only thirteen digits
		// with the right check digit pass.
		assertFalse(Ean13Check.isValidEan13("400638133393"));
		assertFalse(Ean13Check.isValidEan13("40063813339310"));
		assertFalse(Ean13Check.isValidEan13("400638133393A"));
		assertFalse(Ean13Check.isValidEan13(null));
		assertEquals("4006381333931", Ean13Check.removeSeparators(" 400-6381.333/931 "));
		assertEquals("", Ean13Check.removeSeparators(null));
	}

	private static JTextField text(ZugferdSettingsPanel p, String name) {
		return (JTextField) field(p, name);
	}

	private static JCheckBox box(ZugferdSettingsPanel p) {
		return (JCheckBox) field(p, "zugferdCheckBox");
	}

	private static JButton save(ZugferdSettingsPanel p) {
		return (JButton) field(p, "saveButton");
	}

	/**
	 * Reads a private field of the panel by name. A misspelt name surfaces as an
	 * IllegalStateException.
	 */
	private static Object field(ZugferdSettingsPanel p, String name) {
		try {
			java.lang.reflect.Field f = ZugferdSettingsPanel.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(p);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
