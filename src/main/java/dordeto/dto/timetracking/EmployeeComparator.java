package dordeto.dto.timetracking;

import java.util.Comparator;

/**
 * Orders employees by personnel number; employees without a number come first.
 */
final class EmployeeComparator implements Comparator<Object> {

	private final EmployeeStore store;

	EmployeeComparator(EmployeeStore store) {
		this.store = store;
	}

	@Override
	public int compare(Object a, Object b) {
		return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(
				((ZeMitarbeiterDto) a).getPersonalNummer(), ((ZeMitarbeiterDto) b).getPersonalNummer());
	}
}
