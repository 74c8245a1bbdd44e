/*
 * Builds an XRechnung invoice as a UBL XML string by filling in a fixed text template. buildXml
 * starts from one literal document that holds #...# placeholders. It replaces them step by step
 * with values from the RechnungDto, from the customer record found by customer number, and from
 * AppContext settings and texts. Optional blocks are built as strings and replaced with an empty
 * string when their data is absent. getTaxCategory picks the VAT category used for the tax
 * schemes, for every invoice line and for the tax subtotal, and getValidationHints reuses it to
 * list missing data for category AE. The small helpers convert dates, escape text, and map country
 * names and unit labels to codes.
 */
package dordeto.invoice;

import java.util.Locale;

import dordeto.AppContext;
import dordeto.dto.KundeDto;
import dordeto.dto.RechnungDto;
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;
import dordeto.settings.VatExemptionReasons;
import dordeto.zugferd.Ean13Check;
import dordeto.zugferd.VatDistribution;
import dordeto.zugferd.ZugferdFields;
import dordeto.zugferd.ZugferdInvoiceCreator;

/**
 * UBL-XML-Aufbau für X-Rechnungen (XRE).
 * Der Aufbau der X-Rechnung erfolgt sukzessive aus einem Dokumenttemplate,
 * indem Platzhalter ersetzt werden.
 */
public final class XRechnungXmlBuilder {

