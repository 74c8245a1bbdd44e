package dordeto.swingutil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dordeto.DordeTo;

/**
 * The font folder (fonts in the data folder) and the font rules of the invoice pages.
 */
public final class HtmlFonts {

	private static final String UNICODE_FAMILY = "Arial Unicode MS";

	/** A style sheet link of a page, group 1 the file name. */
	private static final Pattern STYLE_LINK = Pattern.compile("<link[^>]*href=\"([^\"]+\\.css)\"[^>]*/>");

	/**
	 * @return family name to font file: each file "Family.ttf" of the font folder, and always
	 *         "Arial Unicode MS" (its file may be missing)
	 */
	public static Map<String, File> fontFiles() {
		File folder = new File(DordeTo.dataDir, "fonts");
		Map<String, File> files = new HashMap<>();
		files.put(UNICODE_FAMILY, new File(folder, UNICODE_FAMILY + ".ttf"));
		File[] list = folder.listFiles();
		if (list != null) {
			for (File file : list) {
				String name = file.getName();
				if (name.toLowerCase().endsWith(".ttf")) {
					files.put(name.substring(0, name.length() - 4), file);
				}
			}
		}
		return files;
	}

	/** @return the page with every text in "Arial Unicode MS" */
	public static String toUnicodeFont(String html) {
		return html.replace("</head>",
				"<style type=\"text/css\">* { font-family: '" + UNICODE_FAMILY + "' !important; }</style></head>");
	}

	/**
	 * @param inline true: each style sheet the page links (a resource beside the invoice template)
	 *            is written into the page as a style element, so the font families it names are
	 *            in the page's text; false: the page is returned as it is
	 */
	public static String embedStyles(String html, boolean inline) {
		if (!inline) {
			return html;
		}
		Matcher link = STYLE_LINK.matcher(html);
		StringBuffer result = new StringBuffer();
		while (link.find()) {
			String css = AppUtils.readUrlText(HtmlFonts.class.getResource("/dordeto/html/" + link.group(1)));
			link.appendReplacement(result, Matcher.quoteReplacement("<style type=\"text/css\">\n" + css + "</style>"));
		}
		link.appendTail(result);
		return result.toString();
	}
}
