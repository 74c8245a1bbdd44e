/*
 * Tests the ZUGFeRD export end to end. A small PDF is rendered with Flying Saucer,
 * EInvoiceExport.createZugferdPdf attaches invoice XML to it, and Mustang's importer reads that
 * XML back for string checks. Message dialogs are answered automatically and collected in
 * messages, which attachedXml requires to be empty. Each invoice writes a folder named after its
 * number without the hyphen, and the after-each step removes those folders. The last two tests
 * call VatDistribution and ZugferdFields directly.
 */
package dordeto.invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mustangproject.ZUGFeRD.ZUGFeRDImporter;
import org.xhtmlrenderer.pdf.ITextRenderer;

import dordeto.AppContext;
import dordeto.Dialogs;
import dordeto.dto.ArtikelDto;
import dordeto.dto.RechnungDto;
import dordeto.dto.TmBetrag;
import dordeto.zugferd.VatDistribution;
import dordeto.zugferd.ZugferdFields;

class ZugferdInvoiceCreatorTest {

	@TempDir
	Path dataDir;

	/** Closes any message, so that an unexpected one fails the test instead of blocking it. */
	private List<String> messages;

	@BeforeEach
	void answerMessages() {
		// Registered before every test, so a dialog raised by the export is recorded and closed
		// rather than waiting for a click.
		messages = Dialogs.answer(JOptionPane.OK_OPTION);
	}

	@AfterEach
	void removeInvoiceFolders() throws Exception {
		// Invoice T8-Z3 is written to folder T8Z3, and so on. As the Path.of checks below show,
		// these folders are relative to the working directory, not to dataDir.
		for (String folder : new String[] { "T8Z2", "T8Z3", "T8Z4", "T8Z5" }) {
			Fixture.delete(folder);
		}
	}

	/** The PDF that print writes, here from a tiny XHTML page. */
	private String printedPdf() throws Exception {
		Path pdf = dataDir.resolve("printed.pdf");
		// layout must run before createPDF, which writes the laid-out page to the stream. This
		// gives the export a real PDF to attach XML to without going through the printing code.
		ITextRenderer renderer = new ITextRenderer();
		renderer.setDocumentFromString("<html><body><p>Rechnung</p></body></html>");
		renderer.layout();
		try (OutputStream out = new FileOutputStream(pdf.toFile())) {
			renderer.createPDF(out);
		}
		return pdf.toString();
	}

	/** The XML attached to the PDF, read back with Mustang, without whitespace between tags. */
	private String attachedXml(String pdf) {
		// Checked first, so that a dialog shown during the export fails the test with its own text
		// instead of going unnoticed.
		assertTrue(messages.isEmpty(), messages.toString());
		ZUGFeRDImporter importer = new ZUGFeRDImporter(pdf);
		assertTrue(importer.canParse());
		// Collapsing the whitespace between tags lets the contains checks match adjacent elements
		// however the XML is indented.
		return importer.getUTF8().replaceAll(">\\s+<", "><");
	}

	/** Gross prices: 3 x 0.10 and 1 x 0.29 at 19 %, stored net 0.50 and VAT 0.09. */
	private static RechnungDto grossInvoice(String number) {
		RechnungDto r = Fixture.invoice(number, "19");
		// The stored totals are set by hand rather than computed, so the export can be checked for
		// using them exactly as given.
		r.getRechnungsPositionen().clear();
		r.getRechnungsPositionen().add(Fixture.position("", "Schrauben", "3", "Stück", "0.10"));
		r.getRechnungsPositionen().add(Fixture.position("", "Dübel", "1", "Stück", "0.29"));
		r.setBetragNetto(new TmBetrag("0.50"));
		r.setBetragMwst(new TmBetrag("0.09"));
		r.setBetragBrutto(new TmBetrag("0.59"));
		return r;
	}

