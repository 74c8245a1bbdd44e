/*
 * Builds the main window, which holds three tabs (invoices, customers, ZUGFeRD / SEPA settings)
 * and a menu bar. The invoice menu passes each action to the invoices tab panel, which applies it
 * to its selected tab. The window registers itself in the shared AppContext before any tab is
 * built. Closing the window does not end the program directly: exit asks the invoice panel first.
 */
package dordeto;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import dordeto.customer.CustomerTab;
import dordeto.einstellungen.SettingsDialog;
import dordeto.invoice.InvoiceTabPanel;
import dordeto.settings.ZugferdSettingsPanel;

/**
 * The main window: one tab per screen and the menu.
 */
public final class MainFrame extends JFrame {

	private final AppContext ctx;
	private final JTabbedPane tabs = new JTabbedPane();
	private final InvoiceTabPanel invoices;

	public MainFrame(AppContext ctx) {
		super("Rechnungen");
		this.ctx = ctx;
		// Set before the tabs are created, so that ctx.getFrame, startWaiting or getHistory called
		// from a tab constructor finds this window rather than null.
		ctx.frame = this;
		add(tabs);
		invoices = new InvoiceTabPanel(ctx);
		tabs.addTab(ctx.getText(154), invoices);
		tabs.addTab("Kunden", new CustomerTab(ctx));
		tabs.addTab("ZUGFeRD / SEPA", new ZugferdSettingsPanel(ctx));

		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("Datei");
		fileMenu.add(item("Einstellungen online speichern", () -> new SettingsDialog(this, ctx).setVisible(true)));
		menuBar.add(fileMenu);
		JMenu invoiceMenu = new JMenu("Rechnung");
		// Uses text 4, the same label as the customer tab's save button.
		invoiceMenu.add(item(ctx.getText(4), invoices::saveSelectedTab));
		invoiceMenu.add(item("Neu laden", invoices::reloadSelectedTab));
		invoiceMenu.add(item("Schließen", invoices::closeSelectedTab));
		invoiceMenu.add(item("Rückgängig", invoices::undoSelectedTab));
		invoiceMenu.add(item("Wiederholen", invoices::redoSelectedTab));
		invoiceMenu.add(item("Drucken", invoices::printSelectedTab));
		invoiceMenu.add(item("Exportieren", invoices::exportSelectedTab));
		invoiceMenu.add(item("Verlauf", () -> ctx.getHistory().setVisible(true)));
		menuBar.add(invoiceMenu);
		setJMenuBar(menuBar);

		// The window is only closed by exit, so it stays open when confirmCloseAll refuses.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		setSize(1000, 700);
		setLocationRelativeTo(null);
	}

	/**
	 * Wraps a Runnable as a menu item, dropping the ActionEvent.
	 */
	private static JMenuItem item(String text, Runnable action) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(e -> action.run());
		return item;
	}

	private void exit() {
		if (!invoices.confirmCloseAll()) {
			return;
		}
		dispose();
		// Ends the JVM, which also closes the history dialog and any other open window.
		System.exit(0);
	}
}
