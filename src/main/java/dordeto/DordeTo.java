package dordeto;

import java.io.File;
import java.util.Locale;

import javax.swing.SwingUtilities;

import dordeto.dto.InstallationManager;
import dordeto.locale.FontFallback;
import dordeto.locale.Languages;
import dordeto.log.Log;
import dordeto.swingutil.DialogPlacement;

/**
 * Start of the program. The first argument may name the data folder.
 */
public final class DordeTo {

	/** Folder of all stored data and of the log. */
	public static String dataDir = System.getProperty("user.home") + File.separator + "dordeto";

	public static void main(String[] args) {
		if (args.length > 0) {
			dataDir = args[0];
		}
		Log.logEnvironment();
		new InstallationManager();

		String languageCode = Languages.findOrDefault(Locale.getDefault().getLanguage()).getCode();
		FontFallback.applyFallbackFonts(languageCode);
		FontFallback.setDefaultFontFamily(languageCode);
		DialogPlacement.installDialogFocusFix();
		DialogPlacement.installDialogCentering();

		SwingUtilities.invokeLater(() -> new MainFrame(new AppContext()).setVisible(true));
	}
}
