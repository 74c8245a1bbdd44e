/*
 * Builds an EN16931 ZUGFeRD 2 PDF from an existing PDF and a RechnungDto. createZugferdPdf first
 * maps the firm settings, the customer found by number and the invoice lines onto a Mustang
 * Invoice, then loads the input PDF into ZUGFeRDExporterFromA1 and attaches XML. When no extra
 * data is needed, the library writes that XML itself. Otherwise the XML is generated with
 * ZUGFeRD2PullProvider and then patched as text: exemption reasons, buyer contact, BT-17, BT-19
 * and multi-rate totals. Input and output are both checked to exist and be non-empty, and every
 * failure is logged and rethrown.
 */
package dordeto.zugferd;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mustangproject.BankDetails;
import org.mustangproject.Contact;
import org.mustangproject.Invoice;
import org.mustangproject.Item;
import org.mustangproject.Product;
import org.mustangproject.SchemedID;
import org.mustangproject.TradeParty;
import org.mustangproject.ZUGFeRD.Profiles;
import org.mustangproject.ZUGFeRD.TransactionCalculator;
import org.mustangproject.ZUGFeRD.ZUGFeRD2PullProvider;
import org.mustangproject.ZUGFeRD.ZUGFeRDExporterFromA1;

import lombok.SneakyThrows;
import dordeto.AppContext;
import dordeto.dto.FileStore;
import dordeto.dto.KundeDto;
import dordeto.dto.RechnungDto;
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;
import dordeto.fromTemplate.DateParser;
import dordeto.invoice.TaxCategory;
import dordeto.invoice.XRechnungXmlBuilder;
import dordeto.log.Log;

/**
 * Settings, invoice and input path are fixed at construction. Each createZugferdPdf call builds
 * its own Invoice and exporter from them.
 */
public final class ZugferdInvoiceCreator {

	private AppContext ctx;
	private String inputPdfPath;
	private RechnungDto invoice;

	public ZugferdInvoiceCreator(AppContext ctx, RechnungDto invoice, String inputPdfPath) {
		this.ctx = ctx;
		this.invoice = invoice;
		this.inputPdfPath = inputPdfPath;
	}

