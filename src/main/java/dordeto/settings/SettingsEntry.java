package dordeto.settings;

/**
 * The layout setting of one language.
 */
public final class SettingsEntry {

    private final boolean leftAligned;

    SettingsEntry(boolean leftAligned) {
        this.leftAligned = leftAligned;
    }

    /** @return true when labels of two lines are aligned left, false when right */
    public boolean isLeftAligned() {
        return leftAligned;
    }
}
