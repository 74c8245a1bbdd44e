package dordeto.dto;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An exact amount (money, quantity, rate or scale). New instances are 0. Shown with two decimals
 * and a decimal comma; toPunktstring gives the same with a dot.
 */
public final class TmBetrag {

	private final BigDecimal wert;

	public TmBetrag() {
		this(BigDecimal.ZERO);
	}

	public TmBetrag(BigDecimal wert) {
		this.wert = wert;
	}

	/** @param punktstring a number with a dot as decimal separator, e.g. "12.50" */
	public TmBetrag(String punktstring) {
		this(new BigDecimal(punktstring));
	}

	public BigDecimal toBigDecimal() {
		return wert;
	}

	public String toPunktstring() {
		return wert.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	@Override
	public String toString() {
		return toPunktstring().replace('.', ',');
	}

	public boolean istZero() {
		return wert.signum() == 0;
	}

	public boolean istGleich(TmBetrag other) {
		return wert.compareTo(other.wert) == 0;
	}

	public TmBetrag multiplizieren(long faktor) {
		return new TmBetrag(wert.multiply(BigDecimal.valueOf(faktor)));
	}

	public TmBetrag multiplizieren(TmBetrag faktor) {
		return new TmBetrag(wert.multiply(faktor.wert));
	}

	/** @return the whole units, the decimals cut off */
	public long getEuro() {
		return wert.longValue();
	}
}
