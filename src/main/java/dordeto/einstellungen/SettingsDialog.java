/*
 * Provides a modal Swing dialog in which the user edits ten address lines, a net-or-gross price
 * mode, two invoice text blocks and four footer columns, and then sends them in one HTTP GET query
 * to a settings service. The constructor builds the components in initComponents, fills them from
 * the DAOs and settings reached through AppContext, and then places the dialog at the top edge of
 * the screen. The save and help buttons reach handleAction through DialogActionDelegate. The
 * cancel button and the Escape key go through DialogCloseListener instead. Saving draws a random
 * four-block retrieval code, sends it along with every field value, and shows the code only when
 * the request completes without an exception.
 */
package dordeto.einstellungen;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import dordeto.AppContext;
import dordeto.MainFrame;
import dordeto.dialogs.DialogActionDelegate;
import dordeto.dialogs.DialogCloseListener;
import dordeto.dto.EinstellungenDto;
import dordeto.dto.FooterDto;
import dordeto.dto.MeineAdresseDto;
import dordeto.dto.TextvorlageDto;
import dordeto.log.Log;

public final class SettingsDialog
		extends JDialog {

	/**
	 * One SecureRandom is shared by every instance of the dialog and is the only source of the
	 * digits in the retrieval code built by generateCode.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Assigned in the constructor only after initComponents has run. Both saving and help depend
	 * on it, for the DAOs, the settings, the wait state, the texts and opening URLs.
	 */
	AppContext app;
	
	/**
	 * Holds netRadio and grossRadio so that selecting one deselects the other. The price mode is
	 * therefore always exactly one of the two.
	 */
	private ButtonGroup buttonGroup;
	private JButton cancelButton;
	private JButton saveButton;
	private JButton helpButton;
	private JLabel line1Label;
	private JLabel line10Label;
	private JLabel textBlock1Label;
	private JLabel textBlock2Label;
	private JLabel column1Label;
	private JLabel column2Label;
	private JLabel column3Label;
	private JLabel column4Label;
	private JLabel pricesLabel;
	private JLabel line2Label;
	private JLabel line3Label;
	private JLabel line4Label;
	private JLabel line5Label;
	private JLabel line6Label;
	private JLabel line7Label;
	private JLabel line8Label;
	private JLabel line9Label;
	/**
	 * The four titled panels (address, invoice template, price mode, footer) that the content-pane
	 * layout in initComponents arranges.
	 */
	private JPanel addressPanel;
	private JPanel templatePanel;
	private JPanel pricePanel;
	private JPanel footerPanel;
	/**
	 * Its selection state alone decides the price mode sent on save: selected gives "N", otherwise
	 * "B".
	 */
	JRadioButton netRadio;
	private JRadioButton grossRadio;
	private JScrollPane footerScroll1;
	private JScrollPane footerScroll2;
	private JScrollPane footerScroll3;
	private JScrollPane footerScroll4;
	private JScrollPane text1Scroll;
	private JScrollPane text2Scroll;
	/**
	 * The four footer columns, loaded from FooterDto col1 to col4 and sent as the query parameters
	 * col1 to col4 in the same order.
	 */
	JTextArea footerArea1;
	JTextArea footerArea2;
	JTextArea footerArea3;
	JTextArea footerArea4;
	/**
	 * The two invoice text blocks, loaded from TextvorlageDto text1 and text2 and sent as txt1 and
	 * txt2.
	 */
	JTextArea text1Area;
	JTextArea text2Area;
	/**
	 * The ten address lines. lineNField is filled from MeineAdresseDto getZeile(N-1) and sent as
	 * parameter zN, so line1Field pairs with getZeile0 and z1, and line10Field with getZeile9 and
	 * z10.
	 */
	JTextField line1Field;
	JTextField line2Field;
	JTextField line3Field;
	JTextField line4Field;
	JTextField line5Field;
	JTextField line6Field;
	JTextField line7Field;
	JTextField line8Field;
	JTextField line9Field;
	JTextField line10Field;

	/**
	 * Because super(mainFrame, true) makes the dialog modal, a caller's setVisible(true) blocks
	 * until the dialog is hidden or disposed. The order of the steps below matters: sizing, then
	 * building the components, then filling them, then positioning.
	 */
	public SettingsDialog(MainFrame mainFrame, AppContext app) {
		super(mainFrame, true);
		
		// The toolkit's screen size supplies the preferred height here and the horizontal centring
		// below, unless the multi-screen branch replaces the width.
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension dimension = toolkit.getScreenSize();

		// The preferred height is the screen height less 50 pixels, and the width is a fixed 856.
		// On a 1920×1080 screen this gives 856×1030. The size has to be set before initComponents,
		// because the pack() at its end sizes the dialog to this preferred size.
		int height = dimension.height;
		height -= 50;
		int width = 856;
		setPreferredSize(new Dimension(width, height));
		
		// This must run before the setters below, since it creates every field they write to.
		// Otherwise those setters would hit null references.
		initComponents();
		
		// The same close listener that the cancel button uses is bound to Escape.
		// WHEN_IN_FOCUSED_WINDOW makes the key work whichever component in the dialog has focus.
		DialogCloseListener escapeAction = new DialogCloseListener(this);
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().registerKeyboardAction(escapeAction, escape, JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		// The loads below need app, so it has to be set before them.
		this.app = app;
		
		// Replaces the placeholder texts that initComponents put into the ten address fields.
		this.setAdressdaten(this.app.getData().getMeineAdresseDao().loadAdresse());
		
		// Overrides the default selection of netRadio from initComponents. Only the exact value
		// "NETTO" selects net, and any other value selects gross.
		EinstellungenDto s = this.app.getSettings();
		if (s.getPreisenart().equals("NETTO")) {
			this.netRadio.setSelected(true);
		} else {
			this.grossRadio.setSelected(true);
		}
		
		// Template and footer texts replace whatever initComponents left in the five text areas.
		this.setTemplate(this.app.getData().getTextvorlageDao().loadTextvorlage());
		this.setFooters(this.app.getData().getFooterDao().loadFooter());
		
		// getWidth() already returns the packed width of 856 at this point. With a 1920-pixel
		// screen, x = (1920 − 856) / 2 = 532.
		int x = (dimension.width - this.getWidth()) / 2;
		
		// When AppContext reports several screens, the width of the first device from the graphics
		// environment replaces the toolkit width. For a first device 2560 pixels wide, x = (2560 −
		// 856) / 2 = 852. If the environment returns no device, setLocation is not called in this
		// branch.
		if (AppContext.isMultiScreen()) {
			GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice[] devices = env.getScreenDevices();
			if (devices.length > 0) {
				// Only the size of the bounds is used, not its origin, so x is measured from
				// coordinate 0.
				Rectangle b = devices[0].getDefaultConfiguration().getBounds();

				x = b.getSize().width;
				x -= this.getWidth();
				x /= 2;

				// y is 0 in both branches, so the dialog starts at the top edge. Its height leaves
				// the lowest 50 pixels of the screen uncovered.
				setLocation(x, 0);
			}
		} else {
			setLocation(x, 0);			
		}
	}

	/** Returns one three-digit block (101 to 999) of the retrieval code. */
	static String generateCode() {
		// nextInt(899) yields 0 to 898, so a draw of 0 gives "101" and a draw of 898 gives "999".
		// Every block therefore has exactly three digits and never starts with 0.
		int zufall = 101 + RANDOM.nextInt(899);
		
		return String.valueOf(zufall);
	}

	/**
	 * Copies the ten DTO lines into the fields with an index shift of one: Zeile0 goes to
	 * line1Field, and so on up to Zeile9 in line10Field.
	 */
	private void setAdressdaten(MeineAdresseDto dto) {
		this.line1Field.setText(dto.getZeile0());
		this.line2Field.setText(dto.getZeile1());
		this.line3Field.setText(dto.getZeile2());
		this.line4Field.setText(dto.getZeile3());
		this.line5Field.setText(dto.getZeile4());
		this.line6Field.setText(dto.getZeile5());
		this.line7Field.setText(dto.getZeile6());
		this.line8Field.setText(dto.getZeile7());
		this.line9Field.setText(dto.getZeile8());
		this.line10Field.setText(dto.getZeile9());
	}

	/**
	 * Fills the two invoice text areas from the template DTO. They are the counterpart of the txt1
	 * and txt2 parameters sent on save.
	 */
	private void setTemplate(TextvorlageDto dto) {
		this.text1Area.setText(dto.getText1());
		this.text2Area.setText(dto.getText2());
	}

	/**
	 * Fills the four footer areas in column order. They are the counterpart of col1 to col4 sent
	 * on save.
	 */
	private void setFooters(FooterDto dto) {
		this.footerArea1.setText(dto.getCol1());
		this.footerArea2.setText(dto.getCol2());
		this.footerArea3.setText(dto.getCol3());
		this.footerArea4.setText(dto.getCol4());
	}

	/**
	 * Runs synchronously: the method returns only after the whole response has been read or an
	 * exception has been handled. The wait state started here is ended on both the failure path
	 * and the success path, and in both cases before the modal message box appears, so the box is
	 * never shown while waiting is still active.
	 */
	void saveActionPerformed(ActionEvent evt) {
		this.app.startWaiting();
		// Four independent blocks joined by hyphens, for example "417-102-998-355", always 15
		// characters long. This same string is sent as the code parameter and shown to the user on
		// success.
		String code = generateCode() + "-" + generateCode() + "-" + generateCode() + "-" + generateCode();
		// The price mode is reduced to one letter: "N" when netRadio is selected and "B"
		// otherwise. This differs from the "NETTO" value read from the settings in the
		// constructor.
		String preisart = "B";
		if (this.netRadio.isSelected()) {
			preisart = "N";
		}
		try {
			// The base comes from the setting einstellungen.service_url, or from the built-in
			// default when that setting is null. "code=" is appended directly, so a configured
			// base must already end in "?" or "&", as the default does. Every value is
			// form-encoded as UTF-8, so spaces become "+" and line breaks in the text areas become
			// "%0A". For example, "Main St 5" is sent as "Main+St+5". The parameter order is code,
			// z1 to z10, preisart, txt1, txt2 and col1 to col4.
			String address = Objects.requireNonNullElse(this.app.getSetting("einstellungen.service_url"), "https://settings-service.example/web-services/save_einstellungen.php?")
					+ "code=" + URLEncoder.encode(code, "UTF-8")
					+ "&z1=" + URLEncoder.encode(this.line1Field.getText(), "UTF-8")
					+ "&z2=" + URLEncoder.encode(this.line2Field.getText(), "UTF-8")
					+ "&z3=" + URLEncoder.encode(this.line3Field.getText(), "UTF-8")
					+ "&z4=" + URLEncoder.encode(this.line4Field.getText(), "UTF-8")
					+ "&z5=" + URLEncoder.encode(this.line5Field.getText(), "UTF-8")
					+ "&z6=" + URLEncoder.encode(this.line6Field.getText(), "UTF-8")
					+ "&z7=" + URLEncoder.encode(this.line7Field.getText(), "UTF-8")
					+ "&z8=" + URLEncoder.encode(this.line8Field.getText(), "UTF-8")
					+ "&z9=" + URLEncoder.encode(this.line9Field.getText(), "UTF-8")
					+ "&z10=" + URLEncoder.encode(this.line10Field.getText(), "UTF-8")
					+ "&preisart=" + URLEncoder.encode(preisart, "UTF-8")
					+ "&txt1=" + URLEncoder.encode(this.text1Area.getText(), "UTF-8")
					+ "&txt2=" + URLEncoder.encode(this.text2Area.getText(), "UTF-8")
					+ "&col1=" + URLEncoder.encode(this.footerArea1.getText(), "UTF-8")
					+ "&col2=" + URLEncoder.encode(this.footerArea2.getText(), "UTF-8")
					+ "&col3=" + URLEncoder.encode(this.footerArea3.getText(), "UTF-8")
					+ "&col4=" + URLEncoder.encode(this.footerArea4.getText(), "UTF-8");
			// No request method is set, so the connection issues a GET. getInputStream below is
			// what sends the request and waits for the reply.
			URLConnection connection = new URL(address).openConnection();
			// The response is only drained. A completed read, whatever its content, counts as
			// success, while an HTTP error status or a network failure surfaces as an exception
			// from getInputStream or readLine.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
				// the response is read completely but not evaluated
				while (reader.readLine() != null) {
				}
			}
		} catch (Exception e) {
			// Any exception raised while building the address, opening the connection or reading
			// ends up here. Examples are a malformed service URL, an unsupported encoding or an
			// I/O error.
			this.app.stopWaiting();
			// The full exception text goes to the log, while the user sees only the general
			// message below.
			Log.log("Die Einstellungen konnten nicht online gesendet werden.\n" + e);
			// The title is the application text with index 29 from app.getText. The dialog stays
			// open so the user can retry.
			JOptionPane.showMessageDialog(this, "Die Einstellungen konnten nicht gespeichert werden.",
					this.app.getText(29), JOptionPane.ERROR_MESSAGE);
			// Returning here keeps the success message, and with it the retrieval code, from
			// appearing after a failure.
			return;
		}
		// Reached only after the response was read to the end without an exception.
		this.app.stopWaiting();
		// The retrieval code is shown only in this message, titled with app.getText(60). It is not
		// stored anywhere in the shown code, so closing this box without noting the code leaves no
		// way to display it again.
		JOptionPane.showMessageDialog(this,
				"Ihre Einstellungen sind gespeichert. Sie k\u00f6nnen diese innerhalb der n\u00e4chsten 24 Stunden auf Ihrem Mobiltelefon abrufen.\n\nAbruf-Code: "
						+ code,
				this.app.getText(60), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Hides the dialog without disposing it and without sending anything. The cancel button itself
	 * is wired to DialogCloseListener, not to this method.
	 */
	void cancelActionPerformed(ActionEvent evt) {
		setVisible(false);
	}

	/** Called by DialogActionDelegate for the save and the help button. */
	public void handleAction(ActionEvent evt) {
		// Dispatches by identity of the event source. Events from any other component, including
		// the cancel button, are ignored.
		if (evt.getSource() == this.saveButton) {
			saveActionPerformed(evt);
		} else if (evt.getSource() == this.helpButton) {
			helpActionPerformed(evt);
		}
	}

	/**
	 * Opens the online help page for saving settings through AppContext.openUrl, passing app
	 * along. It does not depend on any field values.
	 */
	void helpActionPerformed(ActionEvent evt) {
		AppContext.openUrl(this.app, "http://settings-service.example/tutorial14_Einstellungen_online_speichern.html?");
	}

	/**
	 * Creates every component, sets the placeholder texts, fonts, borders and icons, and then lays
	 * out the four panels and the button row with GroupLayout. It must run before the constructor
	 * fills the fields, and its final pack() fixes the size that the constructor centres on.
	 */
	private void initComponents() {
		this.buttonGroup = new javax.swing.ButtonGroup();
		this.addressPanel = new javax.swing.JPanel();
		this.line2Field = new javax.swing.JTextField();
		this.line3Field = new javax.swing.JTextField();
		this.line1Field = new javax.swing.JTextField();
		this.line1Label = new javax.swing.JLabel();
		this.line2Label = new javax.swing.JLabel();
		this.line3Label = new javax.swing.JLabel();
		this.line4Field = new javax.swing.JTextField();
		this.line5Field = new javax.swing.JTextField();
		this.line6Field = new javax.swing.JTextField();
		this.line7Field = new javax.swing.JTextField();
		this.line8Field = new javax.swing.JTextField();
		this.line9Field = new javax.swing.JTextField();
		this.line10Field = new javax.swing.JTextField();
		this.line4Label = new javax.swing.JLabel();
		this.line5Label = new javax.swing.JLabel();
		this.line6Label = new javax.swing.JLabel();
		this.line7Label = new javax.swing.JLabel();
		this.line8Label = new javax.swing.JLabel();
		this.line9Label = new javax.swing.JLabel();
		this.line10Label = new javax.swing.JLabel();
		this.templatePanel = new javax.swing.JPanel();
		this.textBlock1Label = new javax.swing.JLabel();
		this.text1Scroll = new javax.swing.JScrollPane();
		this.text1Area = new javax.swing.JTextArea();
		this.textBlock2Label = new javax.swing.JLabel();
		this.text2Scroll = new javax.swing.JScrollPane();
		this.text2Area = new javax.swing.JTextArea();
		this.pricePanel = new javax.swing.JPanel();
		this.netRadio = new javax.swing.JRadioButton();
		this.grossRadio = new javax.swing.JRadioButton();
		this.pricesLabel = new javax.swing.JLabel();
		this.footerPanel = new javax.swing.JPanel();
		this.footerScroll1 = new javax.swing.JScrollPane();
		this.footerArea1 = new javax.swing.JTextArea();
		this.footerScroll2 = new javax.swing.JScrollPane();
		this.footerArea2 = new javax.swing.JTextArea();
		this.footerScroll3 = new javax.swing.JScrollPane();
		this.footerArea3 = new javax.swing.JTextArea();
		this.footerScroll4 = new javax.swing.JScrollPane();
		this.footerArea4 = new javax.swing.JTextArea();
		this.column1Label = new javax.swing.JLabel();
		this.column2Label = new javax.swing.JLabel();
		this.column3Label = new javax.swing.JLabel();
		this.column4Label = new javax.swing.JLabel();
		this.saveButton = new javax.swing.JButton();
		this.cancelButton = new javax.swing.JButton();
		this.helpButton = new javax.swing.JButton();

		// Closing the window disposes the dialog, while the cancel method only hides it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Einstellungen senden");

		this.addressPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Adressdaten"));

		// These placeholder texts are visible only until the constructor overwrites them with the
		// loaded address lines.
		this.line2Field.setText("jTextField2");

		this.line3Field.setText("jTextField3");

		this.line1Field.setText("jTextField1");

		this.line1Label.setText("Zeile 1:");

		this.line2Label.setText("Zeile 2:");

		this.line3Label.setText("Zeile 3:");

		this.line4Field.setText("jTextField4");

		this.line5Field.setText("jTextField5");

		this.line6Field.setText("jTextField6");

		this.line7Field.setText("jTextField7");

		this.line8Field.setText("jTextField8");

		this.line9Field.setText("jTextField9");

		this.line10Field.setText("jTextField10");

		this.line4Label.setText("Zeile 4:");

		this.line5Label.setText("Zeile 5:");

		this.line6Label.setText("Zeile 6:");

		this.line7Label.setText("Zeile 7:");

		this.line8Label.setText("Zeile 8:");

		this.line9Label.setText("Zeile 9:");

		this.line10Label.setText("Zeile 10:");

		// The address panel has two columns, labels and fields, with ten rows that pair each label
		// with its field.
		javax.swing.GroupLayout addressPanelLayout = new javax.swing.GroupLayout(
				this.addressPanel);
		this.addressPanel.setLayout(addressPanelLayout);
		// Labels sit right-aligned in the first column, so their colons line up next to the
		// fields. The field column is a non-resizable parallel group in which line1Field asks for
		// a preferred width of 322 pixels. The trailing container gap can grow without limit and
		// takes up any extra horizontal space.
		addressPanelLayout
				.setHorizontalGroup(addressPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								addressPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												addressPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.TRAILING)
														.addComponent(
																this.line1Label)
														.addComponent(
																this.line2Label)
														.addComponent(
																this.line3Label)
														.addComponent(
																this.line4Label)
														.addComponent(
																this.line5Label)
														.addComponent(
																this.line6Label)
														.addComponent(
																this.line7Label)
														.addComponent(
																this.line8Label)
														.addComponent(
																this.line9Label)
														.addComponent(
																this.line10Label))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(
												addressPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.TRAILING,
																false)
														.addComponent(
																this.line6Field,
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																this.line1Field,
																javax.swing.GroupLayout.Alignment.LEADING,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																322,
																Short.MAX_VALUE)
														.addComponent(
																this.line2Field,
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																this.line3Field,
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																this.line4Field,
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																this.line5Field,
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																this.line7Field,
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																this.line8Field,
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																this.line9Field,
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																this.line10Field,
																javax.swing.GroupLayout.Alignment.LEADING))
										.addContainerGap(
												javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));
		// Each row follows the previous one with a related gap. Rows 2 to 10 align label and field
		// on their text baseline, while row 1 aligns them on their bottom edges. Fields keep their
		// preferred height, and the growable gap at the end leaves any extra height below the last
		// row.
		addressPanelLayout
				.setVerticalGroup(addressPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								addressPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												addressPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.TRAILING)
														.addComponent(
																this.line1Label)
														.addComponent(
																this.line1Field,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												addressPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																this.line2Field,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																this.line2Label))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												addressPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																this.line3Field,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																this.line3Label))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												addressPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																this.line4Field,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																this.line4Label))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												addressPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																this.line5Field,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																this.line5Label))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												addressPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																this.line6Field,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																this.line6Label))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												addressPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																this.line7Field,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																this.line7Label))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												addressPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																this.line8Field,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																this.line8Label))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												addressPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																this.line9Field,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																this.line9Label))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												addressPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																this.line10Field,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																this.line10Label))
										.addContainerGap(
												javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));

		// The invoice template panel pairs two labels with two scrollable text areas.
		this.templatePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Rechnungsvorlage"));

		this.textBlock1Label.setText("Textblock 1:");

		// 20 columns and 5 rows set each area's preferred size. The surrounding scroll pane lets
		// longer text scroll instead of enlarging the panel.
		this.text1Area.setColumns(20);
		this.text1Area.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 13)); // NOI18N
		this.text1Area.setRows(5);
		this.text1Scroll.setViewportView(this.text1Area);

		this.textBlock2Label.setText("Textblock 2:");

		this.text2Area.setColumns(20);
		this.text2Area.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 13)); // NOI18N
		this.text2Area.setRows(5);
		this.text2Scroll.setViewportView(this.text2Area);

		javax.swing.GroupLayout templatePanelLayout = new javax.swing.GroupLayout(
				this.templatePanel);
		this.templatePanel.setLayout(templatePanelLayout);
		// The labels form one column and the two scroll panes another. Each pane asks for a
		// preferred width of 714 pixels and may grow without limit, so widening the dialog widens
		// the text blocks.
		templatePanelLayout
				.setHorizontalGroup(templatePanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								templatePanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												templatePanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																this.textBlock1Label)
														.addComponent(
																this.textBlock2Label))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(
												templatePanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																this.text2Scroll,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																714,
																Short.MAX_VALUE)
														.addComponent(
																this.text1Scroll,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																714,
																Short.MAX_VALUE))
										.addContainerGap()));
		// Each label is top-aligned with its scroll pane. The panes keep their preferred height,
		// and the growable bottom gap absorbs any extra height.
		templatePanelLayout
				.setVerticalGroup(templatePanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								templatePanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												templatePanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																this.text1Scroll,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																this.textBlock1Label))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												templatePanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																this.textBlock2Label)
														.addComponent(
																this.text2Scroll,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addContainerGap(
												javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));

		// The price panel holds a caption and the two price-mode radio buttons.
		this.pricePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Rechnerische Angaben"));

		// netRadio starts selected here, but the constructor always sets the final selection from
		// the settings.
		this.buttonGroup.add(this.netRadio);
		this.netRadio.setSelected(true);
		this.netRadio.setText("Netto-Preise");

		this.buttonGroup.add(this.grossRadio);
		this.grossRadio.setText("Brutto-Preise");

		// Caption above the radio buttons, asking whether the prices stored in the product
		// catalogue are net or gross.
		this.pricesLabel
				.setText("Alle im Produktkatalog gespeicherten Preise sind:");

		javax.swing.GroupLayout pricePanelLayout = new javax.swing.GroupLayout(
				this.pricePanel);
		this.pricePanel.setLayout(pricePanelLayout);
		// The radio buttons are indented 10 pixels under the caption. A trailing container gap of
		// at least 99 pixels, which can grow, fills the remaining width.
		pricePanelLayout
				.setHorizontalGroup(pricePanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								pricePanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												pricePanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																this.pricesLabel)
														.addGroup(
																pricePanelLayout
																		.createSequentialGroup()
																		.addGap(10,
																				10,
																				10)
																		.addGroup(
																				pricePanelLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING)
																						.addComponent(
																								this.grossRadio)
																						.addComponent(
																								this.netRadio))))
										.addContainerGap(99,
												Short.MAX_VALUE)));
		// Caption, then net, then gross, stacked from the top. The bottom gap prefers 221 pixels
		// and can grow, so the panel can stretch to match the address panel's height in the
		// content-pane layout.
		pricePanelLayout
				.setVerticalGroup(pricePanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								pricePanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(this.pricesLabel)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(this.netRadio)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(this.grossRadio)
										.addContainerGap(221,
												Short.MAX_VALUE)));

		// The footer panel has four labelled text columns side by side.
		this.footerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Fußzeile"));

		// All four footer areas get the same 20 columns, 5 rows and font, and each is wrapped in
		// its own scroll pane.
		this.footerArea1.setColumns(20);
		this.footerArea1.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 13)); // NOI18N
		this.footerArea1.setRows(5);
		this.footerScroll1.setViewportView(this.footerArea1);

		this.footerArea2.setColumns(20);
		this.footerArea2.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 13)); // NOI18N
		this.footerArea2.setRows(5);
		this.footerScroll2.setViewportView(this.footerArea2);

		this.footerArea3.setColumns(20);
		this.footerArea3.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 13)); // NOI18N
		this.footerArea3.setRows(5);
		this.footerScroll3.setViewportView(this.footerArea3);

		this.footerArea4.setColumns(20);
		this.footerArea4.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 13)); // NOI18N
		this.footerArea4.setRows(5);
		this.footerScroll4.setViewportView(this.footerArea4);

		this.column1Label.setText("Spalte 1");

		this.column2Label.setText("Spalte 2");

		this.column3Label.setText("Spalte 3");

		this.column4Label.setText("Spalte 4");

		javax.swing.GroupLayout footerPanelLayout = new javax.swing.GroupLayout(
				this.footerPanel);
		this.footerPanel.setLayout(footerPanelLayout);
		// Columns 1 to 3 are fixed at 200, 191 and 186 pixels, because PREFERRED_SIZE is used as
		// both minimum and maximum. Only column 4, preferring 198 pixels, can grow, so all extra
		// width goes to it. Columns 3 and 4 are separated by a fixed 7-pixel gap, while the others
		// use related gaps.
		footerPanelLayout
				.setHorizontalGroup(footerPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								footerPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												footerPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																this.footerScroll1,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																200,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																this.column1Label))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												footerPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																this.footerScroll2,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																191,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																this.column2Label))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												footerPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																this.footerScroll3,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																186,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																this.column3Label))
										.addGap(7, 7, 7)
										.addGroup(
												footerPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																this.column4Label)
														.addComponent(
																this.footerScroll4,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																198,
																Short.MAX_VALUE))
										.addContainerGap()));
		// The four labels share a baseline row above the panes. The panes prefer 103 pixels of
		// height and can all grow together, so extra height is shared across the four columns.
		footerPanelLayout
				.setVerticalGroup(footerPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								javax.swing.GroupLayout.Alignment.TRAILING,
								footerPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												footerPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																this.column1Label)
														.addComponent(
																this.column2Label)
														.addComponent(
																this.column3Label)
														.addComponent(
																this.column4Label))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												footerPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.TRAILING)
														.addComponent(
																this.footerScroll1,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																103,
																Short.MAX_VALUE)
														.addComponent(
																this.footerScroll2,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																103,
																Short.MAX_VALUE)
														.addComponent(
																this.footerScroll3,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																103,
																Short.MAX_VALUE)
														.addComponent(
																this.footerScroll4,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																103,
																Short.MAX_VALUE))
										.addContainerGap()));

		// Each button icon is loaded from the root of the classpath. Save and help each get their
		// own DialogActionDelegate bound to this dialog, which passes their events to
		// handleAction.
		this.saveButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/export_24.png"))); // NOI18N
		this.saveButton.setText("Angegebene Einstellungen online speichern");
		this.saveButton.addActionListener(new DialogActionDelegate(this));

		this.cancelButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cancel_24.png"))); // NOI18N
		this.cancelButton.setText("Abbrechen (Esc)");
		// Cancel uses the same kind of close listener that the constructor binds to Escape, so
		// both paths close the dialog the same way.
		this.cancelButton.addActionListener(new DialogCloseListener(this));

		this.helpButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/hilfe24.png"))); // NOI18N
		this.helpButton.setText("Hilfe");
		this.helpButton.setToolTipText("Online Hilfe aufrufen");
		// The tooltip is the only hint on this button besides its label.
		this.helpButton.addActionListener(new DialogActionDelegate(this));

		// The content pane stacks the address and price row, then the template panel, the footer
		// panel and the button row.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		// Address and price panels sit side by side: the address panel keeps its preferred width
		// and the price panel takes the rest. The template and footer panels span the full width,
		// and the button row is right-aligned in the order help, cancel, save.
		layout.setHorizontalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						javax.swing.GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.TRAILING)
												.addComponent(
														this.footerPanel,
														javax.swing.GroupLayout.Alignment.LEADING,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addComponent(
														this.templatePanel,
														javax.swing.GroupLayout.Alignment.LEADING,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addGroup(
														javax.swing.GroupLayout.Alignment.LEADING,
														layout.createSequentialGroup()
																.addComponent(
																		this.addressPanel,
																		javax.swing.GroupLayout.PREFERRED_SIZE,
																		javax.swing.GroupLayout.DEFAULT_SIZE,
																		javax.swing.GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		this.pricePanel,
																		javax.swing.GroupLayout.DEFAULT_SIZE,
																		javax.swing.GroupLayout.DEFAULT_SIZE,
																		Short.MAX_VALUE))
												.addGroup(
														layout.createSequentialGroup()
																.addComponent(
																		this.helpButton)
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		this.cancelButton)
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		this.saveButton)))
								.addContainerGap()));
		// The address and price panels share a non-resizable parallel group and can both grow, so
		// they end up the same height. The template panel keeps its preferred height, the footer
		// panel receives any extra vertical space, and the button row comes last. Cancel and save
		// align on their baselines.
		layout.setVerticalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.LEADING,
												false)
												.addComponent(
														this.addressPanel,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addComponent(
														this.pricePanel,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE))
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(
										this.templatePanel,
										javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(this.footerPanel,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.LEADING)
												.addGroup(
														layout.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
																.addComponent(
																		this.cancelButton)
																.addComponent(
																		this.saveButton))
												.addComponent(this.helpButton))
								.addContainerGap()));

		// Because the constructor has already set an explicit preferred size, pack() gives the
		// dialog exactly that size. The constructor's centring reads it back through getWidth().
		pack();
	}

}