	@Test
	void patchesAddExemptionReasonBuyerContactAndReferences() throws Exception {
		// The extra setting maps the zero rate to category O. The checks below expect an exemption
		// reason, no line rates and no seller VAT ID under that category.
		AppContext ctx = Fixture.context(dataDir, "xrechnung.ust0_kategorie=O");
		RechnungDto rechnung = Fixture.invoice("T8-Z3", "0");
		// Both are stored as e-invoice values on the invoice. The checks expect bt17 as an
		// additional referenced document with type code 50, and bt19 as the receivable accounting
		// account right after the monetary summation.
		ZugferdFields.setErechnungValue(rechnung, "bt17", "LOS-4");
		ZugferdFields.setErechnungValue(rechnung, "bt19", "KST-12");
		String xml = attachedXml(EInvoiceExport.createZugferdPdf(ctx, rechnung, printedPdf()));
		Fixture.parse(xml);
		assertTrue(xml.contains("<ram:BuyerReference>991-12345-67</ram:BuyerReference>"));
		assertTrue(xml.contains("<ram:GlobalID schemeID=\"0088\">4012345000009</ram:GlobalID>"));

		assertTrue(xml.contains("<ram:TypeCode>VAT</ram:TypeCode><ram:ExemptionReason>"
				+ "Nicht im Inland steuerbare Leistung</ram:ExemptionReason>"), xml);
		// The reluctant .*? matches each line settlement block on its own, so every line is
		// checked rather than one span from the first block to the last.
		Matcher lines = Pattern.compile("<ram:SpecifiedLineTradeSettlement>.*?</ram:SpecifiedLineTradeSettlement>").matcher(xml);
		while (lines.find()) {
			assertFalse(lines.group().contains("RateApplicablePercent"), lines.group());
		}
		assertFalse(xml.contains("DE123456789"));
		// The contact is searched only inside the buyer party, so a seller contact with the same
		// name cannot satisfy the check.
		String buyer = xml.substring(xml.indexOf("<ram:BuyerTradeParty>"), xml.indexOf("</ram:BuyerTradeParty>"));
		assertTrue(buyer.contains("<ram:DefinedTradeContact><ram:PersonName>Erika Muster</ram:PersonName>"), buyer);
		assertTrue(xml.contains("<ram:AdditionalReferencedDocument><ram:IssuerAssignedID>LOS-4</ram:IssuerAssignedID>"
				+ "<ram:TypeCode>50</ram:TypeCode></ram:AdditionalReferencedDocument>"));
		assertTrue(xml.contains("</ram:SpecifiedTradeSettlementHeaderMonetarySummation>"
				+ "<ram:ReceivableSpecifiedTradeAccountingAccount><ram:ID>KST-12</ram:ID>"));
	}

	@Test
	void grossPricesGiveNetLinesAndTheStoredTotals() throws Exception {
		AppContext ctx = Fixture.context(dataDir);
		// BRUTTO switches the settings to gross prices. The export must then report the stored net
		// 0.50 and grand total 0.59 rather than recomputing them from the gross lines.
		ctx.getSettings().setPreisenart("BRUTTO");
		String xml = attachedXml(EInvoiceExport.createZugferdPdf(ctx, grossInvoice("T8-Z4"), printedPdf()));
		assertTrue(xml.contains("<ram:TaxBasisTotalAmount>0.50</ram:TaxBasisTotalAmount>"), xml);
		assertTrue(xml.contains("<ram:GrandTotalAmount>0.59</ram:GrandTotalAmount>"), xml);
		assertTrue(xml.contains("<ram:DuePayableAmount>0.59</ram:DuePayableAmount>"));
		assertTrue(xml.contains("<ram:CalculatedAmount>0.09</ram:CalculatedAmount>"));
	}

