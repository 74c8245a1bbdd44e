package dordeto.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * The four footer columns of the invoices.
 */
@Getter
@Setter
public class FooterDto {
	private String col1 = "";
	private String col2 = "";
	private String col3 = "";
	private String col4 = "";
}
