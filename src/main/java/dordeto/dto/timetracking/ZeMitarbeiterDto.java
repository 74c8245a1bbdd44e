package dordeto.dto.timetracking;

import lombok.Getter;
import lombok.Setter;

/**
 * An employee of the time tracking.
 */
@Getter
@Setter
public class ZeMitarbeiterDto
{
   private String personalNummer;
   private String name;
}
