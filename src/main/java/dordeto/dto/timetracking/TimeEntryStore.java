/*
 * Holds time entries in one list loaded from FileStore under key DATA027, empty when nothing is
 * stored, and writes it back on save in its current order, without the sorting the employee and
 * account stores apply.
 */
package dordeto.dto.timetracking;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import dordeto.AppContext;
import dordeto.dto.FileStore;
import dordeto.log.Log;

public final class TimeEntryStore
{
   private List<ZeErfassungDto> list = null;
   private AppContext context;

   @SuppressWarnings("unchecked")
   public TimeEntryStore(AppContext ctx)
   {
      this.context = ctx;
      Log.log("DATA027 loading...");
      try
      {
         list = (List<ZeErfassungDto>)FileStore.load("DATA027");
      }
      catch (FileNotFoundException ex)
      {
         // OK -- genau dann gehen wir davon aus, dass die Liste neu angelegt werden muss.
         list = new ArrayList<>();
      }
   }

   public final ZeErfassungDto findById(String id)
   {
      for (ZeErfassungDto zeErfassungDto : list)
      {
         // Ids are trimmed on both sides; entries with a null id are skipped and null is returned
         // when none matches.
         if (zeErfassungDto.getId() != null && zeErfassungDto.getId().trim().equals(id.trim()))
         {
            return zeErfassungDto;
         }
      }

      return null;
   }

   public final void add(ZeErfassungDto v)
   {
      list.add(v);
   }

   public final void save()
   {
      FileStore.save("DATA027", list);
   }

   public final List<ZeErfassungDto> getEntries()
   {
      return list;
   }

   public final void remove(ZeErfassungDto e)
   {
      list.remove(e);
   }
}
