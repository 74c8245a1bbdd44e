/*
 * Builds test data for the e-invoice tests. context() writes seller, bank and ID settings as
 * key=value lines, turns on ZUGFeRD with the seller's address, saves one customer K1 and one
 * article A1, and returns a second context read back from the data folder. invoice() makes an
 * invoice for that customer, and position() computes each line sum as price × factor. parse()
 * reads XML with namespaces, and delete() cleans up folders written under the working directory.
 */
package dordeto.invoice;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import dordeto.AppContext;
import dordeto.DordeTo;
import dordeto.dto.ArtikelDto;
import dordeto.dto.KundeDto;
import dordeto.dto.RechnungDto;
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;
import dordeto.log.Log;

/** Data folder, stored seller, customer and article, and invoices as the program keeps them. */
final class Fixture {

	/**
	 * Writes the key/value settings file and the stores into a new data folder and returns the
	 * context the program would build from them.
	 */
	static AppContext context(Path dataDir, String... settings) throws IOException {
		// The data folder is set first, so the settings file below and the contexts built after it
		// all use dataDir.
		DordeTo.dataDir = dataDir.toString();
		Log.logEnvironment();
		// The caller's extra settings are joined as further lines at the end; with none, the text
		// ends in an empty line.
		Files.writeString(dataDir.resolve("DATA002"), String.join("\n", "xrechnung.steller_1=Müller & Söhne GmbH",
				"xrechnung.steller_2=Hauptstr. 1", "xrechnung.steller_3=10115", "xrechnung.steller_4=Berlin",
				"xrechnung.steller_5=Deutschland", "xrechnung.steller_6=DE123456789", "xrechnung.steller_9=Max Müller",
				"xrechnung.steller_10=max@example.com", "xrechnung.steller_11=030 123456",
				"xrechnung.zahldat_2=Müller GmbH", "xrechnung.zahldat_3=DE02120300000000202051",
				"zugferd.gln_verkaeufer=4000001000005", String.join("\n", settings)));
		AppContext ctx = new AppContext();
		ctx.getSettings().setZugfred(true);
		ctx.getSettings().setZugfredOrgname("Müller & Söhne GmbH");
		ctx.getSettings().setZugfredStr("Hauptstr. 1");
		ctx.getSettings().setZugfredPlz("10115");
		ctx.getSettings().setZugfredOrt("Berlin");
		ctx.getSettings().setZugfredLand("Deutschland");
		ctx.getSettings().setZugfredVatId("DE123456789");
		ctx.saveSettings();
		KundeDto k = new KundeDto();
		k.setKundennr("K1");
		k.setGln("4012345000009");
		k.setGlnLieferort("4012345000016");
		// The customer's GLN, delivery GLN and Leitweg ID are what the XML tests read back as
		// buyer ID, delivery location and buyer reference.
		k.setLeitwegId("991-12345-67");
		k.setBestellerName("Erika Muster");
		k.setBestellerMail("erika@amt.example");
		ctx.getData().getKunden().getAll().add(k);
		ctx.getData().getKunden().save();
		ArtikelDto a = new ArtikelDto();
		a.setNummer("A1");
		a.setBarcode("4006381-333931");
		ctx.getData().getArtikel().getAll().add(a);
		ctx.getData().getArtikel().save();
		// A fresh context is returned, so tests see what was saved to disk rather than the objects
		// built above.
		return new AppContext();
	}

	/** An open invoice of customer K1 with two positions, net prices, at 19 % or 0 %. */
	static RechnungDto invoice(String number, String rate) {
		RechnungDto r = new RechnungDto();
		r.setRechnungsNummer(number);
		r.setRechnungsDatum("01.03.2024");
		r.setRechnungsZahlenBis("31.03.2024");
		r.setRechnungsLeistungAb("28.02.2024");
		r.setRechnungsZahlungsstatus("offen");
		r.setKundennummer("K1");
		r.setKundenName1("Stadt Musterhausen");
		r.setKundenStrasse("Rathausplatz 1");
		r.setKundenPlz("12345");
		r.setKundenOrt("Musterhausen");
		r.setKundenLand("Deutschland");
		r.setBankdatenKonto("DE02 1203 0000 0000 2020 51");
		r.setBankdatenBlz("BYLADEM1001");
		r.getRechnungsPositionen().add(position("A1", "Beratung", "3", "Stunden", "100.00"));
		r.getRechnungsPositionen().add(position("", "Material", "2", "Stück", "25.50"));
		// Only the exact string "0" counts as zero rate. Any other rate gets the 19 % amounts: net
		// 351.00 = 3 × 100.00 + 2 × 25.50, VAT 66.69 = 19 % of 351.00, and gross 417.69.
		boolean zero = rate.equals("0");
		r.setBetragMwstSatz(new TmBetrag(rate));
		r.setBetragNetto(new TmBetrag("351.00"));
		r.setBetragMwst(new TmBetrag(zero ? "0" : "66.69"));
		r.setBetragBrutto(new TmBetrag(zero ? "351.00" : "417.69"));
		return r;
	}

	static RechnungspositionDto position(String kennung, String name, String faktor, String einheit, String preis) {
		RechnungspositionDto p = new RechnungspositionDto();
		p.setKennung(kennung);
		p.setName(name);
		p.setFaktor(new TmBetrag(faktor));
		p.setEinheit(einheit);
		p.setPreis(new TmBetrag(preis));
		// For example, 25.50 × 2 = 51.00.
		p.setSumme(new TmBetrag(preis).multiplizieren(new TmBetrag(faktor)));
		return p;
	}

	static Document parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed because the tests look elements up by namespace URI and
		// local name.
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
	}

	/** Removes an invoice folder written relative to the working directory. */
	static void delete(String folder) throws IOException {
		if (new File(folder).exists()) {
			try (Stream<Path> s = Files.walk(Path.of(folder))) {
				// Reverse order deletes files before the folders that contain them.
				s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}
}
