/*
 * Edits one invoice in a tab. Each head field is registered in order with a getter and a setter of
 * the invoice, and its list index doubles as its event id; the positions table takes the next id.
 * laden copies the invoice into the fields while loaded is false, so the listeners ignore those
 * changes. After that, each user edit reaches handleEvent, which compares it with the last value
 * kept in stand, records an Aenderung undo step and recomputes the totals on a scratch invoice.
 * Nothing reaches the invoice until save, which first checks amounts and dates on a throwaway
 * invoice, then writes, stores and refreshes the preview, overview and tab title.
 */
package dordeto.invoice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.xhtmlrenderer.simple.XHTMLPanel;

import dordeto.AppContext;
import dordeto.dto.KundeDto;
import dordeto.dto.RechnungDto;
import dordeto.dto.RechnungsbezeichnungDto;
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;
import dordeto.fromTemplate.DateParser;
import dordeto.fromTemplate.FieldBinder;
import dordeto.fromTemplate.FormTab;
import dordeto.html.InvoicePrinter;
import dordeto.swingutil.TableStyler;
import dordeto.zugferd.ZugferdFields;

/**
 * Editor of one invoice: head fields, customer, positions and totals. The fields hold the edits;
 * save writes them into the invoice and stores it, reload drops them. Every edit can be undone.
 */
public final class InvoiceTab extends JPanel implements FormTab {

    /**
     * Divisor for percentages in berechne: a rate of 19 means 19 / 100.
     */
    private static final BigDecimal HUNDERT = new BigDecimal(100);

    private final AppContext ctx;
    private final RechnungDto dto;
    private final OverviewPanel overview;
    /** true until the new invoice is first saved */
    private boolean neu;
    /**
     * False while setze fills a field, and before laden first runs. Field and table listeners
     * ignore changes while it is false.
     */
    private boolean loaded;
    /**
     * Set by each recorded edit, undo or redo, and cleared only by laden and a successful save.
     * print and export save first when it is set.
     */
    private boolean modified;
    private final UndoManager undoManager = new UndoManager();
    /** The saved invoice as its page. */
    private final XHTMLPanel vorschau = new XHTMLPanel();

    /**
     * Label and field pairs, four cells per row, so two fields per row in the order feld was
     * called.
     */
    private final JPanel kopf = new JPanel(new GridLayout(0, 4, 6, 3));
    /** The head fields; a field's index is its event id. The positions have the id felder.size(). */
    final List<JComponent> felder = new ArrayList<>();
    /**
     * lesen.get(i) and schreiben.get(i) read and write the invoice value of felder.get(i); feld
     * grows the lists together.
     */
    private final List<Function<RechnungDto, String>> lesen = new ArrayList<>();
    private final List<BiConsumer<RechnungDto, String>> schreiben = new ArrayList<>();
    /** The last value of each field and of the positions, the start of the next edit. */
    private final List<Object> stand = new ArrayList<>();

    /**
     * Rows hold quantity and price as typed text. The Summe column is not stored but computed on
     * each read from columns 2 and 4.
     */
    final DefaultTableModel positionen = new DefaultTableModel(
            new Object[] { "Kennung", "Bezeichnung", "Menge", "Einheit", "Preis", "Summe" }, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            // The computed Summe column is read-only.
            return column < 5;
        }

