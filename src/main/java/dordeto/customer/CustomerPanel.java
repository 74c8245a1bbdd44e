/*
 * Builds a scrollable Swing form for a customer's identification numbers plus a second section of
 * XRechnung recipient and orderer fields, laid out as label/field rows in a two-column
 * GridBagLayout. showCustomer copies a KundeDto into the text fields, collectInto normalises the
 * field text and writes it back, and validateFields checks only the two GLN fields. The ready
 * flag, exposed through isLoaded, is false while code rather than the user fills the fields.
 * attachFields hands every text field to FieldBinder and FieldRegistry, and handleEvent forwards
 * state 0 to the PanelListener given to the constructor.
 */
package dordeto.customer;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.UIManager;

import dordeto.AppContext;
import dordeto.validation.ValidationErrors;
import dordeto.dto.KundeDto;
import dordeto.fromTemplate.FieldBinder;
import dordeto.fromTemplate.FieldRegistry;
import dordeto.fromTemplate.FormTab;
import dordeto.settings.SettingsEntry;
import dordeto.settings.SettingsLookup;
import dordeto.zugferd.Ean13Check;

public final class CustomerPanel extends JPanel implements Scrollable, FormTab {

    private final AppContext ctx;
    private final PanelListener listener;
    /**
     * This is false while the constructor or showCustomer sets field text, so isLoaded lets
     * listeners tell those changes apart from user edits.
     */
    private boolean ready = false;

    // ── Labels ────────────────────────────────────────────────────────────────

    private final JLabel lblGln = new JLabel();
    private final JLabel lblGlnDel = new JLabel();
    private final JLabel lblUst = new JLabel();
    private final JLabel lblLfNr = new JLabel();

    // XRechnung section labels
    private final JLabel lblLeitwegId = new JLabel();
    private final JLabel lblEmpfangsadresse = new JLabel();
    private final JLabel lblBestellerName = new JLabel();
    private final JLabel lblBestellerTel = new JLabel();
    private final JLabel lblBestellerMail = new JLabel();

    // ── Felder ────────────────────────────────────────────────────────────────

    private final JTextField tfGln = new JTextField(10);
    private final JTextField tfGlnDel = new JTextField(10);
    private final JTextField tfUst = new JTextField(10);
    private final JTextField tfLfNr = new JTextField(10);

    // XRechnung fields
    private final JTextField tfLeitwegId = new JTextField(10);
    private final JTextField tfEmpfangsadresse = new JTextField(10);
    private final JTextField tfBestellerName = new JTextField(10);
    private final JTextField tfBestellerTel = new JTextField(10);
    private final JTextField tfBestellerMail = new JTextField(10);

    private final JTextArea taHinweis = new JTextArea();
    private final JTextArea taXRechnungHinweis = new JTextArea();

    // ── Konstruktor ───────────────────────────────────────────────────────────

