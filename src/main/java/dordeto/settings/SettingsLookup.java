package dordeto.settings;

import java.util.Map;

/**
 * The layout settings of the languages that have one, by language code.
 */
public final class SettingsLookup {

    private static final Map<String, SettingsEntry> entries = Map.of("de", new SettingsEntry(false));

    /** @return the layout setting of the language key, null when it has none */
    public static SettingsEntry find(String key) {
        return entries.get(key);
    }
}
