package dordeto.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * The settings: ZUGFeRD seller data, SEPA creditor data, price mode and scale.
 */
@Getter
@Setter
public class EinstellungenDto {
	private boolean zugfred;
	private String zugfredOrgname = "";
	private String zugfredStr = "";
	private String zugfredPlz = "";
	private String zugfredOrt = "";
	private String zugfredLand = "";
	private String zugfredTaxId = "";
	private String zugfredVatId = "";
	private String sepaName = "";
	private String sepaIBAN = "";
	private String sepaBIC = "";
	private String sepaGlaebigerid = "";
	/** "NETTO": prices are net; anything else: gross. */
	private String preisenart = "NETTO";
	private TmBetrag scale = new TmBetrag("1");
}