    public CustomerPanel(AppContext ctx, PanelListener listener) {
        this.ctx = ctx;
        this.listener = listener;

        // Every label text comes from the context's text resources with a colon appended;
        // validateFields reuses resource numbers 1596 and 1597, without the colon, as its error
        // entries.
        lblGln.setText(this.ctx.getText(1596) + ":");
        lblGlnDel.setText(this.ctx.getText(1597) + ":");
        lblUst.setText(this.ctx.getText(1598) + ":");
        lblLfNr.setText(this.ctx.getText(1611) + ":");

        // XRechnung section labels
        lblLeitwegId.setText(this.ctx.getText(1616) + ":");
        lblEmpfangsadresse.setText(this.ctx.getText(1617) + ":");
        lblBestellerName.setText(this.ctx.getText(1618) + ":");
        lblBestellerTel.setText(this.ctx.getText(1619) + ":");
        lblBestellerMail.setText(this.ctx.getText(1620) + ":");

        // Section heading label for XRechnung fields
        // The heading text is escaped so that & or < in the resource cannot break the HTML.
        lblSectionHeading = new JLabel(
                "<html><b>" + escapeHtml(this.ctx.getText(1615)) + "</b></html>");

        // Width limit in pixels, measured with each label's own font metrics; only text wider than
        // this is split.
        final int LABEL_MAX_WIDTH = 280;

        // Too wide labels are split into two lines near the middle
        for (JLabel lbl : new JLabel[]{
                lblGln, lblGlnDel, lblUst, lblLfNr,
                lblLeitwegId, lblEmpfangsadresse, lblBestellerName,
                lblBestellerTel, lblBestellerMail}) {
            String text = lbl.getText();
            if (text != null) {
                FontMetrics fm = lbl.getFontMetrics(lbl.getFont());
                if (fm.stringWidth(text) > LABEL_MAX_WIDTH) {
                    // Searches outward from the middle for the nearest space, checking the right
                    // side before the left at each distance, so the break stays close to the
                    // centre. Example: a 20-character text with spaces at index 7 and 14 gives mid
                    // 10; at distance 3, index 13 is no space but index 7 is, so splitAt is 7 and
                    // distance 4 (index 14) is never reached.
                    int mid = text.length() / 2;
                    int splitAt = -1;
                    for (int i = 0; i < mid; i++) {
                        if (mid + i < text.length() && text.charAt(mid + i) == ' ') {
                            splitAt = mid + i;
                            break;
                        }
                        if (mid - i > 0 && text.charAt(mid - i) == ' ') {
                            splitAt = mid - i;
                            break;
                        }
                    }
                    // With no space found, the text is cut at mid even inside a word; with a
                    // space, the space itself belongs to neither line.
                    String line1 = splitAt > 0 ? text.substring(0, splitAt) : text.substring(0, mid);
                    String line2 = splitAt > 0 ? text.substring(splitAt + 1) : text.substring(mid);
                    // The settings entry for the context's layout key decides the alignment inside
                    // the HTML block; with no entry the two lines are right-aligned, matching the
                    // LINE_END anchor the labels get in the grid.
                    SettingsEntry layoutEntry = SettingsLookup.find(this.ctx.getLayoutKey());
                    boolean leftAligned = layoutEntry != null && layoutEntry.isLeftAligned();
                    lbl.setText("<html><div align='" + (leftAligned ? "left" : "right") + "'>"
                            + escapeHtml(line1) + "<br>"
                            + escapeHtml(line2) + "</div></html>");
                }
            }
            // Every label, split or not, gets a 4-pixel gap on its right towards its text field.
            lbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        }

        // Both note areas are read-only, unfocusable, transparent JTextAreas using the label font,
        // so they look like wrapping labels; their word wrap follows the viewport width because
        // the panel tracks it.
        taHinweis.setText(this.ctx.getText(1599));
        taHinweis.setEditable(false);
        taHinweis.setFocusable(false);
        taHinweis.setLineWrap(true);
        taHinweis.setWrapStyleWord(true);
        taHinweis.setOpaque(false);
        taHinweis.setFont(UIManager.getFont("Label.font"));
        taHinweis.setBorder(BorderFactory.createEmptyBorder());

        taXRechnungHinweis.setText(this.ctx.getText(1621));
        taXRechnungHinweis.setEditable(false);
        taXRechnungHinweis.setFocusable(false);
        taXRechnungHinweis.setLineWrap(true);
        taXRechnungHinweis.setWrapStyleWord(true);
        taXRechnungHinweis.setOpaque(false);
        taXRechnungHinweis.setFont(UIManager.getFont("Label.font"));
        taXRechnungHinweis.setBorder(BorderFactory.createEmptyBorder());

        // gc is reused for every add, so anything not set again, such as weightx, fill, anchor or
        // gridwidth, carries over from the previous component.
        setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(6, 10, 0, 10);
        gc.anchor = GridBagConstraints.LINE_START;

        // Row 0-3: main fields (GLN, GLN-Lieferort, UstID, Lieferantennummer)
        JLabel[] mainLabels = {lblGln, lblGlnDel, lblUst, lblLfNr};
        JTextField[] mainFields = {tfGln, tfGlnDel, tfUst, tfLfNr};
        for (int i = 0; i < mainLabels.length; i++) {
            gc.gridy = i;
            gc.gridx = 0;
            gc.weightx = 0;
            gc.fill = GridBagConstraints.NONE;
            gc.anchor = GridBagConstraints.LINE_END;
            add(mainLabels[i], gc);

            gc.gridx = 1;
            gc.weightx = 1;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.anchor = GridBagConstraints.LINE_START;
            add(mainFields[i], gc);
        }

        // Row 4: main section note
        int row = mainLabels.length;
        // row starts at 4, after the four main rows, and is advanced after each use so later
        // sections need no fixed indexes.
        gc.gridy = row++;
        gc.gridx = 0;
        // The note spans both columns and keeps weightx 1 and horizontal fill from the last field,
        // so it stretches across the panel.
        gc.gridwidth = 2;
        gc.weightx = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(10, 10, 0, 10);
        add(taHinweis, gc);

        // Row 5: XRechnung section heading
        gc.gridy = row++;
        // The heading still spans two columns with the note's settings; only the insets change,
        // and gridwidth and insets are reset afterwards so the following rows use two single cells
        // again.
        gc.insets = new Insets(14, 10, 2, 10);
        add(lblSectionHeading, gc);
        gc.gridwidth = 1;
        gc.insets = new Insets(6, 10, 0, 10);

        // Rows: XRechnung fields
        JLabel[] xrLabels = {
                lblLeitwegId, lblEmpfangsadresse,
                lblBestellerName, lblBestellerTel, lblBestellerMail};
        JTextField[] xrFields = {
                tfLeitwegId, tfEmpfangsadresse,
                tfBestellerName, tfBestellerTel, tfBestellerMail};
        // These five rows land at rows 6 to 10 with the same label/field constraints as the main
        // rows; the note follows at row 11 and the filler at row 12.
        for (int i = 0; i < xrLabels.length; i++) {
            gc.gridy = row++;
            gc.gridx = 0;
            gc.weightx = 0;
            gc.fill = GridBagConstraints.NONE;
            gc.anchor = GridBagConstraints.LINE_END;
            add(xrLabels[i], gc);

            gc.gridx = 1;
            gc.weightx = 1;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.anchor = GridBagConstraints.LINE_START;
            add(xrFields[i], gc);
        }

        // XRechnung note
        gc.gridy = row++;
        gc.gridx = 0;
        gc.gridwidth = 2;
        gc.insets = new Insets(10, 10, 0, 10);
        add(taXRechnungHinweis, gc);

        // Filler
        gc.gridy = row;
        // The filler takes all extra height with weighty 1, so the rows above stay packed at the
        // top when the viewport is taller than the form.
        gc.weighty = 1;
        gc.fill = GridBagConstraints.BOTH;
        add(new FillerPanel(this), gc);

        ready = true;
    }

