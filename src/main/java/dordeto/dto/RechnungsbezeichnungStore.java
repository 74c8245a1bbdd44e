package dordeto.dto;

/**
 * The invoice designations under DATA006. The first run seeds one default that shows all
 * columns.
 */
public final class RechnungsbezeichnungStore extends ListStore<RechnungsbezeichnungDto> {

	public RechnungsbezeichnungStore() {
		super("DATA006");
		if (getAll().isEmpty()) {
			RechnungsbezeichnungDto standard = new RechnungsbezeichnungDto();
			standard.setName("Rechnung");
			getAll().add(standard);
		}
	}

	/** @return the designation of that name, else the first one */
	public RechnungsbezeichnungDto findRechnungsbezeichnung(String name) {
		for (RechnungsbezeichnungDto rbz : getAll()) {
			if (rbz.getName().equals(name)) {
				return rbz;
			}
		}
		return getAll().get(0);
	}
}
