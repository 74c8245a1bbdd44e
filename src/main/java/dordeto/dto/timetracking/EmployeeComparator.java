package dordeto.dto.timetracking;

import java.util.Comparator;

/**
 * Orders employees by personnel number; employees without a number come first.
 */
final class EmployeeComparator implements Comparator<ZeMitarbeiterDto>
{

   /** @param store the store whose list is sorted */
   EmployeeComparator(EmployeeStore store)
   {
   }

   @Override
   public int compare(ZeMitarbeiterDto a, ZeMitarbeiterDto b)
   {
      return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(a.getPersonalNummer(), b.getPersonalNummer());
   }
}
