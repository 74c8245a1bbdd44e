/*
 * Tests the settings dialog the way the user reaches it. Each test builds the main window on a
 * temporary data folder, clicks the menu item on the event thread and waits for the dialog to
 * show. Saving is checked end to end against a small HTTP service, started as a separate Java
 * process on a free loopback port; the saved parameters are then read back from it by the code the
 * dialog reports. Other tests cover loading stored values, the error when nothing listens, hiding
 * by cancel and Escape, the help question, and the range of code blocks.
 */
package dordeto.einstellungen;

import static dordeto.Dialogs.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dordeto.AppContext;
import dordeto.DordeTo;
import dordeto.MainFrame;
import dordeto.dto.FileStore;
import dordeto.dto.FooterDto;
import dordeto.dto.MeineAdresseDto;
import dordeto.dto.TextvorlageDto;

class SettingsDialogTest {

	/**
	 * The dialog sends its save to this path, and lookUp reads the saved values back from the same
	 * path.
	 */
	private static final String SERVICE_PATH = "/web-services/save_einstellungen.php";

	@TempDir
	Path dir;

	private AppContext ctx;
	private MainFrame frame;
	/**
	 * This process belongs to the one test that starts a service; tearDown ends it.
	 */
	private Process service;

	@BeforeEach
	void setUp() {
		DordeTo.dataDir = dir.toString();
	}