	/**
	 * Erstellt das ZUGFeRD-PDF und gibt dessen Pfad zurueck.
	 */
	@SneakyThrows
	public final String createZugferdPdf() {
		// The method fails early if the input is missing or has zero bytes, so the loader never
		// gets an empty file. @SneakyThrows lets this checked IOException leave the method without
		// a throws clause.
		File input = new File(inputPdfPath);
		if (!input.isFile() || input.length() == 0L) {
			Log.log("Zugferd: Eingangs-PDF fehlt oder ist leer: " + inputPdfPath);
			throw new IOException("Eingangs-PDF fehlt oder ist leer: " + inputPdfPath);
		}

		Log.log("Zugferd.1: Rechnungsdaten aufbereiten (EN16931, ZUGFeRD 2)");

		Invoice zugferdInvoice;

		try {
		    // countryCodeOf turns the configured country text into the code TradeParty is given.
		    // nullToEmpty wraps every getter, so a missing setting becomes an empty string instead
		    // of a NullPointerException.
		    String sellerCountry = XRechnungXmlBuilder.countryCodeOf(nullToEmpty(ctx.getSettings().getZugfredLand()));
		    TradeParty sender = new TradeParty(
		            nullToEmpty(ctx.getSettings().getZugfredOrgname()),
		            nullToEmpty(ctx.getSettings().getZugfredStr()),
		            nullToEmpty(ctx.getSettings().getZugfredPlz()),
		            nullToEmpty(ctx.getSettings().getZugfredOrt()),
		            sellerCountry);

		    // Steuerkategorie nur bei 0 % MwSt. und entsprechender Einstellung
		    TaxCategory tax = resolveTaxExemption();
		    // notSubject is true only for category code "O", and it suppresses both the seller's
		    // and the buyer's VAT ID further down. With a nonzero rate, tax is null and notSubject
		    // is false.
		    boolean notSubject = tax != null && tax.code.equals("O");

		    // USt-IdNr. nur einfuegen, wenn gesetzt und die Kategorie nicht „O“ ist
		    String zugferdTaxID = nullToEmpty(ctx.getSettings().getZugfredTaxId()).trim();
		    String zugferdVatID = nullToEmpty(ctx.getSettings().getZugfredVatId()).trim();

		    // The tax number is added for every category. Only the VAT ID depends on notSubject.
		    if (!zugferdTaxID.isEmpty()) {
		        sender.addTaxID(zugferdTaxID);
		    }
		    if (!zugferdVatID.isEmpty() && !notSubject) {
		        sender.addVATID(zugferdVatID);
		    }

		    // The result of removeSeparators is tested with isEmpty, so a setting that is empty
		    // after stripping simply adds no seller GLN.
		    String zugferdGln = Ean13Check.removeSeparators(ctx.getSetting("zugferd.gln_verkaeufer"));
		    if (!zugferdGln.isEmpty()) {
		        sender.addGlobalID(new SchemedID("0088", zugferdGln));
		    }

		    // Bankverbindung des Verkaeufers nur bei offener Rechnung
		    boolean alreadyPaid = XRechnungXmlBuilder.isPaid(invoice);
		    // Spaces are removed, so an IBAN entered in groups is passed on as one unbroken
		    // string. A paid invoice gets no bank details even when an IBAN is stored.
		    String bankIban = nullToEmpty(invoice.getBankdatenKonto()).replace(" ", "").trim();
		    if (!bankIban.isEmpty() && !alreadyPaid) {
		        String bankBic = nullToEmpty(invoice.getBankdatenBlz()).replace(" ", "").trim();
		        // The BIC is optional: an empty one selects the single-argument constructor.
		        BankDetails bankDetails = bankBic.isEmpty()
		                ? new BankDetails(bankIban)
		                : new BankDetails(bankIban, bankBic);
		        String holder = nullToEmpty(invoice.getBankdatenInhaber()).trim();
		        if (!holder.isEmpty()) {
		            bankDetails.setAccountName(holder);
		        }
		        sender.addBankDetails(bankDetails);
		    }

		    // Ansprechpartner des Verkaeufers aus den Einstellungen
		    String contactName  = nullToEmpty(ctx.getSetting("xrechnung.steller_9")).trim();
		    String contactPhone = nullToEmpty(ctx.getSetting("xrechnung.steller_10")).trim();
		    String contactMail  = nullToEmpty(ctx.getSetting("xrechnung.steller_11")).trim();
		    // A Contact is added when any one of the three values is present. The missing ones are
		    // passed as empty strings. The constructor takes the mail before the phone.
		    if (!contactName.isEmpty() || !contactPhone.isEmpty() || !contactMail.isEmpty()) {
		        sender.setContact(new Contact(contactName, contactMail, contactPhone));
		    }

		    TradeParty recipient = new TradeParty(
		            nullToEmpty(invoice.getKundenName1()),
		            nullToEmpty(invoice.getKundenStrasse()),
		            nullToEmpty(invoice.getKundenPlz()),
		            nullToEmpty(invoice.getKundenOrt()),
		            XRechnungXmlBuilder.countryCodeOf(nullToEmpty(invoice.getKundenLand())));

		    // Kunde zur Kundennummer der Rechnung nachschlagen
		    String invCustNum = nullToEmpty(invoice.getKundennummer()).trim();
		    // This returns null for an empty number or when no customer matches. Every later use
		    // of invoiceCustomer is guarded for null.
		    KundeDto invoiceCustomer = findCustomerByNumber(ctx, invCustNum);

		    // Elektronische Adresse des Kaeufers (BT-49)
		    String[] endpoint = ZugferdFields.getEndpointIdentifier(invoice, invoiceCustomer);
		    // endpoint[0] is used as the scheme and endpoint[1] as the value. Only the value
		    // decides whether an address is added.
		    if (!endpoint[1].isEmpty()) {
		        recipient.addUriUniversalCommunicationID(new SchemedID(endpoint[0], endpoint[1]));
		    }

		    // Kaeufer-GLN (Schema 0088), sonst die Kundennummer als Kennung
		    String buyerGln = invoiceCustomer == null ? "" : Ean13Check.removeSeparators(invoiceCustomer.getGln());
		    // With no customer, or no customer GLN, the trimmed customer number becomes the buyer
		    // ID. If that is also empty, the buyer gets no identifier.
		    if (!buyerGln.isEmpty()) {
		        recipient.addGlobalID(new SchemedID("0088", buyerGln));
		    } else if (!invCustNum.isEmpty()) {
		        recipient.setID(invCustNum);                                            // Fallback ohne GLN
		    }

		    // Kennung beim Verkaeufer, nur wenn vorhanden
		    // getSupplierNumber receives the customer, which may be null. The seller ID is set only
		    // for a non-empty result.
		    String supplierNumber = ZugferdFields.getSupplierNumber(invoiceCustomer);
		    if (!supplierNumber.isEmpty()) {
		        sender.setID(supplierNumber);
		    }

		    // Kaeufer-USt-IdNr. und Lieferadresse mit Lieferort-GLN
		    TradeParty delivery = null;
		    // If no customer matched, both the buyer VAT ID and the delivery party are skipped.
		    if (invoiceCustomer != null) {
		        String custUstId = nullToEmpty(invoiceCustomer.getUstId()).replace(" ", "").trim();
		        // Kaeufer-USt-IdNr. nur, wenn die Kategorie nicht „O“ ist
		        if (!custUstId.isEmpty() && !notSubject) {
		            recipient.addVATID(custUstId);
		        }
		        String custGln = Ean13Check.removeSeparators(invoiceCustomer.getGlnLieferort());
		        if (!custGln.isEmpty()) {
		            // The delivery party repeats the buyer's name and address. Only the
		            // delivery-location GLN sets it apart.
		            delivery = new TradeParty(
		                    nullToEmpty(invoice.getKundenName1()),
		                    nullToEmpty(invoice.getKundenStrasse()),
		                    nullToEmpty(invoice.getKundenPlz()),
		                    nullToEmpty(invoice.getKundenOrt()),
		                    XRechnungXmlBuilder.countryCodeOf(nullToEmpty(invoice.getKundenLand())));
		            delivery.addGlobalID(new SchemedID("0088", custGln));   // Lieferort-GLN
		        }
		    }

		    // The issue date falls back to today. The delivery date falls back to the issue date.
		    Date issueDate = parseIssueDate(invoice.getRechnungsDatum());
		    Date deliveryDate = parseDateOr(invoice.getRechnungsLeistungAb(), issueDate);
		    // For an open invoice with an empty or unreadable RechnungsZahlenBis, the due date
		    // becomes today. For a paid invoice it stays null, so no due date is set.
		    Date dueDate = alreadyPaid
		            ? parseDateOr(invoice.getRechnungsZahlenBis(), null)   // bezahlt: Faelligkeit nur, wenn angegeben
		            : parseIssueDate(invoice.getRechnungsZahlenBis());              // offen: sonst heute
		    // The currency is always EUR, whatever the invoice data holds.
		    zugferdInvoice = new Invoice()
		            .setNumber(invoice.getRechnungsNummer())
		            .setCurrency("EUR")
		            .setIssueDate(issueDate)
		            .setDueDate(dueDate)
		            .setDeliveryDate(deliveryDate)
		            .setSender(sender)
		            .setRecipient(recipient);

		    // Lieferadresse nur, wenn eine Lieferort-GLN gepflegt ist
		    if (delivery != null) {
		        zugferdInvoice.setDeliveryAddress(delivery);
		    }

		    // Käufer-Bestell-Nr. (BT-13)
		    String buyerOrderRef = nullToEmpty(invoice.getBestellnummer()).trim();
		    if (!buyerOrderRef.isEmpty()) {
		        zugferdInvoice.setBuyerOrderReferencedDocumentID(buyerOrderRef);
		    }
		    // Lieferschein-Nr. (BT-16)
		    String despatchRef = nullToEmpty(invoice.getLieferscheinnummer()).trim();
		    if (!despatchRef.isEmpty()) {
		        zugferdInvoice.setDespatchAdviceReferencedDocumentID(despatchRef);
		    }

		    // Kaeuferreferenz (BT-10)
		    String buyerReference = ZugferdFields.getBuyerReference(invoice, invoiceCustomer);
		    if (!buyerReference.isEmpty()) {
		        zugferdInvoice.setReferenceNumber(buyerReference);
		    }

		    // Projekt (BT-11) und Vertrag (BT-12) aus den E-Rechnungs-Angaben
		    String specProjectId = ZugferdFields.getErechnungValue(invoice, "bt11");
		    // The same value is written as both project ID and project name.
		    if (!specProjectId.isEmpty()) {
		        zugferdInvoice.setSpecifiedProcuringProjectID(specProjectId);
		        zugferdInvoice.setSpecifiedProcuringProjectName(specProjectId);
		    }
		    String contractRef = ZugferdFields.getErechnungValue(invoice, "bt12");
		    if (!contractRef.isEmpty()) {
		        zugferdInvoice.setContractReferencedDocument(contractRef);
		    }

		    // Zahlungsbedingungen; bei bezahlter Rechnung stattdessen der Text fuer „bezahlt“
		    String paymentTerms = nullToEmpty(invoice.getRechnungsZahlvorschlag()).trim();
		    // For a paid invoice, the label text replaces any payment proposal. If that label is
		    // empty, no payment terms are written at all.
		    if (alreadyPaid) {
		        paymentTerms = ctx.getText(167);
		    }
		    if (!paymentTerms.isEmpty()) {
		        zugferdInvoice.setPaymentTermDescription(paymentTerms);
		    }

		    // Hinweis zur Entgeltminderung
		    String dbNote = ZugferdFields.getEntgeltminderungHinweis(ctx);
		    if (!dbNote.isEmpty()) {
		        zugferdInvoice.addDiscountBonusNote(dbNote);
		    }

		    // Regulatorische Angaben aus den Einstellungen
		    String regNote = ZugferdFields.getRegulatorischeAngaben(ctx);
		    if (!regNote.isEmpty()) {
		        zugferdInvoice.addRegulatoryNote(regNote);
		    }

		    // This one rate goes into every product. With several tax rates, VatDistribution
		    // supplies the unit prices instead.
		    BigDecimal vatDecimal = invoice.getBetragMwstSatz().toBigDecimal();
		    // Bei mehreren Steuersaetzen liefert die Verteilung die Einzelpreise,
		    // sonst gilt der Preis der Position
		    VatDistribution vatDist = VatDistribution.computeVatDistribution(ctx, invoice);
		    // vatItem counts the positions in iteration order. It must advance once per position
		    // so that getUnitPrice(vatItem) belongs to the current position.
		    int vatItem = 0;
		    for (RechnungspositionDto pos : invoice.getRechnungsPositionen()) {
		        // Without an exemption a plain Product with an empty description is used.
		        // Otherwise TaxedProduct overrides the category code and the exemption reason for
		        // each line.
		        Product product = (tax == null)
		                ? new Product(
		                        nullToEmpty(pos.getName()),
		                        "",
		                        XRechnungXmlBuilder.getUnitCode(nullToEmpty(pos.getEinheit())),
		                        vatDecimal)
		                : new TaxedProduct(
		                        nullToEmpty(pos.getName()),
		                        XRechnungXmlBuilder.getUnitCode(nullToEmpty(pos.getEinheit())),
		                        vatDecimal,
		                        tax);

		        // Artikelnummer des Verkaeufers
		        String itemNumber = nullToEmpty(pos.getKennung()).trim();
		        if (!itemNumber.isEmpty()) {
		            product.setSellerAssignedID(itemNumber);
		        }
		        // Artikel-GTIN (Schema 0160)
		        String zfGtin = ZugferdFields.findValidArticleGtin(ctx, pos);
		        if (!zfGtin.isEmpty()) {
		            product.addGlobalID(new SchemedID("0160", zfGtin));
		        }

		        BigDecimal unitPrice = (vatDist == null)
		                ? pos.getPreis().toBigDecimal()
		                : vatDist.getUnitPrice(vatItem);
		        // The position's Faktor becomes the item quantity.
		        Item item = new Item(product,
		                unitPrice,
		                pos.getFaktor().toBigDecimal());
		        zugferdInvoice.addItem(item);
		        vatItem++;
		    }

		    // bezahlte Rechnung: bereits gezahlter Betrag = Gesamtbetrag
		    if (alreadyPaid) {
		        // TransactionCalculator totals the items already added. It must run after the
		        // loop, or the prepaid amount would leave out lines.
		        TransactionCalculator calc = new TransactionCalculator(zugferdInvoice);
		        zugferdInvoice.setTotalPrepaidAmount(calc.getGrandTotal());
		    }
		} catch (RuntimeException e) {
		    // Runtime errors while mapping are logged and rethrown unchanged. Checked exceptions
		    // are not caught here.
		    Log.log("Zugferd: Rechnungsdaten fehlerhaft: " + e);
		    throw e;
		}

		String rnOhneSonderzeichen = FileStore.toFileName(invoice.getRechnungsNummerOhneSonderzeichen().trim());
		String invoiceNumber = invoice.getRechnungsNummerOhneSonderzeichen().trim();
		// The output path is relative: a folder named after the file-name-safe number, holding
		// "<number>_zugferd.pdf". For number RE100 that gives RE100, then the platform separator,
		// then RE100_zugferd.pdf.
		String output = rnOhneSonderzeichen + File.separator + invoiceNumber + "_zugferd.pdf";

		// ze stays non-null until export succeeds, so the finally block closes it on every failure
		// path.
		ZUGFeRDExporterFromA1 ze = null;
		try {
			Log.log("Zugferd.2: lade " + inputPdfPath + " (PDF/A-3)");

			try {
				// ignorePDFAErrors lets loading go on despite PDF/A conformance problems. The
				// creator entry is the operating-system user name.
				ze = new ZUGFeRDExporterFromA1()
						.ignorePDFAErrors()
						.setProducer(ctx.getText(10) + " V2.10.78")
						.setCreator(System.getProperty("user.name"))
						.setZUGFeRDVersion(2)
						.setProfile("EN16931")
						.load(inputPdfPath);
			} catch (IOException e) {
				Log.log("Zugferd: Laden/PDF-A-3 fehlgeschlagen: " + e);
				throw e;
			}

			Log.log("Zugferd.3: ZUGFeRD-Daten anhaengen");
			try {
			    // The category is resolved again from the same settings and invoice, so it matches
			    // the one used for the products.
			    TaxCategory tax = resolveTaxExemption();
			    String bt17 = ZugferdFields.getErechnungValue(invoice, "bt17");
			    String bt19 = ZugferdFields.getErechnungValue(invoice, "bt19");
			    // The customer is looked up again from the raw number. findCustomerByNumber trims
			    // the number itself.
			    String[] contactInfo = ZugferdFields.getContactDetails(invoice, findCustomerByNumber(ctx, invoice.getKundennummer()));
			    boolean contactPresent = !(contactInfo[0] + contactInfo[1] + contactInfo[2]).isEmpty();
			    boolean hasMultiVat = VatDistribution.computeVatDistribution(ctx, invoice) != null;
			    // The library writes the XML only when none of these five extras applies:
			    // exemption, BT-17, BT-19, buyer contact, multiple rates.
			    if (tax == null && bt17.isEmpty() && bt19.isEmpty()
			            && !contactPresent && !hasMultiVat) {
			    	// ohne Zusatzangaben erzeugt die Library die XML selbst
			    	ze.setTransaction(zugferdInvoice);
			    } else {
			    	// XML mit derselben Library und demselben Profil erzeugen und dann gezielt ergaenzen
			        ZUGFeRD2PullProvider provider = new ZUGFeRD2PullProvider();
			        // The provider uses the same profile name as the exporter, so the patched XML
			        // matches the declared profile.
			        provider.setProfile(Profiles.getByName("EN16931"));
			        provider.generateXML(zugferdInvoice);
			        byte[] xmlBytes = provider.getXML();
			        if (tax != null) {
			            // Befreiungsgrund in jeden ApplicableTradeTax-Block der passenden Kategorie
			            // hinter dem TypeCode einfuegen (XML-escaped), sofern dort noch keiner steht
			            String originalXml = new String(xmlBytes, StandardCharsets.UTF_8);
			            // The non-greedy DOTALL pattern matches each ApplicableTradeTax block
			            // separately. Only blocks whose first child is CalculatedAmount match.
			            Matcher taxBlocks = Pattern
			                    .compile("<ram:ApplicableTradeTax>\\s*<ram:CalculatedAmount>.*?</ram:ApplicableTradeTax>",
			                            Pattern.DOTALL)
			                    .matcher(originalXml);
			            StringBuffer sb = new StringBuffer();
			            while (taxBlocks.find()) {
			                String block = taxBlocks.group();
			                // A reason is inserted only if one exists, the block has this
			                // category, and the block holds no reason yet, so running the step
			                // twice adds nothing new.
			                if (!tax.exemptionReason.isEmpty()
			                        && block.contains("<ram:CategoryCode>" + tax.code + "</ram:CategoryCode>")
			                        && !block.contains("<ram:ExemptionReason>")) {
			                    // The reason is XML-escaped first. quoteReplacement then keeps any
			                    // $ or backslash in it from being read as a group reference.
			                    String reason = tax.exemptionReason
			                            .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			                    // The reason goes directly after the VAT TypeCode. A block without
			                    // that exact element is left unchanged.
			                    block = block.replaceFirst("(<ram:TypeCode>VAT</ram:TypeCode>)",
			                            "$1<ram:ExemptionReason>" + Matcher.quoteReplacement(reason)
			                                    + "</ram:ExemptionReason>");
			                }
			                // The block is quoted before appendReplacement for the same reason.
			                // appendTail below copies the text after the last match.
			                taxBlocks.appendReplacement(sb, Matcher.quoteReplacement(block));
			            }
			            taxBlocks.appendTail(sb);
			            String withReasons = sb.toString();
			            // Kategorie „O“: Steuersaetze aus den Positions-Bloecken entfernen
			            if (tax.code.equals("O")) {
			                // For category "O", every RateApplicablePercent, with its leading
			                // whitespace, is removed from each line settlement block. Header tax
			                // blocks are not touched.
			                Matcher lineBlocks = Pattern
			                        .compile("<ram:SpecifiedLineTradeSettlement>.*?</ram:SpecifiedLineTradeSettlement>",
			                                Pattern.DOTALL)
			                        .matcher(withReasons);
			                StringBuffer lb = new StringBuffer();
			                while (lineBlocks.find()) {
			                    String lineBlock = lineBlocks.group()
			                            .replaceAll("\\s*<ram:RateApplicablePercent>[^<]*</ram:RateApplicablePercent>", "");
			                    lineBlocks.appendReplacement(lb, Matcher.quoteReplacement(lineBlock));
			                }
			                lineBlocks.appendTail(lb);
			                withReasons = lb.toString();
			            }
			            // The bytes are replaced only if some block actually changed.
			            if (!withReasons.equals(originalXml)) {
			                xmlBytes = withReasons.getBytes(StandardCharsets.UTF_8);
			            }
			        }

			        // xml stays null until a step needs text. Each step decodes the bytes on first
			        // need, and the result is re-encoded once at the end only if it was used.
			        String xml = null;

			        // Ansprechpartner beim Kaeufer einfuegen, falls dort noch keiner steht:
			        // vor PostalTradeAddress, URIUniversalCommunication bzw. SpecifiedTaxRegistration,
			        // sonst am Ende von BuyerTradeParty
			        boolean needContact = !(contactInfo[0] + contactInfo[1] + contactInfo[2]).isEmpty();
			        int buyerStart = -1;
			        int buyerEnd = -1;
			        if (needContact) {
			            xml = new String(xmlBytes, StandardCharsets.UTF_8);
			            buyerStart = xml.indexOf("<ram:BuyerTradeParty>");
			            buyerEnd = buyerStart < 0 ? -1
			                    : xml.indexOf("</ram:BuyerTradeParty>", buyerStart);
			            // IllegalStateException is unchecked, so it skips the IOException handler
			            // below and leaves the method without that log entry.
			            if (buyerStart < 0 || buyerEnd < 0) {
			                throw new IllegalStateException("BuyerTradeParty fehlt");
			            }
			            // The search is limited to the buyer range, so a seller contact elsewhere
			            // does not count as already present.
			            if (xml.substring(buyerStart, buyerEnd)
			                    .contains("<ram:DefinedTradeContact>")) {
			                needContact = false;   // bereits vorhanden — nicht doppelt
			            }
			        }
			        if (needContact) {
			            StringBuilder contact = new StringBuilder("<ram:DefinedTradeContact>");
			            if (!contactInfo[0].isEmpty()) {
			                contact.append("<ram:PersonName>")
			                       .append(escapeXml(contactInfo[0])).append("</ram:PersonName>");
			            }
			            if (!contactInfo[1].isEmpty()) {
			                contact.append("<ram:TelephoneUniversalCommunication><ram:CompleteNumber>")
			                       .append(escapeXml(contactInfo[1]))
			                       .append("</ram:CompleteNumber></ram:TelephoneUniversalCommunication>");
			            }
			            if (!contactInfo[2].isEmpty()) {
			                contact.append("<ram:EmailURIUniversalCommunication><ram:URIID>")
			                       .append(escapeXml(contactInfo[2]))
			                       .append("</ram:URIID></ram:EmailURIUniversalCommunication>");
			            }
			            contact.append("</ram:DefinedTradeContact>");
			            // All three searches start at buyerStart. A hit past buyerEnd belongs to a
			            // later element and is rejected in the loop.
			            int afterBuyerPostal = xml.indexOf("<ram:PostalTradeAddress>", buyerStart);
			            int afterBuyerUri = xml.indexOf("<ram:URIUniversalCommunication>", buyerStart);
			            int afterBuyerTax = xml.indexOf("<ram:SpecifiedTaxRegistration>", buyerStart);
			            int buyerInsertAt = -1;
			            // The candidates are tried in array order (postal address, then URI, then
			            // tax registration), not by position. The first one inside the buyer party
			            // wins.
			            for (int candidate : new int[]{afterBuyerPostal, afterBuyerUri, afterBuyerTax}) {
			                if (candidate >= 0 && candidate < buyerEnd) {
			                    buyerInsertAt = candidate;
			                    break;
			                }
			            }
			            if (buyerInsertAt < 0) {
			                buyerInsertAt = buyerEnd;   // Fallback: direkt vor </ram:BuyerTradeParty>
			            }
			            xml = xml.substring(0, buyerInsertAt) + contact.toString()
			                    + xml.substring(buyerInsertAt);
			        }

			        if (!bt17.isEmpty()) {
			            if (xml == null) {
			                xml = new String(xmlBytes, StandardCharsets.UTF_8);
			            }
			            // BT-17 als AdditionalReferencedDocument mit TypeCode 50 vor
			            // SpecifiedProcuringProject, sonst vor dem Ende von ApplicableHeaderTradeAgreement
			            String additional = "<ram:AdditionalReferencedDocument>"
			                    + "<ram:IssuerAssignedID>" + escapeXml(bt17) + "</ram:IssuerAssignedID>"
			                    + "<ram:TypeCode>50</ram:TypeCode>"
			                    + "</ram:AdditionalReferencedDocument>";
			            // If there is no procuring project, the document goes just before the end
			            // of the header agreement.
			            int insertAt = xml.indexOf("<ram:SpecifiedProcuringProject>");
			            if (insertAt < 0) {
			                insertAt = xml.indexOf("</ram:ApplicableHeaderTradeAgreement>");
			            }
			            if (insertAt < 0) {
			                throw new IllegalStateException("ApplicableHeaderTradeAgreement fehlt");
			            }
			            // The added document is built from escaped text, so the ID cannot break
			            // the surrounding markup.
			            xml = xml.substring(0, insertAt) + additional + xml.substring(insertAt);
			        }
			        if (!bt19.isEmpty()) {
			            if (xml == null) {
			                xml = new String(xmlBytes, StandardCharsets.UTF_8);
			            }
			            // BT-19 als ReceivableSpecifiedTradeAccountingAccount hinter der
			            // MonetarySummation und evtl. folgenden InvoiceReferencedDocument-Bloecken
			            String account = "<ram:ReceivableSpecifiedTradeAccountingAccount>"
			                    + "<ram:ID>" + escapeXml(bt19) + "</ram:ID>"
			                    + "</ram:ReceivableSpecifiedTradeAccountingAccount>";
			            String summationCloseTag = "</ram:SpecifiedTradeSettlementHeaderMonetarySummation>";
			            int afterSummation = xml.indexOf(summationCloseTag);
			            if (afterSummation < 0) {
			                throw new IllegalStateException("SpecifiedTradeSettlementHeaderMonetarySummation fehlt");
			            }
			            // The offset moves past the closing tag, so the account comes after the
			            // summation and not inside it.
			            afterSummation += summationCloseTag.length();
			            // direkt folgende InvoiceReferencedDocument-Bloecke ueberspringen
			            Matcher invoiceRef = Pattern
			                    .compile("\\G\\s*<ram:InvoiceReferencedDocument>.*?</ram:InvoiceReferencedDocument>",
			                            Pattern.DOTALL)
			                    .matcher(xml);
			            // region() also resets the \G anchor. Moving the region to each match's
			            // end walks along the chain. After two such blocks, the account lands
			            // behind the second one.
			            invoiceRef.region(afterSummation, xml.length());
			            while (invoiceRef.find()) {
			                afterSummation = invoiceRef.end();
			                invoiceRef.region(afterSummation, xml.length());
			            }
			            xml = xml.substring(0, afterSummation) + account + xml.substring(afterSummation);
			        }

			        if (xml != null) {
			            // A single re-encode covers the contact, BT-17 and BT-19 edits.
			            xmlBytes = xml.getBytes(StandardCharsets.UTF_8);
			        }

			        // Mehrere Steuersaetze: Kopf-Summen auf die Betraege der Rechnung setzen,
			        // wenn die Nettosumme stimmt, die Gesamtsumme aber abweicht
			        if (hasMultiVat) {
			            // Only the part from the header settlement onward is inspected and
			            // rewritten. The text before it is kept unchanged.
			            String fullXml = new String(xmlBytes, StandardCharsets.UTF_8);
			            int settlementStart = fullXml.indexOf("<ram:ApplicableHeaderTradeSettlement>");
			            if (settlementStart < 0) {
			                throw new IllegalStateException("ApplicableHeaderTradeSettlement fehlt");
			            }
			            String settlement = fullXml.substring(settlementStart);
			            BigDecimal netAmount = invoice.getBetragNetto().toBigDecimal();
			            BigDecimal vatAmount = invoice.getBetragMwst().toBigDecimal();
			            String grossStr = netAmount.add(vatAmount).toPlainString();
			            // The test compares text. For net 100.00 and VAT 13.00, grossStr is
			            // "113.00". The fix applies only if TaxBasisTotalAmount reads exactly
			            // "100.00" and GrandTotalAmount is not "113.00".
			            if (settlement.contains("<ram:TaxBasisTotalAmount>" + netAmount.toPlainString()
			                    + "</ram:TaxBasisTotalAmount>")
			                    && !settlement.contains("<ram:GrandTotalAmount>" + grossStr
			                    + "</ram:GrandTotalAmount>")) {
			                boolean paid = XRechnungXmlBuilder.isPaid(invoice);
			                // Each replaceFirst rewrites only the first matching element after the
			                // settlement start. The pattern for TaxTotalAmount allows attributes
			                // such as a currency. If paid, the prepaid amount is the gross amount
			                // and the due amount is 0.00; if open, the reverse.
			                String correctedSettlement = settlement
			                        .replaceFirst("(<ram:CalculatedAmount>)[^<]*", "$1" + vatAmount.toPlainString())
			                        .replaceFirst("(<ram:TaxTotalAmount[^>]*>)[^<]*", "$1" + vatAmount.toPlainString())
			                        .replaceFirst("(<ram:GrandTotalAmount>)[^<]*", "$1" + grossStr)
			                        .replaceFirst("(<ram:TotalPrepaidAmount>)[^<]*", "$1" + (paid ? grossStr : "0.00"))
			                        .replaceFirst("(<ram:DuePayableAmount>)[^<]*", "$1" + (paid ? "0.00" : grossStr));
			                xmlBytes = (fullXml.substring(0, settlementStart) + correctedSettlement)
			                        .getBytes(StandardCharsets.UTF_8);
			            }
			        }

			        // The prepared bytes replace whatever XML the exporter would have generated
			        // from the transaction.
			        ze.setXML(xmlBytes);
			    }
			} catch (IOException e) {
			    // Only IOException is logged here. Runtime errors from the text patching pass
			    // through without this entry.
			    Log.log("Zugferd: setTransaction fehlgeschlagen: " + e);
			    throw e;
			}

			Log.log("Zugferd.4: speichere " + output);
			try {
				// If export throws, ze is still set and the finally block closes it.
				ze.export(output);
				ze = null; // nach erfolgreichem Export nicht mehr schliessen
			} catch (IOException e) {
				Log.log("Zugferd: export fehlgeschlagen: " + e);
				throw e;
			}
		} finally {
			// A failure while closing is only logged, so it cannot hide the exception that led
			// here.
			if (ze != null) {
				try {
					ze.close();
				} catch (IOException e) {
					Log.log("Zugferd: close: " + e);
				}
			}
		}

		File result = new File(output);
		// Export success is confirmed again on disk. A missing or empty file becomes an
		// IOException.
		if (!result.isFile() || result.length() == 0L) {
			Log.log("Zugferd: Ausgabedatei fehlt oder ist leer: " + output);
			throw new IOException("Ausgabedatei fehlt oder ist leer: " + output);
		}

		Log.log("Zugferd.5: fertig");
		return output;
	}

