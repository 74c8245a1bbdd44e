/*
 * Checks that printing an invoice whose folder cannot be created reports the failure instead of
 * writing anything. A plain file is put where the folder belongs, and the test expects no result,
 * one message naming the folder, and the file left in place. Each test points the data folder at a
 * fresh temporary directory and deletes the invoice folder afterwards.
 */
package dordeto.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dordeto.AppContext;
import dordeto.Dialogs;
import dordeto.DordeTo;
import dordeto.dto.RechnungDto;

class InvoicePrinterTest {

	/** The invoice's folder, relative to the working directory as the program writes it. */
	static final Path FOLDER = Path.of("RE701");

	@TempDir
	Path tempDir;
	AppContext ctx;
	List<String> messages;

	@BeforeEach
	void setUp() {
		DordeTo.dataDir = tempDir.toString();
		ctx = new AppContext();
		// Queues OK as the answer to the next dialog; the returned list collects the messages
		// shown.
		messages = Dialogs.answer(JOptionPane.OK_OPTION);
	}

	@AfterEach
	void cleanUp() throws IOException {
		if (Files.exists(FOLDER)) {
			try (var files = Files.walk(FOLDER)) {
				// Reverse order puts children before their parents, so each folder is already
				// empty when it is deleted.
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	void printThatCannotWriteTellsTheUser() throws IOException {
		Files.writeString(FOLDER, "a file where the folder should be");
		RechnungDto r = InvoiceRendererTest.invoice();
		assertNull(InvoicePrinter.print(ctx, r));
		assertEquals(1, messages.size());
		assertTrue(messages.get(0).startsWith("Fehler: ") && messages.get(0).contains("RE701"));
		assertFalse(Files.isDirectory(FOLDER));
	}
}
