/*
 * Checks small helpers: text, time and file utilities in AppUtils and TimeFormats, table styling
 * that follows the scale setting, and centering of dialogs over their parent.
 */
package dordeto.swingutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dordeto.AppContext;
import dordeto.DordeTo;
import dordeto.dto.TmBetrag;

class SwingUtilTest {

	@TempDir
	Path dir;

	@Test
	void appUtilsRules() {
		// A negative duration gives 0 sec. 59,999 ms is cut down to 59 sec, not rounded, and
		// 8,100,000 ms is 2 h 15 min.
		assertEquals("0 sec", AppUtils.formatDuration(-5));
		assertEquals("59 sec", AppUtils.formatDuration(59_999));
		assertEquals("2 h 15 min", AppUtils.formatDuration(8_100_000));
		assertEquals("a &amp; b<br />&#8364;", AppUtils.toHtml("a & b\n€"));
		assertEquals("ac", AppUtils.removeBetween("a{b}c", "{", "}"));
		assertEquals("abc", AppUtils.removeBetween("abc", "{", "}"));
		// The leading space makes the parse fail, so the fallback 7 is returned.
		assertEquals(7, AppUtils.parseIntOr(" 5", 7));
		assertEquals(15, AppUtils.fileTimestamp().length());
		assertTrue(TimeFormats.currentDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{1,3}"));

		DordeTo.dataDir = dir.toString();
		AppContext ctx = new AppContext();
		assertEquals("März", AppUtils.monthName(ctx, 3));
		assertEquals("", AppUtils.monthName(ctx, 13));
		assertEquals("Montag", AppUtils.weekdayName(ctx, 1));
		String file = dir.resolve("t.txt").toString();
		AppUtils.writeTextFile(file, "Zeile 1\r\nÄ");
		// The written CRLF comes back as LF, and reading adds a line break after the last line.
		assertEquals("Zeile 1\nÄ\n", AppUtils.readFileContent(file));
	}

	@Test
	void tableRowHeightFollowsTheScale() {
		DordeTo.dataDir = dir.toString();
		AppContext ctx = new AppContext();
		// At scale 1.5, both the row height and the header height come out as 30.
		ctx.getSettings().setScale(new TmBetrag("1.5"));
		JTable table = new JTable(2, 2);
		TableStyler.styleTable(ctx, table);
		assertEquals(30, table.getRowHeight());
		assertEquals(30, table.getTableHeader().getPreferredSize().height);
		TableStyler.rightAlignColumn(table, 1);
		assertEquals(RightCellRenderer.class, table.getColumnModel().getColumn(1).getCellRenderer().getClass());
	}

	@Test
	void openedDialogsAreCenteredOverTheirParent() throws Exception {
		DialogPlacement.installDialogCentering();
		JFrame frame = new JFrame();
		// A one-element array lets the lambda on the event thread hand the dialog back out.
		JDialog[] dialog = new JDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			frame.setBounds(100, 100, 800, 600);
			frame.setVisible(true);
			dialog[0] = new JDialog(frame);
			dialog[0].setSize(200, 100);
			dialog[0].setLocation(0, 0);
			dialog[0].setVisible(true);
		});
		// Centering happens after the dialog is shown, so its position is polled for up to 5
		// seconds (50 x 100 ms).
		for (int i = 0; i < 50 && dialog[0].getX() == 0; i++) {
			Thread.sleep(100);
		}
		// Worked example: x = 100 + (800 − 200) / 2 = 400, and y = 100 + (600 − 100) / 2 = 350.
		assertEquals(100 + (800 - 200) / 2, dialog[0].getX());
		assertEquals(100 + (600 - 100) / 2, dialog[0].getY());
		SwingUtilities.invokeAndWait(frame::dispose);
	}
}
