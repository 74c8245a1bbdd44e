package dordeto.dto;

import dordeto.swingutil.AppUtils;
import lombok.Getter;
import lombok.Setter;

/**
 * One position of an invoice. Its sum is quantity (faktor) times price.
 */
@Getter
@Setter
public class RechnungspositionDto {
	private String kennung = "";
	private String name = "";
	private TmBetrag faktor = new TmBetrag();
	private String einheit = "";
	private TmBetrag preis = new TmBetrag();
	private TmBetrag summe = new TmBetrag();

	public String getName_html() {
		return AppUtils.toHtml(name);
	}
}
