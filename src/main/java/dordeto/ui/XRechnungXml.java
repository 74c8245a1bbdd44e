/*
 * Builds an XRechnung invoice as UBL Invoice XML text by filling #...# placeholders in fixed
 * templates with String.replace. The seller's data and payment details come from Settings keys
 * under xrechnung., and the buyer, dates, lines and totals come from the RechnungDto. Optional
 * parts (delivery date, VAT ID or small-business note, direct debit or credit transfer) are built
 * as separate fragments, filled, then spliced into the main template or replaced by an empty
 * string. Invoice lines and the totals block are assembled last and inserted into their
 * placeholders, so every template placeholder is replaced before the text is returned.
 */
package dordeto.ui;

import dordeto.Settings;
import dordeto.dto.RechnungDto;
import dordeto.dto.RechnungspositionDto;

public final class XRechnungXml {

    /**
     * Returns the complete XML document; each replace call yields a new string, so rc is threaded
     * through every step. Settings and texts passed through xmlText must be non-null, because
     * xmlText passes null through and String.replace throws NullPointerException on a null
     * replacement. Some placeholders, such as #BT-27#, #BT-43# and #BT-44#, occur twice, and one
     * replace fills all occurrences.
     */
    public static String buildInvoiceXml(Settings prm, RechnungDto rechnung) {
        String rc;
        String vorlage;
        // Fixed UBL skeleton with currency EUR, invoice type code 380, and BuyerReference and
        // seller PartyIdentification set to 0. The trailing placeholders put Delivery,
        // PaymentMeans, the totals and then the invoice lines in that order.
        vorlage = 
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<Invoice xmlns=\"urn:oasis:names:specification:ubl:schema:xsd:Invoice-2\"" +
            " xmlns:cac=\"urn:oasis:names:specification:ubl:schema:xsd:CommonAggregateComponents-2\"" +
            " xmlns:cec=\"urn:oasis:names:specification:ubl:schema:xsd:CommonExtensionComponents-2\"" +
            " xmlns:cbc=\"urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2\">\n" +
            "  <cbc:CustomizationID>urn:cen.eu:en16931:2017#compliant#urn:xeinkauf.de:kosit:xrechnung_3.0</cbc:CustomizationID>\n" +
            "  <cbc:ProfileID>urn:fdc:peppol.eu:2017:poacc:billing:01:1.0</cbc:ProfileID>\n" +
            "  <cbc:ID>#BT-1#</cbc:ID>\n" +
            "  <cbc:IssueDate>#BT-2#</cbc:IssueDate>\n" +
            "  <cbc:DueDate>#BT-9#</cbc:DueDate>\n" +
            "  <cbc:InvoiceTypeCode>380</cbc:InvoiceTypeCode>\n" +
            "  <cbc:DocumentCurrencyCode>EUR</cbc:DocumentCurrencyCode>\n" +
            "  <cbc:BuyerReference>0</cbc:BuyerReference>\n" +
            "  <cac:AccountingSupplierParty>\n" +
            "    <cac:Party>\n" +
            "      <cbc:EndpointID schemeID=\"EM\">#BT-43#</cbc:EndpointID>\n" +
            "      <cac:PartyIdentification>\n" +
            "        <cbc:ID>0</cbc:ID>\n" +
            "      </cac:PartyIdentification>\n" +
            "#Zahlungsinfo_1#" +
            "      <cac:PartyName>\n" +
            "        <cbc:Name>#BT-27#</cbc:Name>\n" +
            "      </cac:PartyName>\n" +
            "      <cac:PostalAddress>\n" +
            "        <cbc:StreetName>#BT-35#</cbc:StreetName>\n" +
            "        <cbc:CityName>#BT-37#</cbc:CityName>\n" +
            "        <cbc:PostalZone>#BT-38#</cbc:PostalZone>\n" +
            "        <cac:Country>\n" +
            "          <cbc:IdentificationCode>#BT-40#</cbc:IdentificationCode>\n" +
            "        </cac:Country>\n" +
            "      </cac:PostalAddress>\n" +
            "#Umsatzsteuer-ID_1#" +
            "      <cac:PartyTaxScheme>\n" +
            "        <cbc:CompanyID>#BT-32#</cbc:CompanyID>\n" +
            "        <cac:TaxScheme>\n" +
            "          <cbc:ID>FC</cbc:ID>\n" +
            "        </cac:TaxScheme>\n" +
            "      </cac:PartyTaxScheme>\n" +
            "      <cac:PartyLegalEntity>\n" +
            "        <cbc:RegistrationName>#BT-27#</cbc:RegistrationName>\n" +
            "#Umsatzsteuer-ID_2#" +
            "      </cac:PartyLegalEntity>\n" +
            "      <cac:Contact>\n" +
            "        <cbc:Name>#BT-41#</cbc:Name>\n" +
            "        <cbc:Telephone>#BT-42#</cbc:Telephone>\n" +
            "        <cbc:ElectronicMail>#BT-43#</cbc:ElectronicMail>\n" +
            "      </cac:Contact>\n" +
            "    </cac:Party>\n" +
            "  </cac:AccountingSupplierParty>\n" +
            "  <cac:AccountingCustomerParty>\n" +
            "    <cac:Party>\n" +
            "      <cbc:EndpointID schemeID=\"EM\">#BT-49#</cbc:EndpointID>\n" +
            "      <cac:PartyName>\n" +
            "        <cbc:Name>#BT-44#</cbc:Name>\n" +
            "      </cac:PartyName>\n" +
            "      <cac:PostalAddress>\n" +
            "        <cbc:StreetName>#BT-50#</cbc:StreetName>\n" +
            "        <cbc:CityName>#BT-52#</cbc:CityName>\n" +
            "        <cbc:PostalZone>#BT-53#</cbc:PostalZone>\n" +
            "        <cac:Country>\n" +
            "          <cbc:IdentificationCode>#BT-55#</cbc:IdentificationCode>\n" +
            "        </cac:Country>\n" +
            "      </cac:PostalAddress>\n" +
            "      <cac:PartyLegalEntity>\n" +
            "        <cbc:RegistrationName>#BT-44#</cbc:RegistrationName>\n" +
            "      </cac:PartyLegalEntity>\n" +
            "    </cac:Party>\n" +
            "  </cac:AccountingCustomerParty>\n" +
            "#Lieferdatum##Zahlungsinfo_2##summen# #rechnungspositionen#</Invoice>";

        rc=vorlage.replace("#BT-1#",rechnung.getRechnungsNummerOhneSonderzeichen());
        // Dates are read with day, month and year at fixed positions and written as yyyy-mm-dd by
        // fmtdatum.
        rc=rc.replace("#BT-2#",fmtdatum(rechnung.getRechnungsDatum()));
        rc=rc.replace("#BT-9#",fmtdatum(rechnung.getRechnungsZahlenBis()));
        String lieferdatum;
        lieferdatum="" + 
            "  <cac:Delivery>\n" +
            "    <cbc:ActualDeliveryDate>#BT-72#</cbc:ActualDeliveryDate>\n" +
            "  </cac:Delivery>\n";
        // Without a service start date the whole Delivery element is dropped; a null value here
        // throws instead.
        if (rechnung.getRechnungsLeistungAb().isEmpty()) {
            lieferdatum="";
        } else {
            lieferdatum=lieferdatum.replace("#BT-72#",xmlText(fmtdatum(rechnung.getRechnungsLeistungAb())));
        }
        rc=rc.replace("#Lieferdatum#",lieferdatum);
        // Buyer fields are escaped; the country name goes through countryCode, which yields a
        // two-letter code rather than free text.
        rc=rc.replace("#BT-44#",xmlText(rechnung.getKundenName1()));
        rc=rc.replace("#BT-50#",xmlText(rechnung.getKundenStrasse()));
        rc=rc.replace("#BT-53#",xmlText(rechnung.getKundenPlz()));
        rc=rc.replace("#BT-52#",xmlText(rechnung.getKundenOrt()));
        rc=rc.replace("#BT-55#",countryCode(rechnung.getKundenLand()));
        rc=rc.replace("#BT-49#",xmlText(rechnung.getKundenMail()));
        // Seller address comes from settings: steller_1 is name and registration name, steller_2
        // street, steller_3 postal zone, steller_4 city and steller_5 the country name.
        rc=rc.replace("#BT-27#",xmlText(prm.getValue("xrechnung.steller_1")));
        rc=rc.replace("#BT-35#",xmlText(prm.getValue("xrechnung.steller_2")));
        rc=rc.replace("#BT-38#",xmlText(prm.getValue("xrechnung.steller_3")));
        rc=rc.replace("#BT-37#",xmlText(prm.getValue("xrechnung.steller_4")));
        rc=rc.replace("#BT-40#",countryCode(prm.getValue("xrechnung.steller_5")));
        String mwstId1;
        String mwstId2;
        String mwstBT;
        // VAT registration fragment, used only when the seller is not marked as a small business.
        mwstBT="" +
            "      <cac:PartyTaxScheme>\n" +
            "        <cbc:CompanyID>#BT-31#</cbc:CompanyID>\n" +
            "        <cac:TaxScheme>\n" +
            "          <cbc:ID>VAT</cbc:ID>\n" +
            "        </cac:TaxScheme>\n" +
            "      </cac:PartyTaxScheme>";
        // steller_8 equal to "1" drops the VAT PartyTaxScheme and puts the small-business note
        // into PartyLegalEntity instead; null or any other value inserts the VAT ID from
        // steller_6. The tax-number PartyTaxScheme from steller_7 is written in both cases.
        if ((prm.getValue("xrechnung.steller_8")!=null) && (prm.getValue("xrechnung.steller_8").equals(("1")))) {
            mwstId1="";
            mwstId2="        <cbc:CompanyLegalForm>Kein Ausweis von Umsatzsteuer, da Kleinunternehmer" +
                " gemäß § 19 UStG</cbc:CompanyLegalForm>\n";
        } else {
            mwstId1=mwstBT.replace("#BT-31#",xmlText(prm.getValue("xrechnung.steller_6")));
            mwstId2="";
        }
        // Both VAT placeholders are filled every time, one of them with an empty string.
        rc=rc.replace("#Umsatzsteuer-ID_1#",mwstId1);
        rc=rc.replace("#Umsatzsteuer-ID_2#",mwstId2);
        rc=rc.replace("#BT-32#", xmlText(prm.getValue("xrechnung.steller_7")));
        // Contact uses steller_9 for the name, steller_11 for the phone and steller_10 for the
        // mail; the mail also fills the seller EndpointID because #BT-43# occurs twice.
        rc=rc.replace("#BT-41#",xmlText(prm.getValue("xrechnung.steller_9")));
        rc=rc.replace("#BT-43#",xmlText(prm.getValue("xrechnung.steller_10")));
        rc=rc.replace("#BT-42#",xmlText(prm.getValue("xrechnung.steller_11")));

        String info1;
        String info2;
        // zahldat_1 equal to "1" selects SEPA direct debit, payment means code 59: the creditor
        // identifier from zahldat_5 is added as a second seller PartyIdentification, and the
        // mandate reference (zahldat_4) and debited account (zahldat_6) go into PaymentMandate.
        // Otherwise code 58 credit transfer is written with account zahldat_3 and account name
        // zahldat_2, and no extra identification is added.
        if ((prm.getValue("xrechnung.zahldat_1")!=null) && (prm.getValue("xrechnung.zahldat_1").equals("1"))) {
            info1 = "" +
                "      <cac:PartyIdentification>\n" +
                "        <cbc:ID schemeID=\"SEPA\">#BT-90#</cbc:ID>\n" +
                "      </cac:PartyIdentification>";
            info1 = info1.replace("#BT-90#",xmlText(prm.getValue("xrechnung.zahldat_5")));
            info2 = "" +
                "  <cac:PaymentMeans>\n" +
                "    <cbc:PaymentMeansCode>59</cbc:PaymentMeansCode>\n" +
                "    <cac:PaymentMandate>\n" +
                "      <cbc:ID>#BT-89#</cbc:ID>\n" +
                "      <cac:PayerFinancialAccount>\n" +
                "        <cbc:ID>#BT-91#</cbc:ID>\n" +
                "      </cac:PayerFinancialAccount>\n" +
                "    </cac:PaymentMandate>\n" +
                "\n" +
                "  </cac:PaymentMeans>";
            info2 = info2.replace("#BT-89#",xmlText(prm.getValue("xrechnung.zahldat_4")));
            info2 = info2.replace("#BT-91#",xmlText(prm.getValue("xrechnung.zahldat_6")));
        } else {
            info1="";
            info2 = "" +
                "  <cac:PaymentMeans>\n" +
                "    <cbc:PaymentMeansCode>58</cbc:PaymentMeansCode>\n" +
                "    <cac:PayeeFinancialAccount>\n" +
                "      <cbc:ID>#BT-84#</cbc:ID>\n" +
                "      <cbc:Name>#BT-85#</cbc:Name>\n" +
                "    </cac:PayeeFinancialAccount>\n" +
                "  </cac:PaymentMeans>\n";
            info2 = info2.replace("#BT-84#",xmlText(prm.getValue("xrechnung.zahldat_3")));
            info2 = info2.replace("#BT-85#",xmlText(prm.getValue("xrechnung.zahldat_2")));
        }
        // #Zahlungsinfo_1# sits inside the seller Party, #Zahlungsinfo_2# right after the delivery
        // block.
        rc=rc.replace("#Zahlungsinfo_1#",info1);
        rc=rc.replace("#Zahlungsinfo_2#",info2);

        // Rechnungspositionen:
        String positionsliste;
        String position;
        String position_artikelnr;
        String position_einheit;
        int cnt;
        positionsliste="";
        cnt=0;
        // Lines are numbered 1, 2, 3 in list order through cnt; an empty list replaces the
        // placeholder with nothing, giving an invoice with no InvoiceLine.
        for (RechnungspositionDto rp : rechnung.getRechnungsPositionen()) {
            cnt++;
            position= "" +
                "  <cac:InvoiceLine>\n" +
                "    <cbc:ID>#BT-126#</cbc:ID>\n" +
                "    <cbc:InvoicedQuantity unitCode=\"#BT-130#\">#BT-129#</cbc:InvoicedQuantity>\n" +
                "    <cbc:LineExtensionAmount currencyID=\"EUR\">#BT-131#</cbc:LineExtensionAmount>\n" +
                "    <cac:Item>\n" +
                "      <cbc:Name>#BT-153#</cbc:Name>\n" +
                "#BT-156#" +
                "      <cac:ClassifiedTaxCategory>\n" +
                "        <cbc:ID>S</cbc:ID>\n" +
                "        <cbc:Percent>#BT-152#</cbc:Percent>\n" +
                "        <cac:TaxScheme>\n" +
                "          <cbc:ID>VAT</cbc:ID>\n" +
                "        </cac:TaxScheme>\n" +
                "      </cac:ClassifiedTaxCategory>\n" +
                "    </cac:Item>\n" +
                "    <cac:Price>\n" +
                "      <cbc:PriceAmount currencyID=\"EUR\">#BT-146#</cbc:PriceAmount>\n" +
                "    </cac:Price>\n" +
                "  </cac:InvoiceLine>\n";
            // Seller item identification is added only when the Kennung is not blank; the
            // untrimmed value is written, and a null Kennung throws.
            position_artikelnr="";
            if (!(rp.getKennung().trim().isEmpty())) {
                position_artikelnr="" +
                        "      <cac:SellersItemIdentification>\n" +
                        "        <cbc:ID>" + xmlText(rp.getKennung()) + "</cbc:ID>\n" +
                        "      </cac:SellersItemIdentification>\n";
            }
                // Unit names are matched case-insensitively against a fixed list and mapped to
                // unit codes; "Stück" and any name not listed, such as "Paket", give C62, while
                // "stunden" gives HUR. A null unit throws.
                position_einheit="C62";
            if (!(rp.getEinheit().equalsIgnoreCase("Stück"))) {
                if (rp.getEinheit().equalsIgnoreCase("Minuten")) {
                    position_einheit = "MIN";
                } else if (rp.getEinheit().equalsIgnoreCase("Stunden")) {
                    position_einheit = "HUR";
                } else if (rp.getEinheit().equalsIgnoreCase("Überstunden")) {
                    position_einheit = "OT";
                } else if (rp.getEinheit().equalsIgnoreCase("Betriebsstunden")) {
                    position_einheit = "RH";
                } else if (rp.getEinheit().equalsIgnoreCase("Tage")) {
                    position_einheit = "DAY";
                } else if (rp.getEinheit().equalsIgnoreCase("Arbeitstage")) {
                    position_einheit = "E49";
                } else if (rp.getEinheit().equalsIgnoreCase("Monate")) {
                    position_einheit = "MON";
                } else if (rp.getEinheit().equalsIgnoreCase("Quartale")) {
                    position_einheit = "QAN";
                } else if (rp.getEinheit().equalsIgnoreCase("Jahre")) {
                    position_einheit = "ANN";
                } else if (rp.getEinheit().equalsIgnoreCase("Liter")) {
                    position_einheit = "LTR";
                } else if (rp.getEinheit().equalsIgnoreCase("Milligramm")) {
                    position_einheit = "MGM";
                } else if (rp.getEinheit().equalsIgnoreCase("Gramm")) {
                    position_einheit = "GRM";
                } else if (rp.getEinheit().equalsIgnoreCase("Kilogramm")) {
                    position_einheit = "KGM";
                } else if (rp.getEinheit().equalsIgnoreCase("Tonnen")) {
                    position_einheit = "TNE";
                } else if (rp.getEinheit().equalsIgnoreCase("Kubikmeter")) {
                    position_einheit = "MTQ";
                } else if (rp.getEinheit().equalsIgnoreCase("Quadratmeter")) {
                    position_einheit = "MTK";
                } else if (rp.getEinheit().equalsIgnoreCase("Quadratkilometer")) {
                    position_einheit = "KMK";
                } else if (rp.getEinheit().equalsIgnoreCase("Hektar")) {
                    position_einheit = "H18";
                } else if (rp.getEinheit().equalsIgnoreCase("Millimeter")) {
                    position_einheit = "MMT";
                } else if (rp.getEinheit().equalsIgnoreCase("Zentimeter")) {
                    position_einheit = "CMT";
                } else if (rp.getEinheit().equalsIgnoreCase("Meter")) {
                    position_einheit = "MTR";
                } else if (rp.getEinheit().equalsIgnoreCase("Zoll/Inch")) {
                    position_einheit = "INH";
                } else if (rp.getEinheit().equalsIgnoreCase("Kilometer")) {
                    position_einheit = "KMT";
                } else if (rp.getEinheit().equalsIgnoreCase("Kilowattstunde (kWh)")) {
                    position_einheit = "KWH";
                } else if (rp.getEinheit().equalsIgnoreCase("Seiten (Druckerzeugnisse)")) {
                    position_einheit = "ZP";
                }
            }
            // Quantity, line net amount and unit price are written with toPunktstring(); the line
            // amount is taken from getSumme() as is, not recomputed from quantity times price.
            position=position.replace("#BT-126#",Integer.toString(cnt));
            position=position.replace("#BT-130#",position_einheit);
            position=position.replace("#BT-129#",rp.getFaktor().toPunktstring());
            position=position.replace("#BT-131#",rp.getSumme().toPunktstring());
            // String.valueOf turns a null name into the text "null" instead of throwing.
            position=position.replace("#BT-153#",xmlText(String.valueOf(rp.getName())));
            position=position.replace("#BT-156#",position_artikelnr);
            // Each line uses tax category S with the invoice's single VAT rate, so every line
            // carries the same percent.
            position=position.replace("#BT-152#",rechnung.getBetragMwstSatz().toPunktstring());
            position=position.replace("#BT-146#",rp.getPreis().toPunktstring());
            positionsliste=positionsliste+position;
        }
        rc=rc.replace("#rechnungspositionen#",positionsliste);

        String summen;
        // A single TaxSubtotal covers the whole net amount at the invoice rate; allowance and
        // prepaid amounts are fixed at zero.
        summen="" +
            "  <cac:TaxTotal>\n" +
            "    <cbc:TaxAmount currencyID=\"" + "EUR" + "\">#BT-110#</cbc:TaxAmount>\n" +
            "    <cac:TaxSubtotal>\n" +
            "      <cbc:TaxableAmount currencyID=\"EUR\">#BT-116#</cbc:TaxableAmount>\n" +
            "      <cbc:TaxAmount currencyID=\"EUR\">#BT-117#</cbc:TaxAmount>\n" +
            "      <cac:TaxCategory>\n" +
            "        <cbc:ID>S</cbc:ID>\n" +
            "        <cbc:Percent>#BT-119#</cbc:Percent>\n" +
            "        <cac:TaxScheme>\n" +
            "          <cbc:ID>VAT</cbc:ID>\n" +
            "        </cac:TaxScheme>\n" +
            "      </cac:TaxCategory>\n" +
            "    </cac:TaxSubtotal>\n" +
            "  </cac:TaxTotal>\n" +
            "  <cac:LegalMonetaryTotal>\n" +
            "    <cbc:LineExtensionAmount currencyID=\"EUR\">#BT-106#</cbc:LineExtensionAmount>\n" +
            "    <cbc:TaxExclusiveAmount currencyID=\"EUR\">#BT-109#</cbc:TaxExclusiveAmount>\n" +
            "    <cbc:TaxInclusiveAmount currencyID=\"EUR\">#BT-112#</cbc:TaxInclusiveAmount>\n" +
            "    <cbc:AllowanceTotalAmount currencyID=\"EUR\">0.00</cbc:AllowanceTotalAmount>\n" +
            "    <cbc:PrepaidAmount currencyID=\"EUR\">0</cbc:PrepaidAmount>\n" +
            "    <cbc:PayableAmount currencyID=\"EUR\">#BT-115#</cbc:PayableAmount>\n" +
            "  </cac:LegalMonetaryTotal>\n";


        // Net fills line total, tax-exclusive and taxable amount; gross fills tax-inclusive and
        // payable amount. For net 100 and VAT 19 at rate 19, the document states 100 three times,
        // tax amount 19 twice and 119 twice, so payable equals gross.
        summen=summen.replace("#BT-110#",rechnung.getBetragMwst().toPunktstring());
        summen=summen.replace("#BT-106#",rechnung.getBetragNetto().toPunktstring());
        summen=summen.replace("#BT-109#",rechnung.getBetragNetto().toPunktstring());
        summen=summen.replace("#BT-116#",rechnung.getBetragNetto().toPunktstring());
        summen=summen.replace("#BT-117#",rechnung.getBetragMwst().toPunktstring());
        summen=summen.replace("#BT-119#",rechnung.getBetragMwstSatz().toPunktstring());
        summen=summen.replace("#BT-112#",rechnung.getBetragBrutto().toPunktstring());
        summen=summen.replace("#BT-115#",rechnung.getBetragBrutto().toPunktstring());
        rc=rc.replace("#summen#",summen);

        return(rc);
    }