	@AfterEach
	void tearDown() throws Exception {
		// The service process is ended first. Then every window, including the main frame and the
		// dialog, is disposed on the event thread, so the next test starts with no window showing.
		if (service != null) {
			service.destroy();
		}
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	void menuOpensDialogWithStoredValues() throws Exception {
		storeValues();
		SettingsDialog d = openFromMenu();

		assertEquals("Müller & Söhne GmbH", d.line1Field.getText());
		assertEquals("Hauptstraße 5", d.line2Field.getText());
		assertEquals("", d.line3Field.getText());
		assertEquals("Zeile zehn", d.line10Field.getText());
		assertTrue(d.netRadio.isSelected());
		assertEquals("Sehr geehrte Damen & Herren,\nanbei die Rechnung.", d.text1Area.getText());
		assertEquals("Mit freundlichen Grüßen", d.text2Area.getText());
		assertEquals("Bank: Sparkasse\nIBAN DE00 1234", d.footerArea1.getText());
		assertEquals("a=b&c", d.footerArea4.getText());
	}

	@Test
	void nothingStoredGivesEmptyFieldsAndOnlyNettoSelectsNet() throws Exception {
		ctx = new AppContext();
		// With the lower-case value "netto", the net button is not selected and the gross button
		// is.
		ctx.getSettings().setPreisenart("netto");
		SettingsDialog d = openFromMenu();

		assertEquals("", d.line1Field.getText());
		assertEquals("", d.text1Area.getText());
		assertEquals("", d.footerArea1.getText());
		assertFalse(d.netRadio.isSelected());
		assertTrue(button(d, "Brutto-Preise").isSelected());
	}

	@Test
	void saveSendsFieldValuesUnderTheShownCode() throws Exception {
		storeValues();
		int port = freePort();
		startService(port);
		ctx.setSetting("einstellungen.service_url", "http://127.0.0.1:" + port + SERVICE_PATH + "?");
		SettingsDialog d = openFromMenu();
		// The changes are made on the event thread. Choosing gross makes "preisart" arrive as "B",
		// and the third line gets a value that has a non-ASCII letter.
		SwingUtilities.invokeAndWait(() -> {
			button(d, "Brutto-Preise").doClick();
			d.line3Field.setText("12345 Köln");
		});

		// The answerer is started before the click because the click runs later on the event
		// thread; the message is then awaited by polling.
		List<String> messages = answer(JOptionPane.OK_OPTION);
		click(d, "Angegebene Einstellungen online speichern");
		String message = waitFor(() -> messages.isEmpty() ? null : messages.get(0));
		// The message ends with a code of four three-digit blocks joined by hyphens. Group 1 is
		// the key for fetching what the service stored.
		Matcher m = Pattern.compile("Abruf-Code: (\\d{3}-\\d{3}-\\d{3}-\\d{3})$").matcher(message);
		assertTrue(m.find(), message);

		Map<String, String> expected = new HashMap<>();
		expected.put("z1", d.line1Field.getText());
		expected.put("z2", d.line2Field.getText());
		expected.put("z3", d.line3Field.getText());
		expected.put("z4", d.line4Field.getText());
		expected.put("z5", d.line5Field.getText());
		expected.put("z6", d.line6Field.getText());
		expected.put("z7", d.line7Field.getText());
		expected.put("z8", d.line8Field.getText());
		expected.put("z9", d.line9Field.getText());
		expected.put("z10", d.line10Field.getText());
		expected.put("preisart", "B");
		expected.put("txt1", d.text1Area.getText());
		expected.put("txt2", d.text2Area.getText());
		expected.put("col1", d.footerArea1.getText());
		expected.put("col2", d.footerArea2.getText());
		expected.put("col3", d.footerArea3.getText());
		expected.put("col4", d.footerArea4.getText());
		// Every field must come back exactly after URL decoding, including line breaks, "&", "="
		// and umlauts, so the request must carry them intact.
		Map<String, String> held = lookUp(port, m.group(1));
		assertEquals(expected, held);
		assertEquals("12345 Köln", held.get("z3"));
		assertEquals("Sehr geehrte Damen & Herren,\nanbei die Rechnung.", held.get("txt1"));
		assertEquals("a=b&c", held.get("col4"));
	}

	@Test
	void saveWithServiceStoppedShowsErrorAndLogsCause() throws Exception {
		ctx = new AppContext();
		// freePort closes its socket before returning, so nothing listens on this port and sending
		// fails with a connection error.
		ctx.setSetting("einstellungen.service_url", "http://127.0.0.1:" + freePort() + SERVICE_PATH + "?");
		SettingsDialog d = openFromMenu();

		List<String> messages = answer(JOptionPane.OK_OPTION);
		click(d, "Angegebene Einstellungen online speichern");
		assertEquals("Die Einstellungen konnten nicht gespeichert werden.",
				waitFor(() -> messages.isEmpty() ? null : messages.get(0)));
		// The failure's own text and the exception class both land in the log file, and the main
		// window's cursor is back to default afterwards.
		String log = Files.readString(dir.resolve("DATA024"));
		assertTrue(log.contains("Die Einstellungen konnten nicht online gesendet werden."), log);
		assertTrue(log.contains("ConnectException"), log);
		assertEquals(Cursor.DEFAULT_CURSOR, frame.getCursor().getType());
	}

	@Test
	void cancelAndEscapeHideTheDialog() throws Exception {
		ctx = new AppContext();
		SettingsDialog d = openFromMenu();

		click(d, "Abbrechen (Esc)");
		waitFor(() -> !d.isShowing());

		SwingUtilities.invokeLater(() -> d.setVisible(true));
		waitFor(d::isShowing);
		// The Escape action is taken from the root pane's key bindings and run on the event
		// thread, with an event from the text area, as if the key were pressed there.
		ActionListener escape = d.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		SwingUtilities.invokeLater(() -> escape.actionPerformed(new ActionEvent(d.text1Area, 0, null)));
		waitFor(() -> !d.isShowing());
		// Escape hides the dialog but does not dispose it.
		assertTrue(d.isDisplayable());
	}

	@Test
	void helpAsksToOpenTheHelpAddress() throws Exception {
		ctx = new AppContext();
		SettingsDialog d = openFromMenu();

		// Answering NO declines opening the address, and the dialog stays open.
		List<String> messages = answer(JOptionPane.NO_OPTION);
		click(d, "Hilfe");
		String question = waitFor(() -> messages.isEmpty() ? null : messages.get(0));
		assertTrue(question.contains("http://settings-service.example/tutorial14_Einstellungen_online_speichern.html?"),
				question);
		assertTrue(d.isShowing());
	}

	@Test
	void codeBlocksHaveThreeDigits() {
		// generateCode gives one block per call; 5000 draws check that each block lies between 101
		// and 999.
		for (int i = 0; i < 5000; i++) {
			int block = Integer.parseInt(SettingsDialog.generateCode());
			assertTrue(block >= 101 && block <= 999, String.valueOf(block));
		}
	}

	/**
	 * The address, text template and footer files are written before the context is built, so the
	 * new context and the dialog see them.
	 */
	private void storeValues() {
		MeineAdresseDto adresse = new MeineAdresseDto();
		adresse.setZeile0("Müller & Söhne GmbH");
		adresse.setZeile1("Hauptstraße 5");
		adresse.setZeile9("Zeile zehn");
		FileStore.save("DATA007", adresse);
		TextvorlageDto vorlage = new TextvorlageDto();
		vorlage.setText1("Sehr geehrte Damen & Herren,\nanbei die Rechnung.");
		vorlage.setText2("Mit freundlichen Grüßen");
		FileStore.save("DATA008", vorlage);
		FooterDto footer = new FooterDto();
		footer.setCol1("Bank: Sparkasse\nIBAN DE00 1234");
		footer.setCol2("Tel. 0221/123");
		footer.setCol4("a=b&c");
		FileStore.save("DATA010", footer);
		ctx = new AppContext();
	}

	/** Clicks the main window's menu item, as the user does, and returns the dialog it shows. */
	private SettingsDialog openFromMenu() throws Exception {
		// The frame is built on the event thread, and the first menu is searched for the item by
		// its exact text. The click is queued with invokeLater, so the test thread does not wait
		// while the dialog is open.
		SwingUtilities.invokeAndWait(() -> frame = new MainFrame(ctx));
		JMenuItem item = null;
		for (Component c : frame.getJMenuBar().getMenu(0).getMenuComponents()) {
			if (c instanceof JMenuItem && "Einstellungen online speichern".equals(((JMenuItem) c).getText())) {
				item = (JMenuItem) c;
			}
		}
		SwingUtilities.invokeLater(item::doClick);
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof SettingsDialog && w.isShowing()) {
					return (SettingsDialog) w;
				}
			}
			return null;
		});
	}

	/**
	 * The click is queued and this returns at once; callers await the effect with waitFor.
	 */
	private static void click(Container c, String text) {
		AbstractButton b = button(c, text);
		SwingUtilities.invokeLater(b::doClick);
	}

	/**
	 * The search goes depth first through nested containers and returns the first button whose
	 * text matches exactly, or null if there is none.
	 */
	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/**
	 * This polls up to 300 times, 50 ms apart, which is about 15 seconds. A value counts only when
	 * it is not null and not Boolean.FALSE, so the same helper can wait for an object or for a
	 * condition.
	 */
	private static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			T value = condition.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		fail("timed out");
		return null;
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system choose a free loopback port. The socket closes on return, so the
		// service can bind the port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	private void startService(int port) throws Exception {
		// The Java launcher of the running runtime runs the single source file, with basedir
		// falling back to the current folder. Error output is merged, and reading the first line
		// waits until the service reports that it is listening.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		service = new ProcessBuilder(java, System.getProperty("basedir", ".") + "/stubs/SettingsService.java", String.valueOf(port)).redirectErrorStream(true)
				.start();
		String line = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
		assertTrue(line != null && line.startsWith("SettingsService listening"), line);
	}

	/** @return the parameters the stand-in holds under the code */
	private static Map<String, String> lookUp(int port, String code) throws Exception {
		HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest
				.newBuilder(URI.create("http://127.0.0.1:" + port + SERVICE_PATH + "?code=" + code)).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, response.statusCode());
		Map<String, String> held = new HashMap<>();
		// Each response line is a name and a value split at the first "=", and the value is
		// URL-decoded as UTF-8.
		for (String line : response.body().split("\n")) {
			int eq = line.indexOf('=');
			held.put(line.substring(0, eq), URLDecoder.decode(line.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return held;
	}
}
