package dordeto.dto.timetracking;

import java.util.Comparator;

/**
 * Orders time accounts by number; accounts without a number come first.
 */
final class TimeAccountComparator implements Comparator<ZeZeitkontoDto>
{

   /** @param store the store whose list is sorted */
   TimeAccountComparator(TimeAccountStore store)
   {
   }

   @Override
   public int compare(ZeZeitkontoDto a, ZeZeitkontoDto b)
   {
      return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(a.getNummer(), b.getNummer());
   }
}
