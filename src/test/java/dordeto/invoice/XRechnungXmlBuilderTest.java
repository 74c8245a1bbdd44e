/*
 * Checks the XRechnung UBL XML built from the fixture's stored seller, customer and invoice,
 * reading elements by namespace and local name. It covers the parties, delivery, payment means,
 * lines, tax totals and due date. It then checks how settings pick the tax category, the zero-rate
 * reason and direct debit, and how unit and country names map to codes. One test goes through the
 * export, which asks the user first and writes a folder under the working directory; that folder
 * is removed after each test.
 */
package dordeto.invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import dordeto.AppContext;
import dordeto.Dialogs;
import dordeto.dto.RechnungDto;
import dordeto.dto.TmBetrag;

class XRechnungXmlBuilderTest {

	/**
	 * UBL namespaces for basic and aggregate components, used to look up elements.
	 */
	private static final String CBC = "urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2";
	private static final String CAC = "urn:oasis:names:specification:ubl:schema:xsd:CommonAggregateComponents-2";

	@TempDir
	Path dataDir;

	@AfterEach
	void removeInvoiceFolders() throws Exception {
		Fixture.delete("T8X2");
	}

	private static String text(Document doc, String ns, String name, int i) {
		// Returns the i-th element's trimmed text; if the element is missing, item() returns null
		// and the call fails with a NullPointerException.
		return doc.getElementsByTagNameNS(ns, name).item(i).getTextContent().trim();
	}

	@Test
	void xmlHasSellerBuyerDeliveryPaymentLinesAndTotals() throws Exception {
		// The extra setting's value is expected in the supplier party, followed by FC.
		AppContext ctx = Fixture.context(dataDir, "xrechnung.steller_7=215/5810/0453");
		RechnungDto rechnung = Fixture.invoice("T8-X1", "19");
		Document doc = Fixture.parse(XRechnungXmlBuilder.buildXml(ctx, rechnung));

		// The buyer reference is the customer's Leitweg ID saved by the fixture.
		assertEquals("991-12345-67", text(doc, CBC, "BuyerReference", 0));
		assertEquals("Müller & Söhne GmbH", text(doc, CBC, "RegistrationName", 0));
		String supplier = doc.getElementsByTagNameNS(CAC, "AccountingSupplierParty").item(0).getTextContent();
		assertTrue(supplier.contains("4000001000005") && supplier.contains("DE123456789") && supplier.contains("030 123456"));
		assertTrue(supplier.matches("(?s).*215/5810/0453\\s*FC.*"), supplier);
		String buyer = doc.getElementsByTagNameNS(CAC, "AccountingCustomerParty").item(0).getTextContent();
		assertTrue(buyer.contains("4012345000009") && buyer.contains("Erika Muster") && buyer.contains("erika@amt.example"));
		// The service start date is written in ISO form, yyyy-MM-dd.
		assertEquals("2024-02-28", text(doc, CBC, "ActualDeliveryDate", 0));
		// The delivery location carries the customer's second GLN.
		assertEquals("4012345000016", doc.getElementsByTagNameNS(CAC, "DeliveryLocation").item(0).getTextContent().trim());
		assertEquals("58", text(doc, CBC, "PaymentMeansCode", 0));
		assertTrue(doc.getElementsByTagNameNS(CAC, "PayeeFinancialAccount").item(0).getTextContent().contains("DE02120300000000202051"));
		assertEquals(2, doc.getElementsByTagNameNS(CAC, "InvoiceLine").getLength());
		// 66.69 = 19 % of the 351.00 net; amounts use a decimal point.
		assertEquals("66.69", text(doc, CBC, "TaxAmount", 0));
		assertEquals("417.69", text(doc, CBC, "PayableAmount", 0));
		assertEquals("2024-03-31", text(doc, CBC, "DueDate", 0));

		// With no payment date, the DueDate element is left out entirely.
		rechnung.setRechnungsZahlenBis("");
		Document open = Fixture.parse(XRechnungXmlBuilder.buildXml(ctx, rechnung));
		assertEquals(0, open.getElementsByTagNameNS(CBC, "DueDate").getLength());
	}