    /**
     * Reads the day at positions 0-1, the month at 3-4 and the year at 6-9, ignoring the
     * characters at 2 and 5, and returns yyyy-mm-dd, so dd.mm.yyyy and dd/mm/yyyy both work. Input
     * shorter than ten characters throws StringIndexOutOfBoundsException, and anything after
     * position 9 is dropped.
     */
    private static String fmtdatum(String ddmmyyyy) {
        String tag;
        String monat;
        String jahr;
        tag=ddmmyyyy.substring(0,2);
        monat=ddmmyyyy.substring(3,5);
        jahr=ddmmyyyy.substring(6,10);
        return(jahr + "-" + monat + "-" + tag);
    }


    /**
     * Matching is done on the upper-cased name. "Österreich" gives AT and "Schweiz" gives CH, and
     * a German country name its ISO code, e.g. "Niederlande" -> NL. Names shorter than two
     * characters, including empty, give DE. Otherwise the first two letters are used. Null throws.
     */
    private static String countryCode(String landname) {
        String f;
        f=landname.toUpperCase();
        // Uses contains, not equals, so any name with ÖSTER in it, such as "Republik Österreich",
        // yields AT.
        if (f.contains(("ÖSTER"))) {
            return("AT");
        } else {
            if (f.contains("SCHWEIZ")) {
                return("CH");
            } else {
                // Compares the German display name of each ISO country code with the trimmed
                // input, ignoring case: "niederlande" gives NL and "Deutschland" gives DE.
                for (String code : java.util.Locale.getISOCountries()) {
                    if (new java.util.Locale("", code).getDisplayCountry(java.util.Locale.GERMAN).equalsIgnoreCase(landname.trim())) {
                        return(code);
                    }
                }
                // Fallback when no name matched: the length test and the first two characters use
                // the upper-cased but untrimmed text, so "Xyland" gives XY.
                if (f.length()<2) {
                    return("DE");
                } else {
                    return(f.substring(0,2));
                }
            }
        }
    }

    // Maskiert XML-Sonderzeichen in eingesetzten Texten
    private static String xmlText(String text) {
        // Null is returned as null, not as an empty string.
        if (text == null) {
            return(null);
        }
        // & is replaced first so the entities added by the later steps are not escaped again:
        // "a<b" becomes "a&lt;b", whereas replacing & last would give "a&amp;lt;b". Apostrophes
        // are left as they are.
        return(text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;"));
    }
}
