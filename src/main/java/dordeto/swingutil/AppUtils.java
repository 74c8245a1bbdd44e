package dordeto.swingutil;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import dordeto.AppContext;
import dordeto.log.Log;

/**
 * Diverse Werkzeuge und Helfer der Anwendung
 */
public class AppUtils {

	/**
	 * Format a duration to seconds, minutes, or hours and minutes
	 * @param millis is a positive number of milliseconds
	 * @return formated duration, like 2 h 15 min or 0 sec
	 */
	public static String formatDuration(long millis) {
		// Negative values also land here and return "0 sec".
		if (millis < 1 * 1000)
			return "0 sec";

		// Partial seconds are truncated: 59,999 ms gives "59 sec".
		if (millis < 60 * 1000)
			return millis / 1000 + " sec";

		if (millis < 60 * 60 * 1000)
			return millis / (60 * 1000) + " min";

		// The loop equals min / 60 and min % 60. Example: 8,100,000 ms = 135 min gives "2 h 15
		// min".
		long min = millis / (60 * 1000);
		long std = 0;
		while (min >= 60) {
			min -= 60;
			std++;
		}
		return std + " h " + min + " min";
	}

	/** loads an icon from the root of the class path */
	public static ImageIcon loadIcon(
			String name)
	{
		String sicherPfad = "/" + name;
		// The leading slash resolves from the class path root, not from this class's package. A
		// missing resource gives a null URL here.
		URL imgURL = AppUtils.class.getResource(sicherPfad);
		return new ImageIcon(imgURL);
	}

