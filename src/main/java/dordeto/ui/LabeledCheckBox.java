/*
 * A check box that holds any object and shows its toString() as its label; a null object throws.
 */
package dordeto.ui;

import javax.swing.JCheckBox;

public final class LabeledCheckBox extends JCheckBox {

    private Object item;

    public LabeledCheckBox(Object objekt) {
        super();
        this.item = objekt;
        this.setText(objekt.toString());
    }

}
