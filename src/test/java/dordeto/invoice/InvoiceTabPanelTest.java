/*
 * Drives the invoice tab panel of a real main window without user input. Buttons are clicked,
 * double clicks are sent as events, and dialog answers are queued beforehand with answer(), whose
 * list records every message shown. Tab 0 is the overview, and each opened invoice becomes a
 * further tab. Tests check titles, undo and redo, saving with validation, the prompts on closing a
 * tab or the window, and the files written by print and export. A fresh AppContext reads what was
 * actually saved, and each test starts with an empty temporary data folder and disposes the window
 * afterwards.
 */
package dordeto.invoice;

import static dordeto.Dialogs.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mustangproject.ZUGFeRD.ZUGFeRDImporter;

import dordeto.AppContext;
import dordeto.DordeTo;
import dordeto.MainFrame;
import dordeto.dto.FileStore;
import dordeto.dto.FooterDto;
import dordeto.dto.MeineAdresseDto;
import dordeto.dto.RechnungDto;

class InvoiceTabPanelTest {

	@TempDir
	Path dir;
	AppContext ctx;
	MainFrame frame;
	InvoiceTabPanel panel;
	JTabbedPane tabs;
	OverviewPanel overview;

	@BeforeEach
	void start() {
		DordeTo.dataDir = dir.toString();
		ctx = new AppContext();
		frame = new MainFrame(ctx);
		// The panel is found by type anywhere below the content pane; its first child is expected
		// to be the tab pane.
		panel = find(frame.getContentPane(), InvoiceTabPanel.class, null);
		tabs = (JTabbedPane) panel.getComponent(0);
		overview = panel.getOverviewPanel();
	}

	@AfterEach
	void stop() {
		frame.dispose();
	}

	@Test
	void newInvoiceOpensATabTitledFromText520AndOpeningItAgainSelectsThatTab() {
		InvoiceTab tab = newTab();
		// After one new invoice there are two tabs: the overview and the invoice.
		assertEquals(2, tabs.getTabCount());
		assertEquals("Rechnung 1", tabs.getTitleAt(1));
		assertTrue(tab.save());

		tabs.setSelectedIndex(0);
		// Opening the saved invoice again must select its existing tab rather than add a third.
		doubleClick(overview.getTable(), 0);
		assertEquals(2, tabs.getTabCount());
		assertSame(tab, tabs.getSelectedComponent());
	}

	@Test
	void editsUndoRedoAndSaveShowTotalsInTheOverviewAndSurviveARestart() {
		InvoiceTab tab = newTab();
		field(tab, 4).setText("Müller GmbH");
		tab.positionen.addRow(new Object[] { "A1", "Beratung", "2", "h", "50,00" });
		tab.positionen.addRow(new Object[] { "A2", "Fahrt", "1", "km", "10,00" });
		tab.positionen.addRow(new Object[] { "A3", "Material", "3", "Stk", "5,00" });
		field(tab, 4).setText("Meier");

		// Edit order: the name, three rows, then the name again. Undo reverts the last name change
		// and redo restores it. Two more undos revert that change and the third row, leaving two
		// rows, and one redo brings the row back. The save therefore stores three rows and the
		// first name.
		panel.undoSelectedTab();
		assertEquals("Müller GmbH", field(tab, 4).getText());
		panel.redoSelectedTab();
		assertEquals("Meier", field(tab, 4).getText());
		panel.undoSelectedTab();
		panel.undoSelectedTab();
		assertEquals(2, tab.positionen.getRowCount());
		panel.redoSelectedTab();
		assertTrue(tab.isModified());

		panel.saveSelectedTab();
		assertFalse(tab.isModified());
		assertEquals("Müller GmbH", overview.getTable().getValueAt(0, 2));
		// Net 2 × 50,00 + 1 × 10,00 + 3 × 5,00 = 125,00; at the 19 % these totals imply, VAT is
		// 23,75 and gross 148,75.
		assertEquals("125,00 €", overview.getTable().getValueAt(0, 3));
		assertEquals("148,75 €", overview.getTable().getValueAt(0, 4));

		// A new context reads the stores from disk, so this checks what was saved rather than what
		// the open tab holds.
		RechnungDto stored = new AppContext().getData().getRechnungen().getAll().get(0);
		assertEquals("Müller GmbH", stored.getKundenName1());
		assertEquals(3, stored.getRechnungsPositionen().size());
		assertEquals("15,00", stored.getRechnungsPositionen().get(2).getSumme().toString());
		assertEquals("125,00", stored.getBetragNetto().toString());
		assertEquals("23,75", stored.getBetragMwst().toString());
		assertEquals("148,75", stored.getBetragBrutto().toString());
	}