    /**
     * Assigned once in the constructor rather than at declaration, since its HTML text needs the
     * context.
     */
    private JLabel lblSectionHeading;

    // ── Kundendaten ───────────────────────────────────────────────────────────

    public void showCustomer(KundeDto kunde) {
        // A null customer leaves every field with its previous text; ready is still set back to
        // true.
        ready = false;
        if (kunde != null) {
            tfGln.setText(kunde.getGln());
            tfGlnDel.setText(kunde.getGlnLieferort());
            tfUst.setText(kunde.getUstId());
            tfLfNr.setText(kunde.getLieferantennr());
            tfLeitwegId.setText(kunde.getLeitwegId());
            tfEmpfangsadresse.setText(kunde.getEmpfangsadresse());
            tfBestellerName.setText(kunde.getBestellerName());
            tfBestellerTel.setText(kunde.getBestellerTel());
            tfBestellerMail.setText(kunde.getBestellerMail());
        }
        ready = true;
    }

    /**
     * Normalises each field before storing it; kunde must not be null. Example for tfUst: " de 123
     * 456 " loses all spaces and is upper-cased to "DE123456".
     */
    public void collectInto(KundeDto kunde) {
        kunde.setGln(Ean13Check.removeSeparators(tfGln.getText()));
        kunde.setGlnLieferort(Ean13Check.removeSeparators(
                tfGlnDel.getText()));
        kunde.setUstId(tfUst.getText().replace(" ", "").trim().toUpperCase());
        kunde.setLieferantennr(tfLfNr.getText().trim());
        kunde.setLeitwegId(tfLeitwegId.getText().replace(" ", "").trim().toUpperCase());
        // A value containing @ is kept as typed apart from trimming; any other value loses all
        // spaces and is upper-cased, so " ab 12 " becomes "AB12".
        String empfangsadresse = tfEmpfangsadresse.getText().trim();
        kunde.setEmpfangsadresse(empfangsadresse.contains("@")
                ? empfangsadresse
                : empfangsadresse.replace(" ", "").toUpperCase());
        kunde.setBestellerName(tfBestellerName.getText().trim());
        kunde.setBestellerTel(tfBestellerTel.getText().trim());
        kunde.setBestellerMail(tfBestellerMail.getText().trim());
    }