	@Test
	void noZugferdPdfWhenSwitchedOffOrTheInputPdfIsEmptyOrMissing() throws Exception {
		AppContext ctx = Fixture.context(dataDir);
		Path empty = Files.createFile(dataDir.resolve("empty.pdf"));
		Path missing = dataDir.resolve("missing.pdf");
		// An empty input PDF and a missing one both yield null. Each shows one message and leaves
		// one line in DATA024 naming the path.
		assertNull(EInvoiceExport.createZugferdPdf(ctx, Fixture.invoice("T8-Z5", "19"), empty.toString()));
		assertNull(EInvoiceExport.createZugferdPdf(ctx, Fixture.invoice("T8-Z5", "19"), missing.toString()));
		assertEquals(2, messages.size());
		assertTrue(messages.get(1).contains("missing.pdf"));
		// Invoice T8-Z5 would be written as T8Z5/T8Z5_zugferd.pdf under the working directory.
		assertFalse(Files.exists(Path.of("T8Z5", "T8Z5_zugferd.pdf")));
		String log = Files.readString(dataDir.resolve("DATA024"));
		assertTrue(log.contains("Eingangs-PDF fehlt oder ist leer: " + empty), log);
		assertTrue(log.contains("Eingangs-PDF fehlt oder ist leer: " + missing), log);

		// With ZUGFeRD switched off, even a valid PDF gives null, and no invoice folder is
		// created.
		ctx.getSettings().setZugfred(false);
		assertNull(EInvoiceExport.createZugferdPdf(ctx, Fixture.invoice("T8-Z2", "19"), printedPdf()));
		assertFalse(Files.exists(Path.of("T8Z2")));
	}

	@Test
	void vatDistributionOnlyForGrossPositionsAndSpreadsTheCent() throws Exception {
		AppContext ctx = Fixture.context(dataDir);
		RechnungDto net = Fixture.invoice("T8-Z6", "19");
		// While net pricing is in effect, no distribution is computed, not even once a net total
		// is stored.
		assertNull(VatDistribution.computeVatDistribution(ctx, net));
		net.setBetragNetto(new TmBetrag("350.00"));
		assertNull(VatDistribution.computeVatDistribution(ctx, net));
		RechnungDto gross = grossInvoice("T8-Z6");
		// Pricing is still net at this point, so the zero-rate invoice also gives null.
		assertNull(VatDistribution.computeVatDistribution(ctx, Fixture.invoice("T8-Z6", "0")));

		ctx.getSettings().setPreisenart("BRUTTO");
		VatDistribution v = VatDistribution.computeVatDistribution(ctx, gross);
		assertEquals(new BigDecimal("0.25"), v.getLineAmount(0));
		assertEquals(new BigDecimal("0.25"), v.getLineAmount(1));
		assertEquals(new BigDecimal("0.083"), v.getUnitPrice(0));
		assertEquals(new BigDecimal("0.25"), v.getUnitPrice(1));
	}

	@Test
	void gtinOnlyFromAnArticleWithValidCheckDigit() throws Exception {
		AppContext ctx = Fixture.context(dataDir);
		// B1 appears twice. The first barcode has a wrong check digit, so the expected result
		// comes from the second, an eight-digit code with a hyphen.
		String[][] articles = { { "B1", "4006381333932" }, { "B1", "9638-5074" }, { "C1", "036000291452" }, { "D1", "12345" } };
		for (String[] a : articles) {
			ArtikelDto artikel = new ArtikelDto();
			artikel.setNummer(a[0]);
			artikel.setBarcode(a[1]);
			ctx.getData().getArtikel().getAll().add(artikel);
		}
		// None of the four articles added here is numbered A1, so this expected GTIN rests on
		// article data the fixture context already holds.
		assertEquals("4006381333931", ZugferdFields.findValidArticleGtin(ctx, Fixture.position("A1", "x", "1", "", "1")));
		// The padded position number " B1 " still finds the article, and the separator is removed
		// from the returned GTIN.
		assertEquals("96385074", ZugferdFields.findValidArticleGtin(ctx, Fixture.position(" B1 ", "x", "1", "", "1")));
		// A twelve-digit code is accepted as it is.
		assertEquals("036000291452", ZugferdFields.findValidArticleGtin(ctx, Fixture.position("C1", "x", "1", "", "1")));
		// A barcode that is too short, or a position without an article number, gives an empty
		// string rather than null.
		assertEquals("", ZugferdFields.findValidArticleGtin(ctx, Fixture.position("D1", "x", "1", "", "1")));
		assertEquals("", ZugferdFields.findValidArticleGtin(ctx, Fixture.position("", "x", "1", "", "1")));
	}
}
