/*
 * A dispatch record holding only an id, with Lombok accessors.
 */
package dordeto.dto.dispatch;

import lombok.Getter;
import lombok.Setter;

/**
 * A dispatch.
 */
@Getter
@Setter
public class MvVersandDto
{
   private String id;
}
