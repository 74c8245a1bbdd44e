/*
 * Loads the installation record kept under a fixed key or, on first run when loading throws
 * FileNotFoundException, builds a new one and saves it. The constructor does all of this work;
 * afterwards getInstallation hands out that same record and saveInstallation writes it back under
 * the same key.
 */
package dordeto.dto;

import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import dordeto.log.Log;

public class InstallationManager {

	private String dataKey = "DATA009";
	private InstallationDto installation;

	public InstallationManager() {
		Log.log(dataKey + " loading...");
		try {
			//Installation laden
			installation = (InstallationDto) FileStore.load(dataKey);
			// Each successful load raises the start count by one and saves it at once. A failed
			// save is only logged, so the loaded record is kept.
			installation.setStarts(installation.getStarts() + 1);
			try {
				saveInstallation();
			} catch (FileNotFoundException ex2) {
				Logger.getLogger(InstallationManager.class.getName()).log(Level.SEVERE, null, ex2);
			}
		} catch (FileNotFoundException ex) {
			// Installation im Falle der ersten Ausführung neu anlegen.
			installation = new InstallationDto();

			// A random UUID string becomes the install key, so each newly created record gets its
			// own key.
			UUID uuid = UUID.randomUUID();
			String installkey = uuid.toString();
			installation.setInstallkey(installkey);
			Calendar calendar = Calendar.getInstance();
			// The pattern gives year.month.day and a 24-hour time (HH), taken from the current
			// local time.
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			String erstellt_tm = dateformat.format(calendar.getTime());
			installation.setErstellt_tm(erstellt_tm);
			installation.setInstalledVersion("V2.10.72");
			// Creation counts as the first start; loads of an existing record add one from here.
			installation.setStarts(1);
			installation.setWizardNr(0);

			// If the local host lookup fails, thisIp stays null and the IP field is simply left
			// unset by the check below.
			InetAddress thisIp = null;
			try {
				thisIp = InetAddress.getLocalHost();
			} catch (UnknownHostException ex1) {
				Logger.getLogger(InstallationManager.class.getName()).log(Level.SEVERE, null, ex1);
			}
			if (thisIp != null) {
				installation.setIp(thisIp.getHostAddress());
			}

			// A failed save is only logged, so the new record is still used for this run.
			try {
				saveInstallation();
			} catch (FileNotFoundException ex2) {
				Logger.getLogger(InstallationManager.class.getName()).log(Level.SEVERE, null, ex2);
			}
		}
	}

	public final void saveInstallation() throws FileNotFoundException {
		FileStore.save(this.dataKey, installation);
	}

	/**
	 * @return the installation
	 */
	public final InstallationDto getInstallation() {
		return this.installation;
	}
}
