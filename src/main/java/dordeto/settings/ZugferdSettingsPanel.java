/*
 * Shows and edits the seller details added to ZUGFeRD invoices and the SEPA creditor details,
 * reading them from the application context and writing them back to it. The constructor builds
 * the Swing components, fills them through loadSettings, and then registers every field with
 * FieldBinder so edits arrive at handleEvent. A text edit only enables the save button, while
 * toggling the ZUGFeRD checkbox saves immediately and then enables or disables the seller fields.
 * saveSettings checks the GLN before any value is written, and the initialized flag reports false
 * while loadSettings is rewriting the fields.
 */
package dordeto.settings;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;

import dordeto.AppContext;
import dordeto.dto.EinstellungenDto;
import dordeto.fromTemplate.FieldBinder;
import dordeto.fromTemplate.FormTab;
import dordeto.zugferd.Ean13Check;

/**
 * Panel with ZUGFeRD seller-information and SEPA creditor settings.
 */
public final class ZugferdSettingsPanel extends JPanel implements FormTab {

    /**
     * Source of localized texts, the settings DTO, the keyed string settings, the main frame and
     * persistence. It is assigned in the constructor before loadSettings, which depends on it for
     * every label and value.
     */
    private AppContext app;
    /**
     * Stays false until construction finishes and is false again while loadSettings runs. isLoaded
     * returns it directly.
     */
    private boolean initialized = false;

    /**
     * The order of calls matters here: initComponents must create the components before anything
     * touches them, and app must be set before loadSettings, because loadSettings reads texts and
     * values through it.
     */
    public ZugferdSettingsPanel(AppContext appContext) {
        initComponents();
        app = appContext;
        // This replaces every placeholder text set in initComponents with localized labels and
        // stored values, and leaves the save button disabled.
        loadSettings();
        // The last argument is the event id that handleEvent receives for this component: 0 for
        // each text field and 1 for the checkbox.
        FieldBinder.bind(this, this.orgNameField,    0);
        FieldBinder.bind(this, this.streetField,     0);
        FieldBinder.bind(this, this.zipField,        0);
        FieldBinder.bind(this, this.cityField,       0);
        FieldBinder.bind(this, this.countryField,    0);
        FieldBinder.bind(this, this.taxIdField,      0);
        FieldBinder.bind(this, this.vatIdField,      0);
        FieldBinder.bind(this, this.glnField,        0);
        FieldBinder.bind(this, this.paymentNoteField,0);
        FieldBinder.bind(this, this.regulatoryField, 0);
        FieldBinder.bind(this, this.sepaNameField,   0);
        FieldBinder.bind(this, this.sepaIbanField,   0);
        FieldBinder.bind(this, this.bicField,        0);
        FieldBinder.bind(this, this.creditorIdField, 0);
        FieldBinder.bind(this, this.zugferdCheckBox, 1);
        // loadSettings already ended by setting the flag to true, so it is already true while the
        // binding calls run. This line only confirms the final state.
        initialized = true;
    }

