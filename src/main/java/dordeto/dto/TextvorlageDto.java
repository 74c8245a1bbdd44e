package dordeto.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * The two text blocks of new invoices.
 */
@Getter
@Setter
public class TextvorlageDto {
	private String text1 = "";
	private String text2 = "";
}