	@Test
	void closingAChangedTabSavesOnYesAndDropsOnNo() {
		InvoiceTab tab = newTab();
		tab.save();
		field(tab, 4).setText("Ja");
		List<String> seen = answer(JOptionPane.YES_OPTION);
		// The close button sits inside the custom tab component of tab 1.
		find((Container) tabs.getTabComponentAt(1), AbstractButton.class, null).doClick();
		assertEquals(List.of("Die Rechnung 1 wurde geändert. Sollen die Änderungen gespeichert werden?"), seen);
		assertEquals(1, tabs.getTabCount());
		assertEquals("Ja", ctx.getData().getRechnungen().getAll().get(0).getKundenName1());

		doubleClick(overview.getTable(), 0);
		field((InvoiceTab) tabs.getSelectedComponent(), 4).setText("Nein");
		seen = answer(JOptionPane.NO_OPTION);
		// NO discards the edit but still closes the tab, after a single question.
		panel.closeSelectedTab();
		assertEquals(1, seen.size());
		assertEquals(1, tabs.getTabCount());
		assertEquals("Ja", new AppContext().getData().getRechnungen().getAll().get(0).getKundenName1());
	}

	@Test
	void closingTheWindowAsksForEachChangedTabAndStaysOpenWhenASaveFails() {
		InvoiceTab first = newTab();
		first.save();
		field(first, 4).setText("Erste");
		InvoiceTab second = newTab();
		field(second, 4).setText("Zweite");
		// The third tab is new and unedited.
		newTab();

		// YES saves the first tab and NO drops the second. The unedited third tab is not asked
		// about, hence exactly two messages. No tab is closed, as the count of 4 further down
		// shows.
		List<String> seen = answer(JOptionPane.YES_OPTION, JOptionPane.NO_OPTION);
		assertTrue(panel.confirmCloseAll());
		assertEquals(2, seen.size());
		assertEquals("Erste", new AppContext().getData().getRechnungen().getAll().get(0).getKundenName1());
		// Only the first invoice was stored; the declined second one never was.
		assertEquals(1, ctx.getData().getRechnungen().getAll().size());

		// An impossible date makes the save during window closing fail.
		field(second, 1).setText("31.02.2026");
		// The first answer chooses to save and the second acknowledges the error. The window stays
		// open, the tab stays modified and all four tabs remain.
		seen = answer(JOptionPane.YES_OPTION, JOptionPane.OK_OPTION);
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		assertEquals("\"31.02.2026\" ist kein Datum der Form TT.MM.JJJJ.", seen.get(1));
		assertTrue(second.isModified());
		assertEquals(4, tabs.getTabCount());
	}

	@Test
	void deletingAnInvoiceClosesItsOpenTab() {
		newTab().save();
		newTab().save();
		overview.getTable().setRowSelectionInterval(0, 0);
		find(overview, AbstractButton.class, "Löschen").doClick();
		assertEquals(List.of("Rechnung 2"), List.of(tabs.getTitleAt(1)));
		assertEquals(1, overview.getTable().getRowCount());
		assertEquals("2", new AppContext().getData().getRechnungen().getAll().get(0).getRechnungsNummer());
	}

	@Test
	void printAndExportWithTheOverviewSelectedShowMessage377() {
		List<String> seen = answer(JOptionPane.OK_OPTION, JOptionPane.OK_OPTION);
		panel.printSelectedTab();
		panel.exportSelectedTab();
		assertEquals(List.of(ctx.getText(377), ctx.getText(377)), seen);
	}