    /**
     * Only the two GLN fields are checked, and an empty field passes; a non-empty one must pass
     * Ean13Check.isValidEan13 on its untrimmed text. Each failing field adds its label text, one
     * summary text is added once if any fails, and the method returns false after ve.show(ctx),
     * true otherwise.
     */
    public boolean validateFields() {
        ValidationErrors ve = new ValidationErrors();
        boolean strukturFehler = false;
        if (!tfGln.getText().trim().isEmpty()
                && !Ean13Check.isValidEan13(tfGln.getText())) {
            ve.add(ctx.getText(1596));
            strukturFehler = true;
        }
        if (!tfGlnDel.getText().trim().isEmpty()
                && !Ean13Check.isValidEan13(tfGlnDel.getText())) {
            ve.add(ctx.getText(1597));
            strukturFehler = true;
        }
        if (strukturFehler)
            ve.addSummary(ctx.getText(1600));
        if (ve.hasErrors()) {
            ve.show(ctx);
            return false;
        }
        return true;
    }

    /**
     * Binds all nine text fields with FieldBinder, always passing 0, and registers each with
     * FieldRegistry under the context; the two note areas are not included.
     */
    public void attachFields() {
        FieldBinder.bind(this, tfGln, 0);
        FieldBinder.bind(this, tfGlnDel, 0);
        FieldBinder.bind(this, tfUst, 0);
        FieldBinder.bind(this, tfLfNr, 0);
        FieldRegistry.register(ctx, tfGln);
        FieldRegistry.register(ctx, tfGlnDel);
        FieldRegistry.register(ctx, tfUst);
        FieldRegistry.register(ctx, tfLfNr);

        // XRechnung fields
        for (JTextField tf : new JTextField[]{
                tfLeitwegId, tfEmpfangsadresse,
                tfBestellerName, tfBestellerTel, tfBestellerMail}) {
            FieldBinder.bind(this, tf, 0);
            FieldRegistry.register(ctx, tf);
        }
    }

    // ── Scrollable ────────────────────────────────────────────────────────────

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * Each unit scroll step moves 16 pixels, whatever the direction or visible area.
     */
    @Override
    public int getScrollableUnitIncrement(Rectangle r, int o, int d) {
        return 16;
    }

    /**
     * A block step scrolls one visible height minus 16 pixels of overlap, but at least 16; a
     * 400-pixel-high view scrolls 384.
     */
    @Override
    public int getScrollableBlockIncrement(Rectangle r, int o, int d) {
        return Math.max(16, r.height - 16);
    }

    /**
     * Tracking the width keeps the panel as wide as the viewport, so no horizontal scrollbar
     * appears and the note areas wrap to the visible width.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    /**
     * The panel stretches to the viewport's height only when the viewport is taller than the
     * preferred size, letting the filler absorb the gap; otherwise it keeps its preferred height
     * and scrolls vertically.
     */
    @Override
    public boolean getScrollableTracksViewportHeight() {
        return getParent() instanceof JViewport
                && getParent().getHeight() > getPreferredSize().height;
    }

    // ── FormTab ───────────────────────────────────────────────────────────────

    @Override
    public boolean isLoaded() {
        return ready;
    }

    @Override
    public void handleEvent(int state) {
        // Only state 0 is passed on to the listener; any other state is ignored.
        if (state == 0) listener.onStateChanged(0);
    }

    // ── Hilfsmethode ──────────────────────────────────────────────────────────

    private static String escapeHtml(String text) {
        // & is replaced first, because doing it last would turn the &lt; and &gt; made here into
        // &amp;lt; and &amp;gt;. Example: "A & <B>" becomes "A &amp; &lt;B&gt;".
        return text
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }
}
