package dordeto.html;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;

import dordeto.AppContext;
import dordeto.dto.FileStore;
import dordeto.dto.RechnungDto;
import dordeto.log.Log;
import dordeto.swingutil.AppUtils;
import dordeto.swingutil.FontLoader;

/**
 * The invoice page: the template rechnung.html filled by InvoiceRenderer, shown as preview or
 * written as PDF.
 */
public final class InvoicePrinter {

	private static final URL TEMPLATE = InvoicePrinter.class.getResource("rechnung.html");

	/** @return the invoice as XHTML */
	public static String render(AppContext ctx, RechnungDto rechnung) {
		return InvoiceRenderer.renderInvoice(ctx, rechnung, AppUtils.readUrlText(TEMPLATE));
	}

	/** Shows the invoice in the panel, with the fonts of the font folder. */
	public static void preview(AppContext ctx, RechnungDto rechnung, XHTMLPanel panel) {
		panel.setDocumentFromString(FontLoader.embedFonts(panel, render(ctx, rechnung)), TEMPLATE.toString(),
				new XhtmlNamespaceHandler());
	}

	/**
	 * Writes the invoice as PDF into its folder, named like the invoice number, and tells the user
	 * where.
	 *
	 * @return the path of the PDF, null when it could not be written
	 */
	public static String print(AppContext ctx, RechnungDto rechnung) {
		String nummer = rechnung.getRechnungsNummerOhneSonderzeichen().trim();
		String folder = FileStore.toFileName(nummer);
		String pdf = folder + File.separator + nummer + ".pdf";
		new File(folder).mkdirs();
		try (OutputStream out = new FileOutputStream(pdf)) {
			ITextRenderer renderer = new ITextRenderer();
			renderer.setDocumentFromString(render(ctx, rechnung), TEMPLATE.toString());
			renderer.layout();
			renderer.createPDF(out);
		} catch (Exception e) {
			Log.log("PDF " + pdf + ": " + e);
			ctx.showMessage(ctx.getText(29) + ": Die Rechnung konnte nicht als PDF gespeichert werden:\n" + pdf + "\n"
					+ e.getMessage());
			return null;
		}
		ctx.showMessage("Die Rechnung wurde als PDF gespeichert:\n" + new File(pdf).getAbsolutePath());
		return pdf;
	}
}
