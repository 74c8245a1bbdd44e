package dordeto.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * An article; its barcode is the GTIN of invoice positions.
 */
@Getter
@Setter
public class ArtikelDto {
	private String nummer = "";
	private String barcode = "";
}
