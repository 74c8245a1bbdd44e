package dordeto.fromTemplate;

import java.util.Calendar;
import java.util.Date;

import dordeto.AppContext;
import dordeto.swingutil.AppUtils;

/**
 * Dates of the invoice pages.
 */
public final class DateFormats {

	/**
	 * @param text a date as stored, dd.MM.yyyy
	 * @return the date written out, e.g. "5. März 2024"; a text that is no such date as it is
	 */
	public static String formatDate(AppContext ctx, String text) {
		Date date = DateParser.parse(text);
		if (date == null) {
			return text;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH) + ". " + AppUtils.monthName(ctx, calendar.get(Calendar.MONTH) + 1)
				+ " " + calendar.get(Calendar.YEAR);
	}
}
