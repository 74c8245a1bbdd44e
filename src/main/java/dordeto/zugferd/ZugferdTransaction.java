/*
 * Turns an existing invoice PDF plus its invoice data into a ZUGFeRD PDF/A-3 file.
 * createZugferdPdf loads the PDF, makes it PDF/A-3 compliant, then hands this object to the
 * Mustang exporter, which reads the invoice through the interface getters: seller data from the
 * settings' config, bank data, dates and totals from the invoice, and line items built on demand
 * in getZFItems. ZugferdContact, ZugferdItem and ZugferdProduct wrap the recipient and the lines.
 */
package dordeto.zugferd;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

import lombok.SneakyThrows;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableContact;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableItem;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableTransaction;
import org.mustangproject.ZUGFeRD.ZUGFeRDExporter;

import dordeto.Settings;
import dordeto.dto.FileNames;
import dordeto.dto.RechnungDto;
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;
import dordeto.fromTemplate.DateParser;
import dordeto.log.Log;
import dordeto.ui.PriceConverter;

public final class ZugferdTransaction implements IZUGFeRDExportableTransaction {

    private Settings settings = null;
    /**
     * Package-private so ZugferdContact can read the customer fields.
     */
    RechnungDto invoice = null;
    private String pdfPath = null;

    public ZugferdTransaction(Settings pp_settings, RechnungDto pp_transaktion, String pp_pdfPath) {
        settings = pp_settings;
        invoice = pp_transaktion;
        pdfPath = pp_pdfPath;
    }

    /**
     * SneakyThrows lets the checked IOExceptions rethrown below leave this method without a throws
     * clause; callers get the exception, not a null result.
     */
    @SneakyThrows
    public String createZugferdPdf() {
        File pdfIn = new File(pdfPath);
        // Rejects a missing or zero-length input up front so the failure is logged with a clear
        // message instead of a PDFBox parse error.
        if (!pdfIn.isFile() || pdfIn.length() == 0) {
            Log.log("Zugferd: Eingangs-PDF fehlt oder ist leer: " + pdfPath);
            throw new java.io.IOException("Eingangs-PDF fehlt oder ist leer: " + pdfPath);
        }

        PDDocument doc = null;
        try {
            Log.log("Zugferd.1: lade " + pdfPath);
            try {
                doc = PDDocument.load(pdfIn);
            } catch (java.io.IOException ioEx) {
                Log.log("Zugferd: PDDocument.load fehlgeschlagen: " + ioEx);
                throw ioEx;
            }

            ZUGFeRDExporter ze = new ZUGFeRDExporter();

            String rname = System.getProperty("user.name");
            Log.log("Zugferd.2: PDF/A-3 (" + rname + ")");
            try {
                // Uses settings text 10 followed by a space and the operating-system user name;
                // the exporter needs an A-3 compliant document before attaching the XML.
                ze.PDFmakeA3compliant(doc, settings.getText(10) + " ", rname, true);
            } catch (Exception e) {
                Log.log("Zugferd: PDFmakeA3compliant fehlgeschlagen: " + e);
                throw e;
            }

            Log.log("Zugferd.3: ZUGFeRD-Daten anhaengen");
            try {
                // Passing this makes the exporter call the getters below, so every invoice field
                // must be readable at this point.
                ze.PDFattachZugferdFile(doc, this);
            } catch (Exception e) {
                Log.log("Zugferd: PDFattachZugferdFile fehlgeschlagen: " + e);
                throw e;
            }

            // Special characters are stripped and whitespace trimmed because the number becomes
            // part of both the directory lookup and the file name, e.g. "<number>_zugferd.pdf".
            String rechNr = invoice.getRechnungsNummerOhneSonderzeichen().trim();
            String fname = FileNames.getDirectory(rechNr) + File.separator + rechNr + "_zugferd.pdf";
            Log.log("Zugferd.4: speichere " + fname);
            try {
                doc.save(fname);
            } catch (Exception e) {
                Log.log("Zugferd: doc.save fehlgeschlagen: " + e);
                throw e;
            }

            Log.log("Zugferd.5: fertig");
            return fname;
        } finally {
            if (doc != null) {
                try {
                    doc.close();
                } catch (java.io.IOException e) {
                    Log.log("Zugferd: doc.close: " + e);
                }
            }
        }
    }