	@Test
	void zeroRateInvoiceCarriesCategoryAndReasonFromSettingsAfterTheHints() throws Exception {
		AppContext ctx = Fixture.context(dataDir, "xrechnung.ust0_kategorie=AE",
				"xrechnung.ust0_grund=Reverse Charge <§ 13b UStG>");
		RechnungDto rechnung = Fixture.invoice("T8-X2", "0");
		// Answering NO to the hint about the customer's VAT ID cancels the export: there is no
		// path and no folder.
		List<String> messages = Dialogs.answer(JOptionPane.NO_OPTION);
		assertNull(EInvoiceExport.exportXRechnung(ctx, rechnung));
		assertTrue(messages.get(0).contains("USt-IdNr. des Kunden"), messages.get(0));
		assertFalse(Files.exists(Path.of("T8X2")));

		messages = Dialogs.answer(JOptionPane.YES_OPTION);
		// YES continues; two messages are seen, the hint and one more.
		String path = EInvoiceExport.exportXRechnung(ctx, rechnung);
		assertEquals(2, messages.size());
		Document doc = Fixture.parse(Files.readString(Path.of(path), StandardCharsets.UTF_8));
		String breakdown = doc.getElementsByTagNameNS(CAC, "TaxCategory").item(0).getTextContent();
		assertTrue(breakdown.contains("AE") && breakdown.contains("VATEX-EU-AE"), breakdown);
		assertEquals("Reverse Charge <§ 13b UStG>", text(doc, CBC, "TaxExemptionReason", 0));
		// There is one ClassifiedTaxCategory per invoice line, two here.
		assertEquals(2, doc.getElementsByTagNameNS(CAC, "ClassifiedTaxCategory").getLength());
	}

	@Test
	void paymentMeansFollowDirectDebitCashAndPaid() throws Exception {
		// zahldat_1=1 switches to direct debit, with the mandate reference from zahldat_4 and the
		// creditor ID from zahldat_5.
		AppContext ctx = Fixture.context(dataDir, "xrechnung.zahldat_1=1", "xrechnung.zahldat_4=MANDAT-7",
				"xrechnung.zahldat_5=DE98ZZZ09999999999", "xrechnung.zahldat_6=DE89370400440532013000");
		RechnungDto rechnung = Fixture.invoice("T8-X3", "19");
		Document debit = Fixture.parse(XRechnungXmlBuilder.buildXml(ctx, rechnung));
		assertEquals("59", text(debit, CBC, "PaymentMeansCode", 0));
		assertTrue(debit.getElementsByTagNameNS(CAC, "PaymentMandate").item(0).getTextContent().contains("MANDAT-7"));
		assertTrue(debit.getElementsByTagNameNS(CAC, "AccountingSupplierParty").item(0).getTextContent().contains("DE98ZZZ09999999999"));

		// The invoice's own payment method takes precedence over the setting.
		rechnung.setZahlungsmethode("Barzahlung");
		Document cash = Fixture.parse(XRechnungXmlBuilder.buildXml(ctx, rechnung));
		assertEquals("10", text(cash, CBC, "PaymentMeansCode", 0));

		rechnung.setZahlungsmethode("");
		// With status paid and no payment date, the whole gross of 417.69 is prepaid and 0.00
		// remains payable.
		rechnung.setRechnungsZahlungsstatus("bezahlt");
		rechnung.setRechnungsZahlenBis("");
		Document paid = Fixture.parse(XRechnungXmlBuilder.buildXml(ctx, rechnung));
		assertEquals("1", text(paid, CBC, "PaymentMeansCode", 0));
		assertEquals(0, paid.getElementsByTagNameNS(CBC, "DueDate").getLength());
		assertEquals("417.69", text(paid, CBC, "PrepaidAmount", 0));
		assertEquals("0.00", text(paid, CBC, "PayableAmount", 0));
	}

