package dordeto.dto.timetracking;

import lombok.Getter;
import lombok.Setter;

/**
 * A time entry of the time tracking.
 */
@Getter
@Setter
public class ZeErfassungDto
{
   private String id;
}