	/**
	 * Sucht den Kunden mit der angegebenen Kundennummer.
	 * {@code null}, wenn die Nummer leer ist oder kein Kunde passt.
	 */
	public static KundeDto findCustomerByNumber(AppContext ctx, String customerNumber) {
	    // Both sides are trimmed, so " 42 " matches a customer stored as "42". The scan is linear,
	    // and with duplicate numbers the first customer in the list wins.
	    String target = nullToEmpty(customerNumber).trim();
	    if (target.isEmpty()) {
	        return null;
	    }
	    for (KundeDto kunde : ctx.getData().getKunden().getAll()) {
	        if (target.equals(nullToEmpty(kunde.getKundennr()).trim())) {
	            return kunde;
	        }
	    }
	    return null;
	}

	/**
	 * Ermittelt die Steuerkategorie zum Beleg — nur bei 0 % MwSt. und wenn
	 * "xrechnung.steller_8" auf "1" steht oder "xrechnung.ust0_kategorie" gesetzt ist,
	 * sonst {@code null}.
	 */
	private TaxCategory resolveTaxExemption() {
	    // A null rate is treated like 0 %. At 19 % this returns null at once. At 0 % with
	    // steller_8 set to "1", the category comes from XRechnungXmlBuilder.
	    TmBetrag vatRate = invoice.getBetragMwstSatz();
	    if (vatRate != null && !vatRate.istZero()) {
	        return null;   // regulaerer Steuersatz — kein Sonderfall
	    }
	    boolean smallBusiness = "1".equals(
	            ctx.getSetting("xrechnung.steller_8"));
	    // Only whether ust0_kategorie exists is checked here, not its value.
	    if (!smallBusiness && ctx.getSetting("xrechnung.ust0_kategorie") == null) {
	        return null;   // 0 % ohne Einstellung zur Steuerkategorie
	    }
	    return XRechnungXmlBuilder.getTaxCategory(ctx, invoice);
	}

	/** Minimales XML-Escaping fuer Freitext in XML-Elementen. */
	private static String escapeXml(String text) {
	    // & is replaced first, so the &lt; and &gt; produced afterwards are not escaped again.
	    // Quotes are left alone, which is enough for element text.
	    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** null wird zum Leerstring */
	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/** Datum; wenn nicht lesbar = heute (nie null) */
	private static Date parseIssueDate(String dateString) {
		Date date = DateParser.parse(nullToEmpty(dateString));
		// Unreadable or empty input gives the current date and time.
		return date == null ? new Date() : date;
	}

	/** optionales Datum; bei leer/Fehler → fallback */
	private static Date parseDateOr(String dateString, Date fallback) {
		Date date = DateParser.parse(nullToEmpty(dateString));
		// The fallback may itself be null. The paid due date relies on that.
		return date == null ? fallback : date;
	}
}