    /**
     * Returns the finished document as a String and writes nothing elsewhere. Every placeholder in
     * the template is replaced before the return, because String.replace would leave an unmatched
     * placeholder as literal text. Each placeholder ends in "#", so "#BT-1#" never matches inside
     * "#BT-19#", and "#BT-49#" never matches inside "#BT-49-1#". The order of the replace calls
     * therefore does not matter between placeholders. Placeholders used twice, such as #BT-27#,
     * #BT-43# and #BT-44#, are filled at every occurrence by a single replace call.
     */
    public static String buildXml(AppContext ctx, RechnungDto rechnung) {
        // Das XRechnungs-Template enthält Platzhalter, die ersetzt werden.
        String xml = ""
                + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<Invoice xmlns=\"urn:oasis:names:specification:ubl:schema:xsd:Invoice-2\" xmlns:cac=\"urn:oasis:names:specification:ubl:schema:xsd:CommonAggregateComponents-2\" xmlns:cec=\"urn:oasis:names:specification:ubl:schema:xsd:CommonExtensionComponents-2\" xmlns:cbc=\"urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2\">\n"
                + "  <cbc:CustomizationID>urn:cen.eu:en16931:2017#compliant#urn:xeinkauf.de:kosit:xrechnung_3.0</cbc:CustomizationID>\n"
                + "  <cbc:ProfileID>urn:fdc:peppol.eu:2017:poacc:billing:01:1.0</cbc:ProfileID>\n"
                + "  <cbc:ID>" + "#BT-1#" + "</cbc:ID>\n"                 // Rechnungsnummer (ohne Sonderzeichen).
                + "  <cbc:IssueDate>" + "#BT-2#" + "</cbc:IssueDate>\n"                // Rechnungsdatum.
                + "  <cbc:DueDate>" + "#BT-9#" + "</cbc:DueDate>\n"                // Rechnungsfälligkeit (entfällt, wenn kein Zahlungsziel angegeben ist).
                + "  <cbc:InvoiceTypeCode>380</cbc:InvoiceTypeCode>\n" // Rechnungsart Code.
                + "#Notizen#"
                + "  <cbc:DocumentCurrencyCode>EUR</cbc:DocumentCurrencyCode>\n"
                + "#BT-19#"                                               // Kostenstelle (optional).
                + "  <cbc:BuyerReference>" + "#BT-10#" + "</cbc:BuyerReference>\n"          // Auftraggeber-Referenz (Pflichtfeld).
                + "#Bestellreferenzen#"                                   // Bestellreferenzen Gruppe.
                + "  <cac:AccountingSupplierParty>\n"
                + "    <cac:Party>\n"
                + "      <cbc:EndpointID schemeID=\"EM\">" + "#BT-43#" + "</cbc:EndpointID>\n"   // Electronic Mailbox des Rechnungserstellers (hier ist es die Mail-Adresse).
                + "#BT-29#" + "#Zahlungsinfo_1#"                          // Kennungen des Rechnungserstellers und ggf. SEPA-Kennung.
                + "      <cac:PartyName>\n"
                + "        <cbc:Name>" + "#BT-27#" + "</cbc:Name>\n"                  // Geschäftsname des Rechnungserstellers.
                + "      </cac:PartyName>\n"
                + "      <cac:PostalAddress>\n"
                + "        <cbc:StreetName>" + "#BT-35#" + "</cbc:StreetName>\n"      // Straße des Rechnungserstellers.
                + "        <cbc:CityName>" + "#BT-37#" + "</cbc:CityName>\n"          // Ort des Rechnungserstellers.
                + "        <cbc:PostalZone>" + "#BT-38#" + "</cbc:PostalZone>\n"      // Postleitzahl des Rechnungserstellers.
                + "        <cac:Country>\n"
                + "          <cbc:IdentificationCode>" + "#BT-40#" + "</cbc:IdentificationCode>\n"   // Ländercode des Rechnungserstellers.
                + "        </cac:Country>\n"
                + "      </cac:PostalAddress>\n"
                + "#Umsatzsteuer-ID_1#" + "#BT-32#"                       // USt-ID und Steuernummer des Rechnungserstellers.
                + "      <cac:PartyLegalEntity>\n"
                + "        <cbc:RegistrationName>" + "#BT-27#" + "</cbc:RegistrationName>\n"         // Geschäftsname des Rechnungserstellers.
                + "#Umsatzsteuer-ID_2#"                                   // Rechtsform-Hinweis (nur bei Kleinunternehmern).
                + "      </cac:PartyLegalEntity>\n"
                + "      <cac:Contact>\n"
                + "        <cbc:Name>" + "#BT-41#" + "</cbc:Name>\n"                  // Kontaktname des Rechnungserstellers.
                + "        <cbc:Telephone>" + "#BT-42#" + "</cbc:Telephone>\n"        // Kontakt-Telefon des Rechnungserstellers.
                + "        <cbc:ElectronicMail>" + "#BT-43#" + "</cbc:ElectronicMail>\n"          // Kontakt-Mailadresse des Rechnungserstellers.
                + "      </cac:Contact>\n"
                + "    </cac:Party>\n"
                + "  </cac:AccountingSupplierParty>\n"
                + "  <cac:AccountingCustomerParty>\n"
                + "    <cac:Party>\n"
                + "      <cbc:EndpointID schemeID=\"" + "#BT-49-1#" + "\">" + "#BT-49#" + "</cbc:EndpointID>\n"         // Elektronische Adresse des Rechnungsempfängers.
                + "#BT-46#"
                + "      <cac:PartyName>\n"
                + "        <cbc:Name>" + "#BT-44#" + "</cbc:Name>\n"                  // Geschäftsname des Rechnungsempfängers.
                + "      </cac:PartyName>\n"
                + "      <cac:PostalAddress>\n"
                + "        <cbc:StreetName>" + "#BT-50#" + "</cbc:StreetName>\n"      // Straße des Rechnungsempfängers.
                + "        <cbc:CityName>" + "#BT-52#" + "</cbc:CityName>\n"          // Ort des Rechnungsempfängers.
                + "        <cbc:PostalZone>" + "#BT-53#" + "</cbc:PostalZone>\n"      // Postleitzahl des Rechnungsempfängers.
                + "        <cac:Country>\n"
                + "          <cbc:IdentificationCode>" + "#BT-55#" + "</cbc:IdentificationCode>\n"   // Ländercode des Rechnungsempfängers.
                + "        </cac:Country>\n"
                + "      </cac:PostalAddress>\n"
                + "#BT-48#"                                               // Mehrwertsteuer-ID des Rechnungsempfängers, wenn vorhanden.
                + "      <cac:PartyLegalEntity>\n"
                + "        <cbc:RegistrationName>" + "#BT-44#" + "</cbc:RegistrationName>\n"         // Geschäftsname des Rechnungsempfängers.
                + "      </cac:PartyLegalEntity>\n"
                + "#BT-56#"
                + "    </cac:Party>\n"
                + "  </cac:AccountingCustomerParty>\n"
                + "#Lieferdatum#"                                         // Lieferdatum bzw. Lieferort (optional).
                + "#Zahlungsinfo_2#"
                + "#summen#"                                              // Steuer- und Gesamtsummen.
                + " "
                + "#rechnungspositionen#"
                + "</Invoice>";

        xml = xml.replace("#BT-1#", rechnung.getRechnungsNummerOhneSonderzeichen());
        // The issue date goes through formatDate, so getRechnungsDatum must be in "TT.MM.JJJJ"
        // form with at least ten characters. For example, "05.03.2024" is written as "2024-03-05".
        xml = xml.replace("#BT-2#", formatDate(rechnung.getRechnungsDatum()));
        // A null or blank due date removes the whole DueDate line. It does so by matching the
        // template text exactly, including its two leading spaces and the trailing newline. This
        // must happen before any replace of #BT-9#. A change to that template line has to be
        // copied into this literal, or the element stays with its placeholder.
        if (rechnung.getRechnungsZahlenBis() == null || rechnung.getRechnungsZahlenBis().trim().isEmpty()) {
            // <cbc:DueDate> entfällt.
            xml = xml.replace("  <cbc:DueDate>#BT-9#</cbc:DueDate>\n", "");
        } else {
            // Reached whenever the invoice has a payment date. getRechnungsZahlenBis() must then
            // hold at least ten characters in "TT.MM.JJJJ" form; shorter text makes formatDate throw.
            xml = xml.replace("#BT-9#", formatDate(rechnung.getRechnungsZahlenBis()));
        }
        // Im Knoten <cac:Delivery> werden der Lieferzeitpunkt (BT-72) aus dem Feld
        // "rechnungLeistungAb" und die GLN des Lieferorts angegeben. Der Knoten
        // wird nur geschrieben, wenn eine der beiden Angaben vorhanden ist.
        String lieferdatum = rechnung.getRechnungsLeistungAb() == null ? "" : rechnung.getRechnungsLeistungAb().trim();
        // The pattern only checks that the first ten characters look like a date. Text that does
        // not match, such as "März 2024", is kept as trimmed free text and is escaped into
        // ActualDeliveryDate as it is. Example: "15.03.2024 bis 20.03.2024" matches and becomes
        // "2024-03-15".
        if (lieferdatum.matches("\\d\\d\\.\\d\\d\\.\\d{4}.*")) {
            // Konvertiere Datum "DD.MM.YYYY...", wobei "..." frei ist, in "YYYY-MM-DD".
            lieferdatum = formatDate(lieferdatum);
        }
        // The customer found by number may be null. Each later use of kunde in this method either
        // checks for null or hands kunde on to a ZugferdFields helper, so a missing customer only
        // drops the elements that depend on it.
        KundeDto kunde = ZugferdInvoiceCreator.findCustomerByNumber(ctx, rechnung.getKundennummer());
        String deliveryGln = kunde == null ? "" : Ean13Check.removeSeparators(kunde.getGlnLieferort());
        String delivery = "";
        // The Delivery element is written when either the delivery date or the delivery GLN is
        // present. With both empty, the placeholder becomes an empty string and no Delivery
        // element appears at all.
        if (!lieferdatum.isEmpty() || !deliveryGln.isEmpty()) {
            // Benötigte Namespaces: xmlns:cac, xmlns:cbc.
            delivery += "  <cac:Delivery>\n";
            if (!lieferdatum.isEmpty()) {
                delivery += "    <cbc:ActualDeliveryDate>" + escapeXml(lieferdatum) + "</cbc:ActualDeliveryDate>\n";   // BT-72.
            }
            if (!deliveryGln.isEmpty()) {
                // The delivery location carries the GLN of the customer's delivery place
                // (getGlnLieferort) under scheme ID 0088. The customer's general GLN is used
                // separately, further below, for the party identification at #BT-46#.
                delivery += "    <cac:DeliveryLocation>\n"
                          + "      <cbc:ID schemeID=\"0088\">" + deliveryGln + "</cbc:ID>\n"
                          + "    </cac:DeliveryLocation>\n";
            }
            delivery += "  </cac:Delivery>\n";
        }
        xml = xml.replace("#Lieferdatum#", delivery);
        // Bestellreferenzen (optional, nur wenn gefüllt):
        //   Bestellnummer       → OrderReference
        //   Lieferschein        → DespatchDocumentReference
        //   BT-17 Ausschreibung → OriginatorDocumentReference
        //   BT-12 Vertrag       → ContractDocumentReference
        //   BT-11 Projekt       → ProjectReference
        // Namespaces wurden bereits deklariert.
        String orderRefs = "";
        // Each reference is trimmed first, so a value of only spaces counts as absent. The blocks
        // are appended in the fixed order order, despatch, originator, contract, project, and this
        // is the order in which they appear in the document.
        String bestellnummer = rechnung.getBestellnummer() == null ? "" : rechnung.getBestellnummer().trim();
        if (!bestellnummer.isEmpty()) {
            orderRefs += "  <cac:OrderReference>\n"
                         + "    <cbc:ID>" + escapeXml(bestellnummer) + "</cbc:ID>\n"
                         + "  </cac:OrderReference>\n";
        }
        String lieferscheinnr = rechnung.getLieferscheinnummer() == null ? "" : rechnung.getLieferscheinnummer().trim();
        if (!lieferscheinnr.isEmpty()) {
            orderRefs += "  <cac:DespatchDocumentReference>\n"
                         + "    <cbc:ID>" + escapeXml(lieferscheinnr) + "</cbc:ID>\n"
                         + "  </cac:DespatchDocumentReference>\n";
        }
        // The result of getErechnungValue is tested with isEmpty without a null check. The same
        // holds for the keys bt12, bt11 and bt19 further below.
        String v = ZugferdFields.getErechnungValue(rechnung, "bt17");
        if (!v.isEmpty()) {
            orderRefs += "  <cac:OriginatorDocumentReference>\n"
                         + "    <cbc:ID>" + escapeXml(v) + "</cbc:ID>\n"
                         + "  </cac:OriginatorDocumentReference>\n";
        }
        v = ZugferdFields.getErechnungValue(rechnung, "bt12");
        if (!v.isEmpty()) {
            orderRefs += "  <cac:ContractDocumentReference>\n"
                         + "    <cbc:ID>" + escapeXml(v) + "</cbc:ID>\n"
                         + "  </cac:ContractDocumentReference>\n";
        }
        v = ZugferdFields.getErechnungValue(rechnung, "bt11");
        if (!v.isEmpty()) {
            orderRefs += "  <cac:ProjectReference>\n"
                         + "    <cbc:ID>" + escapeXml(v) + "</cbc:ID>\n"
                         + "  </cac:ProjectReference>\n";
        }
        // With no reference filled in, the placeholder is replaced by an empty string, and
        // BuyerReference is followed directly by the supplier party.
        xml = xml.replace("#Bestellreferenzen#", orderRefs);
        // Auftraggeber-Referenz (BT-10), ersatzweise "0".
        String buyerRef = ZugferdFields.getBuyerReference(rechnung, kunde);
        // BT-10 is always written. An empty buyer reference becomes "0", so the BuyerReference
        // element is never empty.
        xml = xml.replace("#BT-10#", buyerRef.isEmpty() ? "0" : escapeXml(buyerRef));
        String accountingCost = ZugferdFields.getErechnungValue(rechnung, "bt19");
        // AccountingCost is written only for a non-empty bt19 value. It lands between
        // DocumentCurrencyCode and BuyerReference, where the template places #BT-19#.
        xml = xml.replace("#BT-19#", accountingCost.isEmpty() ? "" : "  <cbc:AccountingCost>" + escapeXml(accountingCost) + "</cbc:AccountingCost>\n");
        String[] endpoint = ZugferdFields.getEndpointIdentifier(rechnung, kunde);
        // getEndpointIdentifier returns a pair. Index 0 fills the schemeID attribute as returned,
        // and index 1 is escaped into the EndpointID text.
        xml = xml.replace("#BT-49-1#", endpoint[0]);
        xml = xml.replace("#BT-49#", escapeXml(endpoint[1]));
        String[] contact = ZugferdFields.getContactDetails(rechnung, kunde);
        String contactXml = "";
        // Concatenating the three parts tests whether all of them are empty, and only then is the
        // Contact block left out. Otherwise Name, Telephone and ElectronicMail are each written
        // only when their own part is non-empty. For example, a name and a mail address without a
        // phone number give a Contact with two children.
        if (!(contact[0] + contact[1] + contact[2]).isEmpty()) {
            contactXml = "      <cac:Contact>\n"
                    + (contact[0].isEmpty() ? "" : "        <cbc:Name>" + escapeXml(contact[0]) + "</cbc:Name>\n")
                    + (contact[1].isEmpty() ? "" : "        <cbc:Telephone>" + escapeXml(contact[1]) + "</cbc:Telephone>\n")
                    + (contact[2].isEmpty() ? "" : "        <cbc:ElectronicMail>" + escapeXml(contact[2]) + "</cbc:ElectronicMail>\n")
                    + "      </cac:Contact>\n";
        }
        xml = xml.replace("#BT-56#", contactXml);
        // The customer's general GLN, not the delivery GLN, becomes the buyer's
        // PartyIdentification at #BT-46#. It sits directly after the EndpointID.
        String shipToGln = kunde == null ? "" : Ean13Check.removeSeparators(kunde.getGln());
        String shipToId = "";
        if (!shipToGln.isEmpty()) {
            shipToId = "      <cac:PartyIdentification>\n"
                    + "        <cbc:ID schemeID=\"0088\">" + shipToGln + "</cbc:ID>\n"
                    + "      </cac:PartyIdentification>\n";
        }
        xml = xml.replace("#BT-46#", shipToId);
        // The seller GLN comes from the setting zugferd.gln_verkaeufer, and the supplier number
        // comes from ZugferdFields.getSupplierNumber for this customer. Each non-empty value adds
        // its own PartyIdentification, so up to two blocks are written here.
        String gln = Ean13Check.removeSeparators(ctx.getSetting("zugferd.gln_verkaeufer"));
        String supplierNumber = ZugferdFields.getSupplierNumber(kunde);
        String seller = "";
        if (!gln.isEmpty()) {
            seller += "      <cac:PartyIdentification>\n"
                    + "        <cbc:ID schemeID=\"0088\">" + gln + "</cbc:ID>\n"
                    + "      </cac:PartyIdentification>\n";
        }
        if (!supplierNumber.isEmpty()) {
            seller += "      <cac:PartyIdentification>\n"
                    + "        <cbc:ID>" + escapeXml(supplierNumber) + "</cbc:ID>\n"
                    + "      </cac:PartyIdentification>\n";
        }
        // Ohne GLN und Lieferantennummer wird die Kennung "0" eingetragen.
        if (seller.isEmpty()) {
            seller = "      <cac:PartyIdentification>\n"
                    + "        <cbc:ID>0</cbc:ID>\n"
                    + "      </cac:PartyIdentification>\n";
        }
        // In the template, #BT-29# is followed by #Zahlungsinfo_1#, which the direct-debit branch
        // later fills with a SEPA PartyIdentification. The seller party can therefore end up with
        // as many as three identification blocks.
        xml = xml.replace("#BT-29#", seller);
        String notizen = "";
        // Both notes come from ZugferdFields helpers that read the context. Each note is written
        // only when its text is non-empty, and the notes are placed before DocumentCurrencyCode.
        String aak = ZugferdFields.getEntgeltminderungHinweis(ctx);
        if (!aak.isEmpty()) {
            // The #AAK# and #REG# prefixes are part of the note text. No later replace call
            // targets them, so they stay in the output directly in front of the escaped text.
            notizen += "  <cbc:Note>#AAK#" + escapeXml(aak) + "</cbc:Note>\n";
        }
        String reg = ZugferdFields.getRegulatorischeAngaben(ctx);
        if (!reg.isEmpty()) {
            notizen += "  <cbc:Note>#REG#" + escapeXml(reg) + "</cbc:Note>\n";
        }
        xml = xml.replace("#Notizen#", notizen);
        // CustomerParty - Umsatzsteuer-Id (optional)
        String ustId = kunde == null || kunde.getUstId() == null ? "" : kunde.getUstId().replace(" ", "").trim();
        String ustIdKundeXml = "";
        // The customer's VAT id is left out for tax category O, even when it is present.
        // getTaxCategory is evaluated here and again further below, each time from the same
        // invoice and the same settings.
        if (!ustId.isEmpty() && !getTaxCategory(ctx, rechnung).code.equals("O")) {
            ustIdKundeXml = "      <cac:PartyTaxScheme>\n"
                    + "        <cbc:CompanyID>" + escapeXml(ustId) + "</cbc:CompanyID>\n"
                    + "        <cac:TaxScheme>\n"
                    + "          <cbc:ID>VAT</cbc:ID>\n"
                    + "        </cac:TaxScheme>\n"
                    + "      </cac:PartyTaxScheme>\n";
        }
        xml = xml.replace("#BT-48#", ustIdKundeXml);
        // Kundenadresse (BG-7).
        xml = xml.replace("#BT-44#", escapeXml(rechnung.getKundenName1()));
        xml = xml.replace("#BT-50#", escapeXml(rechnung.getKundenStrasse()));
        xml = xml.replace("#BT-53#", escapeXml(rechnung.getKundenPlz()));
        xml = xml.replace("#BT-52#", escapeXml(rechnung.getKundenOrt()));
        // The country code is inserted without escaping. countryCodeOf needs a non-null name and
        // returns either a matched code or the first two uppercased characters.
        xml = xml.replace("#BT-55#", countryCodeOf(rechnung.getKundenLand()));
        // Rechnungssteller (BG-4).
        xml = xml.replace("#BT-27#", escapeXml(ctx.getSetting("xrechnung.steller_1")));  // Firmenname.
        // The settings xrechnung.steller_1 to steller_5 supply name, street, postcode, city and
        // country, in that order. A missing setting becomes an empty element through escapeXml.
        // The exception is steller_5, which must be set because countryCodeOf cannot take null.
        xml = xml.replace("#BT-35#", escapeXml(ctx.getSetting("xrechnung.steller_2")));  // Straße.
        xml = xml.replace("#BT-38#", escapeXml(ctx.getSetting("xrechnung.steller_3")));  // PLZ.
        xml = xml.replace("#BT-37#", escapeXml(ctx.getSetting("xrechnung.steller_4")));  // Ort.
        xml = xml.replace("#BT-40#", countryCodeOf(ctx.getSetting("xrechnung.steller_5")));
        // Mehrwertsteuer-Kategorie samt Befreiungsgrund.
        TaxCategory taxCategory = getTaxCategory(ctx, rechnung);
        // Umsatzsteuer-ID des Rechnungsstellers (BT-31) bzw. Kleinunternehmer-Hinweis als Rechtsform.
        String ust1 = "" // Platzhalter #Umsatzsteuer-ID_1#
            + "      <cac:PartyTaxScheme>\n"
            + "        <cbc:CompanyID>" + "#BT-31#" + "</cbc:CompanyID>\n"
            + "        <cac:TaxScheme>\n"
            + "          <cbc:ID>VAT</cbc:ID>\n"
            + "        </cac:TaxScheme>\n"
            + "      </cac:PartyTaxScheme>\n";
        String ust2 = "" // Platzhalter #Umsatzsteuer-ID_2#
            + "        <cbc:CompanyLegalForm>Kein Ausweis von Umsatzsteuer, da Kleinunternehmer gemäß § 19 UStG</cbc:CompanyLegalForm>\n";
        String ustIdSteller = ctx.getSetting("xrechnung.steller_6") == null ? "" : ctx.getSetting("xrechnung.steller_6").trim();
        // At most one of the two seller tax blocks appears. A small business gets only the
        // CompanyLegalForm note inside PartyLegalEntity and no VAT id.
        if (isSmallBusiness(ctx)) {
            ust1 = "";  // Platzhalter durch Leere ersetzen.
        } else {
            ust2 = "";  // Platzhalter durch Leere ersetzen.
            // Any other seller gets the VAT PartyTaxScheme only when steller_6 is non-blank and
            // the category is not O. Example: steller_6 set and category S give a PartyTaxScheme
            // holding that id, while category O or a blank steller_6 give nothing.
            ust1 = ustIdSteller.isEmpty() || taxCategory.code.equals("O") ? "" : ust1.replace("#BT-31#", escapeXml(ustIdSteller));
        }      
        xml = xml.replace("#Umsatzsteuer-ID_1#", ust1);
        xml = xml.replace("#Umsatzsteuer-ID_2#", ust2);
        // Weitere Steuernummer (BT-32). Die Steuer-Nr. beim Finanzamt kommt hier rein.
        String stNr = ctx.getSetting("xrechnung.steller_7") == null ? "" : ctx.getSetting("xrechnung.steller_7").trim();
        String stellerStNrXml = "";
        // The tax office number is added as its own PartyTaxScheme with scheme FC, after the VAT
        // block. This happens whenever steller_7 is non-blank, small businesses included.
        if (!stNr.isEmpty()) {
            stellerStNrXml = "      <cac:PartyTaxScheme>\n"
                    + "        <cbc:CompanyID>" + escapeXml(stNr) + "</cbc:CompanyID>\n"
                    + "        <cac:TaxScheme>\n"
                    + "          <cbc:ID>FC</cbc:ID>\n"      // FC = Steuernummer beim Finanzamt.
                    + "        </cac:TaxScheme>\n"
                    + "      </cac:PartyTaxScheme>\n";
        }
        xml = xml.replace("#BT-32#", stellerStNrXml);
        // Rechnungssteller (Kontaktdaten).
        xml = xml.replace("#BT-41#", escapeXml(ctx.getSetting("xrechnung.steller_9")));
        // #BT-43# appears twice in the template. steller_10 therefore fills both the supplier
        // EndpointID with scheme EM and the Contact ElectronicMail, while steller_9 and steller_11
        // fill the contact name and telephone.
        xml = xml.replace("#BT-43#", escapeXml(ctx.getSetting("xrechnung.steller_10")));   // Elektronische Adresse des Rechnungserstellers (hier ist es eine Mail-Adresse).
        xml = xml.replace("#BT-42#", escapeXml(ctx.getSetting("xrechnung.steller_11"))); 
        // Zahlungsart.
        String paymentMeans;
        // The payment means are chosen in this order: cash first, then a paid invoice, then direct
        // debit when setting zahldat_1 is exactly "1", and otherwise credit transfer. Only the
        // direct-debit branch puts content into #Zahlungsinfo_1#; the other branches replace it
        // with an empty string.
        String zahlungsmethode = rechnung.getZahlungsmethode() == null ? "" : rechnung.getZahlungsmethode().trim();
        final boolean istBarzahlung;
        if (zahlungsmethode.isEmpty()) {
            istBarzahlung = false;   // keine Methode gesetzt
        } else {
            // The first test compares the method with the configured cash text from
            // ctx.getText(890). Case is ignored, and the surrounding spaces of that text are
            // trimmed.
            String zmBar = ctx.getText(890);
            // (a) Methoden-Name gleich dem Text für Barzahlung.
            if (zmBar != null && zahlungsmethode.equalsIgnoreCase(zmBar.trim())) {
                istBarzahlung = true;
            // (b) Typische Wörter für Barzahlung.
            } else if (zahlungsmethode.toLowerCase().matches("(?s).*\\b(bar|barzahlung|bargeld|barkasse|cash)\\b.*")
                    || zahlungsmethode.toLowerCase().startsWith("barzahl")) {
                // Word boundaries keep "Barcode" from counting as cash, while "Zahlung in bar" and
                // "Barzahlung bei Abholung" match. startsWith("barzahl") also catches longer forms
                // such as "Barzahlungen", which the bounded word "barzahlung" in the pattern
                // misses.
                istBarzahlung = true;
            } else {
                istBarzahlung = false;
            }
        }
        // Cash takes precedence over the paid status, so a paid cash invoice still gets code 10
        // and no account data.
        if (istBarzahlung) {
            // Barzahlung → PaymentMeansCode 10 (in cash). Kontodaten entfallen.
            xml = xml.replace("#Zahlungsinfo_1#", "");   // kein Begünstigter
            xml = xml.replace("#Zahlungsinfo_2#",
                "  <cac:PaymentMeans>\n"
                + "    <cbc:PaymentMeansCode>10</cbc:PaymentMeansCode>\n"
                + "  </cac:PaymentMeans>\n");
        } else if (isPaid(rechnung)) {
            // Rechnung wurde als bezahlt markiert, aber es wurde keine Barzahlung als Zahlungsart gewählt.
            xml = xml.replace("#Zahlungsinfo_1#", "");
            // 1 = Zahlungsmittel nicht näher bestimmt, ohne Kontodaten
            xml = xml.replace("#Zahlungsinfo_2#",
                "  <cac:PaymentMeans>\n"
                + "    <cbc:PaymentMeansCode>1</cbc:PaymentMeansCode>\n"
                + "  </cac:PaymentMeans>\n"
            );
        } else if (ctx.getSetting("xrechnung.zahldat_1") != null && ctx.getSetting("xrechnung.zahldat_1").equals("1")) {
            // Bankeinzug
            final String payeeIdXmlTemplate = ""  // Platzhalter #Zahlungsinfo_1#
                + "      <cac:PartyIdentification>\n"
                + "        <cbc:ID schemeID=\"SEPA\">#BT-90#</cbc:ID>\n"
                + "      </cac:PartyIdentification>\n";
            // The SEPA identifier from zahldat_5 goes into the seller party through
            // #Zahlungsinfo_1#. The mandate reference from zahldat_4 and the payer account from
            // zahldat_6 go into PaymentMandate.
            final String payeeInfoIdXml = payeeIdXmlTemplate.replace("#BT-90#", escapeXml(ctx.getSetting("xrechnung.zahldat_5")));
            xml = xml.replace("#Zahlungsinfo_1#", payeeInfoIdXml);
            paymentMeans = ""   // Platzhalter #Zahlungsinfo_2#
                + "  <cac:PaymentMeans>\n"
                + "    <cbc:PaymentMeansCode>59</cbc:PaymentMeansCode>\n"
                + "    <cac:PaymentMandate>\n"
                + "      <cbc:ID>#BT-89#</cbc:ID>\n"
                + "      <cac:PayerFinancialAccount>\n"
                + "        <cbc:ID>#BT-91#</cbc:ID>\n"
                + "      </cac:PayerFinancialAccount>\n"
                + "    </cac:PaymentMandate>\n"
                + "\n"
                + "  </cac:PaymentMeans>";
            paymentMeans = paymentMeans.replace("#BT-89#", escapeXml(ctx.getSetting("xrechnung.zahldat_4")));
            paymentMeans = paymentMeans.replace("#BT-91#", escapeXml(ctx.getSetting("xrechnung.zahldat_6")));
            xml = xml.replace("#Zahlungsinfo_2#", paymentMeans);
        } else {
            // Überweisung
            xml = xml.replace("#Zahlungsinfo_1#", "");   // kein Begünstigter
            paymentMeans = ""   // Platzhalter #Zahlungsinfo_2#
                + "  <cac:PaymentMeans>\n"
                + "    <cbc:PaymentMeansCode>58</cbc:PaymentMeansCode>\n"
                + "    <cac:PayeeFinancialAccount>\n"
                + "      <cbc:ID>#BT-84#</cbc:ID>\n"
                + "      <cbc:Name>#BT-85#</cbc:Name>\n"
                + "    </cac:PayeeFinancialAccount>\n"
                + "  </cac:PaymentMeans>\n";
            // The payee account comes from zahldat_3 and the account name from zahldat_2. A
            // missing setting gives an empty ID or Name element.
            paymentMeans = paymentMeans.replace("#BT-84#", escapeXml(ctx.getSetting("xrechnung.zahldat_3")));
            paymentMeans = paymentMeans.replace("#BT-85#", escapeXml(ctx.getSetting("xrechnung.zahldat_2")));
            xml = xml.replace("#Zahlungsinfo_2#", paymentMeans);
        }
        // Eingabe der Einzelpositionen (Rechnungspositionen).
        String rechnungspositionenXml = "";
        // i is the one-based line number written to cbc:ID. Minus one, it is also the index into
        // vatDistribution, so the distribution must list the amounts in the same order as
        // getRechnungsPositionen.
        int i = 0;
        // Aufbereitete Zeilen- und Stückbeträge der Positionen; bei null werden
        // die Beträge der Positionen selbst verwendet.
        VatDistribution vatDistribution = VatDistribution.computeVatDistribution(ctx, rechnung);
        for (RechnungspositionDto position : rechnung.getRechnungsPositionen()) {
            i++;   // Positionsnummer.
            String artikelKennungXml;
            // getKennung must not return null. A blank identifier leaves out
            // SellersItemIdentification.
            if (position.getKennung().trim().isEmpty()) {
                artikelKennungXml = "";
            } else {
                artikelKennungXml = "      <cac:SellersItemIdentification>\n"
                    + "        <cbc:ID>" + escapeXml(position.getKennung()) + "</cbc:ID>\n"
                    + "      </cac:SellersItemIdentification>\n";
            }
            // A GTIN found by findValidArticleGtin is appended as StandardItemIdentification with
            // scheme 0160. An article can carry both identifications, and the seller's own id
            // always comes first.
            String gtin = ZugferdFields.findValidArticleGtin(ctx, position);
            if (!gtin.isEmpty()) {
                artikelKennungXml = artikelKennungXml
                    + "      <cac:StandardItemIdentification>\n"
                    + "        <cbc:ID schemeID=\"0160\">" + gtin + "</cbc:ID>\n"
                    + "      </cac:StandardItemIdentification>\n";
            }
            // getEinheit must not return null. Labels that getUnitCode does not know map to C62.
            String unitCode = getUnitCode(position.getEinheit());   // Einheiten-Code.
            // Every line uses the invoice-wide rate and the same taxCategory. All lines therefore
            // share one category and rate, which matches the single TaxSubtotal written in the
            // totals.
            TmBetrag mwStSatz = rechnung.getBetragMwstSatz();          // Rechnungs-Mwst-Satz.
            // When a distribution exists, the line and unit amounts come from it by index.
            // Otherwise they come from the position's sum and price. The quantity is always taken
            // from getFaktor.
            String lineAmount = vatDistribution == null ? position.getSumme().toPunktstring()
                    : vatDistribution.getLineAmount(i - 1).toPlainString();
            String priceAmount = vatDistribution == null ? position.getPreis().toPunktstring()
                    : vatDistribution.getUnitPrice(i - 1).toPlainString();
            String lignePosition = ""
                + "  <cac:InvoiceLine>\n"
                + "    <cbc:ID>" + i + "</cbc:ID>\n"                    // Laufende Positionsnummer.
                + "    <cbc:InvoicedQuantity unitCode=\"" + unitCode + "\">" + position.getFaktor().toPunktstring() + "</cbc:InvoicedQuantity>\n"
                + "    <cbc:LineExtensionAmount currencyID=\"EUR\">" + lineAmount + "</cbc:LineExtensionAmount>\n"
                + "    <cac:Item>\n"
                + "      <cbc:Name>" + escapeXml(position.getName()) + "</cbc:Name>\n"
                + artikelKennungXml
                + taxCategory.toXml("ClassifiedTaxCategory", "      ", mwStSatz, false)
                + "    </cac:Item>\n"
                + "    <cac:Price>\n"
                + "      <cbc:PriceAmount currencyID=\"EUR\">" + priceAmount + "</cbc:PriceAmount>\n"
                + "    </cac:Price>\n"
                + "  </cac:InvoiceLine>\n";
            rechnungspositionenXml += lignePosition;
        }
        xml = xml.replace("#rechnungspositionen#", rechnungspositionenXml);
        // Steuer- und Gesamtsummen.
        String sum = ""
            + "  <cac:TaxTotal>\n"
            + "    <cbc:TaxAmount currencyID=\"EUR\">" + rechnung.getBetragMwst().toPunktstring() + "</cbc:TaxAmount>\n"
            + "    <cac:TaxSubtotal>\n"
            + "      <cbc:TaxableAmount currencyID=\"EUR\">" + rechnung.getBetragNetto().toPunktstring() + "</cbc:TaxableAmount>\n"
            + "      <cbc:TaxAmount currencyID=\"EUR\">" + rechnung.getBetragMwst().toPunktstring() + "</cbc:TaxAmount>\n"
            + taxCategory.toXml("TaxCategory", "      ", rechnung.getBetragMwstSatz(), true)
            + "    </cac:TaxSubtotal>\n"
            + "  </cac:TaxTotal>\n"
            + "  <cac:LegalMonetaryTotal>\n"
            + "    <cbc:LineExtensionAmount currencyID=\"EUR\">" + rechnung.getBetragNetto().toPunktstring() + "</cbc:LineExtensionAmount>\n"
            + "    <cbc:TaxExclusiveAmount currencyID=\"EUR\">" + rechnung.getBetragNetto().toPunktstring() + "</cbc:TaxExclusiveAmount>\n"
            + "    <cbc:TaxInclusiveAmount currencyID=\"EUR\">" + rechnung.getBetragBrutto().toPunktstring() + "</cbc:TaxInclusiveAmount>\n"
            + "    <cbc:AllowanceTotalAmount currencyID=\"EUR\">0.00</cbc:AllowanceTotalAmount>\n"
            + "    <cbc:PrepaidAmount currencyID=\"EUR\">" + (isPaid(rechnung) ? rechnung.getBetragBrutto().toPunktstring() : "0") + "</cbc:PrepaidAmount>\n"
            + "    <cbc:PayableAmount currencyID=\"EUR\">" + (isPaid(rechnung) ? "0.00" : rechnung.getBetragBrutto().toPunktstring()) + "</cbc:PayableAmount>\n"
            + "  </cac:LegalMonetaryTotal>\n";
        // The template places #summen# before #rechnungspositionen#, so TaxTotal and
        // LegalMonetaryTotal come before the InvoiceLine elements. Net is used for both
        // LineExtensionAmount and TaxExclusiveAmount, and allowances are fixed at 0.00. A paid
        // invoice moves the gross amount into PrepaidAmount: a gross of 119.00 that is paid gives
        // Prepaid 119.00 and Payable 0.00, while unpaid it gives Prepaid 0 and Payable 119.00.
        xml = xml.replace("#summen#", sum);
        return xml;
    }

