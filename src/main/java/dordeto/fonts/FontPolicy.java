package dordeto.fonts;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import dordeto.locale.Languages;

/**
 * Which font the invoice preview uses.
 */
public final class FontPolicy {

	/**
	 * @return true when the user's language is written in a script beyond Latin-1, which the
	 *         template's font cannot show, so the preview uses "Arial Unicode MS"
	 */
	public static boolean useUnicodeFont() {
		String sample = Languages.findOrDefault(Locale.getDefault().getLanguage()).getSampleText();
		return !StandardCharsets.ISO_8859_1.newEncoder().canEncode(sample);
	}
}
