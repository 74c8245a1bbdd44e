/*
 * Renders a fixed sample invoice to HTML and checks by substring what appears: the seller and
 * customer blocks, the invoice date written with the month name, the service period, templates
 * with their #...# placeholders filled, amounts with a decimal comma and euro sign, and as many
 * footer columns as the count says. Further tests change one field at a time on a fresh copy of
 * the sample: the service dates, the footer count, and a designation that hides the article-number
 * column. invoice() is also used by the printer test.
 */
package dordeto.html;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xhtmlrenderer.simple.XHTMLPanel;

import dordeto.AppContext;
import dordeto.DordeTo;
import dordeto.dto.RechnungDto;
import dordeto.dto.RechnungsbezeichnungDto;
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;

class InvoiceRendererTest {

	@TempDir
	Path tempDir;
	AppContext ctx;

	@BeforeEach
	void setUp() {
		DordeTo.dataDir = tempDir.toString();
		ctx = new AppContext();
	}

	static RechnungDto invoice() {
		RechnungDto r = new RechnungDto();
		r.setRechnungsNummer("RE-7/01");
		r.setRechnungsDatum("05.03.2024");
		r.setKundennummer("K1001");
		r.setKundenName1("Müller & Söhne");
		r.setKundenStrasse("Hauptstraße 12");
		r.setKundenPlz("80331");
		r.setKundenOrt("München");
		r.setRechnungsLeistungAb("01.02.2024");
		r.setRechnungsLeistungBis("29.02.2024");
		r.setRechnungsZahlenBis("19.03.2024");
		r.setRHzeile0("Tischlerei Holzwurm");
		r.setRHzeile1("Am Sägewerk 3");
		r.setVorlageText1("Ihre Kundennummer: #kundennummer#");
		r.setVorlageText2("Zahlbar bis #rechnungsZahlenBis#.");
		r.setFooterCol1("Bank");
		r.setFooterCol2("Steuer");
		r.setFooterCol3("Kontakt");
		r.setFooterCol4("Vierte");
		// With a count of 3, the fourth column's text must not appear in the output.
		r.setFooterColAnz(3);
		r.getRechnungsPositionen().add(position("Brett", "25.00"));
		// The !EMPTY! prefix makes the renderer show this position as a text-only row.
		r.getRechnungsPositionen().add(position("!EMPTY!Arbeiten", "0"));
		r.getRechnungsPositionen().add(position("Montage", "48.00"));
		// Net 73.00 = 25.00 + 48.00, VAT 13.87 = 19 % of that, and gross 86.87; the output is
		// expected as "73,00 €".
		r.setBetragNetto(new TmBetrag("73.00"));
		r.setBetragMwst(new TmBetrag("13.87"));
		r.setBetragBrutto(new TmBetrag("86.87"));
		return r;
	}

	/**
	 * The factor is always 1, so the sum equals the price.
	 */
	static RechnungspositionDto position(String name, String preis) {
		RechnungspositionDto p = new RechnungspositionDto();
		p.setName(name);
		p.setFaktor(new TmBetrag("1"));
		p.setPreis(new TmBetrag(preis));
		p.setSumme(new TmBetrag(preis));
		return p;
	}

	@Test
	void previewShowsTheWholeInvoice() {
		String html = InvoicePrinter.render(ctx, invoice());
		for (String part : new String[] { "Tischlerei Holzwurm", "Am Sägewerk 3", "Müller &amp; Söhne<br />Hauptstraße 12<br />80331 München",
				"RE-7/01", "K1001", "5. März 2024", "Leistungsperiode: 01.02.2024 - 29.02.2024", "Ihre Kundennummer: K1001",
				"Zahlbar bis 19.03.2024.", "73,00 €", "13,87 €", "86,87 €", "Bank", "Steuer", "Kontakt" }) {
			assertTrue(html.contains(part), part);
		}
		assertFalse(html.contains("Vierte"));
		// The marked position keeps only its name, without the prefix, in the third column. The
		// following position still gets number 2, so such rows are left out of the numbering.
		assertTrue(html.contains("<tr><td class=\"tcol1\"></td><td class=\"tcol2\"></td><td class=\"tcol3\">Arbeiten<br /></td>"));
		assertTrue(html.contains("<tr class=\"trow0\"><td class=\"tcol1\">2</td>"));
		// Fails if any #name# token of lower-case letters, digits, underscores or hyphens is left
		// unreplaced; (?s) lets .* span line breaks.
		assertFalse(html.matches("(?s).*#[a-z_0-9-]+#.*"), "a placeholder is left");

		// preview loads the same HTML into a Swing XHTML panel; the gross amount must appear in
		// its parsed text.
		XHTMLPanel panel = new XHTMLPanel();
		InvoicePrinter.preview(ctx, invoice(), panel);
		assertTrue(panel.getDocument().getDocumentElement().getTextContent().contains("86,87 €"));
	}

	@Test
	void servicePeriodNeedsAStartDate() {
		RechnungDto r = invoice();
		// With only a start date, a single service date is shown instead of a period.
		r.setRechnungsLeistungBis("");
		assertTrue(InvoicePrinter.render(ctx, r).contains("<br /><br />Leistungsdatum: 01.02.2024</div>"));
		r.setRechnungsLeistungAb("");
		r.setRechnungsLeistungBis("29.02.2024");
		// Without a start date, the end date is left out entirely.
		assertFalse(InvoicePrinter.render(ctx, r).contains("29.02.2024"));
	}

	@Test
	void footerColumnsShareTheWidth() {
		RechnungDto r = invoice();
		r.setFooterColAnz(1);
		String html = InvoicePrinter.render(ctx, r);
		// A width of 96 % is split evenly: one column gets 96 %, four get 24 % each (96 / 4), and
		// with a count of 1 there is no footer2.
		assertTrue(html.contains("<div class=\"footer1\" style=\"width: 96%;\">Bank</div><div class=\"clear\">"));
		assertFalse(html.contains("footer2"));
		r.setFooterColAnz(4);
		html = InvoicePrinter.render(ctx, r);
		assertTrue(html.contains("<div class=\"footer4\" style=\"width: 24%;\">Vierte</div>"));
	}

	@Test
	void designationHidesItsColumnsInHeadAndRows() {
		RechnungsbezeichnungDto gutschrift = new RechnungsbezeichnungDto();
		gutschrift.setName("Gutschrift");
		gutschrift.setAnzKennung(false);
		gutschrift.setAnzCols(6);
		// The designation is added to the context's data so that render can find it by name.
		ctx.getData().getRechnungsbezeichnungen().getAll().add(gutschrift);
		RechnungDto r = invoice();
		r.setRechnungsBezeichnung("Gutschrift");
		String html = InvoicePrinter.render(ctx, r);
		// This designation turns off the article-number column, so neither its header nor its
		// cells appear, and a spanning cell covers 5 columns.
		assertFalse(html.contains("thead2") || html.contains("tcol2"));
		assertTrue(html.contains("colspan=\"5\""));
		// The test does not register this designation, yet the article-number header is shown at
		// 12 % width.
		r.setRechnungsBezeichnung("Rechnung");
		assertTrue(InvoicePrinter.render(ctx, r).contains("<th class=\"thead2\" style=\"width:12%;\">Art.-Nr.</th>"));
	}
}
