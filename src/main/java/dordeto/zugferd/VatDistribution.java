package dordeto.zugferd;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import dordeto.AppContext;
import dordeto.dto.RechnungDto;
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;

/**
 * Verteilt einen zusammengefassten Nettobetrag so auf die Positionen, dass die
 * Betraege bei einheitlichem USt-Satz rueckwirkend zum gespeicherten Netto
 * passen.
 */
public final class VatDistribution
{
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final BigDecimal CENT = new BigDecimal("0.01");

    private final BigDecimal[] lineAmounts;
    private final BigDecimal[] unitPrices;

    private VatDistribution(int positionCount)
    {
	this.lineAmounts = new BigDecimal[positionCount];
	this.unitPrices = new BigDecimal[positionCount];
    }

    /** Positionsbetrag netto (Cent-genau). */
    public final BigDecimal getLineAmount(int i)
    {
	return this.lineAmounts[i];
    }

    /** Einzelpreis auf 2 bis 8 Nachkommastellen, moeglichst so, dass price * faktor = line amount. */
    public final BigDecimal getUnitPrice(int i)
    {
	return this.unitPrices[i];
    }

    /**
     * Null ohne Steuersatz oder mit Steuersatz 0, wenn die Positionssumme bereits
     * dem Netto entspricht oder wenn sie bei Preisart NETTO nicht dem Brutto
     * entspricht.
     */
    public static VatDistribution computeVatDistribution(AppContext ctx, RechnungDto rechnung)
    {
	final TmBetrag steuersatz = rechnung.getBetragMwstSatz();
	if(steuersatz == null || steuersatz.istZero())
	{
	    return null; // kein Steuersatz: keine Verteilung moeglich
	}
	final List<RechnungspositionDto> positionen = rechnung.getRechnungsPositionen();
	BigDecimal posGesamt = BigDecimal.ZERO;
	for(RechnungspositionDto position : positionen)
	{
	    posGesamt = posGesamt.add(position.getSumme().toBigDecimal());
	}
	final BigDecimal netto = rechnung.getBetragNetto().toBigDecimal();
	if(posGesamt.compareTo(netto) == 0)
	{
	    return null; // keine Verteilung noetig
	}
	// Positionsbetraege beziehen sich auf Brutto oder Netto, je nach Preisart
	if(posGesamt.compareTo(rechnung.getBetragBrutto().toBigDecimal()) != 0
		&& ctx.getSettings().getPreisenart().equals("NETTO"))
	{
	    return null; // Positionssumme entspricht nicht dem Brutto
	}

	final VatDistribution verteilung = new VatDistribution(positionen.size());
	final BigDecimal divisor = steuersatz.toBigDecimal().add(HUNDRED);
	final BigDecimal[] rest = new BigDecimal[positionen.size()];
	BigDecimal verbleibend = netto;
	for(int i = 0; i < positionen.size(); i++)
	{
	    // This backs the net out of each gross line, e.g. 119.00 at 19 % gives 119.00 × 100 / 119
	    // = 100.00.
	    final BigDecimal exakt = positionen.get(i).getSumme().toBigDecimal()
		    .multiply(HUNDRED).divide(divisor, 10, RoundingMode.HALF_UP);
	    verteilung.lineAmounts[i] = exakt.setScale(2, RoundingMode.HALF_UP);
	    rest[i] = exakt.subtract(verteilung.lineAmounts[i]);
	    // verbleibend is what the rounded lines still miss against the stored net.
	    verbleibend = verbleibend.subtract(verteilung.lineAmounts[i]);
	}
	// Restdifferenz centweise auf die Positionen mit dem groessten Rundungsrest
	// verteilen, sofern sie hoechstens einen Cent je Position betraegt.
	if(verbleibend.abs().compareTo(CENT.multiply(new BigDecimal(positionen.size()))) <= 0)
	{
	    // This runs only if the gap is at most one cent per position. A larger gap stays, and the
	    // line amounts then do not add up to netto.
	    final BigDecimal schritt = verbleibend.signum() < 0 ? CENT.negate() : CENT;
	    while(verbleibend.signum() != 0)
	    {
		// Position mit dem groessten Rundungsrest in Schrittrichtung suchen
		int best = -1;
		for(int i = 0; i < rest.length; i++)
		{
		    if(verteilung.lineAmounts[i].signum() == 0)
		    {
			continue; // Positionen ohne Betrag bleiben unveraendert
		    }
		    // Multiplying by schritt reverses the comparison for negative steps, so the largest
		    // rest in the step's direction is chosen.
		    if(best < 0
			    || rest[i].multiply(schritt).compareTo(rest[best].multiply(schritt)) > 0)
		    {
			best = i;
		    }
		}
		// If all lines are zero, nothing can absorb the remainder and the loop stops.
		if(best < 0)
		{
		    break;
		}
		verteilung.lineAmounts[best] = verteilung.lineAmounts[best].add(schritt);
		// Lowering the rest spreads repeated steps across positions instead of hitting one.
		rest[best] = rest[best].subtract(schritt);
		verbleibend = verbleibend.subtract(schritt);
	    }
	}

	for(int i = 0; i < positionen.size(); i++)
	{
	    final BigDecimal faktor = positionen.get(i).getFaktor().toBigDecimal();
	    if(faktor.signum() != 0)
	    {
		// Einzelpreis so, dass price * faktor = line amount ergibt (2-8 Dezimalen)
		for(int stelle = 2; stelle <= 8; stelle++)
		{
		    // Scales 2 to 8 are tried, stopping at the first whose product rounds back to the line
		    // amount. If none does, the 8-decimal price stays.
		    verteilung.unitPrices[i] = verteilung.lineAmounts[i]
			    .divide(faktor, stelle, RoundingMode.HALF_UP);
		    if(verteilung.unitPrices[i].multiply(faktor).setScale(2, RoundingMode.HALF_UP)
			    .compareTo(verteilung.lineAmounts[i]) == 0)
		    {
			break;
		    }
		}
	    }
	    else
	    {
		// With factor 0, the stored price is converted from gross to net in the same way as the
		// line amounts.
		verteilung.unitPrices[i] = positionen.get(i).getPreis().toBigDecimal()
			.multiply(HUNDRED).divide(divisor, 2, RoundingMode.HALF_UP);
	    }
	}
	return verteilung;
    }
}
