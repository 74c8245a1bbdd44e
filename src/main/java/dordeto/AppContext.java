package dordeto;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import dordeto.dto.DataAccess;
import dordeto.dto.EinstellungenDto;
import dordeto.dto.FileStore;
import dordeto.log.Log;
import dordeto.swingutil.DialogPlacement;

/**
 * What the screens share: the texts, the settings, the stored data and the main window.
 */
public final class AppContext {

	private static final String SETTINGS_KEY = "DATA001";
	private static final String PROPERTIES_KEY = "DATA002";

	private static boolean previewFontsDisabled;

	private final Properties texts = new Properties();
	private final Properties properties = new Properties();
	private EinstellungenDto settings;
	private final DataAccess data = new DataAccess();
	private InvoiceHistory history;
	private int savedSelection = -1;

	/** Set by the main window when it is built. */
	MainFrame frame;

	public AppContext() {
		try (InputStream in = AppContext.class.getResourceAsStream("texte.properties")) {
			texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.log("texte.properties: " + e);
		}
		try {
			settings = (EinstellungenDto) FileStore.load(SETTINGS_KEY);
		} catch (FileNotFoundException e) {
			settings = new EinstellungenDto();
		}
		try (Reader in = new InputStreamReader(new FileInputStream(propertiesFile()), StandardCharsets.UTF_8)) {
			properties.load(in);
		} catch (FileNotFoundException e) {
			// no key/value settings stored yet
		} catch (IOException e) {
			Log.log(PROPERTIES_KEY + ": " + e);
		}
		previewFontsDisabled = "1".equals(getSetting("vorschau.schriften_aus"));
	}

	/** @return text number n of the resource file, null if it has none */
	public String getText(int n) {
		return texts.getProperty(String.valueOf(n));
	}

	public EinstellungenDto getSettings() {
		return settings;
	}

	/** @return the key/value setting, null if it is not set */
	public String getSetting(String key) {
		return properties.getProperty(key);
	}

	public void setSetting(String key, String value) {
		properties.setProperty(key, value);
	}

	/** Stores the settings and the key/value settings in the data folder. */
	public void saveSettings() {
		FileStore.save(SETTINGS_KEY, settings);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(propertiesFile()), StandardCharsets.UTF_8)) {
			properties.store(out, null);
		} catch (IOException e) {
			Log.log(PROPERTIES_KEY + " not saved: " + e);
		}
	}

	public DataAccess getData() {
		return data;
	}

	public MainFrame getFrame() {
		return frame;
	}

	/** @return the currency sign of the invoice pages */
	public String getEuro() {
		return "€";
	}

	/** @return the key of the layout rules of the user's language */
	public String getLayoutKey() {
		return Locale.getDefault().getLanguage();
	}

	public void showMessage(String message) {
		JOptionPane.showMessageDialog(DialogPlacement.findActiveComponent(), message);
	}

	/** Remembers the selected row before the table is reloaded. */
	public void beginSave(JTable table) {
		savedSelection = table.getSelectedRow();
	}

	/** Selects the row remembered by beginSave again, as far as the table still has it. */
	public void endSave(JTable table) {
		if (savedSelection >= 0 && savedSelection < table.getRowCount()) {
			table.setRowSelectionInterval(savedSelection, savedSelection);
		}
	}

	/** @return the window of the invoices opened in this run */
	public InvoiceHistory getHistory() {
		if (history == null) {
			history = new InvoiceHistory(frame);
		}
		return history;
	}

	public void startWaiting() {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void stopWaiting() {
		frame.setCursor(Cursor.getDefaultCursor());
	}

	public static boolean isMultiScreen() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length > 1;
	}

	/** Asks the user, then opens the address in the browser. */
	public static void openUrl(AppContext ctx, String url) {
		int answer = JOptionPane.showConfirmDialog(DialogPlacement.findActiveComponent(),
				"Soll die Seite im Browser geöffnet werden?\n" + url, ctx.getText(60), JOptionPane.YES_NO_OPTION);
		if (answer != JOptionPane.YES_OPTION) {
			return;
		}
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			Log.log("openUrl " + url + ": " + e);
			JOptionPane.showMessageDialog(DialogPlacement.findActiveComponent(), url, ctx.getText(29),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Set by the key/value setting vorschau.schriften_aus=1. */
	public static boolean isPreviewFontsDisabled() {
		return previewFontsDisabled;
	}

	/** The period of use has ended: tells the user and ends the program. */
	public static void handleExpired() {
		Log.log("Nutzungszeitraum abgelaufen");
		JOptionPane.showMessageDialog(DialogPlacement.findActiveComponent(),
				"Der Nutzungszeitraum dieses Programms ist abgelaufen. Das Programm wird beendet.");
		System.exit(0);
	}

	private static File propertiesFile() {
		return new File(DordeTo.dataDir, PROPERTIES_KEY);
	}
}
