package dordeto.ui;

/**
 * The owner of a list of check boxes, as kept by CheckBoxListCellRenderer.
 */
public interface CheckBoxListOwner {
}
