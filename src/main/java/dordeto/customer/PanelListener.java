package dordeto.customer;

/**
 * Told by a panel when the user has edited its fields.
 */
public interface PanelListener {

    /** @param state 0: a field was edited */
    void onStateChanged(int state);
}