    /** creates and writes a text file */
    public static void writeTextFile(
    		String filePath,
    		String text)
    {
	    // explicit UTF-8 instead of the platform's default encoding. Any existing file is
	    // overwritten. Errors are only logged, so callers cannot tell that the write failed.
	    try (Writer output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(filePath)), "UTF-8"))) {
	        output.write(text);
	    } catch ( Exception e) {
	    	Logger.getLogger(AppUtils.class.getName()).log(Level.SEVERE, null, e);
	    }
	}

	/**
	 * Pattern "yyyyMMdd_HHmmss"
	 * e.g. 20091231_123000
	 * @return date string for filename
	 */
	public static String fileTimestamp() {
        // current time
        Date heute = new Date();
        Timestamp timestamp = new Timestamp(heute.getTime());
        // Timestamp.toString always has a fraction, at least ".0", so indexOf(".") below is always
        // found. The time is local.
        String date=timestamp.toString();
        // "yyyy-mm-dd hh:mm:ss.f"

        date=date.replace("-","");
        // "yyyymmdd hh:mm:ss.f"
        date=date.replace(" ","_");
        // "yyyymmdd_hh:mm:ss.f"
        date=date.replace(":","");
        // "yyyymmdd_hhmmss.f"
        date=date.substring(0,date.indexOf("."));// "yyyymmdd_hhmmss", e.g. 20091231_123000

        return date;

    }

    /** reads a text file into a String */
    public static String readFileText(
    		File aFile)
    {
    	return readFileContent(aFile.toString());
    }

    /** copies the content of a URL into a file */
    public static void copyUrlToFile(
    		URL aUrl,
    		String aTargetFilename)
    {
    	// Failures are only logged, so the target file may be missing or partly written
    	// without the caller knowing.
    	try (ReadableByteChannel rbc = Channels.newChannel(aUrl.openStream());
            FileOutputStream fos = new FileOutputStream(new File(aTargetFilename))) {
            FileChannel fc = fos.getChannel();
            // Copying starts at file position 0, and Long.MAX_VALUE means no upper limit on the
            // byte count.
            fc.transferFrom(rbc, 0, Long.MAX_VALUE);
         } catch (Exception e) {
        	 Log.log("TTF kopieDatei URL error!!!!!!!.\n" + e.toString());
         }
	}

    /**
     * Reads the content of a UTF-8 text file to a String.
     * In case of error prints to log and returns the text read so far.
     */
    public static String readFileContent(
            String fileName)
    {
        StringBuilder contents = new StringBuilder();

        BufferedReader input = null;
        try {
        	Reader r = new InputStreamReader(new FileInputStream(fileName), "UTF-8");
        	input = new BufferedReader(r);
        	String line = null;
        	while ((line = input.readLine()) != null){
            	// Every line gets "\n", including the last one, and CRLF line ends come back as
            	// LF.
            	contents.append(line + "\n");
            }
        	input.close();

        } catch (Exception e) {
            // A missing or unreadable file gives an empty or partial string, never an exception.
            Log.log("Die Datei konnte nicht gelesen werden: " + fileName);
        }
        return contents.toString();
    }

    /** read a UTF-8 text file on the internet, or on a local file system
     * using URI:
     file:/...
     http://...
     * In case of error prints to log and returns the text read so far.
     * */
	public static String readUrlText(
			URL aUri) {
		StringBuilder contents = new StringBuilder();

        try (BufferedReader input = new BufferedReader(new InputStreamReader(aUri.openStream(), "UTF-8"))) {
        	String line = null;
        	while ((line = input.readLine()) != null){
            	// The same line handling as readFileContent: every line ends in "\n".
            	contents.append(line + "\n");
            }
        } catch (Exception e) {
            Log.log("Die Datei konnte nicht gelesen werden, URL: " + aUri);
        }
        return contents.toString();
	}

	/**
	 * @return editable combo box Text or selected item's toString,
	 * or an empty String if nothing is selected
	 */
	public static String getComboText(JComboBox combo) {
		if (combo.isEditable()) {
			// Get current value
			return combo.getEditor().getItem().toString();
		} else {
			if (combo.getSelectedItem() == null)
				return "";
			return combo.getSelectedItem().toString();
		}
	}

	/** If an item is already there, select, else append */
	public static void selectOrAddItem(
			String itemStr,
			JComboBox cb) {
		// exists?
		for (int i = 0; i < cb.getItemCount(); i++) {
			// The first equal item wins. Non-String items never match a String.
			if (itemStr.equals(cb.getItemAt(i))) {
				// select it
				cb.setSelectedIndex(i);
				return;
			}
		}
		// add, select
		cb.addItem(itemStr);
		// The new item is appended at the end, so it has the highest index.
		cb.setSelectedIndex(cb.getItemCount() - 1);
	}

	/** let ESC close the dialog */
	public static void addEscapeToClose(JDialog aDialog) {
		EscapeCloseListener escListener = new EscapeCloseListener(aDialog);
		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW makes ESC work whichever component inside the dialog has focus.
		aDialog.getRootPane().registerKeyboardAction(escListener, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/** center this dialog */
	public static void centerDialog(JDialog aDialog) {
		DialogPlacement.centerDialog(aDialog);
	}

	/** parse and default value, in case of "no number format" */
	public static int parseIntOr(
			String aString,
			int aDefault) {
		int result = aDefault; // default
		try {
			// parseInt does not trim, so null, "" or " 5" all give aDefault.
			result = Integer.parseInt(aString); // number
		} catch (Exception e) {
		}
		return result;
	}

	/** append the month names from resources (februar, maerz, ...) */
	public static void fillMonthCombo(AppContext mandant,
			JComboBox aMonatsCombo) {
		aMonatsCombo.removeAllItems();
		// The items are added in calendar order, so combo index 0 is January while monthName takes
		// 1 to 12.
		aMonatsCombo.addItem(mandant.getText(41)); // januar, ...
		aMonatsCombo.addItem(mandant.getText(42));
		aMonatsCombo.addItem(mandant.getText(43));
		aMonatsCombo.addItem(mandant.getText(44));
		aMonatsCombo.addItem(mandant.getText(45));
		aMonatsCombo.addItem(mandant.getText(46));
		aMonatsCombo.addItem(mandant.getText(47));
		aMonatsCombo.addItem(mandant.getText(48));
		aMonatsCombo.addItem(mandant.getText(49));
		aMonatsCombo.addItem(mandant.getText(50));
		aMonatsCombo.addItem(mandant.getText(51));
		aMonatsCombo.addItem(mandant.getText(52));
	}

	/** january, ...*/
	public static String monthName(AppContext mandant,
			int monatIndex) {
		// parameter mandant - for resources
		if (monatIndex == 1) {
			// Values 1 to 12 map to text 40 + monatIndex. Anything else falls through to "".
			return mandant.getText(41); // Januar, ... pick month from 12 options
		} else if (monatIndex == 2) {
			return mandant.getText(42);
		} else if (monatIndex == 3) {
			return mandant.getText(43);
		} else if (monatIndex == 4) {
			return mandant.getText(44);
		} else if (monatIndex == 5) {
			return mandant.getText(45);
		} else if (monatIndex == 6) {
			return mandant.getText(46);
		} else if (monatIndex == 7) {
			return mandant.getText(47);
		} else if (monatIndex == 8) {
			return mandant.getText(48);
		} else if (monatIndex == 9) {
			return mandant.getText(49);
		} else if (monatIndex == 10) {
			return mandant.getText(50);
		} else if (monatIndex == 11) {
			return mandant.getText(51);
		} else if (monatIndex == 12) {
			return mandant.getText(52);
		}
		return ""; // error
	}

	/** monday, tuesday, ...*/
	public static String weekdayName(AppContext mandant,
			int wochentag) {
		// parameter mandant - for resources
		if (wochentag == 1) {
			// Values 1 to 7 map to text 1295 + wochentag, with 1 being Monday per the doc comment.
			// Other values give "".
			return mandant.getText(1296);
		} else if (wochentag == 2) {
			return mandant.getText(1297);
		} else if (wochentag == 3) {
			return mandant.getText(1298);
		} else if (wochentag == 4) {
			return mandant.getText(1299);
		} else if (wochentag == 5) {
			return mandant.getText(1300);
		} else if (wochentag == 6) {
			return mandant.getText(1301);
		} else if (wochentag == 7) {
			return mandant.getText(1302);
		}
		return ""; // error
	}

	/** removes a part between two marks.
	 * like remove "{", "}" includes the markers
	 */
	public static String removeBetween(
			String fullText,
			String begin,
			String end) {
		// if one marker not exists
		int pbegin = fullText.indexOf(begin);
		// Only the first begin marker and the first end marker after it count, and both markers
		// are removed. Example: ("a{b}c", "{", "}") gives "ac".
		int pend = fullText.indexOf(end, pbegin + begin.length());
		if (pbegin == -1 || pend == -1)
			return fullText;
		String part1 = fullText.substring(0, pbegin);
		String part2 = fullText.substring(pend + end.length());
		return part1 + part2;
	}

	/** Standard: replace \n by <br /> and more
	 */
	public static String toHtml(
			String data) {
		// "<br />" holds no "&", so escaping after it is harmless. The tab span and the euro
		// entity come after "&" escaping so their markup stays unescaped.
		return data.replace("\n", "<br />")
				   .replace("&", "&amp;")
				   // tabs become padding
				   .replace("\t", "<span style=\"padding: 0 10px;\"></span>")
				   .replace("\u20AC", "&#8364;") // Euro &#8364;
				   ;
	}
}
