package dordeto.customer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import dordeto.AppContext;
import dordeto.dto.KundeDto;
import dordeto.swingutil.AppUtils;

/**
 * The customers tab: opens a customer by number, or creates one for a new number, shows its
 * e-invoice fields in a CustomerPanel and stores it on save. Save is enabled once a field is
 * edited.
 */
public final class CustomerTab extends JPanel implements PanelListener {

    private final AppContext ctx;
    final JComboBox<String> nummer = new JComboBox<>();
    final JButton oeffnen = new JButton("Öffnen");
    final JButton speichern;
    final CustomerPanel panel;
    /** The customer shown, null until one is opened; a new one joins the store on save. */
    private KundeDto kunde;

    public CustomerTab(AppContext ctx) {
        super(new BorderLayout());
        this.ctx = ctx;
        panel = new CustomerPanel(ctx, this);
        panel.attachFields();
        speichern = new JButton(ctx.getText(4));
        speichern.setEnabled(false);
        nummer.setEditable(true);
        for (KundeDto k : ctx.getData().getKunden().getAll()) {
            nummer.addItem(k.getKundennr());
        }
        oeffnen.addActionListener(e -> open());
        speichern.addActionListener(e -> save());

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEADING));
        top.add(new JLabel("Kundennummer:"));
        top.add(nummer);
        top.add(oeffnen);
        top.add(speichern);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(panel), BorderLayout.CENTER);
    }

    /** Shows the customer of the number in the box; a number not yet stored gives a new customer. */
    void open() {
        String nr = AppUtils.getComboText(nummer).trim();
        if (nr.isEmpty()) {
            return;
        }
        kunde = null;
        for (KundeDto k : ctx.getData().getKunden().getAll()) {
            if (nr.equals(k.getKundennr())) {
                kunde = k;
            }
        }
        if (kunde == null) {
            kunde = new KundeDto();
            kunde.setKundennr(nr);
        }
        panel.showCustomer(kunde);
        speichern.setEnabled(false);
    }

    /** Checks the fields, takes them into the customer and stores all customers. */
    void save() {
        if (kunde == null || !panel.validateFields()) {
            return;
        }
        panel.collectInto(kunde);
        if (!ctx.getData().getKunden().getAll().contains(kunde)) {
            ctx.getData().getKunden().getAll().add(kunde);
            nummer.addItem(kunde.getKundennr());
        }
        ctx.getData().getKunden().save();
        panel.showCustomer(kunde);
        speichern.setEnabled(false);
    }

    /** A field was edited: the customer is changed. */
    @Override
    public void onStateChanged(int state) {
        speichern.setEnabled(kunde != null);
    }
}
