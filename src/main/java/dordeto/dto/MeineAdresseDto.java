/*
 * The own address as ten Lombok string lines, each empty by default. MeineAdresseDao returns a
 * fresh instance when DATA007 is missing.
 */
package dordeto.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * The own address: ten lines, line 0 the name.
 */
@Getter
@Setter
public class MeineAdresseDto {
	private String zeile0 = "";
	private String zeile1 = "";
	private String zeile2 = "";
	private String zeile3 = "";
	private String zeile4 = "";
	private String zeile5 = "";
	private String zeile6 = "";
	private String zeile7 = "";
	private String zeile8 = "";
	private String zeile9 = "";
}
