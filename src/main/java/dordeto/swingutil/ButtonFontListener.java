/*
 * Resize listener that re-fits a button's text through DialogPlacement.shrinkFontToFit each time
 * the button changes size.
 */
package dordeto.swingutil;

import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractButton;

final class ButtonFontListener extends ComponentAdapter {

    private AbstractButton button;
    /**
     * Every fit starts from this font, so a widened button can return to its full text size.
     */
    private Font originalFont;

    ButtonFontListener(AbstractButton button, Font originalFont) {
        this.button = button;
        this.originalFont = originalFont;
    }

    @Override
    public final void componentResized(ComponentEvent componentEvent) {
        DialogPlacement.shrinkFontToFit(button, originalFont);
    }
}
