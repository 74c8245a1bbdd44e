package dordeto.invoice;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import dordeto.AppContext;
import dordeto.dto.EinstellungenDto;
import dordeto.dto.FooterDto;
import dordeto.dto.MeineAdresseDto;
import dordeto.dto.RechnungDto;
import dordeto.dto.TextvorlageDto;
import dordeto.forms.FormPanel;
import dordeto.swingutil.TableStyler;

/**
 * The first tab: the stored invoices with number, date, customer and totals. New opens a new
 * invoice, a double-click opens one, Delete (also in the right-click menu) removes one.
 */
public final class OverviewPanel extends FormPanel {

    public static String title = "Übersicht";

    private static final String[] SPALTEN = { "Nummer", "Datum", "Kunde", "Netto", "Brutto" };

    private final InvoiceTabPanel tabPanel;
    private final AppContext ctx;
    private final JTable table = new JTable();
    private final JButton newButton = new JButton("Neu");
    private final JButton deleteButton = new JButton("Löschen");
    private final JMenuItem openItem = new JMenuItem("Öffnen");
    private final JMenuItem deleteItem = new JMenuItem("Löschen");
    private final JPopupMenu popup = new JPopupMenu();
    /** The last number handed out to a new invoice in this run, saved or not. */
    private long letzteNummer;

    public OverviewPanel(InvoiceTabPanel tabPanel, AppContext ctx) {
        super(new BorderLayout());
        this.tabPanel = tabPanel;
        this.ctx = ctx;

        TableStyler.styleTable(ctx, table);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(mouseClickHandler);
        table.addMouseListener(mousePressHandler);
        // Each reload sets a new model, whose new columns get their renderers there.
        table.addPropertyChangeListener("model", propertyChangeHandler);
        newButton.addActionListener(actionHandler);
        deleteButton.addActionListener(actionHandler);
        openItem.addActionListener(actionHandler);
        deleteItem.addActionListener(actionHandler);
        popup.add(openItem);
        popup.add(deleteItem);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(newButton);
        buttons.add(deleteButton);
        add(buttons, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        reload();
    }

    public JTable getTable() {
        return table;
    }

    InvoiceTabPanel getTabPanel() {
        return tabPanel;
    }

    /** Fills the table from the stored invoices; row i is invoice i of the store. */
    public void reload() {
        DefaultTableModel model = new DefaultTableModel(SPALTEN, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        for (RechnungDto r : ctx.getData().getRechnungen().getAll()) {
            model.addRow(new Object[] { r.getRechnungsNummer(), r.getRechnungsDatum(), r.getKundenName1(),
                    r.getBetragNetto() + " " + ctx.getEuro(), r.getBetragBrutto() + " " + ctx.getEuro() });
        }
        table.setModel(model);
    }

    @Override
    protected void onAction(ActionEvent e) {
        if (e.getSource() == newButton) {
            tabPanel.openInvoiceTab("new", newInvoice());
        } else if (e.getSource() == openItem) {
            open(table.getSelectedRow());
        } else {
            delete(table.getSelectedRow());
        }
    }

    /** A double-click opens the invoice of that row. */
    @Override
    protected void onMouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
            open(table.rowAtPoint(e.getPoint()));
        }
    }

    /** Any press selects the row under the pointer, so the right-click menu acts on it. */
    @Override
    protected void onMousePressed(MouseEvent e) {
        int row = table.rowAtPoint(e.getPoint());
        if (row >= 0) {
            table.setRowSelectionInterval(row, row);
        }
    }

    @Override
    protected void onSecondaryMousePressed(MouseEvent e) {
        if ((e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) && table.rowAtPoint(e.getPoint()) >= 0) {
            popup.show(table, e.getX(), e.getY());
        }
    }

    /** The amounts of a new model are right-aligned. */
    @Override
    protected void onPropertyChange(PropertyChangeEvent e) {
        TableStyler.rightAlignColumn(table, 3);
        TableStyler.rightAlignColumn(table, 4);
    }

    private void open(int row) {
        if (row >= 0) {
            tabPanel.openInvoiceTab("edit", ctx.getData().getRechnungen().getAll().get(row));
        }
    }

    /** Removes the invoice from the store and closes its open tab. */
    private void delete(int row) {
        if (row < 0) {
            return;
        }
        RechnungDto rechnung = ctx.getData().getRechnungen().getAll().remove(row);
        ctx.getData().getRechnungen().save();
        reload();
        tabPanel.closeInvoiceTabs(rechnung);
    }

    /**
     * A new invoice: the next number (past the stored ones and those handed out before), today's
     * date, the default designation, the own address, the template texts, the footer and the bank
     * data of the SEPA settings.
     */
    private RechnungDto newInvoice() {
        List<RechnungDto> rechnungen = ctx.getData().getRechnungen().getAll();
        long nummer = letzteNummer;
        for (RechnungDto r : rechnungen) {
            if (r.getRechnungsNummer().matches("\\d{1,18}")) {
                nummer = Math.max(nummer, Long.parseLong(r.getRechnungsNummer()));
            }
        }
        letzteNummer = nummer + 1;
        RechnungDto rechnung = new RechnungDto();
        rechnung.setRechnungsNummer(String.valueOf(letzteNummer));
        rechnung.setRechnungsDatum(new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
        rechnung.setRechnungsZahlungsstatus("offen");
        rechnung.setRechnungsBezeichnung(ctx.getData().getRechnungsbezeichnungen().getAll().get(0).getName());

        MeineAdresseDto adresse = ctx.getData().getMeineAdresseDao().loadAdresse();
        rechnung.setRHzeile0(adresse.getZeile0());
        rechnung.setRHzeile1(adresse.getZeile1());
        rechnung.setRHzeile2(adresse.getZeile2());
        rechnung.setRHzeile3(adresse.getZeile3());
        rechnung.setRHzeile4(adresse.getZeile4());
        rechnung.setRHzeile5(adresse.getZeile5());
        rechnung.setRHzeile6(adresse.getZeile6());
        rechnung.setRHzeile7(adresse.getZeile7());
        rechnung.setRHzeile8(adresse.getZeile8());
        rechnung.setRHzeile9(adresse.getZeile9());

        TextvorlageDto vorlage = ctx.getData().getTextvorlageDao().loadTextvorlage();
        rechnung.setVorlageText1(vorlage.getText1());
        rechnung.setVorlageText2(vorlage.getText2());

        FooterDto footer = ctx.getData().getFooterDao().loadFooter();
        rechnung.setFooterCol1(footer.getCol1());
        rechnung.setFooterCol2(footer.getCol2());
        rechnung.setFooterCol3(footer.getCol3());
        rechnung.setFooterCol4(footer.getCol4());
        // The invoice shows the columns up to the last one that is set.
        String[] spalten = { footer.getCol1(), footer.getCol2(), footer.getCol3(), footer.getCol4() };
        for (int i = 0; i < spalten.length; i++) {
            if (!spalten[i].isBlank()) {
                rechnung.setFooterColAnz(i + 1);
            }
        }

        EinstellungenDto s = ctx.getSettings();
        rechnung.setBankdatenInhaber(s.getSepaName());
        rechnung.setBankdatenKonto(s.getSepaIBAN());
        rechnung.setBankdatenBlz(s.getSepaBIC());
        return rechnung;
    }
}
