package dordeto.locale;

import java.util.Locale;

/**
 * One entry of the language table in Languages: code, names, locale, formats, and a few texts
 * in the language itself.
 */
public final class Language {

	private final String code;
	private final String displayName;
	private final String germanName;
	private final Locale locale;
	private final String datePattern;
	private final String timePattern;
	private final String shortTimePattern;
	private final String currency;
	private final String decimalSeparator;
	private final String groupingSeparator;
	private final String versionText;
	private final String errorText;
	private final String alreadyStartedText;
	/** Written right to left; the windows of the program are laid out left to right only. */
	private final boolean rightToLeft;

	public Language(String code, String displayName, String germanName, Locale locale, String datePattern,
			String timePattern, String shortTimePattern, String currency, String decimalSeparator,
			String groupingSeparator, String versionText, String errorText, String alreadyStartedText,
			boolean rightToLeft) {
		this.code = code;
		this.displayName = displayName;
		this.germanName = germanName;
		this.locale = locale;
		this.datePattern = datePattern;
		this.timePattern = timePattern;
		this.shortTimePattern = shortTimePattern;
		this.currency = currency;
		this.decimalSeparator = decimalSeparator;
		this.groupingSeparator = groupingSeparator;
		this.versionText = versionText;
		this.errorText = errorText;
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