	@Test
	void printAndExportOfAnOpenInvoiceWriteItsPdfZugferdPdfAndXml() throws Exception {
		// This test needs the fixture's seller and ZUGFeRD settings, so the window is rebuilt on a
		// context made by Fixture.context.
		frame.dispose();
		ctx = Fixture.context(dir);
		ctx.getSettings().setSepaIBAN("DE02120300000000202051");
		ctx.getSettings().setSepaBIC("BYLADEM1001");
		frame = new MainFrame(ctx);
		panel = find(frame.getContentPane(), InvoiceTabPanel.class, null);
		tabs = (JTabbedPane) panel.getComponent(0);
		overview = panel.getOverviewPanel();
		InvoiceTab tab = newTab();
		// Fields 16 and 25 are looked for in the output: 16 as the payment-terms description in
		// ZUGFeRD, and 25 as the contract reference in both formats.
		field(tab, 15).setText("31.12.2026");
		field(tab, 16).setText("Zahlbar binnen 14 Tagen");
		field(tab, 25).setText("V-2026-7");
		tab.positionen.addRow(new Object[] { "A1", "Beratung", "2", "h", "50,00" });
		try {
			List<String> seen = answer(JOptionPane.OK_OPTION, JOptionPane.OK_OPTION);
			panel.printSelectedTab();
			panel.exportSelectedTab();
			// The first message ends with the absolute path of the PDF written to folder 1 under
			// the working directory.
			assertTrue(seen.get(0).endsWith(Path.of("1", "1.pdf").toAbsolutePath().toString()), seen.toString());
			String zugferd = new ZUGFeRDImporter(Path.of("1", "1_zugferd.pdf").toString()).getUTF8();
			assertTrue(zugferd.contains("<ram:Description>Zahlbar binnen 14 Tagen</ram:Description>"), zugferd);
			// Whitespace between tags is removed so the match does not depend on indentation.
			assertTrue(zugferd.replaceAll(">\\s+<", "><").contains(
					"<ram:ContractReferencedDocument><ram:IssuerAssignedID>V-2026-7</ram:IssuerAssignedID>"), zugferd);
			String xml = Files.readString(Path.of("1", "1_xrechnung.xml"));
			Fixture.parse(xml);
			// One row of 2 × 50,00 = 100,00 net plus 19 % gives 119.00 payable, written with a
			// decimal point.
			assertTrue(xml.contains("<cbc:PayableAmount currencyID=\"EUR\">119.00</cbc:PayableAmount>"), xml);
			assertTrue(xml.contains("<cac:ContractDocumentReference>\n    <cbc:ID>V-2026-7</cbc:ID>"), xml);
		} finally {
			// The output folder lies in the working directory, not the temporary folder, so it has
			// to be removed here.
			Fixture.delete("1");
		}
	}

	@Test
	void twoNewInvoicesGetTwoNumbersBeforeEitherIsSaved() {
		// Numbers are assigned when the tab opens, so two unsaved invoices still get 1 and 2.
		assertEquals("1", newTab().getDto().getRechnungsNummer());
		assertEquals("2", newTab().getDto().getRechnungsNummer());
	}

	@Test
	void aNewInvoicePrintedWithoutEditsIsStored() throws Exception {
		newTab();
		try {
			answer(JOptionPane.OK_OPTION);
			// Printing a tab that was never saved also stores the invoice.
			panel.printSelectedTab();
			assertEquals("1", new AppContext().getData().getRechnungen().getAll().get(0).getRechnungsNummer());
		} finally {
			Fixture.delete("1");
		}
	}

	@Test
	void saveRefusesADateNotWhollyOfTheFormDdMmYyyy() {
		InvoiceTab tab = newTab();
		// The whole value must match TT.MM.JJJJ; a short day, month or year is refused with one
		// message.
		field(tab, 1).setText("1.3.24");
		List<String> seen = answer(JOptionPane.OK_OPTION);
		assertFalse(tab.save());
		assertEquals(List.of("\"1.3.24\" ist kein Datum der Form TT.MM.JJJJ."), seen);
	}

