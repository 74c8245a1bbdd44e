package dordeto.dto.timetracking;

import java.util.Comparator;

/**
 * Orders time accounts by number; accounts without a number come first.
 */
final class TimeAccountComparator implements Comparator<ZeZeitkontoDto> {

	private final TimeAccountStore store;

	TimeAccountComparator(TimeAccountStore store) {
		this.store = store;
	}

	@Override
	public int compare(ZeZeitkontoDto a, ZeZeitkontoDto b) {
		return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(a.getNummer(), b.getNummer());
	}
}
