package dordeto.locale;

/**
 * Created by FontFallback.newFontSupport(); it holds no state of its own yet.
 */
public final class FontSupport {
}
