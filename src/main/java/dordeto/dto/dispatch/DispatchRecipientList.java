/*
 * Keeps the recipient list of one dispatch in memory, loaded from FileStore under a key built from
 * the dispatch id, and writes the whole list back on save; a missing stored list gives an empty
 * one.
 */
package dordeto.dto.dispatch;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import dordeto.dto.FileStore;
import dordeto.log.Log;

public final class DispatchRecipientList
{
   private final String      keyPrefix = "DATA029_EMP";
   private       String      key       = "";
   private       List<MvEmpfaengerDto> items = null;

   @SuppressWarnings("unchecked")
   public DispatchRecipientList(String dispatchId)
   {
      // The key is the fixed prefix plus the id, so dispatch id 42 uses key DATA029_EMP42.
      key = keyPrefix + dispatchId;
      Log.log(key + " loading...");
      try
      {
         this.items = (List<MvEmpfaengerDto>)FileStore.load(this.key);
      }
      catch (FileNotFoundException ex)
      {
         // Keine gespeicherte Liste vorhanden; die Liste beginnt leer.
         items = new ArrayList<>();
      }
   }

   public final void add(MvEmpfaengerDto item)
   {
      items.add(item);
   }

   public final void save()
   {
      FileStore.save(this.key, items);
   }

   public final List<MvEmpfaengerDto> getItems()
   {
      return items;
   }

   public final void setItems(List<MvEmpfaengerDto> items)
   {
      this.items = items;
   }
}
