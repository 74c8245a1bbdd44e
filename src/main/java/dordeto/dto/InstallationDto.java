package dordeto.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * The installation record: key, creation time, version, number of starts.
 */
@Getter
@Setter
public class InstallationDto {
	private String installkey;
	private String erstellt_tm;
	private String installedVersion;
	private int starts;
	private int wizardNr;
	private String ip;
}
