/*
 * Tests how FontLoader embeds fonts from the data folder's fonts directory into preview HTML.
 * Setup copies one system TrueType file in twice, as Arial.ttf and Unbenutzt.ttf. It also swaps
 * the panel's font resolver for one that only records the names it is given, so registered shows
 * which fonts were loaded.
 */
package dordeto.swingutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Font;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xhtmlrenderer.context.AWTFontResolver;
import org.xhtmlrenderer.simple.XHTMLPanel;

import dordeto.AppContext;
import dordeto.DordeTo;
import dordeto.dto.RechnungDto;
import dordeto.html.InvoicePrinter;

class FontLoaderTest {

	@TempDir
	Path tempDir;
	AppContext ctx;
	XHTMLPanel panel = new XHTMLPanel();
	List<String> registered = new ArrayList<>();

	@BeforeEach
	void setUp() throws IOException {
		DordeTo.dataDir = tempDir.toString();
		Path fonts = Files.createDirectories(tempDir.resolve("fonts"));
		Path ttf = Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
		// The test is skipped, not failed, on machines without this font file.
		assumeTrue(Files.isRegularFile(ttf), "a TrueType font to copy into the font folder");
		Files.copy(ttf, fonts.resolve("Arial.ttf"));
		Files.copy(ttf, fonts.resolve("Unbenutzt.ttf"));
		panel.getSharedContext().setFontResolver(new AWTFontResolver() {
			@Override
			public void setFontMapping(String name, Font font) {
				registered.add(name);
			}
		});
	}

	@Test
	void familyNamedByThePreviewIsRegistered() {
		ctx = new AppContext();
		// Only the family named by the rendered invoice is registered, and the second file stays
		// unused. The font is declared in an inline style block rather than through a link.
		String html = FontLoader.embedFonts(panel, InvoicePrinter.render(ctx, new RechnungDto()));
		assertEquals(List.of("Arial"), registered);
		assertTrue(html.contains("<style type=\"text/css\">") && html.contains("font-family: 'Arial'"));
		assertFalse(html.contains("<link"));
	}

	@Test
	void previewFontsSwitchedOffLeaveTheHtml() throws IOException {
		// This setting switches preview fonts off. embedFonts then returns the same string
		// instance and registers nothing.
		Files.writeString(tempDir.resolve("DATA002"), "vorschau.schriften_aus=1\n");
		ctx = new AppContext();
		String html = InvoicePrinter.render(ctx, new RechnungDto());
		assertSame(html, FontLoader.embedFonts(panel, html));
		assertTrue(registered.isEmpty());
		assertNull(FontLoader.embedFonts(panel, null));
	}

	@Test
	void scriptLanguageTakesTheUnicodeFont() {
		ctx = new AppContext();
		Locale locale = Locale.getDefault();
		// The default locale is JVM-wide, so it is restored in finally.
		Locale.setDefault(new Locale("hi"));
		try {
			String html = FontLoader.embedFonts(panel, "<html><head></head><body>x</body></html>");
			// For Hindi, a rule forcing Arial Unicode MS on every element is put just before the
			// head closes, even though no such file exists in the folder.
			assertTrue(html.contains("* { font-family: 'Arial Unicode MS' !important; }</style></head>"));
			assertTrue(registered.isEmpty(), "no such file in the font folder");
		} finally {
			Locale.setDefault(locale);
		}
	}
}
