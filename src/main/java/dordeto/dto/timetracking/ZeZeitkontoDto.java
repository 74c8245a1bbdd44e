package dordeto.dto.timetracking;

import lombok.Getter;
import lombok.Setter;

/**
 * A time account of the time tracking.
 */
@Getter
@Setter
public class ZeZeitkontoDto
{
   private String nummer;
   private String bezeichnung;
}
