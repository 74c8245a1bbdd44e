/*
 * The invoice record that FileStore writes to XML through its Lombok getters and setters. Text
 * fields default to empty strings. The VAT rate defaults to 19, and the other amounts default to
 * 0. Beyond the plain accessors, the class adds a cleaned invoice number and _html getters. Each
 * _html getter returns a raw field passed through AppUtils.toHtml, while the plain getter of the
 * same field still returns the unchanged text. The class computes none of the totals, so netto,
 * mwst and brutto keep whatever value was last set.
 */
package dordeto.dto;

import java.util.ArrayList;
import java.util.List;

import dordeto.swingutil.AppUtils;
import lombok.Getter;
import lombok.Setter;

/**
 * An invoice: head, customer address, own address lines (RHzeile0 to 9), template texts, footer,
 * bank data, positions and totals. Dates are texts in the form dd.MM.yyyy.
 */
@Getter
@Setter
public class RechnungDto {
	/**
	 * Must stay non-null, because getRechnungsNummerOhneSonderzeichen calls replaceAll on it. The
	 * default "" gives "".
	 */
	private String rechnungsNummer = "";
	private String rechnungsDatum = "";
	private String rechnungsBezeichnung = "";
	private String kundennummer = "";
	private String kundenName1 = "";
	private String kundenName2 = "";
	private String kundenStrasse = "";
	private String kundenPlz = "";
	private String kundenOrt = "";
	private String kundenLand = "";
	private String kundenAnsprechpartner = "";
	private String kundenTelefon = "";
	private String kundenMail = "";
	/** "bezahlt" or "offen" */
	private String rechnungsZahlungsstatus = "";
	private String zahlungsmethode = "";
	private String rechnungsZahlenBis = "";
	private String rechnungsZahlvorschlag = "";
	private String rechnungsLeistungAb = "";
	private String rechnungsLeistungBis = "";
	private String bestellnummer = "";
	private String lieferscheinnummer = "";
	private String rechnungsInternenotiz = "";
	private String verwendungszweck = "";
	private String rHzeile0 = "";
	private String rHzeile1 = "";
	private String rHzeile2 = "";
	private String rHzeile3 = "";
	private String rHzeile4 = "";
	private String rHzeile5 = "";
	private String rHzeile6 = "";
	private String rHzeile7 = "";
	private String rHzeile8 = "";
	private String rHzeile9 = "";
	private String vorlageText1 = "";
	private String vorlageText2 = "";
	/**
	 * Four columns, as in FooterDto. The footerColAnz count below starts at 0.
	 */
	private String footerCol1 = "";
	private String footerCol2 = "";
	private String footerCol3 = "";
	private String footerCol4 = "";
	/** How many footer columns the invoice shows. */
	private int footerColAnz;
	private String bankdatenInhaber = "";
	private String bankdatenKonto = "";
	private String bankdatenBlz = "";
	/** Extra lines "key=value" of the e-invoice. */
	private String erechnungZusatz = "";
	/**
	 * The rate is a plain number, not a fraction: new TmBetrag("19") prints as "19,00".
	 */
	private TmBetrag betragMwstSatz = new TmBetrag("19");
	/**
	 * A new TmBetrag() is 0, so a new invoice shows 0,00 until its totals are set.
	 */
	private TmBetrag betragNetto = new TmBetrag();
	private TmBetrag betragMwst = new TmBetrag();
	private TmBetrag betragBrutto = new TmBetrag();
	/**
	 * The live list that is stored with the invoice. Its order is the order of the positions.
	 */
	private List<RechnungspositionDto> rechnungsPositionen = new ArrayList<>();

	/** @return the invoice number with letters and digits only */
	public String getRechnungsNummerOhneSonderzeichen() {
		// Drops everything except ASCII letters and digits, so "RE-12/7" becomes "RE127". Umlauts
		// and spaces are removed as well.
		return rechnungsNummer.replaceAll("[^A-Za-z0-9]", "");
	}

	/**
	 * Read from rHzeile0, whose Lombok getter is getRHzeile0.
	 */
	public String getRHzeile0_html() {
		return AppUtils.toHtml(rHzeile0);
	}

	public String getRHzeile1_html() {
		return AppUtils.toHtml(rHzeile1);
	}

	public String getRHzeile2_html() {
		return AppUtils.toHtml(rHzeile2);
	}

	public String getRHzeile3_html() {
		return AppUtils.toHtml(rHzeile3);
	}

	public String getRHzeile4_html() {
		return AppUtils.toHtml(rHzeile4);
	}

	public String getRHzeile5_html() {
		return AppUtils.toHtml(rHzeile5);
	}

	public String getRHzeile6_html() {
		return AppUtils.toHtml(rHzeile6);
	}

	public String getRHzeile7_html() {
		return AppUtils.toHtml(rHzeile7);
	}

	public String getRHzeile8_html() {
		return AppUtils.toHtml(rHzeile8);
	}

	public String getRHzeile9_html() {
		return AppUtils.toHtml(rHzeile9);
	}

	public String getKundenName1_html() {
		return AppUtils.toHtml(kundenName1);
	}

	public String getKundenName2_html() {
		return AppUtils.toHtml(kundenName2);
	}

	public String getVorlageText1_html() {
		return AppUtils.toHtml(vorlageText1);
	}

	public String getVorlageText2_html() {
		return AppUtils.toHtml(vorlageText2);
	}

	public String getFooterCol1_html() {
		return AppUtils.toHtml(footerCol1);
	}

	public String getFooterCol2_html() {
		return AppUtils.toHtml(footerCol2);
	}

	public String getFooterCol3_html() {
		return AppUtils.toHtml(footerCol3);
	}

	public String getFooterCol4_html() {
		return AppUtils.toHtml(footerCol4);
	}
}
