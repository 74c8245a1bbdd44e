/*
 * Checks the language table: lookups by code, which languages are offered, and font fallback so
 * that Thai text can be shown in Swing. FontFallback keeps a static current font key. The last
 * test sets German again, which leaves that key null.
 */
package dordeto.locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class LanguagesTest {

	@Test
	void lookupsByCode() {
		assertEquals("Deutsch", Languages.findByCode("de").getDisplayName());
		// The lookup is case-sensitive, and null gives null rather than an exception.
		assertNull(Languages.findByCode("DE"));
		assertNull(Languages.findByCode(null));
		// An unknown code falls back to the entry with the empty code, while a known code returns
		// the very same instance.
		assertEquals("", Languages.findOrDefault("da").getCode());
		assertSame(Languages.findByCode("dk"), Languages.findOrDefault("dk"));
	}

	@Test
	void availableLeavesOutRightToLeftScripts() {
		List<?> available = Languages.getAvailable();
		// Arabic is still found by its code; it is only left out of the offered list.
		assertSame(Languages.findByCode("ar"), Languages.findOrDefault("ar"));
		assertFalse(available.contains(Languages.findByCode("ar")));
		assertFalse(available.contains(Languages.findByCode("he")));
		assertTrue(available.contains(Languages.findByCode("th")));
	}

	@Test
	void thaiGetsAFontThatShowsItsScript() {
		String thai = Languages.findByCode("th").getSampleText();
		Font fallback = FontFallback.deriveFallbackFont(new Font("Monospaced", Font.PLAIN, 12), thai);
		// canDisplayUpTo returns -1 when every character of the string can be shown.
		assertEquals(-1, fallback.canDisplayUpTo(thai));

		FontFallback.applyFallbackFonts("th");
		assertEquals(-1, UIManager.getFont("Label.font").canDisplayUpTo(thai));

		FontFallback.setDefaultFontFamily("th");
		JPanel panel = new JPanel();
		JLabel label = new JLabel(thai);
		label.setFont(new Font("Monospaced", Font.BOLD, 15));
		panel.add(label);
		FontFallback.applyFontToTree(panel);
		assertEquals(-1, label.getFont().canDisplayUpTo(thai));
		// The tree walk replaces the font family but keeps the label's own size and bold style.
		assertEquals(15, label.getFont().getSize());
		assertTrue(label.getFont().isBold());
		FontFallback.setDefaultFontFamily("de");
		assertNull(FontFallback.currentFontKey);
	}
}