    /**
     * Fills the panel from the current settings. Labels and texts come from app.getText by numeric
     * id, with a colon added to each label. The checkbox and seven seller fields come from the
     * EinstellungenDto, and GLN, payment note and regulatory info come from named string settings.
     * The four SEPA fields also come from the DTO. It is public, so it can be called again later
     * to discard unsaved edits.
     */
    public final void loadSettings() {
        // Lowered for the whole reload so that isLoaded reports false while the field contents are
        // being replaced.
        initialized = false;
        zugferdCheckBox.setText(app.getText(479));
        organisationLabel.setText(app.getText(480) + ":");
        streetLabel.setText(app.getText(148) + ":");
        zipLabel.setText(app.getText(23) + ":");
        cityLabel.setText(app.getText(24) + ":");
        countryLabel.setText(app.getText(25) + ":");
        taxNumberLabel.setText(app.getText(481) + ":");
        vatIdLabel.setText(app.getText(482) + ":");
        // The GLN label is the only label here with fixed text and no localized lookup.
        glnLabel.setText("GLN:");
        paymentNoteLabel.setText(app.getText(1612) + ":");
        regulatoryLabel.setText(app.getText(1613) + ":");
        // The payment note and regulatory fields and their labels share a single tooltip text id.
        paymentNoteField.setToolTipText(app.getText(1614));
        regulatoryField.setToolTipText(app.getText(1614));
        paymentNoteLabel.setToolTipText(app.getText(1614));
        regulatoryLabel.setToolTipText(app.getText(1614));
        ((TitledBorder) sepaPanel.getBorder()).setTitle(app.getText(744));
        payeeLabel.setText(app.getText(508) + ":");
        ibanLabel.setText(app.getText(134) + ":");
        bicLabel.setText(app.getText(135) + ":");
        creditorIdLabel.setText(app.getText(745) + ":");

        saveButton.setText(app.getText(4));
        // Loaded values count as saved, so the button stays off until handleEvent receives an edit
        // event.
        saveButton.setEnabled(false);

        // The DTO is read once here for the ZUGFeRD values. The SEPA lines below fetch it again
        // through app.getSettings().
        EinstellungenDto einstellungenDto = app.getSettings();

        zugferdCheckBox.setSelected(einstellungenDto.isZugfred());
        orgNameField.setText(einstellungenDto.getZugfredOrgname());
        streetField.setText(einstellungenDto.getZugfredStr());
        zipField.setText(einstellungenDto.getZugfredPlz());
        cityField.setText(einstellungenDto.getZugfredOrt());
        countryField.setText(einstellungenDto.getZugfredLand());
        taxIdField.setText(einstellungenDto.getZugfredTaxId());
        vatIdField.setText(einstellungenDto.getZugfredVatId());
        // The keyed settings may be absent, so a null is shown as an empty field. The DTO getters
        // above are passed to setText without a check.
        String gln = app.getSetting("zugferd.gln_verkaeufer");
        glnField.setText(gln == null ? "" : gln);
        String paymentNote = app.getSetting("zugferd.hinweis_entgeltminderung");
        paymentNoteField.setText(paymentNote == null ? "" : paymentNote);
        String regulatory = app.getSetting("zugferd.regulatorische_angaben");
        regulatoryField.setText(regulatory == null ? "" : regulatory);
        // This must come after the checkbox state is set so that the seller fields match the
        // stored flag. It does not touch the SEPA fields.
        updateFieldsEnabled();

        sepaNameField.setText(app.getSettings().getSepaName());
        sepaIbanField.setText(app.getSettings().getSepaIBAN());
        bicField.setText(app.getSettings().getSepaBIC());
        creditorIdField.setText(app.getSettings().getSepaGlaebigerid());

        // The fields now hold the stored values, so isLoaded may report true again.
        initialized = true;
    }

    /**
     * Enables the ten ZUGFeRD seller fields when the checkbox is selected and disables them
     * otherwise. Their labels and the four SEPA fields stay unchanged.
     */
    private void updateFieldsEnabled() {
        if (zugferdCheckBox.isSelected()) {
            orgNameField.setEnabled(true);
            streetField.setEnabled(true);
            zipField.setEnabled(true);
            cityField.setEnabled(true);
            countryField.setEnabled(true);
            taxIdField.setEnabled(true);
            vatIdField.setEnabled(true);
            glnField.setEnabled(true);
            paymentNoteField.setEnabled(true);
            regulatoryField.setEnabled(true);
        } else {
            orgNameField.setEnabled(false);
            streetField.setEnabled(false);
            zipField.setEnabled(false);
            cityField.setEnabled(false);
            countryField.setEnabled(false);
            taxIdField.setEnabled(false);
            vatIdField.setEnabled(false);
            glnField.setEnabled(false);
            paymentNoteField.setEnabled(false);
            regulatoryField.setEnabled(false);
        }
    }

    /**
     * Part of FormTab. It returns false during loadSettings and while the constructor is still
     * running.
     */
    @Override
    public final boolean isLoaded() {
        return initialized;
    }

    /**
     * Receives the ids passed to FieldBinder.bind in the constructor. Ids other than 0 and 1 match
     * no case and do nothing.
     */
    @Override
    public final void handleEvent(int eventId) {
        // 0: a text field was edited, 1: the ZUGFeRD checkbox was toggled
        switch (eventId) {
            // Only marks the panel as having unsaved changes. Nothing is written until the user
            // saves or toggles the checkbox.
            case 0 -> saveButton.setEnabled(true);
            case 1 -> {
                // Toggling the checkbox writes every field, including any text edits not yet
                // saved, and not only the checkbox flag. If the GLN check fails, nothing is
                // written and the save button stays as it was.
                saveSettings();
                // This runs even when saveSettings returned early. The field enabling then follows
                // the checkbox on screen, while the stored flag keeps its old value.
                updateFieldsEnabled();
            }
        }
    }

