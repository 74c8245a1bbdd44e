/*
 * Loads the time account list from FileStore under key DATA026 and looks accounts up by number or
 * description; add and remove change the list in memory, and save sorts it and writes it back.
 */
package dordeto.dto.timetracking;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dordeto.AppContext;
import dordeto.dto.FileStore;
import dordeto.log.Log;

public final class TimeAccountStore
{
   private List<ZeZeitkontoDto> accounts = null;

   AppContext context;

   @SuppressWarnings("unchecked")
   public TimeAccountStore(AppContext ctx)
   {
      this.context = ctx;
      Log.log("DATA026 loading...");
      try
      {
         accounts = (List<ZeZeitkontoDto>)FileStore.load("DATA026");
      }
      catch (FileNotFoundException ex)
      {
         // OK -- genau dann gehen wir davon aus, dass die Liste neu angelegt werden muss.
         accounts = new ArrayList<ZeZeitkontoDto>();

         // A fresh list is seeded with two accounts, U for Urlaub and K for Krankheit, which reach
         // the file only once save is called.
         ZeZeitkontoDto acc = new ZeZeitkontoDto();
         acc.setNummer("U");
         acc.setBezeichnung("Urlaub");
         accounts.add(acc);

         acc = new ZeZeitkontoDto();
         acc.setNummer("K");
         acc.setBezeichnung("Krankheit");
         accounts.add(acc);
      }
   }

   public final ZeZeitkontoDto findByNumber(String number)
   {
      for (ZeZeitkontoDto acc : accounts)
      {
         if (acc.getNummer() != null
               && acc.getNummer().trim().equals(
                     number.trim()))
         {
            return acc;
         }
      }

      return null;
   }

   public final ZeZeitkontoDto findByDescription(String descr)
   {
      for (ZeZeitkontoDto acc : accounts)
      {
         // Descriptions are compared trimmed and case-sensitively, so "Urlaub " finds the seeded U
         // account but "urlaub" does not.
         if (acc.getBezeichnung() != null  && acc.getBezeichnung().trim().equals(descr.trim()))
         {
            return acc;
         }
      }

      return null;
   }

   public final void add(ZeZeitkontoDto k)
   {
      accounts.add(k);
   }

   public final void save()
   {
      // Sorting uses TimeAccountComparator and reorders the same live list that getAccounts
      // returns.
      Collections.sort(accounts, new TimeAccountComparator(this));
      FileStore.save("DATA026", accounts);
   }

   public final List<ZeZeitkontoDto> getAccounts()
   {
      return accounts;
   }

   public final void remove(ZeZeitkontoDto acc)
   {
      accounts.remove(acc);
   }
}