    /**
     * Picks characters by position and never checks the separators. "05.03.2024" and "05/03/2024
     * abends" both give "2024-03-05". Input shorter than ten characters throws
     * StringIndexOutOfBoundsException.
     */
    private static String formatDate(String verbosedDate) {
        // verbosedDate "TT.MM.JJJJ".
        String day = verbosedDate.substring(0, 2);
        String month = verbosedDate.substring(3, 5);
        String year = verbosedDate.substring(6, 10);
        return year + "-" + month + "-" + day;
    }

    /**
     * null becomes "", so a missing setting or field produces an empty element instead of the text
     * "null".
     */
    static String escapeXml(String s) {
        if (s == null) {
            return "";
        }
        // "&" must be escaped first. Otherwise the "&" of an already written "&lt;" or "&gt;"
        // would be escaped again. Example: "a<b&c" becomes "a&lt;b&amp;c". Quotes are left
        // unchanged.
        s = s.replace("&", "&amp;");
        s = s.replace("<", "&lt;");
        return s.replace(">", "&gt;");
    }

    /**
     * Liefert den zweistelligen Ländercode: Österreich ergibt "AT", Schweiz "CH",
     * ein deutscher Ländername wie "Niederlande" seinen ISO-Code ("NL"), ein Name
     * mit weniger als zwei Zeichen "DE", sonst die ersten beiden Buchstaben in
     * Großschreibung.
     */
    public static String countryCodeOf(String landName) {
        // landName must not be null. The checks run in order: Austria and Switzerland by substring
        // of the uppercased name, then exact German country names, then the length fallback. For
        // example, "Republik Österreich" gives "AT", and "Frankreich" gives "FR" in the loop.
        String land = landName.toUpperCase();
        if (land.contains("ÖSTER")) {
            return "AT";
        }
        if (land.contains("SCHWEIZ")) {
            return "CH";
        }
        // Each ISO code's German display name is compared with the trimmed input, ignoring case.
        // So " niederlande " gives "NL".
        for (String code : Locale.getISOCountries()) {
            if (new Locale("", code).getDisplayCountry(Locale.GERMAN).equalsIgnoreCase(landName.trim())) {
                return code;
            }
        }
        // Only names shorter than two characters fall back to "DE", so "X" gives "DE", while an
        // unmatched "Xyland" gives "XY".
        if (land.length() < 2) {
            return "DE";
        }
        return land.substring(0, 2);
    }

