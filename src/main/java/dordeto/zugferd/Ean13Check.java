package dordeto.zugferd;

/**
 * Prueft EAN-13-Barcodes.
 */
public final class Ean13Check
{
    /** Entfernt Leerzeichen, Bindestriche, Punkte und Schraegstriche. */
    public static String removeSeparators(String text)
    {
	if(text == null)
	{
	    return "";
	}
	return text.replaceAll("[\\s\\-./]", "");
    }

    /**
     * Prueft, ob die 13 Ziffern eine gueltige EAN-13 bilden.
     *
     * Berechnung: Die ersten 12 Ziffern werden von links abwechselnd mit 1 und 3
     * gewichtet; die Pruefziffer ergaenzt die Summe auf ein Vielfaches von 10.
     */
    public static boolean isValidEan13(String barcode)
    {
	barcode = removeSeparators(barcode);
	if(!barcode.matches("\\d{13}"))
	{
	    return false;
	}
	int summe = 0;
	// Example 4006381333931: the weighted sum of the first twelve digits is 89, so (10 - 9) % 10 =
	// 1 matches the last digit.
	for(int i = 0; i < 12; i++)
	{
	    final int ziffer = barcode.charAt(i) - '0';
	    summe += (i % 2 == 0) ? ziffer : ziffer * 3;
	}
	final int pruefziffer = (10 - summe % 10) % 10;
	final int vorhandene = barcode.charAt(12) - '0';
	return pruefziffer == vorhandene;
    }
}