    /**
     * Validates and persists all ZUGFeRD and SEPA settings.
     * Displays an error dialog and aborts the save if the seller GLN is not valid.
     */
    final void saveSettings() {
        // an empty GLN is allowed
        if (!glnField.getText().trim().isEmpty() && !Ean13Check.isValidEan13(glnField.getText())) {
            // The error dialog is modal and owned by the application frame. Its message is the
            // literal "GLN: " followed by a localized text, and its title is another localized
            // text.
            JOptionPane.showMessageDialog(app.getFrame(),
                    "GLN: " + app.getText(1600),
                    app.getText(29), JOptionPane.ERROR_MESSAGE);
            // The return happens before any setter runs, so a rejected GLN leaves every stored
            // value unchanged and the save button enabled. For example, a GLN of "   " trims to
            // empty and passes, while any non-blank text must pass Ean13Check.isValidEan13.
            return;
        }
        // The DTO setters only change the in-memory settings. Nothing is persisted until
        // app.saveSettings runs at the end.
        app.getSettings().setZugfred(zugferdCheckBox.isSelected());
        app.getSettings().setZugfredOrgname(orgNameField.getText());
        app.getSettings().setZugfredStr(streetField.getText());
        app.getSettings().setZugfredPlz(zipField.getText());
        app.getSettings().setZugfredOrt(cityField.getText());
        app.getSettings().setZugfredLand(countryField.getText());
        app.getSettings().setZugfredTaxId(taxIdField.getText());
        app.getSettings().setZugfredVatId(vatIdField.getText());
        // The GLN is stored through Ean13Check.removeSeparators rather than as typed, so the
        // stored value can differ from what the field showed. The next reload displays the stored
        // form.
        app.setSetting("zugferd.gln_verkaeufer", Ean13Check.removeSeparators(glnField.getText()));
        // Only the payment note and regulatory info are trimmed before storing. The DTO-backed
        // fields are saved exactly as typed.
        app.setSetting("zugferd.hinweis_entgeltminderung", paymentNoteField.getText().trim());
        app.setSetting("zugferd.regulatorische_angaben", regulatoryField.getText().trim());
        app.getSettings().setSepaName(sepaNameField.getText());
        app.getSettings().setSepaIBAN(sepaIbanField.getText());
        app.getSettings().setSepaBIC(bicField.getText());
        app.getSettings().setSepaGlaebigerid(creditorIdField.getText());
        // Every value has been written by this point, so the whole set is persisted in one call.
        app.saveSettings();
        // Disabled only after a save that got this far, which marks the panel as matching the
        // stored settings.
        saveButton.setEnabled(false);
    }

