package dordeto.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dordeto.AppContext;
import dordeto.DordeTo;
import dordeto.dto.RechnungDto;

class InvoicePrinterTest {

	/** The invoice's folder, relative to the working directory as the program writes it. */
	static final Path FOLDER = Path.of("RE701");

	@TempDir
	Path tempDir;
	AppContext ctx;
	List<Object> messages = new ArrayList<>();
	Timer closer = new Timer(200, e -> {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				messages.add(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
				w.dispose();
			}
		}
	});

	@BeforeEach
	void setUp() {
		DordeTo.dataDir = tempDir.toString();
		ctx = new AppContext();
		closer.start();
	}

	@AfterEach
	void cleanUp() throws IOException {
		closer.stop();
		if (Files.exists(FOLDER)) {
			try (var files = Files.walk(FOLDER)) {
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	void printWritesTheInvoiceAsPdfIntoItsFolder() throws IOException {
		String pdf = InvoicePrinter.print(ctx, InvoiceRendererTest.invoice());
		assertEquals("RE701" + File.separator + "RE701.pdf", pdf);
		try (PDDocument document = PDDocument.load(new File(pdf))) {
			String text = new PDFTextStripper().getText(document);
			for (String part : new String[] { "Tischlerei Holzwurm", "Müller & Söhne", "RE-7/01", "5. März 2024",
					"Zahlbar bis 19.03.2024.", "Arbeiten", "86,87 €", "Kontakt" }) {
				assertTrue(text.contains(part), part);
			}
		}
		assertEquals(1, messages.size());
		assertTrue(messages.get(0).toString().endsWith(new File(pdf).getAbsolutePath()));
	}

	@Test
	void printThatCannotWriteTellsTheUser() throws IOException {
		Files.writeString(FOLDER, "a file where the folder should be");
		RechnungDto r = InvoiceRendererTest.invoice();
		assertNull(InvoicePrinter.print(ctx, r));
		assertEquals(1, messages.size());
		assertTrue(messages.get(0).toString().startsWith("Fehler: ") && messages.get(0).toString().contains("RE701"));
		assertFalse(Files.isDirectory(FOLDER));
	}
}