	@Test
	void taxCategoryFollowsRateSmallBusinessAndZeroRateSetting() throws Exception {
		AppContext ctx = Fixture.context(dataDir);
		RechnungDto rechnung = Fixture.invoice("T8-X4", "19");
		assertEquals("S", XRechnungXmlBuilder.getTaxCategory(ctx, rechnung).code);
		// An empty amount stands for no rate.
		rechnung.setBetragMwstSatz(new TmBetrag());
		TaxCategory o = XRechnungXmlBuilder.getTaxCategory(ctx, rechnung);
		assertEquals("O", o.code);
		assertEquals("VATEX-EU-O", o.exemptionReasonCode);
		assertFalse(o.exemptionReason.isEmpty());
		assertFalse(o.toXml("TaxCategory", "", null, true).contains("Percent"));
		// The setting is case-sensitive: a lower-case z is ignored and O stays.
		ctx.setSetting("xrechnung.ust0_kategorie", "z");
		assertEquals("O", XRechnungXmlBuilder.getTaxCategory(ctx, rechnung).code);
		ctx.setSetting("xrechnung.ust0_kategorie", "Z");
		ctx.setSetting("xrechnung.ust0_grund", "Nullsatz");
		TaxCategory z = XRechnungXmlBuilder.getTaxCategory(ctx, rechnung);
		// Z carries no exemption reason even when one is set.
		assertEquals("", z.exemptionReason);
		assertTrue(z.toXml("TaxCategory", "", rechnung.getBetragMwstSatz(), true).contains("<cbc:Percent>0.00</cbc:Percent>"));
		ctx.setSetting("xrechnung.ust0_kategorie", "AE");
		// Without a reason setting, AE falls back to a built-in text, but only where toXml's last
		// argument is true; the line-level category leaves it out.
		ctx.setSetting("xrechnung.ust0_grund", "");
		TaxCategory ae = XRechnungXmlBuilder.getTaxCategory(ctx, rechnung);
		String line = ae.toXml("ClassifiedTaxCategory", "", rechnung.getBetragMwstSatz(), false);
		assertFalse(line.contains("TaxExemptionReason"), line);
		assertTrue(ae.toXml("TaxCategory", "", rechnung.getBetragMwstSatz(), true)
				.contains("<cbc:TaxExemptionReason>Steuerschuldnerschaft des Leistungsempfängers</cbc:TaxExemptionReason>"));
		// steller_8=1 takes precedence over the zero-rate setting with E and a § 19 UStG reason.
		// The XML then has a legal-form entry and drops the seller's VAT ID.
		ctx.setSetting("xrechnung.steller_8", "1");
		TaxCategory e = XRechnungXmlBuilder.getTaxCategory(ctx, rechnung);
		assertEquals("E", e.code);
		assertTrue(e.exemptionReason.contains("§ 19 UStG"));
		String small = XRechnungXmlBuilder.buildXml(ctx, rechnung);
		assertTrue(small.contains("<cbc:CompanyLegalForm>") && !small.contains("DE123456789"));
	}

	@Test
	void unitAndCountryCodes() {
		assertEquals("HUR", XRechnungXmlBuilder.getUnitCode("stunden"));
		// Only listed spellings map: the lower-case plural gives HUR, while the singular falls
		// back to C62.
		assertEquals("C62", XRechnungXmlBuilder.getUnitCode("Stunde"));
		assertEquals("AT", XRechnungXmlBuilder.countryCodeOf("Österreich"));
		assertEquals("CH", XRechnungXmlBuilder.countryCodeOf("Schweiz"));
		// An empty country defaults to DE; both German and other-language names are recognised.
		assertEquals("DE", XRechnungXmlBuilder.countryCodeOf(""));
		assertEquals("NL", XRechnungXmlBuilder.countryCodeOf("Niederlande"));
		assertEquals("FR", XRechnungXmlBuilder.countryCodeOf("France"));
	}
}
