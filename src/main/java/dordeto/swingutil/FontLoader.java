package dordeto.swingutil;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.font.TextAttribute;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xhtmlrenderer.context.AWTFontResolver;
import org.xhtmlrenderer.extend.FontResolver;
import org.xhtmlrenderer.simple.XHTMLPanel;

import dordeto.AppContext;
import dordeto.fonts.FontPolicy;
import dordeto.log.Log;

/**
 * Einbetten von Schrift-Dateien in die HTML-Ansicht der Vorschau.
 * Geladene Schriften werden je Datei zwischengespeichert.
 */
public final class FontLoader {

	/**
	 * Keyed by font file. Failed loads are stored as null and the cache is never cleared. Access
	 * it only through the synchronized loadFont.
	 */
	private static final Map<File, Font> fontCache = new HashMap<>();

	/**
	 * Schrift-Dateien der im HTML verwendeten Familien beim Font-Resolver des Panels anmelden.
	 *
	 * @param panel Ziel der Font-Aktion
	 * @param originalHtml Eingangssseite
	 * @return das anzuzeigende HTML
	 */
	public static String embedFonts(
			XHTMLPanel panel,
			String originalHtml) {
		// Null input, or disabled preview fonts, returns the HTML unchanged.
		if (null == originalHtml || AppContext.isPreviewFontsDisabled())
			return originalHtml;

		FontResolver fontResolver = panel.getSharedContext().getFontResolver();
		// Only AWTFontResolver offers setFontMapping. With any other resolver nothing is
		// registered.
		if (!(fontResolver instanceof AWTFontResolver)) {
			return originalHtml;
		}

		AWTFontResolver resolver = (AWTFontResolver)fontResolver;
		Map<String, File> map = HtmlFonts.fontFiles();

		if (FontPolicy.useUnicodeFont()) {
			// check environment before loading fonts
			String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			// If the system already has this family, no file is loaded.
			if (!Arrays.asList(fonts).contains("Arial Unicode MS")) {
				registerFont(resolver, "Arial Unicode MS", map.get("Arial Unicode MS"));
			}
			// The unicode path returns early and skips embedStyles.
			return HtmlFonts.toUnicodeFont(originalHtml);
		}

		String embeddedStylesHtml = HtmlFonts.embedStyles(originalHtml, true);

		// register only fonts that are used in the document
		Iterator<Map.Entry<String, File>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, File> each = iter.next();
			// This is a literal substring match: one space after the colon and single quotes.
			// Other spellings of the family are not registered.
			if (embeddedStylesHtml.contains("font-family: '" + each.getKey() + "'")) {
				registerFont(resolver, each.getKey(), each.getValue());
			}
		}

		return embeddedStylesHtml;
	}

	/** load font from file, register it as family */
	private static void registerFont(
			AWTFontResolver resolver,
			String family,
			File fontFile) {
		Font baseFont = loadFont(fontFile);
		if (null != baseFont) {
			resolver.setFontMapping(family, baseFont);
		}
	}

	/** Cache für geladene Schriftarten, auch für nicht ladbare */
	private static synchronized Font loadFont(
			File fontFile) {
		// containsKey, not get, so cached failures (null) are not retried.
		if (fontCache.containsKey(fontFile)) {
			// already in cache
			return fontCache.get(fontFile);
		}

		Font baseFont = null;
		if (fontFile.isFile()) {
			try {
				baseFont = Font.createFont(Font.TRUETYPE_FONT, fontFile);
				// A case-sensitive substring check on the file name.
				if (fontFile.getName().contains("Lao")) {
					// enable kerning for Lao fonts
					Map<TextAttribute, Integer> attr = Collections.singletonMap(
							TextAttribute.KERNING, TextAttribute.KERNING_ON);
					baseFont = baseFont.deriveFont(attr);
				}
			} catch (Exception e) {
				Log.log("Vorschau-Schrift " + fontFile + ": " + e);
			}
		}

		fontCache.put(fontFile, baseFont);
		return baseFont;
	}
}