    /**
     * Ermittelt anhand der Rechnungsdaten und der Einstellungen die UBL-
     * Mehrwertsteuer-Kategorie. Ist ein Mwst.-Satz gesetzt und nicht Null,
     * wird immer die Kategorie S zurückgegeben (ungeachtet der Einstellungen).
     */
    public static TaxCategory getTaxCategory(AppContext ctx, RechnungDto rechnung) {
        // A non-zero rate returns category S before any setting is read. A null or zero rate
        // continues to the checks below.
        TmBetrag mwst = rechnung.getBetragMwstSatz();  // Mwst.-Satz.
        if (mwst != null && !mwst.istZero()) {
            return new TaxCategory("S", "", "");
        }
        // Small business comes second. With a zero rate and steller_8 set to "1", the result is
        // category E with the fixed § 19 text and no reason code.
        if (isSmallBusiness(ctx)) {
            return new TaxCategory("E", "Kein Ausweis von Umsatzsteuer, da Kleinunternehmer gemäß § 19 UStG", "");
        }
        // Kategorie und Befreiungsgrund aus den Einstellungen ("xrechnung.ust0_kategorie"
        // bzw. "xrechnung.ust0_grund"); ohne Grund wird ein Standardtext verwendet.
        String ust0Kategorie = ctx.getSetting("xrechnung.ust0_kategorie");
        // The regex must match the whole setting. Only "O", "E", "Z" and "AE" are accepted, and
        // anything else, such as "S" or lowercase "ae", falls back to O.
        if (ust0Kategorie == null || !ust0Kategorie.matches("O|E|Z|AE")) {
            ust0Kategorie = "O";
        }
        String ust0Grund = ctx.getSetting("xrechnung.ust0_grund");
        if (ust0Grund == null) {
            ust0Grund = "";
        }
        ust0Grund = ust0Grund.trim();
        // Standard-Wortlaut für die Kategorie aus VatExemptionReasons.
        if (ust0Grund.isEmpty()) {
            // VatExemptionReasons supplies default wording only when the configured reason is
            // blank.
            ust0Grund = VatExemptionReasons.reasonFor(ust0Kategorie);
        }
        // Only O and AE carry a reason code, while E and Z get an empty one. Example: AE with an
        // empty ust0_grund gives the reason from VatExemptionReasons.reasonFor("AE") and the code
        // VATEX-EU-AE.
        String vatExemptionReasonCode = switch (ust0Kategorie) {
            case "O" -> "VATEX-EU-O";      // nicht steuerbar
            case "AE" -> "VATEX-EU-AE";    // Steuerschuldnerschaft des Leistungsempfängers
            default -> "";
        };
        // Bei Kategorie Z wird kein Befreiungsgrund angegeben.
        if (ust0Kategorie.equals("Z")) {
            // Z clears even a configured reason, so Z always yields an empty reason and an empty
            // code.
            ust0Grund = "";
        }
        return new TaxCategory(ust0Kategorie, ust0Grund, vatExemptionReasonCode);
    }

