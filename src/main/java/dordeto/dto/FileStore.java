package dordeto.dto;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import dordeto.DordeTo;
import dordeto.log.Log;

/**
 * Keeps one object per key as an XML file (java.beans.XMLEncoder) named like the key in
 * DordeTo.dataDir.
 */
public final class FileStore {

	/** Writes a TmBetrag as new TmBetrag("12.50"), as it has no bean properties. */
	private static final PersistenceDelegate BETRAG = new PersistenceDelegate() {
		@Override
		protected Expression instantiate(Object oldInstance, Encoder out) {
			return new Expression(oldInstance, TmBetrag.class, "new",
					new Object[] { ((TmBetrag) oldInstance).toBigDecimal().toPlainString() });
		}

		/** Only an equal amount may stand for it; else a property's default would hide the value. */
		@Override
		protected boolean mutatesTo(Object oldInstance, Object newInstance) {
			return newInstance instanceof TmBetrag && ((TmBetrag) oldInstance).istGleich((TmBetrag) newInstance);
		}
	};

	/** @throws FileNotFoundException when nothing is stored under the key */
	public static Object load(String key) throws FileNotFoundException {
		try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file(key))))) {
			return decoder.readObject();
		}
	}

	/** Stores the object under the key; a failure is logged. */
	public static void save(String key, Object obj) {
		new File(DordeTo.dataDir).mkdirs();
		try (XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file(key))))) {
			encoder.setPersistenceDelegate(TmBetrag.class, BETRAG);
			encoder.writeObject(obj);
		} catch (FileNotFoundException e) {
			Log.log(key + " not saved: " + e);
		}
	}

	/** @return the text with every character that is not allowed in a file name replaced by '_' */
	public static String toFileName(String s) {
		return s.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
	}

	private static File file(String key) {
		return new File(DordeTo.dataDir, key);
	}
}
