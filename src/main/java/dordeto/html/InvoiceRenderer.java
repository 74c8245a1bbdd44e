/*
 * Fills an invoice HTML template by plain string replacement of #name# placeholders. The values
 * come from the invoice, the column settings of its invoice type, and the application context. The
 * single static method runs a fixed sequence of replace calls on the template text and returns the
 * result, keeping no state between calls. Order matters: blocks inserted early (the expanded
 * template texts) still get any placeholders that are replaced later, and the euro entity is
 * swapped only after every amount that carries it is in place.
 */
package dordeto.html;

import dordeto.AppContext;
import dordeto.columns.ColumnCells;
import dordeto.dto.RechnungDto;
import dordeto.dto.RechnungsbezeichnungDto;
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;
import dordeto.fromTemplate.DateFormats;

/**
 * Rendert das Rechnungs-Template zu einem fertigen HTML-Dokument.
 *
 * Die Platzhalter (#feldname#) werden direkt im HTML-Text durch die Werte
 * der Rechnung ersetzt.
 */
public final class InvoiceRenderer
{
    /**
     * String.replace substitutes every literal occurrence. A placeholder missing from the template
     * is simply skipped, and any #...# not handled here stays in the output unchanged.
     */
    public static String renderInvoice(AppContext ctx, RechnungDto rechnung,
	    String ergebnis)
    {
	// Absender- und Kundenadresse
	ergebnis = ergebnis.replace("#abs_klein#", rechnung.getRHzeile0_html() + " &#183; " + rechnung
		.getRHzeile1_html() + " &#183; " + rechnung.getRHzeile2_html());
	String kundenName = rechnung.getKundenName1_html();
	// The break and second name line are added only when the raw second name is non-empty, so a
	// one-line customer name leaves no blank line in the address.
	if(!rechnung.getKundenName2().isEmpty())
	    kundenName += "<br />" + rechnung.getKundenName2_html();
	ergebnis = ergebnis.replace("#kunden_addr#", kundenName + "<br />" + rechnung.getKundenStrasse()
		+ "<br />" + rechnung.getKundenPlz() + " " + rechnung.getKundenOrt());

	ergebnis = ergebnis.replace("#addr_zeile0#", rechnung.getRHzeile0_html());
	ergebnis = ergebnis.replace("#addr_zeilen1_9#", rechnung.getRHzeile1_html() + "<br />" + rechnung
		.getRHzeile2_html() + "<br />" + rechnung.getRHzeile3_html() + "<br />" + rechnung
		.getRHzeile4_html() + "<br />" + rechnung.getRHzeile5_html() + "<br />" + rechnung
		.getRHzeile6_html() + "<br />" + rechnung.getRHzeile7_html() + "<br />" + rechnung
		.getRHzeile8_html() + "<br />" + rechnung.getRHzeile9_html());

	// Rechnungsnummer, -datum, Kundennr
	ergebnis = ergebnis.replace("#rechnungs_nr#", rechnung.getRechnungsNummer());
	ergebnis = ergebnis.replace("#kunden_nr#", rechnung.getKundennummer());
	ergebnis = ergebnis.replace("#rechnungs_dt#", DateFormats.formatDate(ctx,
		rechnung.getRechnungsDatum()));

	// Leistungsdatum/-zeitraum
	String leistungsdatum = "";
	// No start date gives an empty text. A start date alone gives a single service date. A start
	// and an end date give a period joined by " - ".
	if(!rechnung.getRechnungsLeistungAb().isEmpty()) {
	    if(rechnung.getRechnungsLeistungBis().isEmpty()) {
		leistungsdatum = "Leistungsdatum: " + rechnung.getRechnungsLeistungAb();
	    }
	    else {
		leistungsdatum = "Leistungsperiode: " + rechnung.getRechnungsLeistungAb() + " - "
			+ rechnung.getRechnungsLeistungBis();
	    }
	}
	// The leading breaks are added only when there is text, so an invoice without a service date
	// leaves no empty gap where the placeholder was.
	if(!leistungsdatum.isEmpty())
	    leistungsdatum = "<br /><br />" + leistungsdatum;
	ergebnis = ergebnis.replace("#leistungDatumAbBis#", leistungsdatum);

	// Vorlage-Text
	String vorlage_text_1 = rechnung.getVorlageText1_html();
	String vorlage_text_2 = rechnung.getVorlageText2_html();
	// Both texts are expanded through TemplateRenderer with the same context and invoice before
	// insertion, so their own placeholders are resolved there.
	vorlage_text_1 = TemplateRenderer.expand(ctx, rechnung, vorlage_text_1);
	vorlage_text_2 = TemplateRenderer.expand(ctx, rechnung, vorlage_text_2);
	ergebnis = ergebnis.replace("#vorlage_text_1#", vorlage_text_1);
	ergebnis = ergebnis.replace("#vorlage_text_2#", vorlage_text_2);

	// Positions-Spalten
	RechnungsbezeichnungDto rbz = ctx.getData().getRechnungsbezeichnungen().findRechnungsbezeichnung(
		rechnung.getRechnungsBezeichnung());
	String t_positionen = "";
	// Each header cell is emitted only when the invoice type shows that column, with its width
	// taken as a percentage from the type. The body rows below test the same seven flags in the
	// same order, so header and rows always have the same number of cells.
	if(rbz.isAnzNummer())
	    t_positionen += "<th class=\"thead1\" style=\"width:" + rbz
		    .getProzWidthNummer() + "%;\">" + ColumnCells.numberHeader(ctx, rbz) + "</th>";
	if(rbz.isAnzKennung())
	    t_positionen += "<th class=\"thead2\" style=\"width:" + rbz
		    .getProzWidthKennung() + "%;\">" + ColumnCells.kennungHeader(ctx, rbz) + "</th>";
	if(rbz.isAnzPosition())
	    t_positionen += "<th class=\"thead3\" style=\"width:" + rbz
		    .getProzWidthPosition() + "%;\">" + ColumnCells.positionHeader(ctx, rbz) + "</th>";
	if(rbz.isAnzFaktor())
	    t_positionen += "<th class=\"thead4\" style=\"width:" + rbz
		    .getProzWidthFaktor() + "%;\">" + ColumnCells.faktorHeader(ctx, rbz) + "</th>";
	if(rbz.isAnzEinheit())
	    t_positionen += "<th class=\"thead5\" style=\"width:" + rbz
		    .getProzWidthEinheit() + "%;\">" + ColumnCells.einheitHeader(ctx, rbz) + "</th>";
	if(rbz.isAnzPreis())
	    t_positionen += "<th class=\"thead6\" style=\"width:" + rbz
		    .getProzWidthPreis() + "%;\">" + ColumnCells.preisHeader(ctx, rbz) + "</th>";
	if(rbz.isAnzBetrag())
	    t_positionen += "<th class=\"thead7\" style=\"width:" + rbz
		    .getProzWidthBetrag() + "%;\">" + ColumnCells.betragHeader(ctx, rbz) + "</th>";
	ergebnis = ergebnis.replace("#t_positionen#", t_positionen);

	// Rechnungspositionen
	String rechnungsPositionen = "";
	int posNummer = 0;
	// A blank line needs both conditions: the name contains the marker in any letter case, and the
	// price equals a newly constructed TmBetrag. Such a row gets no stripe class and no number,
	// and it does not advance posNummer.
	for(RechnungspositionDto position : rechnung.getRechnungsPositionen()) {
	    // "Leerzeile" in der Rechnung, wenn der Name !EMPTY! enthaelt und der Preis null ist.
	    if(position.getName_html().toUpperCase().contains("!EMPTY!".toUpperCase()) && position.getPreis()
		    .istGleich(new TmBetrag())) {
		String name = position.getName_html();
		// The marker is removed case-insensitively, so only the remaining name text appears in the
		// position column.
		name = name.replaceAll("(?i)!EMPTY!", "");
		rechnungsPositionen += "<tr>";
		if(rbz.isAnzNummer())
		    rechnungsPositionen += "<td class=\"tcol1\"></td>";
		if(rbz.isAnzKennung())
		    rechnungsPositionen += "<td class=\"tcol2\"></td>";
		if(rbz.isAnzPosition())
		    rechnungsPositionen += "<td class=\"tcol3\">" + name + "<br /></td>";
		if(rbz.isAnzFaktor())
		    rechnungsPositionen += "<td class=\"tcol4\"></td>";
		if(rbz.isAnzEinheit())
		    rechnungsPositionen += "<td class=\"tcol5\"></td>";
		if(rbz.isAnzPreis())
		    rechnungsPositionen += "<td class=\"tcol6\"></td>";
		if(rbz.isAnzBetrag())
		    rechnungsPositionen += "<td class=\"tcol7\"></td>";
		rechnungsPositionen += "</tr>";
		continue;
	    }
	    // Numbering counts only real positions. With positions A, blank, B, C, the numbers are 1,
	    // 2, 3 and the classes are trow1, trow0, trow1.
	    posNummer++;
	    int trow = posNummer % 2;
	    rechnungsPositionen += "<tr class=\"trow" + trow + "\">";
	    if(rbz.isAnzNummer())
		rechnungsPositionen += "<td class=\"tcol1\">" + posNummer + "</td>";
	    if(rbz.isAnzKennung())
		rechnungsPositionen += "<td class=\"tcol2\">" + position.getKennung() + "</td>";
	    if(rbz.isAnzPosition())
		rechnungsPositionen += "<td class=\"tcol3\">" + position.getName_html() + "</td>";
	    if(rbz.isAnzFaktor())
		rechnungsPositionen += "<td class=\"tcol4\">" + position.getFaktor() + "</td>";
	    if(rbz.isAnzEinheit())
		rechnungsPositionen += "<td class=\"tcol5\">" + position.getEinheit() + "</td>";
	    if(rbz.isAnzPreis())
		rechnungsPositionen += "<td class=\"tcol6\">" + position.getPreis() + " &#8364;</td>";
	    if(rbz.isAnzBetrag())
		rechnungsPositionen += "<td class=\"tcol7\">" + position.getSumme() + " &#8364;</td>";
	    rechnungsPositionen += "</tr>";
	}
	ergebnis = ergebnis.replace("#rechnungs_positionen#", rechnungsPositionen);
	ergebnis = ergebnis.replace("#cols-count#", "" + rbz.getAnzCols());
	// Derived from the same column count as the previous placeholder, so a count of 7 yields 6.
	ergebnis = ergebnis.replace("#cols-count-minus-1#", "" + (rbz.getAnzCols() - 1));

	// Betrag-Zeilen
	ergebnis = ergebnis.replace("#betrag_netto#", rechnung.getBetragNetto().toString());
	ergebnis = ergebnis.replace("#betrag_mwstsatz#", "" + rechnung.getBetragMwstSatz());
	ergebnis = ergebnis.replace("#betrag_mwst#", rechnung.getBetragMwst().toString());
	ergebnis = ergebnis.replace("#betrag_brutto#", rechnung.getBetragBrutto().toString());

	// Footer
	int width = 24;
	// Width per footer column: a count of 1 gives 96, 2 gives 48, 3 gives 32, and any other value,
	// including 4 or 0, gives 24.
	if(rechnung.getFooterColAnz() == 1)
	    width = 96;
	else if(rechnung.getFooterColAnz() == 2)
	    width = 48;
	else if(rechnung.getFooterColAnz() == 3)
	    width = 32;
	String footer_col_1 = "<div class=\"footer1\" style=\"width: " + width + "%;\">" + rechnung
		.getFooterCol1_html() + "</div>";
	String footer_col_2 = "<div class=\"footer2\" style=\"width: " + width + "%;\">" + rechnung
		.getFooterCol2_html() + "</div>";
	String footer_col_3 = "<div class=\"footer3\" style=\"width: " + width + "%;\">" + rechnung
		.getFooterCol3_html() + "</div>";
	String footer_col_4 = "<div class=\"footer4\" style=\"width: " + width + "%;\">" + rechnung
		.getFooterCol4_html() + "</div>";
	ergebnis = ergebnis.replace("#footer_col1#", footer_col_1);
	// All four divs are always built, but only those within the column count are inserted; the
	// rest of the placeholders become empty. With a count of 3, three 32% columns appear and
	// #footer_col4# vanishes. The first column is inserted whatever the count.
	if(rechnung.getFooterColAnz() > 1)
	    ergebnis = ergebnis.replace("#footer_col2#", footer_col_2);
	else
	    ergebnis = ergebnis.replace("#footer_col2#", "");
	if(rechnung.getFooterColAnz() > 2)
	    ergebnis = ergebnis.replace("#footer_col3#", footer_col_3);
	else
	    ergebnis = ergebnis.replace("#footer_col3#", "");
	if(rechnung.getFooterColAnz() > 3)
	    ergebnis = ergebnis.replace("#footer_col4#", footer_col_4);
	else
	    ergebnis = ergebnis.replace("#footer_col4#", "");

	// This runs after all amounts are inserted, so every euro entity from the template, the
	// expanded texts, and the position cells is replaced.
	ergebnis = ergebnis.replace("&#8364;", ctx.getEuro());
	ergebnis = ergebnis.replace("#bezeichnung#", rechnung.getRechnungsBezeichnung());
	ergebnis = ergebnis.replace("#int_notiz#", rechnung.getRechnungsInternenotiz());
	ergebnis = ergebnis.replace("#verwendungszweck#", rechnung.getVerwendungszweck());
	return ergebnis;
    }
}