    /**
     * Prüft, ob der Rechnungssteller als Kleinunternehmer eingestellt ist.
     */
    private static boolean isSmallBusiness(AppContext ctx) {
        // Only the exact value "1" marks a small business. null, "0" and " 1" all return false.
        if (ctx.getSetting("xrechnung.steller_8") != null && ctx.getSetting("xrechnung.steller_8").equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * Sammelt Hinweise auf fehlende Angaben bei der Kategorie AE, ohne zu
     * blockieren. Liefert einen leeren String, wenn alles vollständig ist oder
     * wenn keine Kategorie AE vorliegt.
     */
    public static String getValidationHints(AppContext ctx, RechnungDto rechnung) {
        String hints = "";
        // Hints are produced only for AE. getTaxCategory runs again with its full precedence, so a
        // non-zero rate or a small business never yields hints.
        if (!getTaxCategory(ctx, rechnung).code.equals("AE")) {
            return hints;
        }
        // Eigene USt-IdNr. (BT-31) in Einstellungen
        String steller6 = ctx.getSetting("xrechnung.steller_6");
        if (steller6 == null || steller6.trim().isEmpty()) {
            // Each hint starts with a newline and "- ", so the result can be appended to a message
            // text. Both hints can appear together.
            hints += "\n- Umsatzsteuer-ID (Einstellungen, nötig bei Steuerschuldnerschaft des Leistungsempfängers)";
        }
        // Kunde (BT-48) - Reiter E-Rechnung
        KundeDto k = ZugferdInvoiceCreator.findCustomerByNumber(ctx, rechnung.getKundennummer());
        // The customer lookup repeats the one in buildXml. A missing customer counts as a missing
        // VAT id.
        String kundeUst = (k != null && k.getUstId() != null) ? k.getUstId().trim() : "";
        if (kundeUst.isEmpty()) {
            hints += "\n- USt-IdNr. des Kunden (Kunde, Reiter E-Rechnung; nötig bei Steuerschuldnerschaft des Leistungsempfängers)";
        }
        return hints;
    }

    /**
     * Prüft, ob die Rechnung den Zahlungsstatus "bezahlt" hat.
     */
    public static boolean isPaid(RechnungDto rechnung) {
        // Case is ignored, so "Bezahlt" also counts as paid. A null status gives false, because
        // equalsIgnoreCase(null) returns false. The result drives both the choice of payment means
        // and the prepaid and payable totals.
        return "bezahlt".equalsIgnoreCase(rechnung.getRechnungsZahlungsstatus());
    }

    /**
     * Übersetzt einen Text zur Mengeneinheit in den Code nach UN/ECE
     * Recommendation No. 20.
     *
     * Ist der gespeicherte Wortlaut nicht bekannt, wird der allgemeine Mengencode
     * "C62" (= "One") zurückgegeben.
     */
    public static String getUnitCode(String einheit) {
        // einheit must not be null. Matching ignores case but is otherwise exact and does not
        // trim, so "stück" gives C62, while surrounding spaces prevent any match.
        if (einheit.equalsIgnoreCase("Stück")) {
            return "C62";
        }
        // *** Zeit ***
        if (einheit.equalsIgnoreCase("Minuten")) {
            return "MIN";
        } else if (einheit.equalsIgnoreCase("Stunden")) {
            return "HUR";
        } else if (einheit.equalsIgnoreCase("Überstunden")) {
            return "OT";       // overtime hour
        } else if (einheit.equalsIgnoreCase("Betriebsstunden")) {
            return "RH";
        } else if (einheit.equalsIgnoreCase("Tage")) {
            return "DAY";
        } else if (einheit.equalsIgnoreCase("Arbeitstage")) {
            return "E49";      // work days
        } else if (einheit.equalsIgnoreCase("Monate")) {
            return "MON";
        } else if (einheit.equalsIgnoreCase("Quartale")) {
            return "QAN";
        } else if (einheit.equalsIgnoreCase("Jahre")) {
            return "ANN";
        // * Volumen *
        } else if (einheit.equalsIgnoreCase("Liter")) {
            return "LTR";
        // * Gewicht *
        } else if (einheit.equalsIgnoreCase("Milligramm")) {
            return "MGM";
        } else if (einheit.equalsIgnoreCase("Gramm")) {
            return "GRM";
        } else if (einheit.equalsIgnoreCase("Kilogramm")) {
            return "KGM";
        } else if (einheit.equalsIgnoreCase("Tonnen")) {
            return "TNE";
        // * Raum bzw. Fläche und Länge *
        } else if (einheit.equalsIgnoreCase("Kubikmeter")) {
            return "MTQ";
        } else if (einheit.equalsIgnoreCase("Quadratmeter")) {
            return "MTK";
        } else if (einheit.equalsIgnoreCase("Quadratkilometer")) {
            return "KMK";
        } else if (einheit.equalsIgnoreCase("Hektar")) {
            return "H18";
        } else if (einheit.equalsIgnoreCase("Millimeter")) {
            return "MMT";
        } else if (einheit.equalsIgnoreCase("Zentimeter")) {
            return "CMT";
        } else if (einheit.equalsIgnoreCase("Meter")) {
            return "MTR";
        } else if (einheit.equalsIgnoreCase("Zoll/Inch")) {
            return "INH";
        } else if (einheit.equalsIgnoreCase("Kilometer")) {
            return "KMT";
        // * Energie *
        } else if (einheit.equalsIgnoreCase("Kilowattstunde (kWh)")) {
            // Labels with parentheses must match in full, as in "Kilowattstunde (kWh)". "kWh" on
            // its own falls through to C62.
            return "KWH";
        // * Druckerzeugnisse *
        } else if (einheit.equalsIgnoreCase("Seiten (Druckerzeugnisse)")) {
            return "ZP";
        // * Sonstige *
        } else {
            // Both Stück and every unknown label give C62, so a result of C62 does not show
            // whether the label was recognized.
            return "C62";
        }
    }
}
