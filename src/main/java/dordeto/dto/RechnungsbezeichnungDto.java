/*
 * Says which of the seven position columns an invoice shows and their width in percent. By default
 * all seven are shown, and the widths 6+12+36+10+10+13+13 add up to 100.
 */
package dordeto.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * An invoice designation: which position columns the invoice shows and how wide (percent).
 */
@Getter
@Setter
public class RechnungsbezeichnungDto {
	private String name = "";
	private boolean anzNummer = true;
	private boolean anzKennung = true;
	private boolean anzPosition = true;
	private boolean anzFaktor = true;
	private boolean anzEinheit = true;
	private boolean anzPreis = true;
	private boolean anzBetrag = true;
	private int prozWidthNummer = 6;
	private int prozWidthKennung = 12;
	private int prozWidthPosition = 36;
	private int prozWidthFaktor = 10;
	private int prozWidthEinheit = 10;
	private int prozWidthPreis = 13;
	private int prozWidthBetrag = 13;
	/**
	 * Starts at 7, the number of anz flags.
	 */
	private int anzCols = 7;
}
