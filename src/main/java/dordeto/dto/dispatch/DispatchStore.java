/*
 * Holds all dispatch entries in one list loaded from FileStore under key DATA029, starting empty
 * when nothing is stored; add and remove change only the in-memory list until save writes it all
 * back.
 */
package dordeto.dto.dispatch;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import dordeto.dto.FileStore;
import dordeto.log.Log;

public final class DispatchStore
{
   private String key   = "DATA029";
   private List<MvVersandDto> items = null;

   @SuppressWarnings("unchecked")
   public DispatchStore()
   {
      Log.log(key + " loading...");
      try
      {
         items = (List<MvVersandDto>)FileStore.load(key);
      }
      catch (FileNotFoundException ex)
      {
         items = new ArrayList<>();
      }
   }

   public final MvVersandDto findById(String id)
   {
      for (MvVersandDto item : items)
      {
         // Both ids are trimmed before comparing, entries with a null id are skipped, the first
         // match wins and null means no match.
         if (item.getId() != null && item.getId().trim().equals(id.trim()))
         {
            return item;
         }
      }

      return null;
   }

   public final void add(MvVersandDto k)
   {
      items.add(k);
   }

   public final void save()
   {
      FileStore.save(key, items);
   }

   public final List<MvVersandDto> getItems()
   {
      return items;
   }

   public final void remove(MvVersandDto versand)
   {
      items.remove(versand);
   }
}
