package dordeto.dto;

import java.io.FileNotFoundException;

/**
 * The stored data of the program: customers, articles, invoices, invoice designations, and the
 * own address, text template and footer of new invoices.
 */
public final class DataAccess {

	private final ListStore<KundeDto> kunden = new ListStore<>("DATA003");
	private final ListStore<ArtikelDto> artikel = new ListStore<>("DATA004");
	private final ListStore<RechnungDto> rechnungen = new ListStore<>("DATA005");
	private final RechnungsbezeichnungStore rechnungsbezeichnungen = new RechnungsbezeichnungStore();
	private final MeineAdresseDao meineAdresseDao = new MeineAdresseDao();
	private final TextvorlageDao textvorlageDao = new TextvorlageDao();
	private final FooterDao footerDao = new FooterDao();

	public ListStore<KundeDto> getKunden() {
		return kunden;
	}

	public ListStore<ArtikelDto> getArtikel() {
		return artikel;
	}

	public ListStore<RechnungDto> getRechnungen() {
		return rechnungen;
	}

	public RechnungsbezeichnungStore getRechnungsbezeichnungen() {
		return rechnungsbezeichnungen;
	}

	public MeineAdresseDao getMeineAdresseDao() {
		return meineAdresseDao;
	}

	public TextvorlageDao getTextvorlageDao() {
		return textvorlageDao;
	}

	public FooterDao getFooterDao() {
		return footerDao;
	}

	/** @return what is stored under the key, else the given empty object */
	private static Object loadOr(String key, Object empty) {
		try {
			return FileStore.load(key);
		} catch (FileNotFoundException e) {
			return empty;
		}
	}

	/** The own address under DATA007. */
	public static final class MeineAdresseDao {
		public MeineAdresseDto loadAdresse() {
			return (MeineAdresseDto) loadOr("DATA007", new MeineAdresseDto());
		}
	}

	/** The text template under DATA008. */
	public static final class TextvorlageDao {
		public TextvorlageDto loadTextvorlage() {
			return (TextvorlageDto) loadOr("DATA008", new TextvorlageDto());
		}
	}

	/** The footer under DATA010. */
	public static final class FooterDao {
		public FooterDto loadFooter() {
			return (FooterDto) loadOr("DATA010", new FooterDto());
		}
	}
}
