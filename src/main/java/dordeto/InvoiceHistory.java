package dordeto;

import java.awt.Frame;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Window of the invoices opened in this run, newest first.
 */
public final class InvoiceHistory extends JDialog {

	private final DefaultListModel<String> entries = new DefaultListModel<>();

	InvoiceHistory(Frame owner) {
		super(owner, "Verlauf");
		add(new JScrollPane(new JList<>(entries)));
		setSize(300, 400);
	}

	public void add(String entry) {
		entries.add(0, entry);
	}

	/** Hides the window. */
	public void close() {
		setVisible(false);
	}
}
