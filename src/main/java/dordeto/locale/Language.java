package dordeto.locale;

import java.util.Locale;

/**
 * One entry of the language table in Languages: code, names, locale, formats, and a few texts
 * in the language itself.
 */
public final class Language {

	private final String code;
	private final String displayName;
	private final String alreadyStartedText;
	/** Written right to left; the windows of the program are laid out left to right only. */
	private final boolean rightToLeft;

	public Language(String code, String displayName, String germanName, Locale locale, String datePattern,
			String timePattern, String shortTimePattern, String currency, String decimalSeparator,
			String groupingSeparator, String versionText, String errorText, String alreadyStartedText,
			boolean rightToLeft) {
		this.code = code;
		this.displayName = displayName;
		this.alreadyStartedText = alreadyStartedText;
		this.rightToLeft = rightToLeft;
	}

	public String getCode() {
		return code;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** @return a sentence in the language's script, to test whether a font can show it */
	public String getSampleText() {
		return alreadyStartedText;
	}

	public boolean isSupported() {
		return !rightToLeft;
	}
}
