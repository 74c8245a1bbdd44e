package dordeto.invoice;

import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import dordeto.AppContext;

/**
 * Header of an invoice tab: its title and a button that closes the tab like the menu does, with
 * the save prompt.
 */
final class TabHeader extends JPanel {

    TabHeader(AppContext ctx, JTabbedPane tabs, InvoiceTab invoiceTab) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setOpaque(false);
        // The label reads the tab's title, so a renamed tab shows its new title.
        JLabel title = new JLabel() {
            @Override
            public String getText() {
                int i = tabs.indexOfTabComponent(TabHeader.this);
                return i < 0 ? "" : tabs.getTitleAt(i);
            }
        };
        title.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));
        JButton close = new JButton("×");
        close.setMargin(new Insets(0, 2, 0, 2));
        close.setToolTipText("Schließen");
        close.addActionListener(e -> {
            tabs.setSelectedComponent(invoiceTab);
            ((InvoiceTabPanel) SwingUtilities.getAncestorOfClass(InvoiceTabPanel.class, tabs)).closeSelectedTab();
        });
        add(title);
        add(close);
    }
}
