package dordeto.locale;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Finds fonts that can draw the selected language's script and puts them into the UIManager
 * defaults and into live components.
 */
public final class FontFallback {
	/**
	 * Languages whose scripts may need a fallback font.
	 */
	private static final List<String> scriptLanguages = Arrays
			.asList(new String[] { "th", "hi", "hy", "ka", "bn", "ta", "te",
					"mr", "gu", "kn", "ml", "pa", "ne", "si", "or", "km",
					"lo", "my", "am", "ar", "ur", "fa", "he" });

	/**
	 * Preferred fallback font families, tried in order.
	 */
	private static final String[] fallbackFontNames = { "Tahoma",
			"Leelawadee UI", "Leelawadee", "Microsoft Sans Serif",
			"Nirmala UI", "Mangal", "Sylfaen", "Myanmar Text", "Ebrima",
			"Khmer UI", "Lao UI", "Segoe UI", "Arial Unicode MS",
			"Noto Sans Thai", "Noto Sans Devanagari", "Noto Sans", "Thonburi",
			"Kohinoor Devanagari", "Lucida Grande" };

	/**
	 * Cache: text -> available fallback font family (or "" if none found).
	 */
	private static final Map<String, String> fontFamilyCache = new HashMap<>();

	/**
	 * The AWTEventListener is registered once but checks currentFontKey on every
	 * call, so it automatically follows language changes.
	 */
	private static boolean listenerRegistered = false;

	/**
	 * The sample text of the current script language, or null if no fallback is
	 * active. Used to check glyph coverage of dynamically created components.
	 */
	static String currentFontKey = null;

	/** The fallback font family name for currentFontKey, or null if none found. */
	static String fallbackFamily = null;

	/**
	 * Cache: font name + style -> whether it supports the current font key.
	 * Avoids re-checking canDisplayUpTo for every component.
	 */
	private static final Map<String, Boolean> glyphSupportCache = new HashMap<>();

	/**
	 * Returns the sample text of the given language used to test glyph coverage.
	 */
	private static String toFontKey(String languageCode) {
		Language language = Languages.findOrDefault(languageCode);
		return language.getDisplayName() + language.getSampleText();
	}

	/**
	 * Returns the name of a fallback font that can render all characters in the
	 * given font key, or null if none is available. Results are cached per font
	 * key to avoid repeated slow LocalGraphicsEnvironment operations.
	 */
	private static synchronized String findFallbackFamily(String fontKey) {
		// An empty string records a search that found nothing, so failed searches are cached too.
		// Null means the key has not been searched yet.
		String cached = fontFamilyCache.get(fontKey);
		if (cached != null) {
			return cached.isEmpty() ? null : cached;
		}

		String family = null;
		String[] fontFamilyNames = GraphicsEnvironment
				.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		List<String> families = new ArrayList<>(Arrays.asList(fontFamilyNames));

		// Preferred names are tried in array order. A family counts only if it is installed and
		// can show every character of the key, which is when canDisplayUpTo returns -1.
		for (int i = 0; i < fallbackFontNames.length; i++) {
			String candidate = fallbackFontNames[i];
			if (families.contains(candidate)
					&& new Font(candidate, Font.PLAIN, 12)
							.canDisplayUpTo(fontKey) < 0) {
				family = candidate;
				break;
			}
		}

		// Last resort: scan all installed fonts.
		if (family == null) {
			// Installed families are scanned in the order the graphics environment lists them.
			Iterator<String> it = families.iterator();
			while (it.hasNext()) {
				String candidate = it.next();
				if (new Font(candidate, Font.PLAIN, 12)
						.canDisplayUpTo(fontKey) < 0) {
					family = candidate;
					break;
				}
			}
		}

		fontFamilyCache.put(fontKey, family != null ? family : "");
		return family;
	}

	/**
	 * Creates a new FontSupport instance.
	 */
	public static FontSupport newFontSupport() {
		return new FontSupport();
	}

	/**
	 * Returns a font derived from {@code base} that can render {@code text}.
	 */
	public static Font deriveFallbackFont(Font base, String text) {
		// The base font is kept when it can draw all of the text. Otherwise the text itself
		// becomes the cache key, so each distinct text gets its own entry.
		if (base.canDisplayUpTo(text) < 0) {
			return base;
		}
		String family = findFallbackFamily(text);
		return family == null ? base : new Font(family, base.getStyle(),
				base.getSize());
	}

