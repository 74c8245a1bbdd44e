package dordeto.dto.dispatch;

/**
 * A recipient of a dispatch.
 */
public class MvEmpfaengerDto
{
}
