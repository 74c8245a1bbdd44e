/*
 * Keeps a dialog centered while it is being built: each resize before it is visible, and each time
 * it is shown, calls DialogPlacement.centerWindow.
 */
package dordeto.swingutil;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;

/**
 * Maintain dialog center while awaiting a dialog pack/setVisible.
 */
final class DialogResizeListener extends ComponentAdapter {

    private JDialog dialog;

    DialogResizeListener(JDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void componentResized(ComponentEvent componentEvent) {
        // A resize of a dialog that is already showing leaves its position alone.
        if (!dialog.isShowing()) {
            DialogPlacement.centerWindow(dialog);
        }
    }

    @Override
    public final void componentShown(ComponentEvent componentEvent) {
        DialogPlacement.centerWindow(dialog);
    }
}