	/**
	 * Replaces every font in UIManager that cannot render the sample text of the
	 * given language with the fallback family, keeping style and size.
	 * 
	 * Skipped when {@code languageCode} is null or not in
	 * {@link #scriptLanguages}.
	 */
	public static void applyFallbackFonts(String languageCode) {
		// Languages outside scriptLanguages leave UIManager untouched.
		if (languageCode == null
				|| !scriptLanguages.contains(languageCode))
			return;
		String fontKey = toFontKey(languageCode);

		String fallback = null;
		// The keys are copied first, so the loop does not walk the live key set while put changes
		// it.
		Iterator<Object> keyIt = new ArrayList<>(UIManager.getDefaults().keySet())
				.iterator();
		while (keyIt.hasNext()) {
			Object key = keyIt.next();
			Object value = UIManager.get(key);
			if (value instanceof Font) {
				Font uiFont = (Font) value;
				// A result of 0 or more means at least one character is missing from this font.
				if (uiFont.canDisplayUpTo(fontKey) >= 0) {
					// The fallback is searched once, when the first font needs it. If none exists,
					// the method returns before any key has changed.
					if (fallback == null) {
						fallback = findFallbackFamily(fontKey);
						if (fallback == null) {
							return;
						}
					}
					// Wrapping the font as a FontUIResource marks it as a look-and-feel default,
					// so a look-and-feel update may replace it.
					UIManager
							.put(key, new FontUIResource(fallback, uiFont
									.getStyle(), uiFont.getSize()));
				}
			}
		}

	}

	/**
	 * Returns a sort indicator string that can be safely shown in table
	 * header cells. When the header font cannot render the Unicode arrow
	 * characters it falls back to a plain ASCII equivalent.
	 */
	public static String sortIndicator(boolean ascending) {
		Font headerFont = UIManager.getFont("TableHeader.font");
		// ASCII is used only when a header font exists and lacks an arrow. With no header font,
		// arrows are used.
		boolean useAscii = headerFont != null
				&& headerFont.canDisplayUpTo("\u2191\u2193") >= 0;
		if (ascending) {
			return useAscii ? "^ " : "\u2191 ";
		}
		return useAscii ? "v " : "\u2193 ";
	}

	/**
	 * Sets the fallback font family for the given script-based language and
	 * registers, once, a listener that applies it to opened windows and added
	 * components.
	 * 
	 * @param languageCode
	 *            the language code; font state is cleared for non-script
	 *            languages.
	 */
	public static synchronized void setDefaultFontFamily(String languageCode) {
		if (languageCode == null
				|| !scriptLanguages.contains(languageCode)) {
			// fallbackFamily and the listener stay as they are, but the listener does nothing
			// while the key is null.
			currentFontKey = null;
			return;
		}
		String fontKey = toFontKey(languageCode);
		currentFontKey = fontKey;
		fallbackFamily = findFallbackFamily(fontKey);
		// Cached answers belong to the previous key, so they are cleared.
		glyphSupportCache.clear();

		// The listener is added at most once and only after a fallback was found. It reads the
		// static fields on every event.
		if (fallbackFamily != null && !listenerRegistered) {
			listenerRegistered = true;
			Toolkit.getDefaultToolkit().addAWTEventListener(
					new ComponentFontListener(),
					AWTEvent.CONTAINER_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK);
		}
	}

	/**
	 * Replaces explicitly set fonts in the component tree rooted at c that cannot
	 * render the current font key with the fallback family, keeping the original
	 * size and style.
	 */
	static void applyFontToTree(Component c) {
		if (c == null)
			return;

		// -- Check if this component's explicit font needs fallback ----------
		Font f = c.getFont();
		// Only fonts set directly on a component are checked. Inherited fonts are left alone.
		if (f != null && c.isFontSet()) {
			// Size is not part of the key because it does not change glyph coverage. For example,
			// a bold font gives "<name>/1".
			String cacheKey = f.getFontName() + "/" + f.getStyle();
			Boolean supported = glyphSupportCache.get(cacheKey);
			if (supported == null) {
				supported = f.canDisplayUpTo(currentFontKey) < 0;
				glyphSupportCache.put(cacheKey, supported);
			}
			if (!supported.booleanValue()) {
				// Style and size are kept and only the family is swapped.
				c.setFont(new Font(fallbackFamily, f.getStyle(), f.getSize()));
			}
		}

		// -- Recurse into children -------------------------------------------
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0, len = children.length; i < len; i++) {
				applyFontToTree(children[i]);
			}
		}
	}
}
