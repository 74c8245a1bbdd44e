package dordeto.settings;

/**
 * Standard-Wortlaute der Befreiungsgründe für Rechnungen mit 0 % Umsatzsteuer,
 * wenn in den Einstellungen ("xrechnung.ust0_grund") keiner angegeben ist.
 */
public final class VatExemptionReasons {

    /** @return der Standardtext zur Kategorie (O, E, Z, AE), "" ohne Standardtext */
    public static String reasonFor(String kategorie) {
        return switch (kategorie) {
            case "O" -> "Nicht im Inland steuerbare Leistung";
            case "E" -> "Steuerfreie Leistung";
            case "AE" -> "Steuerschuldnerschaft des Leistungsempfängers";
            default -> "";
        };
    }
}