    @Override
    public Date getDeliveryDate() {
        // Each date getter falls back to the current date when the invoice text cannot be parsed,
        // so the exporter never receives null.
        Date date = DateParser.parse(invoice.getRechnungsLeistungAb());
        if (date == null) {
            date = new Date();
        }
        return date;
    }

    @Override
    public Date getDueDate() {
        Date date = DateParser.parse(invoice.getRechnungsZahlenBis());
        if (date == null) {
            date = new Date();
        }
        return date;
    }

    @Override
    public Date getIssueDate() {
        Date date = DateParser.parse(invoice.getRechnungsDatum());
        if (date == null) {
            date = new Date();
        }
        return date;
    }

    @Override
    public String getNumber() {
        return invoice.getRechnungsNummer();
    }

    @Override
    public String getOwnBIC() {
        return invoice.getBankdatenBlz();
    }

    @Override
    public String getOwnBankName() {
        return invoice.getBankdatenBank();
    }

    @Override
    public String getOwnCountry() {
        return settings.getConfig().getZugfredLand();
    }

    @Override
    public String getOwnIBAN() {
        return invoice.getBankdatenKonto();
    }

    @Override
    public String getOwnLocation() {
        return settings.getConfig().getZugfredOrt();
    }

    @Override
    public String getOwnOrganisationName() {
        return settings.getConfig().getZugfredOrgname();
    }

    @Override
    public String getOwnStreet() {
        return settings.getConfig().getZugfredStr();
    }

    @Override
    public String getOwnTaxID() {
        return settings.getConfig().getZugfredTaxId();
    }

    @Override
    public String getOwnVATID() {
        return settings.getConfig().getZugfredVatId();
    }

    @Override
    public String getOwnZIP() {
        return settings.getConfig().getZugfredPlz();
    }

    @Override
    public IZUGFeRDExportableContact getRecipient() {
        // A new contact is created per call; it holds no copies, so it reflects the invoice at the
        // time the exporter reads it.
        return new ZugferdContact(this);
    }

    @Override
    public BigDecimal getTotal() {
        return invoice.getBetragNetto().toBigDecimal();
    }

    @Override
    public BigDecimal getTotalGross() {
        return invoice.getBetragBrutto().toBigDecimal();
    }

    @Override
    public IZUGFeRDExportableItem[] getZFItems() {
        // The array length always equals the number of positions; a position that throws below
        // leaves its slot null while later positions are still processed.
        ZugferdItem[] itemsRes = new ZugferdItem[invoice.getRechnungsPositionen().size()];
        for (int i = 0; i < invoice.getRechnungsPositionen().size(); i++) {
            try {
                RechnungspositionDto position = invoice.getRechnungsPositionen().get(i);
                ZugferdProduct zfp = new ZugferdProduct(this, position.getKennung(), position.getName(), position.getEinheit(), invoice.getBetragMwstSatz().toBigDecimal());
                TmBetrag einzelpreis = new TmBetrag();
                TmBetrag positionPreis = new TmBetrag();
                // With config "NETTO" the stored price is taken as net and converted to gross; any
                // other setting treats it as gross and derives net, so both values always come
                // from one stored price and the invoice VAT rate.
                if (settings.getConfig().getPreisenart().equals("NETTO")) {
                    einzelpreis = position.getPreis();
                    positionPreis = PriceConverter.toGross(einzelpreis, invoice.getBetragMwstSatz());	// ggf. Brutto
                } else {
                    positionPreis = position.getPreis();
                    einzelpreis = PriceConverter.toNet(invoice.getBetragMwstSatz(), positionPreis);	        // ggf. Netto
                }
                TmBetrag anzahl = position.getFaktor();
                // The line total is computed from the gross unit price, matching the totalGross
                // the item reports.
                TmBetrag positionSumme = positionPreis.multiplizieren(anzahl);
                ZugferdItem zfi = new ZugferdItem(this, einzelpreis.toBigDecimal(), positionPreis.toBigDecimal(), anzahl.toBigDecimal(), positionSumme.toBigDecimal(), zfp);
                itemsRes[i] = zfi;
            } catch (Exception ex) {
                Log.log("Error: IZUGFeRDExportableItem");
            }
        }
        return itemsRes;
    }
}
