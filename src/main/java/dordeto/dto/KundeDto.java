/*
 * Customer record with Lombok getters and setters. Each field starts as an empty string, so a new
 * KundeDto carries no nulls.
 */
package dordeto.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * A customer with the fields of electronic invoices.
 */
@Getter
@Setter
public class KundeDto {
	private String kundennr = "";
	private String gln = "";
	private String glnLieferort = "";
	private String ustId = "";
	private String lieferantennr = "";
	private String leitwegId = "";
	private String empfangsadresse = "";
	private String bestellerName = "";
	private String bestellerTel = "";
	private String bestellerMail = "";
}