        @Override
        public Object getValueAt(int row, int column) {
            if (column < 5) {
                return super.getValueAt(row, column);
            }
            try {
                // E.g. "2" and "12,50" give summe of 2 and 12.50. A quantity or price that betrag
                // rejects shows an empty cell instead of failing the paint.
                return summe(betrag(getValueAt(row, 2)), betrag(getValueAt(row, 4))).toString();
            } catch (NumberFormatException e) {
                return "";
            }
        }
    };
    private final JTable tabelle = new JTable(positionen);
    private final JLabel summen = new JLabel(" ");

    public InvoiceTab(AppContext ctx, String modus, RechnungDto rechnung, OverviewPanel overview) {
        super(new BorderLayout());
        this.ctx = ctx;
        this.dto = rechnung;
        this.overview = overview;
        // Only the mode "new" makes save add the invoice to the store.
        this.neu = modus.equals("new");

        feld("Rechnungsnummer", new JTextField(), RechnungDto::getRechnungsNummer, RechnungDto::setRechnungsNummer);
        feld("Rechnungsdatum", new JTextField(), RechnungDto::getRechnungsDatum, RechnungDto::setRechnungsDatum);
        JComboBox<String> bezeichnungen = new JComboBox<>();
        // The items are added before feld attaches the listener, so filling the list is no edit.
        for (RechnungsbezeichnungDto rbz : ctx.getData().getRechnungsbezeichnungen().getAll()) {
            bezeichnungen.addItem(rbz.getName());
        }
        feld("Bezeichnung", bezeichnungen, RechnungDto::getRechnungsBezeichnung, RechnungDto::setRechnungsBezeichnung);
        // The leading empty entry lets an invoice have no customer number.
        JComboBox<String> kunden = new JComboBox<>(new String[] { "" });
        for (KundeDto kunde : ctx.getData().getKunden().getAll()) {
            kunden.addItem(kunde.getKundennr());
        }
        feld("Kundennummer", kunden, RechnungDto::getKundennummer, RechnungDto::setKundennummer);
        feld("Name", new JTextField(), RechnungDto::getKundenName1, RechnungDto::setKundenName1);
        feld("Name (2. Zeile)", new JTextField(), RechnungDto::getKundenName2, RechnungDto::setKundenName2);
        feld(ctx.getText(148), new JTextField(), RechnungDto::getKundenStrasse, RechnungDto::setKundenStrasse);
        feld(ctx.getText(23), new JTextField(), RechnungDto::getKundenPlz, RechnungDto::setKundenPlz);
        feld(ctx.getText(24), new JTextField(), RechnungDto::getKundenOrt, RechnungDto::setKundenOrt);
        feld(ctx.getText(25), new JTextField(), RechnungDto::getKundenLand, RechnungDto::setKundenLand);
        feld("Ansprechpartner", new JTextField(), RechnungDto::getKundenAnsprechpartner,
                RechnungDto::setKundenAnsprechpartner);
        feld("Telefon", new JTextField(), RechnungDto::getKundenTelefon, RechnungDto::setKundenTelefon);
        feld("E-Mail", new JTextField(), RechnungDto::getKundenMail, RechnungDto::setKundenMail);
        feld("Zahlungsstatus", new JComboBox<>(new String[] { "offen", "bezahlt" }),
                RechnungDto::getRechnungsZahlungsstatus, RechnungDto::setRechnungsZahlungsstatus);
        feld("Zahlungsmethode", new JTextField(), RechnungDto::getZahlungsmethode, RechnungDto::setZahlungsmethode);
        feld("Zahlbar bis", new JTextField(), RechnungDto::getRechnungsZahlenBis, RechnungDto::setRechnungsZahlenBis);
        feld("Zahlungsbedingungen", new JTextField(), RechnungDto::getRechnungsZahlvorschlag,
                RechnungDto::setRechnungsZahlvorschlag);
        feld("Leistung ab", new JTextField(), RechnungDto::getRechnungsLeistungAb, RechnungDto::setRechnungsLeistungAb);
        feld("Leistung bis", new JTextField(), RechnungDto::getRechnungsLeistungBis,
                RechnungDto::setRechnungsLeistungBis);
        feld("Bestellnummer", new JTextField(), RechnungDto::getBestellnummer, RechnungDto::setBestellnummer);
        feld("Lieferscheinnummer", new JTextField(), RechnungDto::getLieferscheinnummer,
                RechnungDto::setLieferscheinnummer);
        feld("Interne Notiz", new JTextField(), RechnungDto::getRechnungsInternenotiz,
                RechnungDto::setRechnungsInternenotiz);
        feld("Verwendungszweck", new JTextField(), RechnungDto::getVerwendungszweck, RechnungDto::setVerwendungszweck);
        String[][] referenzen = { { "bt10", "Käuferreferenz (BT-10)" }, { "bt11", "Projektnummer (BT-11)" },
                { "bt12", "Vertragsnummer (BT-12)" }, { "bt17", "Vergabenummer (BT-17)" },
                { "bt19", "Buchungsreferenz (BT-19)" } };
        // Each reference is kept among the e-invoice values under its key. The loop variable is
        // new on each pass, so each lambda keeps its own key.
        for (String[] ref : referenzen) {
            feld(ref[1], new JTextField(), r -> ZugferdFields.getErechnungValue(r, ref[0]),
                    (r, s) -> ZugferdFields.setErechnungValue(r, ref[0], s));
        }
        // The setter parses with betrag, so writing the fields can throw NumberFormatException for
        // a bad rate; the callers of schreibe catch it.
        feld("MwSt-Satz (%)", new JTextField(), r -> r.getBetragMwstSatz().toString(),
                (r, s) -> r.setBetragMwstSatz(betrag(s)));
        // The slot of the positions in stand, at index felder.size(). It must follow all feld
        // calls, since a later head field would take that index.
        stand.add(null);
        // Each table change, whether a cell edit, an added row or a removed row, counts as an edit
        // of the positions. Changes made by setze pass while loaded is false.
        positionen.addTableModelListener(e -> {
            if (loaded) {
                handleEvent(felder.size());
            }
        });

        TableStyler.styleTable(ctx, tabelle);
        // Ends a cell edit when the table loses focus, so a typed value is in the model before
        // another component acts on it.
        tabelle.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        JButton hinzu = new JButton("Position hinzufügen");
        // The new row is an edit of the positions and so one undo step; its texts parse as 1 and
        // 0.
        hinzu.addActionListener(e -> positionen.addRow(new Object[] { "", "", "1,00", "", "0,00" }));
        JButton entfernen = new JButton("Position entfernen");
        entfernen.addActionListener(e -> {
            // A running cell edit is committed first, so it becomes its own undo step before the
            // removal.
            stopEditing();
            if (tabelle.getSelectedRow() >= 0) {
                positionen.removeRow(tabelle.getSelectedRow());
            }
        });
        JPanel knoepfe = new JPanel(new FlowLayout(FlowLayout.LEFT));
        knoepfe.add(hinzu);
        knoepfe.add(entfernen);
        JPanel unten = new JPanel(new GridLayout(2, 1));
        unten.add(knoepfe);
        unten.add(summen);
        summen.setBorder(BorderFactory.createEmptyBorder(0, 6, 6, 6));

        kopf.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        JPanel editor = new JPanel(new BorderLayout());
        editor.add(kopf, BorderLayout.NORTH);
        editor.add(new JScrollPane(tabelle), BorderLayout.CENTER);
        editor.add(unten, BorderLayout.SOUTH);
        add(editor, BorderLayout.CENTER);
        JScrollPane vorschauRahmen = new JScrollPane(vorschau);
        vorschauRahmen.setPreferredSize(new Dimension(420, 0));
        add(vorschauRahmen, BorderLayout.EAST);

        // laden runs last, once all fields, lists and the table exist; it also turns loaded on.
        laden();
        ctx.getHistory().add(getDisplayName() + " " + rechnung.getKundenName1());
    }

    /** Adds a labelled head field that reads and writes one value of the invoice. */
    private void feld(String label, JComponent feld, Function<RechnungDto, String> getter,
            BiConsumer<RechnungDto, String> setter) {
        // The size before adding is this field's id and its slot in lesen, schreiben and stand.
        int id = felder.size();
        kopf.add(new JLabel(label));
        kopf.add(feld);
        felder.add(feld);
        lesen.add(getter);
        schreiben.add(setter);
        stand.add(null);
        // JComboBox is neither a button nor a text component, so FieldBinder would not listen to
        // it. It gets its own ActionListener with the same loaded guard.
        if (feld instanceof JComboBox) {
            ((JComboBox<?>) feld).addActionListener(e -> {
                if (loaded) {
                    handleEvent(id);
                }
            });
        } else {
            FieldBinder.bind(this, feld, id);
        }
    }

    /** @return the value of the field, for the positions a copy of their rows */
    private Object wert(int id) {
        if (id == felder.size()) {
            // The row vectors are copied so that later table edits cannot change a value kept in
            // stand or in an undo step. Copies with equal cells compare equal, because
            // Vector.equals compares element by element.
            Vector<Vector<Object>> zeilen = new Vector<>();
            for (Vector<?> zeile : positionen.getDataVector()) {
                zeilen.add(new Vector<>(zeile));
            }
            return zeilen;
        }
        JComponent feld = felder.get(id);
        if (feld instanceof JComboBox) {
            return String.valueOf(((JComboBox<?>) feld).getSelectedItem());
        }
        // Every head field that is not a combo box is a JTextField.
        return ((JTextField) feld).getText();
    }

    /** Sets the field (or the positions) to the value; that is no user edit. */
    @SuppressWarnings("unchecked")
    private void setze(int id, Object wert) {
        // With loaded false, the listeners fired by the change below skip handleEvent. So neither
        // laden nor undo nor redo records a new edit.
        loaded = false;
        if (id == felder.size()) {
            // Rows are copied again on the way in, so the model never shares a vector with an undo
            // step.
            positionen.setRowCount(0);
            for (Vector<Object> zeile : (Vector<Vector<Object>>) wert) {
                positionen.addRow(new Vector<>(zeile));
            }
        } else if (felder.get(id) instanceof JComboBox) {
            JComboBox<String> combo = (JComboBox<String>) felder.get(id);
            // A value missing from the list, such as a customer number not among the loaded
            // customers, is added so it still shows.
            if (((DefaultComboBoxModel<String>) combo.getModel()).getIndexOf(wert) < 0) {
                combo.addItem((String) wert);
            }
            combo.setSelectedItem(wert);
        } else {
            ((JTextField) felder.get(id)).setText((String) wert);
        }
        // The value set here is the baseline that the next handleEvent compares with.
        stand.set(id, wert);
        loaded = true;
    }

    /** Fills the fields from the invoice; edits and their undo steps are dropped. */
    private void laden() {
        for (int i = 0; i < felder.size(); i++) {
            setze(i, lesen.get(i).apply(dto));
        }
        Vector<Vector<Object>> zeilen = new Vector<>();
        for (RechnungspositionDto p : dto.getRechnungsPositionen()) {
            // Quantity and price enter the table as the text of their amounts; the Summe column is
            // computed, so it is left out.
            zeilen.add(new Vector<>(List.of(p.getKennung(), p.getName(), p.getFaktor().toString(), p.getEinheit(),
                    p.getPreis().toString())));
        }
        setze(felder.size(), zeilen);
        // Earlier undo steps no longer match the reloaded fields, so all are dropped.
        undoManager.discardAllEdits();
        modified = false;
        anzeigen();
        // The preview shows the invoice as stored, not the unsaved fields.
        InvoicePrinter.preview(ctx, dto, vorschau);
    }

    /**
     * Writes the fields and positions into the invoice and computes its totals.
     *
     * @throws NumberFormatException where a quantity, price or the VAT rate is no number
     */
    private void schreibe(RechnungDto r) {
        // Head fields are written first, in feld order. A bad VAT rate throws here after the
        // earlier setters have already run, so unchecked input goes into a scratch invoice.
        for (int i = 0; i < felder.size(); i++) {
            schreiben.get(i).accept(r, (String) wert(i));
        }
        List<RechnungspositionDto> liste = new ArrayList<>();
        // The list is rebuilt from the rows. The Summe column is not read back; berechne sets each
        // sum again.
        for (int z = 0; z < positionen.getRowCount(); z++) {
            RechnungspositionDto p = new RechnungspositionDto();
            p.setKennung(String.valueOf(positionen.getValueAt(z, 0)));
            p.setName(String.valueOf(positionen.getValueAt(z, 1)));
            p.setFaktor(betrag(positionen.getValueAt(z, 2)));
            p.setEinheit(String.valueOf(positionen.getValueAt(z, 3)));
            p.setPreis(betrag(positionen.getValueAt(z, 4)));
            liste.add(p);
        }
        r.setRechnungsPositionen(liste);
        berechne(r, ctx.getSettings().getPreisenart().equals("NETTO"));
    }

    /** Shows the totals of the fields as they are now. */
    private void anzeigen() {
        // Repaints the computed Summe column. A cell edit fires an update for its own cell only.
        tabelle.repaint();
        try {
            // A scratch invoice, so showing totals never changes the edited invoice; unreadable
            // input blanks the line.
            RechnungDto r = new RechnungDto();
            schreibe(r);
            summen.setText("Netto " + r.getBetragNetto() + " " + ctx.getEuro() + "   MwSt " + r.getBetragMwst() + " "
                    + ctx.getEuro() + "   Brutto " + r.getBetragBrutto() + " " + ctx.getEuro());
        } catch (NumberFormatException e) {
            summen.setText(" ");
        }
    }

    /**
     * Sets each position's sum (quantity times price) and the totals. With net prices the sums add
     * up to the net amount, else to the gross amount.
     */
    static void berechne(RechnungDto r, boolean nettopreise) {
        BigDecimal gesamt = BigDecimal.ZERO;
        // Sums are rounded per position before adding, so the total is the sum of the shown
        // position sums; with no positions all amounts are zero.
        for (RechnungspositionDto p : r.getRechnungsPositionen()) {
            p.setSumme(summe(p.getFaktor(), p.getPreis()));
            gesamt = gesamt.add(p.getSumme().toBigDecimal());
        }
        BigDecimal satz = r.getBetragMwstSatz().toBigDecimal();
        BigDecimal netto;
        BigDecimal brutto;
        // E.g. positions of 100.00 at 19: gross is 100.00 + 1900 / 100 = 119.00, VAT 19.00.
        if (nettopreise) {
            netto = gesamt;
            brutto = netto.add(netto.multiply(satz).divide(HUNDERT, 2, RoundingMode.HALF_UP));
        } else {
            // E.g. gross 10.00 at 19: net is 1000 / 119 = 8.4033, rounded to 8.40, VAT 1.60.
            brutto = gesamt;
            netto = brutto.multiply(HUNDERT).divide(HUNDERT.add(satz), 2, RoundingMode.HALF_UP);
        }
        r.setBetragNetto(new TmBetrag(netto));
        // VAT is the difference, so net plus VAT equals gross even after rounding.
        r.setBetragMwst(new TmBetrag(brutto.subtract(netto)));
        r.setBetragBrutto(new TmBetrag(brutto));
    }

    private static TmBetrag summe(TmBetrag faktor, TmBetrag preis) {
        // Rounded half up to cents, e.g. 1.5 × 3.33 = 4.995 becomes 5.00.
        return new TmBetrag(faktor.multiplizieren(preis).toBigDecimal().setScale(2, RoundingMode.HALF_UP));
    }

    /**
     * @return the amount of a text such as "12,50", "1.234,50" or "12.5"; empty is 0
     * @throws NumberFormatException where the text is no number
     */
    static TmBetrag betrag(Object wert) {
        // Null or a blank text is the amount zero.
        String s = wert == null ? "" : wert.toString().trim();
        if (s.isEmpty()) {
            return new TmBetrag();
        }
        // With a comma, dots are thousands separators: "1.234,50" becomes "1234,50", then
        // "1234.50".
        if (s.contains(",")) {
            s = s.replace(".", "").replace(',', '.');
        }
        // Without a comma, a dot is the decimal point, so "1.234" means 1.234.
        return new TmBetrag(s);
    }

    private void stopEditing() {
        // Commits the cell being edited to the model, which fires a table event and so records it
        // as an edit.
        if (tabelle.isEditing()) {
            tabelle.getCellEditor().stopCellEditing();
        }
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /** A field was edited: records the undo step and shows the new totals. */
    @Override
    public void handleEvent(int id) {
        Object alt = stand.get(id);
        Object wert = wert(id);
        // A listener may fire without the value changing, e.g. a text field replacing text with
        // the same text; such an event records nothing.
        if (wert.equals(alt)) {
            return;
        }
        stand.set(id, wert);
        // UndoManager first offers the new step to the last one, whose addEdit may absorb it.
        undoManager.addEdit(new Aenderung(id, alt, wert));
        modified = true;
        anzeigen();
    }

    public RechnungDto getDto() {
        return dto;
    }

    /** @return the invoice number as it was saved */
    public String getDisplayName() {
        // Fields reach the invoice only on save, so this is the saved number, not the one being
        // typed.
        return dto.getRechnungsNummer();
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Stores the edits: a new invoice is added to the invoices. The overview is refreshed and, where
     * the number changed, the tab renamed.
     *
     * @return false, with a message, where an amount or a date cannot be read; nothing is stored
     */
    public boolean save() {
        // A cell still being edited is committed so its value is saved too.
        stopEditing();
        // Everything goes into a throwaway invoice first, so a bad amount or date leaves the
        // stored invoice untouched.
        RechnungDto probe = new RechnungDto();
        try {
            schreibe(probe);
        } catch (NumberFormatException e) {
            ctx.showMessage("Bitte prüfen Sie Mengen, Preise und MwSt-Satz: nur Zahlen wie 12,50.");
            return false;
        }
        // The invoice date is needed; the other dates may be empty.
        String[] daten = { probe.getRechnungsDatum(), probe.getRechnungsZahlenBis(), probe.getRechnungsLeistungAb(),
                probe.getRechnungsLeistungBis() };
        for (int i = 0; i < daten.length; i++) {
            // Index 0, the invoice date, is checked even when blank. DateParser wants exactly
            // TT.MM.JJJJ and rejects impossible dates, so e.g. 31.02.2024 fails.
            if ((i == 0 || !daten[i].isBlank()) && DateParser.parse(daten[i]) == null) {
                ctx.showMessage("\"" + daten[i] + "\" ist kein Datum der Form TT.MM.JJJJ.");
                return false;
            }
        }

        // Taken before schreibe overwrites the number, to see whether the tab needs a new title.
        String alteNummer = dto.getRechnungsNummer();
        schreibe(dto);
        if (neu) {
            // A new invoice enters the store once; with neu false, a later save only rewrites the
            // store.
            ctx.getData().getRechnungen().getAll().add(dto);
            neu = false;
        }
        ctx.getData().getRechnungen().save();
        modified = false;
        InvoicePrinter.preview(ctx, dto, vorschau);
        overview.getTabPanel().saveAll();
        if (!alteNummer.equals(dto.getRechnungsNummer())) {
            overview.getTabPanel().updateTabTitle(dto, dto.getRechnungsNummer());
        }
        return true;
    }

    /** Drops the unsaved edits. */
    public void reload() {
        // Unlike stopEditing, cancel drops a half-typed cell value instead of committing it as an
        // edit.
        if (tabelle.isEditing()) {
            tabelle.getCellEditor().cancelCellEditing();
        }
        laden();
    }

    public void undo() {
        // A pending cell edit is committed first and so becomes the step that is undone.
        stopEditing();
        if (undoManager.canUndo()) {
            undoManager.undo();
            // An undo back to the loaded values still counts as modified.
            modified = true;
            anzeigen();
        }
    }

    public void redo() {
        stopEditing();
        if (undoManager.canRedo()) {
            undoManager.redo();
            modified = true;
            anzeigen();
        }
    }

    /** Saves pending edits and a new invoice, then writes the invoice as PDF into its folder. */
    public void print() {
        // A new invoice is saved even without edits, so the PDF is made from a stored invoice; a
        // failed save stops here.
        if ((isModified() || neu) && !save()) {
            return;
        }
        String pdf = InvoicePrinter.print(ctx, dto);
        if (pdf != null) {
            // The ZUGFeRD step works on the written PDF, so it runs only when one was written.
            EInvoiceExport.createZugferdPdf(ctx, dto, pdf);
        }
    }

    /** Saves pending edits and a new invoice, then writes the invoice as XRechnung XML. */
    public void export() {
        // As in print, export runs only on a saved invoice, and a failed save stops it.
        if ((isModified() || neu) && !save()) {
            return;
        }
        EInvoiceExport.exportXRechnung(ctx, dto);
    }

    /** One edit of a field; typing on in the same head field extends it. */
    private final class Aenderung extends AbstractUndoableEdit {
        /**
         * The index into felder, or felder.size() for the positions.
         */
        private final int id;
        private final Object alt;
        /**
         * Not final: merged steps move it forward while alt keeps the value before the first one.
         */
        private Object wert;

        Aenderung(int id, Object alt, Object wert) {
            this.id = id;
            this.alt = alt;
            this.wert = wert;
        }

        @Override
        public void undo() {
            // super.undo checks that the edit can be undone and marks it undone. setze then
            // restores the field without creating a new edit.
            super.undo();
            setze(id, alt);
        }

        @Override
        public void redo() {
            super.redo();
            setze(id, wert);
        }

        @Override
        public boolean addEdit(UndoableEdit edit) {
            // Merges only a following step of the same head field while this step is done.
            // Position steps never merge, so each table change stays its own step. E.g. typing
            // "ab" into an empty field gives ""→"a" and "a"→"ab", merged into ""→"ab".
            if (!canUndo() || id == felder.size() || !(edit instanceof Aenderung) || ((Aenderung) edit).id != id) {
                return false;
            }
            wert = ((Aenderung) edit).wert;
            return true;
        }
    }
}
