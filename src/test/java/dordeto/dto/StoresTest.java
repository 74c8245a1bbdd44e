/*
 * Tests the file-backed stores for employees, time accounts, time entries, dispatches and dispatch
 * recipients, each in a fresh temporary data folder. Each store is changed and saved, and then a
 * new instance must read the same data back. The lookups shown ignore spaces around the key. The
 * employee and time account stores start with seeded entries.
 */
package dordeto.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dordeto.AppContext;
import dordeto.DordeTo;
import dordeto.dto.dispatch.DispatchRecipientList;
import dordeto.dto.dispatch.DispatchStore;
import dordeto.dto.dispatch.MvEmpfaengerDto;
import dordeto.dto.dispatch.MvVersandDto;
import dordeto.dto.timetracking.EmployeeStore;
import dordeto.dto.timetracking.TimeAccountStore;
import dordeto.dto.timetracking.TimeEntryStore;
import dordeto.dto.timetracking.ZeErfassungDto;
import dordeto.dto.timetracking.ZeMitarbeiterDto;
import dordeto.dto.timetracking.ZeZeitkontoDto;

class StoresTest {

	@TempDir
	Path dir;
	AppContext ctx;

	@BeforeEach
	void setUp() {
		DordeTo.dataDir = dir.toString();
		ctx = new AppContext();
	}

	@Test
	void employeesSeedOwnerAndReadBackSorted() {
		EmployeeStore store = new EmployeeStore(ctx);
		// A new employee store already holds number "001", named with the context's text 887. The
		// padded key " 001 " still finds it, and an unknown number gives "" rather than null.
		assertEquals(ctx.getText(887), store.getNameByNumber(" 001 "));
		assertEquals("", store.getNameByNumber("999"));
		ZeMitarbeiterDto anna = new ZeMitarbeiterDto();
		anna.setPersonalNummer("000");
		anna.setName("Anna");
		store.add(anna);
		store.save();

		EmployeeStore again = new EmployeeStore(ctx);
		// "000" is read back before the seeded "001", so Anna comes first.
		assertEquals("Anna", again.getEmployees().get(0).getName());
		assertEquals("000", again.findByName("Anna ").getPersonalNummer());
		again.remove(again.findByNumber("000"));
		again.save();
		// Removing Anna leaves only the seeded employee.
		assertEquals(1, new EmployeeStore(ctx).getEmployees().size());
	}

	@Test
	void timeAccountsSeedVacationAndSicknessSortedOnSave() {
		TimeAccountStore store = new TimeAccountStore(ctx);
		// The seeded accounts include "U" for "Urlaub" and "K"; after a save they read back with K
		// before U.
		assertEquals("U", store.findByDescription("Urlaub").getNummer());
		store.save();
		List<?> accounts = new TimeAccountStore(ctx).getAccounts();
		assertEquals("K", ((ZeZeitkontoDto) accounts.get(0)).getNummer());
		assertEquals("U", ((ZeZeitkontoDto) accounts.get(1)).getNummer());
	}

	@Test
	void timeEntriesStartEmptyAndReadBack() {
		TimeEntryStore store = new TimeEntryStore(ctx);
		assertEquals(0, store.getEntries().size());
		ZeErfassungDto entry = new ZeErfassungDto();
		entry.setId("7");
		store.add(entry);
		store.save();
		// The id lookup ignores the leading space, and a missing id gives null here, not "" as the
		// employee name lookup does.
		assertEquals("7", new TimeEntryStore(ctx).findById(" 7").getId());
		assertNull(store.findById("8"));
	}

	@Test
	void dispatchesAndRecipientsReadBack() {
		DispatchStore store = new DispatchStore();
		MvVersandDto versand = new MvVersandDto();
		versand.setId("V1");
		store.add(versand);
		store.save();
		DispatchStore again = new DispatchStore();
		assertEquals("V1", again.findById("V1 ").getId());
		again.remove(again.findById("V1"));
		assertNull(again.findById("V1"));

		// Recipients are kept per dispatch id: the list for "V2" holds none of those saved under
		// "V1".
		DispatchRecipientList recipients = new DispatchRecipientList("V1");
		recipients.add(new MvEmpfaengerDto());
		recipients.save();
		assertEquals(1, new DispatchRecipientList("V1").getItems().size());
		assertEquals(0, new DispatchRecipientList("V2").getItems().size());
	}
}
