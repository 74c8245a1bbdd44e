package dordeto.invoice;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import dordeto.AppContext;
import dordeto.dto.FileStore;
import dordeto.dto.RechnungDto;
import dordeto.log.Log;
import dordeto.swingutil.DialogPlacement;
import dordeto.zugferd.ZugferdInvoiceCreator;

/**
 * Die E-Rechnungs-Schritte einer Rechnung: die X-Rechnung (export) und das ZUGFeRD-PDF
 * (print). Beide Dateien liegen im Ordner der Rechnung, wie beim ZugferdInvoiceCreator.
 */
public final class EInvoiceExport {

    /**
     * Zeigt fehlende Angaben zuerst an (der Anwender kann trotzdem fortfahren), schreibt dann
     * die X-Rechnung als "Nummer_xrechnung.xml" in den Ordner der Rechnung und nennt die Datei.
     *
     * @return der Pfad der Datei, null wenn keine geschrieben wurde
     */
    public static String exportXRechnung(AppContext ctx, RechnungDto rechnung) {
        String hints = XRechnungXmlBuilder.getValidationHints(ctx, rechnung);
        if (!hints.isEmpty() && JOptionPane.showConfirmDialog(DialogPlacement.findActiveComponent(),
                "Für die X-Rechnung fehlen Angaben:" + hints + "\n\nTrotzdem exportieren?",
                ctx.getText(60), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return null;
        }
        File file = new File(folderOf(rechnung), rechnung.getRechnungsNummerOhneSonderzeichen().trim() + "_xrechnung.xml");
        try {
            // buildXml needs the invoice date and a given pay-by date as TT.MM.JJJJ
            Files.writeString(file.toPath(), XRechnungXmlBuilder.buildXml(ctx, rechnung), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            Log.log("X-Rechnung nicht gespeichert: " + e);
            JOptionPane.showMessageDialog(DialogPlacement.findActiveComponent(),
                    "Die X-Rechnung konnte nicht erstellt werden:\n" + e.getMessage()
                            + "\nRechnungsdatum und Zahlbar bis brauchen die Form TT.MM.JJJJ.",
                    ctx.getText(29), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        ctx.showMessage("Die X-Rechnung wurde gespeichert:\n" + file.getAbsolutePath());
        return file.getPath();
    }

    /**
     * Macht aus dem gedruckten PDF das ZUGFeRD-PDF, wenn ZUGFeRD in den Einstellungen
     * eingeschaltet ist. Ein Fehler wird protokolliert und gemeldet.
     *
     * @return der Pfad des ZUGFeRD-PDFs, null wenn keines erstellt wurde
     */
    public static String createZugferdPdf(AppContext ctx, RechnungDto rechnung, String pdfPath) {
        if (!ctx.getSettings().isZugfred()) {
            return null;
        }
        folderOf(rechnung);
        try {
            return new ZugferdInvoiceCreator(ctx, rechnung, pdfPath).createZugferdPdf();
        } catch (Exception e) {
            Log.log("ZUGFeRD-PDF nicht erstellt: " + e);
            JOptionPane.showMessageDialog(DialogPlacement.findActiveComponent(),
                    "Das ZUGFeRD-PDF konnte nicht erstellt werden:\n" + e.getMessage(),
                    ctx.getText(29), JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    /** Der Ordner der Rechnung (relativ wie beim ZugferdInvoiceCreator), angelegt, wenn er fehlt. */
    private static File folderOf(RechnungDto rechnung) {
        File folder = new File(FileStore.toFileName(rechnung.getRechnungsNummerOhneSonderzeichen().trim()));
        folder.mkdirs();
        return folder;
    }
}
