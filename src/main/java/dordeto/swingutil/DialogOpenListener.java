package dordeto.swingutil;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Brings the dialog to front once, when it is opened.
 */
final class DialogOpenListener extends WindowAdapter {

    private JDialog dialog;

    DialogOpenListener(JDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowOpened(WindowEvent windowEvent) {
        // Removed first, so the dialog is brought to front only on its first opening.
        dialog.removeWindowListener(this);

        dialog.toFront();
    }
}
