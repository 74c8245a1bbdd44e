/*
 * Loads the employee list from FileStore under key DATA025 and looks employees up by personnel
 * number or name, keeping changes in memory until save writes the whole list back. When nothing is
 * stored yet, the new list is seeded with one employee, number 001, named by text resource 887.
 */
package dordeto.dto.timetracking;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dordeto.AppContext;
import dordeto.dto.FileStore;
import dordeto.log.Log;

public final class EmployeeStore
{
   private List<ZeMitarbeiterDto> employees = null;

   AppContext context;

   @SuppressWarnings("unchecked")
   public EmployeeStore(AppContext ctx)
   {
      this.context = ctx;

      Log.log("DATA025 loading...");
      try
      {
         employees = (List<ZeMitarbeiterDto>)FileStore.load("DATA025");
      }
      catch (FileNotFoundException ex)
      {
         // OK -- genau dann gehen wir davon aus, dass die Liste neu angelegt werden muss.
         employees = new ArrayList<>();
         ZeMitarbeiterDto owner = new ZeMitarbeiterDto();
         owner.setPersonalNummer("001");
         owner.setName(ctx.getText(887));
         employees.add(owner);
      }
   }

   /**
    * Matches the trimmed number against each trimmed personnel number and returns the first name
    * found; unlike findByNumber it gives an empty string rather than null when nothing matches.
    */
   public final String getNameByNumber(String personalNumber)
   {
      for (ZeMitarbeiterDto employee : employees)
      {
         if (employee.getPersonalNummer() != null
               && employee.getPersonalNummer().trim().equals(personalNumber.trim()))
         {
            return employee.getName();
         }
      }

      return "";
   }

   public final ZeMitarbeiterDto findByNumber(String personalNumber)
   {
      for (ZeMitarbeiterDto employee : employees)
      {
         if (employee.getPersonalNummer() != null
               && employee.getPersonalNummer().trim().equals(personalNumber.trim()))
         {
            return employee;
         }
      }

      return null;
   }

   public final ZeMitarbeiterDto findByName(String name)
   {
      for (ZeMitarbeiterDto employee : employees)
      {
         // Names are compared after trimming both sides and case-sensitively; employees without a
         // name are skipped.
         if (employee.getName() != null
               && employee.getName().trim().equals(name.trim()))
         {
            return employee;
         }
      }

      return null;
   }

   public final void add(ZeMitarbeiterDto k)
   {
      employees.add(k);
   }

   public final void save()
   {
      // The list is sorted in place with EmployeeComparator before writing, so getEmployees shows
      // the sorted order after a save.
      Collections.sort(employees, new EmployeeComparator(this));
      FileStore.save("DATA025", employees);
   }

   public final List<ZeMitarbeiterDto> getEmployees()
   {
      return employees;
   }

   public final void remove(ZeMitarbeiterDto emp)
   {
      employees.remove(emp);
   }
}