	@Test
	void grossPricesAddUpToTheGrossAmount() {
		ctx.getSettings().setPreisenart("BRUTTO");
		InvoiceTab tab = newTab();
		tab.positionen.addRow(new Object[] { "", "Stunde", "2", "h", "10,00" });
		tab.positionen.addRow(new Object[] { "", "Fahrt", "1,5", "km", "3,70" });
		assertTrue(tab.save());
		RechnungDto r = tab.getDto();
		// Prices are gross here: 2 × 10,00 + 1,5 × 3,70 = 25,55 gross, net 25,55 / 1,19 = 21,47,
		// and VAT is the rest, 4,08.
		assertEquals(List.of("21,47", "4,08", "25,55"), List.of(r.getBetragNetto().toString(),
				r.getBetragMwst().toString(), r.getBetragBrutto().toString()));
	}

	@Test
	void aNewInvoiceTakesTheOwnAddressTemplateFooterBankDataAndDesignation() {
		MeineAdresseDto adresse = new MeineAdresseDto();
		adresse.setZeile0("Firma");
		adresse.setZeile9("Zeile 9");
		// The own address and the footer are written to the data folder before the tab opens, and
		// the new invoice copies them.
		FileStore.save("DATA007", adresse);
		FooterDto footer = new FooterDto();
		footer.setCol1("Bank");
		footer.setCol3("Steuer");
		FileStore.save("DATA010", footer);
		ctx.getSettings().setSepaIBAN("DE02120300000000202051");

		RechnungDto r = newTab().getDto();
		assertEquals(List.of("Firma", "Zeile 9", "Steuer", "DE02120300000000202051", "Rechnung"),
				List.of(r.getRHzeile0(), r.getRHzeile9(), r.getFooterCol3(), r.getBankdatenKonto(),
						r.getRechnungsBezeichnung()));
		// Only columns 1 and 3 are set, and column 2 is empty, yet the count is 3.
		assertEquals(3, r.getFooterColAnz());
	}

	@Test
	void saveRefusesUnreadableInputAndReloadDropsEdits() {
		InvoiceTab tab = newTab();
		// "zwei" is not a number, so the save fails with one message and nothing is stored.
		tab.positionen.addRow(new Object[] { "", "Stunde", "zwei", "h", "10" });
		List<String> seen = answer(JOptionPane.OK_OPTION);
		assertFalse(tab.save());
		assertEquals(1, seen.size());
		assertTrue(ctx.getData().getRechnungen().getAll().isEmpty());

		tab.positionen.setValueAt("2", 0, 2);
		field(tab, 0).setText("R-7");
		assertTrue(tab.save());
		assertEquals("Rechnung R-7", tabs.getTitleAt(1));
		// Column 5 holds the sum computed on save: 2 × 10 = 20,00.
		assertEquals("20,00", tab.positionen.getValueAt(0, 5));

		field(tab, 0).setText("R-8");
		tab.positionen.removeRow(0);
		// Reload discards the unsaved number and the row removal and shows the stored invoice
		// again.
		panel.reloadSelectedTab();
		assertFalse(tab.isModified());
		assertEquals("R-7", field(tab, 0).getText());
		assertEquals(1, tab.positionen.getRowCount());
	}

	private InvoiceTab newTab() {
		// The overview is selected first, since the Neu button lives there.
		tabs.setSelectedIndex(0);
		find(overview, AbstractButton.class, "Neu").doClick();
		return (InvoiceTab) tabs.getSelectedComponent();
	}

	private static JTextField field(InvoiceTab tab, int id) {
		// felder maps a field id to its component; the cast assumes that id holds a text field.
		return (JTextField) tab.felder.get(id);
	}

	private static void doubleClick(JTable table, int row) {
		Rectangle cell = table.getCellRect(row, 0, true);
		// A MOUSE_CLICKED event with a click count of 2, one pixel inside the row's first cell,
		// acts as a double click without a real mouse.
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK,
				cell.x + 1, cell.y + 1, 2, false, MouseEvent.BUTTON1));
	}

	/** @return the first component of that type (and button text, if given) below the container */
	private static <T> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			// When text is given, the match is cast to AbstractButton, so text may only be passed
			// with button types; any other type throws ClassCastException.
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			// The search is depth-first, so a match inside an earlier child wins over later
			// siblings.
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
