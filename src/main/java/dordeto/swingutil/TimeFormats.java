/*
 * Current local date and time as text, with milliseconds.
 */
package dordeto.swingutil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formates dates und zeitpunkte
 */
public final class TimeFormats {

	public static String currentDateTime() {
        // current time
        Date heute = new Date();
        // A single S prints milliseconds unpadded: 7 ms gives .7, 70 ms gives .70.
        SimpleDateFormat datumsformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        return datumsformat.format(heute);
    }
}