    /**
     * Creates every component and arranges them with three nested GroupLayouts. The seller rows
     * sit in zugferdFieldsPanel inside zugferdPanel, the SEPA rows sit in sepaPanel, and the panel
     * stacks the save button, zugferdPanel and sepaPanel. The texts set here are all replaced by
     * loadSettings during construction, except the ZUGFeRD border title.
     */
    private void initComponents() {
        zugferdPanel = new JPanel();
        zugferdCheckBox = new JCheckBox();
        zugferdFieldsPanel = new JPanel();
        organisationLabel = new JLabel();
        streetLabel = new JLabel();
        zipLabel = new JLabel();
        cityLabel = new JLabel();
        countryLabel = new JLabel();
        taxNumberLabel = new JLabel();
        vatIdLabel = new JLabel();
        orgNameField = new JTextField();
        streetField = new JTextField();
        zipField = new JTextField();
        cityField = new JTextField();
        countryField = new JTextField();
        taxIdField = new JTextField();
        vatIdField = new JTextField();
        glnLabel = new JLabel();
        glnField = new JTextField();
        paymentNoteLabel = new JLabel();
        paymentNoteField = new JTextField();
        regulatoryLabel = new JLabel();
        regulatoryField = new JTextField();
        saveButton = new JButton();
        sepaPanel = new JPanel();
        payeeLabel = new JLabel();
        ibanLabel = new JLabel();
        bicLabel = new JLabel();
        creditorIdLabel = new JLabel();
        creditorIdField = new JTextField();
        bicField = new JTextField();
        sepaIbanField = new JTextField();
        sepaNameField = new JTextField();

        // The SEPA border is later cast to TitledBorder and renamed in loadSettings, but this
        // title keeps its fixed text.
        zugferdPanel.setBorder(BorderFactory.createTitledBorder("ZUGFeRD"));

        zugferdCheckBox.setText("Alle Rechnungen mit ZUGFeRD-Informationen ergänzen");

        organisationLabel.setText("Organisation:");

        streetLabel.setText("Straße Hausnummer:");

        zipLabel.setText("PLZ:");

        cityLabel.setText("Stadt:");

        countryLabel.setText("Land:");

        taxNumberLabel.setText("Steuernummer:");

        vatIdLabel.setText("USt-Nummer:");

        // Placeholder text that loadSettings overwrites with the stored organisation name before
        // the constructor returns. The same applies to each field text below.
        orgNameField.setText("jTextField1");

        streetField.setText("jTextField2");

        zipField.setText("jTextField3");

        cityField.setText("jTextField4");

        countryField.setText("jTextField5");

        taxIdField.setText("jTextField6");

        vatIdField.setText("jTextField7");

        glnLabel.setText("GLN:");

        glnField.setText("jTextField12");

        paymentNoteLabel.setText("Hinweis auf Entgeltminderungen:");

        paymentNoteField.setText("jTextField13");

        regulatoryLabel.setText("Regulatorische Angaben:");

        regulatoryField.setText("jTextField14");

        // Two columns: labels right-aligned in the first, fields left-aligned in the second,
        // separated by an unrelated-size gap.
        GroupLayout zugferdFieldsPanelLayout = new GroupLayout(zugferdFieldsPanel);
        zugferdFieldsPanel.setLayout(zugferdFieldsPanelLayout);
        // orgNameField is the only field given an explicit preferred width of 253, so it sets the
        // preferred width of the field column. The other fields share that column with default
        // sizing.
        zugferdFieldsPanelLayout.setHorizontalGroup(
            zugferdFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(zugferdFieldsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(zugferdFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(regulatoryLabel)
                    .addComponent(paymentNoteLabel)
                    .addComponent(glnLabel)
                    .addComponent(vatIdLabel)
                    .addComponent(taxNumberLabel)
                    .addComponent(countryLabel)
                    .addComponent(cityLabel)
                    .addComponent(zipLabel)
                    .addComponent(streetLabel)
                    .addComponent(organisationLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(zugferdFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(orgNameField, GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE)
                    .addComponent(streetField)
                    .addComponent(zipField)
                    .addComponent(cityField)
                    .addComponent(countryField)
                    .addComponent(taxIdField)
                    .addComponent(vatIdField)
                    .addComponent(glnField)
                    .addComponent(paymentNoteField)
                    .addComponent(regulatoryField))
                .addContainerGap())
        );
        // Each row baseline-aligns a label with its field, and the fields stay at their preferred
        // height. The stretchable bottom gap takes any extra height, so the rows stay packed at
        // the top.
        zugferdFieldsPanelLayout.setVerticalGroup(
            zugferdFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(zugferdFieldsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(zugferdFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(organisationLabel)
                    .addComponent(orgNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(zugferdFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(streetLabel)
                    .addComponent(streetField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(zugferdFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(zipLabel)
                    .addComponent(zipField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(zugferdFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cityLabel)
                    .addComponent(cityField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(zugferdFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(countryLabel)
                    .addComponent(countryField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(zugferdFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(taxNumberLabel)
                    .addComponent(taxIdField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(zugferdFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(vatIdLabel)
                    .addComponent(vatIdField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(zugferdFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(glnLabel)
                    .addComponent(glnField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(zugferdFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(paymentNoteLabel)
                    .addComponent(paymentNoteField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(zugferdFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(regulatoryLabel)
                    .addComponent(regulatoryField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Wraps the checkbox and the seller fields panel, both left-aligned, with the inner panel
        // held at its preferred size.
        GroupLayout zugferdPanelLayout = new GroupLayout(zugferdPanel);
        zugferdPanel.setLayout(zugferdPanelLayout);
        // The trailing container gap can grow without limit, so extra width goes to the right of
        // the content and the field panel keeps its preferred width.
        zugferdPanelLayout.setHorizontalGroup(
            zugferdPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(zugferdPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(zugferdPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(zugferdCheckBox)
                    .addComponent(zugferdFieldsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Here the stretchable gap comes first, so any extra height appears above the checkbox and
        // the content sits at the bottom of the titled border.
        zugferdPanelLayout.setVerticalGroup(
            zugferdPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(zugferdPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(zugferdCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(zugferdFieldsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // The icon is loaded from the root of the classpath by this resource name.
        saveButton.setIcon(new ImageIcon(getClass().getResource("/save 24-24.png"))); // NON-NLS
        saveButton.setText("Speichern");
        // A button click takes the same path as a checkbox toggle: saveSettings with its GLN
        // check.
        saveButton.addActionListener(evt -> saveButtonActionPerformed());

        sepaPanel.setBorder(BorderFactory.createTitledBorder("SEPA-Einstellungen"));

        payeeLabel.setText("Zahlungsempfänger:");

        ibanLabel.setText("IBAN:");

        bicLabel.setText("BIC:");

        creditorIdLabel.setText("Gläubiger-ID:");

        // Same two-column pattern as the seller fields: right-aligned labels, then the four SEPA
        // fields.
        GroupLayout sepaPanelLayout = new GroupLayout(sepaPanel);
        sepaPanel.setLayout(sepaPanelLayout);
        // The field group is non-resizable, and bicField's preferred width of 271 sets its width.
        // The other three fields align to its leading edge. The trailing gap, preferred at 348,
        // grows to absorb extra width.
        sepaPanelLayout.setHorizontalGroup(
            sepaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(sepaPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sepaPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(creditorIdLabel)
                    .addComponent(bicLabel)
                    .addComponent(ibanLabel)
                    .addComponent(payeeLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(sepaPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(bicField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
                    .addComponent(sepaIbanField, GroupLayout.Alignment.LEADING)
                    .addComponent(sepaNameField, GroupLayout.Alignment.LEADING)
                    .addComponent(creditorIdField))
                .addContainerGap(348, Short.MAX_VALUE))
        );
        // One baseline-aligned row per SEPA value, in the order payee, IBAN, BIC, creditor id,
        // with extra height going below the last row.
        sepaPanelLayout.setVerticalGroup(
            sepaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(sepaPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sepaPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(payeeLabel)
                    .addComponent(sepaNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sepaPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ibanLabel)
                    .addComponent(sepaIbanField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sepaPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(bicLabel)
                    .addComponent(bicField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sepaPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(creditorIdLabel)
                    .addComponent(creditorIdField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Top-level layout of this panel.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Both titled panels stretch to the full width. The save button keeps its preferred width
        // because the gap after it, preferred at 656, takes the rest of the row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(zugferdPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(saveButton)
                        .addGap(0, 656, Short.MAX_VALUE))
                    .addComponent(sepaPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Stacks the save button, the ZUGFeRD panel and the SEPA panel top to bottom at their
        // preferred heights, with leftover height at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(saveButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(zugferdPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sepaPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Listener target for the save button. It adds nothing to saveSettings, so a failed GLN check
     * leaves the button enabled for another attempt.
     */
    private void saveButtonActionPerformed() {
        saveSettings();
    }

    /**
     * All components below are created in initComponents, which the constructor calls first, so
     * every other method can dereference them without a null check.
     */
    private JLabel bicLabel;
    private JTextField bicField;
    private JLabel cityLabel;
    private JTextField cityField;
    private JLabel countryLabel;
    private JTextField countryField;
    private JTextField creditorIdField;
    private JLabel creditorIdLabel;
    private JCheckBox zugferdCheckBox;
    private JPanel sepaPanel;
    private JPanel zugferdFieldsPanel;
    private JPanel zugferdPanel;
    private JTextField glnField;
    private JLabel glnLabel;
    private JLabel ibanLabel;
    private JLabel organisationLabel;
    private JTextField orgNameField;
    private JTextField paymentNoteField;
    private JLabel paymentNoteLabel;
    private JLabel payeeLabel;
    private JTextField regulatoryField;
    private JLabel regulatoryLabel;
    private JButton saveButton;
    private JLabel streetLabel;
    private JTextField streetField;
    private JLabel taxNumberLabel;
    private JTextField taxIdField;
    private JLabel vatIdLabel;
    private JTextField vatIdField;
    private JLabel zipLabel;
    private JTextField zipField;
    private JTextField sepaIbanField;
    private JTextField sepaNameField;
}
