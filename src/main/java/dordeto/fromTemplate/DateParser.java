package dordeto.fromTemplate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads dates in the form dd.MM.yyyy.
 */
public final class DateParser {

	/** @return the date, or null when the text is not wholly a date of that form */
	public static Date parse(String text) {
		if (!text.trim().matches("\\d{2}\\.\\d{2}\\.\\d{4}")) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		format.setLenient(false);
		try {
			return format.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
