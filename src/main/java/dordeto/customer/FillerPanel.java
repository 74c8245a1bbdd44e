package dordeto.customer;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Empty space below the rows of a form. It needs no room of its own and shows the form's
 * background.
 */
public final class FillerPanel extends JPanel {

    public FillerPanel(JComponent form) {
        setPreferredSize(new Dimension(0, 0));
        setBackground(form.getBackground());
    }
}
