/*
 * Takes a stock selection result: a BestandDto is marked as selected, copied into the article
 * fields, stored on the dialog and its article loaded, then the dialog refreshes and navigation
 * switches to index 1. Any other result, null included, shows an error message.
 */
package dordeto.forms.stock;

import javax.swing.JOptionPane;

import dordeto.dto.BestandDto;
import dordeto.forms.article.ArtikelFormHelper;
import dordeto.fromTemplate.ResultHandler;
import dordeto.util.ArtikelUtil;

final class BestandSelectHandler implements ResultHandler {
	private BestandDialog dialog;

	BestandSelectHandler(BestandDialog x) {
		dialog = x;
	}

	@Override
	public final void handle(Object obj) {
		if (obj instanceof BestandDto) {
			BestandDto bestand = (BestandDto) obj;

			int artikelid = ArtikelUtil.toInt(bestand.getArtikelid(), -1);
			dialog.owner.getData().getBestandSelection().select(bestand);
			ArtikelFormHelper.fillArtikel(dialog.owner, bestand.getArtikelid(),
					bestand.getArtikelnummer(), bestand.getArtikelname(),
					bestand.getFaktor(), bestand.getEinheit(),
					bestand.getLager_id(), bestand.getLagername(),
					bestand.getLagerort());
			dialog.setBestand(bestand);
			// The parsed id goes back to ArtikelLoader as a string, so the -1 default passed to
			// toInt becomes "-1".
			ArtikelLoader.load(this.dialog.owner, artikelid + "");

			dialog.refresh();
			dialog.navigation.select(1);
		} else {
			JOptionPane.showMessageDialog(dialog.owner.getFrame(), "Error.", "Fehler",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
