/*
 * Supplies the header texts of the seven position columns of an invoice page. Each method returns
 * a fixed German text, whatever context or designation it is given.
 */
package dordeto.columns;

import dordeto.AppContext;
import dordeto.dto.RechnungsbezeichnungDto;

/**
 * The headers of the position columns of an invoice page.
 */
public final class ColumnCells {

	public static String numberHeader(AppContext ctx, RechnungsbezeichnungDto rbz) {
		return "Pos.";
	}

	public static String kennungHeader(AppContext ctx, RechnungsbezeichnungDto rbz) {
		return "Art.-Nr.";
	}

	public static String positionHeader(AppContext ctx, RechnungsbezeichnungDto rbz) {
		return "Bezeichnung";
	}

	public static String faktorHeader(AppContext ctx, RechnungsbezeichnungDto rbz) {
		// The faktor column holds the quantity of a RechnungspositionDto.
		return "Menge";
	}

	public static String einheitHeader(AppContext ctx, RechnungsbezeichnungDto rbz) {
		return "Einheit";
	}

	public static String preisHeader(AppContext ctx, RechnungsbezeichnungDto rbz) {
		return "Einzelpreis";
	}

	public static String betragHeader(AppContext ctx, RechnungsbezeichnungDto rbz) {
		return "Betrag";
	}
}
