package dordeto.zugferd;

import dordeto.AppContext;
import dordeto.dto.ArtikelDto;
import dordeto.dto.KundeDto;
import dordeto.dto.RechnungDto;
import dordeto.dto.RechnungspositionDto;

/**
 * Ermittelt Werte fuer E-Rechnungsfelder aus vorhandenen Daten der Rechnung,
 * des Kunden, der Artikel und der Programm-Parameter.
 */
public final class ZugferdFields
{
    /** Lieferantennummer des Kunden. */
    public static String getSupplierNumber(KundeDto kunde)
    {
	// Without a customer the result is empty rather than null.
	if(kunde == null)
	{
	    return "";
	}
	return nullToEmpty(kunde.getLieferantennr()).trim();
    }

    /**
     * GTIN der Position. Wird nur gesetzt, wenn die Positionskennung einem
     * Artikel mit gueltiger GTIN-8/12/13/14 als Barcode zugeordnet werden kann.
     */
    public static String findValidArticleGtin(AppContext ctx, RechnungspositionDto pos)
    {
	// Matching against article numbers is exact and case-sensitive after trimming both sides.
	final String kennung = nullToEmpty(pos.getKennung()).trim();
	if(kennung.isEmpty()
		|| ctx.getData() == null
		|| ctx.getData().getArtikel() == null)
	{
	    return "";
	}

	for(ArtikelDto artikel : ctx.getData().getArtikel().getAll())
	{
	    final String nummer = nullToEmpty(artikel.getNummer()).trim();
	    if(!kennung.equals(nummer))
	    {
		continue;
	    }
	    final String ean = removeSeparators(artikel.getBarcode());
	    boolean gueltig = false;
	    // Only digit strings of GTIN length, after separators are removed, can be returned.
	    if(ean.matches("\\d{8}|\\d{12}|\\d{13}|\\d{14}"))
	    {
		// Von rechts (ohne Pruefziffer) abwechselnd mit 3 und 1 gewichten
		int summe = 0;
		final int laenge = ean.length();
		int stelle = 0;
		for(int i = laenge - 2; i >= 0; i--)
		{
		    final int ziffer = ean.charAt(i) - '0';
		    summe += stelle % 2 == 0 ? ziffer * 3 : ziffer;
		    stelle++;
		}
		// Example GTIN-8 96385074: the weighted sum of 9638507 from the right is 86, so (10 - 6) %
		// 10 = 4 matches the last digit.
		final int pruefziffer = (10 - summe % 10) % 10;
		gueltig = pruefziffer == ean.charAt(laenge - 1) - '0';
	    }
	    // An invalid barcode does not end the search. The next article with the same number is
	    // tried, and the first valid one wins.
	    if(gueltig)
	    {
		return ean;
	    }
	}
	return "";
    }

    /** Hinweis bei Entgeltminderung aus den Programm-Parametern. */
    public static String getEntgeltminderungHinweis(AppContext ctx)
    {
	return nullToEmpty(ctx.getSetting("zugferd.hinweis_entgeltminderung")).trim();
    }

    /** Regulatorische Angaben aus den Programm-Parametern. */
    public static String getRegulatorischeAngaben(AppContext ctx)
    {
	return nullToEmpty(ctx.getSetting("zugferd.regulatorische_angaben")).trim();
    }

    /** Liest einen Schluessel aus dem zusammengesetzten E-Rechnungs-Zusatzfeld. */
    public static String getErechnungValue(RechnungDto rechnung, String schluessel)
    {
	// Each line holds key=value. The first line whose text before '=' equals schluessel exactly
	// wins. Lines with no key before '=' are ignored.
	final String[] zeilen = nullToEmpty(rechnung.getErechnungZusatz()).split("\n");
	for(String zeile : zeilen)
	{
	    final int posGleich = zeile.indexOf('=');
	    if(posGleich > 0 && zeile.substring(0, posGleich).equals(schluessel))
	    {
		return zeile.substring(posGleich + 1).trim();
	    }
	}
	return "";
    }

