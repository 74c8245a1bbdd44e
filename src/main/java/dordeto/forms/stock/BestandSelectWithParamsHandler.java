/*
 * Handles a stock selection like the plain handler but also feeds five strings, fixed at
 * construction, into the article form. For a BestandDto it records the selection with details,
 * fills the article fields, stores the stock on the dialog and loads its article, then refreshes
 * and switches navigation to index 1; any other result shows an error dialog.
 */
package dordeto.forms.stock;

import javax.swing.JOptionPane;

import dordeto.dto.BestandDto;
import dordeto.forms.article.ArtikelFormHelper;
import dordeto.fromTemplate.ResultHandler;
import dordeto.util.ArtikelUtil;

final class BestandSelectWithParamsHandler implements ResultHandler {
	/**
	 * The five strings go, in order, into fillArtikelWithDetails between the stock's own values:
	 * the first two after the article name, the last three after the unit.
	 */
	private String param1;
	private String param2;
	private String param3;
	private String param4;
	private String param5;
	private BestandDialog dialog;

	BestandSelectWithParamsHandler(BestandDialog dialog, String param1, String param2,
			String param3, String param4, String param5) {
		this.dialog = dialog;
		this.param1 = param1;
		this.param2 = param2;
		this.param3 = param3;
		this.param4 = param4;
		this.param5 = param5;
	}

	@Override
	public final void handle(Object obj) {
		if (obj instanceof BestandDto) {
			BestandDto bestand = (BestandDto) obj;

			int artikelid = ArtikelUtil.toInt(bestand.getArtikelid(), -1);
			dialog.owner.getData().getBestandSelection().selectWithDetails(bestand);
			ArtikelFormHelper.fillArtikelWithDetails(dialog.owner, bestand.getArtikelid(),
					bestand.getArtikelnummer(), bestand.getArtikelname(), param1, param2,
					bestand.getFaktor(), bestand.getEinheit(), param3, param4, param5,
					bestand.getLager_id(), bestand.getLagername(),
					bestand.getLagerort());
			dialog.setBestand(bestand);
			ArtikelLoader.load(this.dialog.owner, artikelid + "");

			dialog.refresh();
			dialog.navigation.select(1);
		} else {
			JOptionPane.showMessageDialog(dialog.owner.getFrame(), "Error.", "Fehler",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
