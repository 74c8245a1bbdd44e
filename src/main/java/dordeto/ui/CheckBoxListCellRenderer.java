/*
 * Renders each JList entry by returning the entry itself, which must be a JCheckBox, so the list
 * shows live check boxes.
 */
package dordeto.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public final class CheckBoxListCellRenderer implements ListCellRenderer {

    private CheckBoxListOwner listparent;

    protected CheckBoxListCellRenderer(CheckBoxListOwner listparent) {
        this.listparent=listparent;
    }

    @Override
    public final Component getListCellRendererComponent(JList list,
                                                        Object value,
                                                        int index,
                                                        boolean isSelected,
                                                        boolean cellHasFocus) {
        // Any value that is not a JCheckBox throws ClassCastException here.
        JCheckBox checkbox = (JCheckBox) value;
        // Unselected cells get the look-and-feel list background; a selected cell keeps whatever
        // background the box already has.
        if (!isSelected) {
            checkbox.setBackground(UIManager.getColor("List.background"));
        }
        return(checkbox);
    }
}