    /** Setzt einen Schluessel im zusammengesetzten E-Rechnungs-Zusatzfeld. */
    public static void setErechnungValue(RechnungDto rechnung, String schluessel, String wert)
    {
	// Line breaks become spaces so the value stays on a single line.
	wert = nullToEmpty(wert).replace('\r', ' ').replace('\n', ' ').trim();
	final StringBuilder zusatz = new StringBuilder();
	for(String zeile : nullToEmpty(rechnung.getErechnungZusatz()).split("\n"))
	{
	    final int posGleich = zeile.indexOf('=');
	    // Every line for this key is dropped, as are lines without a key, before the new entry is
	    // appended at the end.
	    if(posGleich > 0 && !zeile.substring(0, posGleich).equals(schluessel))
	    {
		zusatz.append(zeile).append('\n');
	    }
	}
	// An empty value removes the key entirely.
	if(!wert.isEmpty())
	{
	    zusatz.append(schluessel).append('=').append(wert).append('\n');
	}
	rechnung.setErechnungZusatz(zusatz.toString());
    }

    /** Kaeuferreferenz: Eintrag bt10 vor Leitweg-ID des Kunden. */
    public static String getBuyerReference(RechnungDto rechnung, KundeDto kunde)
    {
	final String bt10 = getErechnungValue(rechnung, "bt10");
	// A stored bt10 entry takes precedence over the customer's Leitweg-ID.
	if(!bt10.isEmpty())
	{
	    return bt10;
	}
	return kunde == null ? "" : nullToEmpty(kunde.getLeitwegId()).trim();
    }

    /**
     * Endpunkt mit Schema-Kennung. Erster Eintrag: Schema ("EM" fuer E-Mail,
     * sonst "0204"), zweiter: Empfangsadresse des Kunden bzw. ohne diese die
     * Kunden-E-Mail der Rechnung.
     */
    public static String[] getEndpointIdentifier(RechnungDto rechnung, KundeDto kunde)
    {
	final String nummer = kunde == null ? "" : nullToEmpty(kunde.getEmpfangsadresse()).trim();
	// Without a receive address the scheme is EM with the invoice mail, which may be empty.
	if(nummer.isEmpty())
	{
	    return new String[] { "EM", nullToEmpty(rechnung.getKundenMail()).trim() };
	}
	// Any '@' marks the address as e-mail; every other value gets scheme 0204.
	return new String[] { nummer.contains("@") ? "EM" : "0204", nummer };
    }

    /** Kontakt: Bestellerdaten des Kunden vor Ansprechpartner der Rechnung. */
    public static String[] getContactDetails(RechnungDto rechnung, KundeDto kunde)
    {
	if(kunde != null)
	{
	    final String[] bestellerDaten = new String[] {
		    nullToEmpty(kunde.getBestellerName()).trim(),
		    nullToEmpty(kunde.getBestellerTel()).trim(),
		    nullToEmpty(kunde.getBestellerMail()).trim() };
	    // If any of the three is filled, all customer fields are returned together, even the empty
	    // ones. They are never mixed with the invoice fields.
	    if(!(bestellerDaten[0] + bestellerDaten[1] + bestellerDaten[2]).isEmpty())
	    {
		return bestellerDaten;
	    }
	}
	return new String[] {
		nullToEmpty(rechnung.getKundenAnsprechpartner()).trim(),
		nullToEmpty(rechnung.getKundenTelefon()).trim(),
		nullToEmpty(rechnung.getKundenMail()).trim() };
    }

    private static String removeSeparators(String text)
    {
	if(text == null)
	{
	    return "";
	}
	return text.replaceAll("[\\s\\-./]", "");
    }

    private static String nullToEmpty(String text)
    {
	return text == null ? "" : text;
    }
}
