/*
 * Hosts invoice editing as a tabbed pane: the first tab is a fixed overview, and each further tab
 * edits one invoice object. Opening a tab checks the time limit, then either selects a tab already
 * holding the same invoice instance or appends a new tab with its own header component. Save,
 * reload, undo, redo, print and export act only on the selected invoice tab; print and export show
 * a message when the overview is selected. Closing asks whether to save modified tabs, using
 * localized texts in which "&1" becomes the invoice's display name.
 */
package dordeto.invoice;

import java.awt.Component;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import dordeto.AppContext;
import dordeto.dto.RechnungDto;
import dordeto.swingutil.AppUtils;
import dordeto.swingutil.DialogPlacement;

public final class InvoiceTabPanel extends JPanel {

    /**
     * Static, and overwritten with text 154 by every constructed panel, so the most recently built
     * instance sets it for all.
     */
    public static String appTitle;

    // Diese Anwendung ist nur auf Zeit nutzbar.
    public static boolean checkExpiry() {
        // Compared with the current time. Once now is after this limit, AppContext.handleExpired
        // runs. The method returns false on both paths.
        Date dateLimit = new Date(131, 1, 15);
        Date currentDate = new Date();

        if (currentDate.after(dateLimit)) {
            AppContext.handleExpired();
        }
        return false;
    }
    private AppContext context;
    private OverviewPanel overviewPanel;
    // Eigenschaften
    private JTabbedPane tabs = new JTabbedPane();

    public InvoiceTabPanel(AppContext context) {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tabs, GroupLayout.DEFAULT_SIZE, 648, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tabs, GroupLayout.DEFAULT_SIZE, 448, Short.MAX_VALUE)
        );

        this.context = context;
        // Added first, so the overview sits at index 0. The icon call below and the loops starting
        // at index 1 in openInvoiceTab and updateTabTitle rely on this.
        overviewPanel = new OverviewPanel(this, this.context);
        tabs.addTab(OverviewPanel.title, overviewPanel);
        tabs.setIconAt(0, AppUtils.loadIcon("16_16/journal16(2).png"));

        appTitle = this.context.getText(154);
    }

    public final void openInvoiceTab(String modus, RechnungDto rechnung) {
        checkExpiry();

        String tabTitle = buildTabTitle(rechnung.getRechnungsNummer());

        // A new invoice always gets a fresh tab without searching, so several new invoices can be
        // open at once.
        if (modus.equals("new")) {
            addInvoiceTab(tabTitle, modus, rechnung);
            return;
        }

        boolean alreadyOpen = false;
        for (int i = 1; i < tabs.getTabCount(); i++) {
            if (tabs.getComponentAt(i) instanceof InvoiceTab) {
                // Identity comparison: only the very same RechnungDto instance counts as already
                // open. An equal but distinct object opens a second tab.
                if (rechnung == ((InvoiceTab) tabs.getComponentAt(i)).getDto()) {
                    tabs.setSelectedIndex(i);
                    alreadyOpen = true;
                    break;
                }
            }
        }
        if (!alreadyOpen) {
            addInvoiceTab(tabTitle, modus, rechnung);
        }
    }

    /**
     * Finds the tab by the same identity rule as openInvoiceTab and renames only the first match.
     * For example, if text 520 were "Invoice &1" and the new number "R-7", the title becomes
     * "Invoice R-7".
     */
    public final void updateTabTitle(RechnungDto rechnung, String newInvoiceNumber) {
        for (int i = 1; i < tabs.getTabCount(); i++) {
            if (tabs.getComponentAt(i) instanceof InvoiceTab) {
                if (rechnung == ((InvoiceTab) tabs.getComponentAt(i)).getDto()) {
                    tabs.setTitleAt(i, buildTabTitle(newInvoiceNumber));
                    tabs.revalidate();
                    tabs.repaint();
                    tabs.updateUI();
                    break;
                }
            }
        }
    }

    /*
     * Die Tab-Überschrift kommt aus Textbaustein 520, "&1" wird durch die
     * Rechnungsnummer ersetzt.
     */
    private String buildTabTitle(String invoiceNumber) {
        String tabTitle = context.getText(520);
        tabTitle = tabTitle.replace("&1", invoiceNumber);
        return tabTitle;
    }

    private void addInvoiceTab(String tabTitle, String modus, RechnungDto rechnung) {

        InvoiceTab invoiceTab = new InvoiceTab(context, modus, rechnung, overviewPanel);
        tabs.addTab(tabTitle, invoiceTab);

        // Must follow addTab, because the header is attached to the last index, which is the tab
        // just added.
        tabs.setTabComponentAt(tabs.getTabCount() - 1, new TabHeader(context, tabs, invoiceTab));

        // Brings the new tab to the front, so a later saveSelectedTab or closeSelectedTab acts on
        // it.
        tabs.setSelectedIndex(tabs.getTabCount() - 1);
    }

    public final void saveAll() {

        // The overview reload is bracketed by beginSave and endSave on the overview's table, so
        // both calls see the same table around the refresh.
        context.beginSave(overviewPanel.getTable());
        overviewPanel.reload();
        context.endSave(overviewPanel.getTable());
    }

    public final OverviewPanel getOverviewPanel() {
        return overviewPanel;
    }

    public final void saveSelectedTab() {
        // The overview has nothing to save. Any selected component that is not an InvoiceTab is
        // also ignored.
        if (tabs.getSelectedComponent() == overviewPanel) {
            return;
        }

        if (tabs.getSelectedComponent() instanceof InvoiceTab) {
            InvoiceTab invoiceTab = (InvoiceTab) tabs.getSelectedComponent();
            invoiceTab.save();
        }

    }

    public final void reloadSelectedTab() {
        if (tabs.getSelectedComponent() == overviewPanel) {
            return;
        }

        if (tabs.getSelectedComponent() instanceof InvoiceTab) {
            InvoiceTab invoiceTab = (InvoiceTab) tabs.getSelectedComponent();
            invoiceTab.reload();
        }
    }

    public final void closeSelectedTab() {
        if (tabs.getSelectedComponent() == overviewPanel) {
            return;
        }

        if (tabs.getSelectedComponent() instanceof InvoiceTab) {
            InvoiceTab invoiceTab = (InvoiceTab) tabs.getSelectedComponent();
            if (invoiceTab.isModified()) {
                String msg = context.getText(442);
                msg = msg.replace("&1", invoiceTab.getDisplayName());
                int val = JOptionPane.showConfirmDialog(DialogPlacement.findActiveComponent(), msg, context.getText(60), JOptionPane.YES_NO_OPTION);
                // No, or closing the dialog (CLOSED_OPTION), removes the tab without saving.
                if (val == JOptionPane.YES_OPTION) {
                    // The tab is removed only when save reports success, so a failed save leaves
                    // the invoice open with its changes.
                    if (invoiceTab.save()) {
                        tabs.remove(tabs.getSelectedIndex());
                    }
                } else {
                    tabs.remove(tabs.getSelectedIndex());
                }
            } else {
                tabs.remove(tabs.getSelectedIndex());
            }
        }
    }

    public final boolean confirmCloseAll() {

        // Only asks about and saves tabs; it never removes them. Unmodified tabs are passed over
        // without a prompt.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            Component tabObject = tabs.getComponentAt(i);
            if (tabObject == overviewPanel) {
                continue;
            }


            if (tabObject instanceof InvoiceTab) {
                InvoiceTab invoiceTab = (InvoiceTab) tabs.getComponentAt(i);

                if (invoiceTab.isModified()) {
                    // The history is closed and the modified tab is selected before each prompt,
                    // so the user sees which invoice the question refers to.
                    context.getHistory().close();
                    tabs.setSelectedIndex(i);

                    String msg = context.getText(442);
                    msg = msg.replace("&1", invoiceTab.getDisplayName());
                    int val = JOptionPane.showConfirmDialog(DialogPlacement.findActiveComponent(), msg, context.getText(60), JOptionPane.YES_NO_OPTION);
                    // Answering No skips the save and moves on to the next tab. Only a failed save
                    // stops the loop and returns false.
                    if (val == JOptionPane.YES_OPTION) {
                        if (!invoiceTab.save()) {
                            return false;
                        }
                    }
                }
            }
        }
        // Reached when every modified tab was either saved or declined, which tells the caller
        // that closing may proceed.
        return true;
    }

    public final void undoSelectedTab() {
        if (tabs.getSelectedComponent() == overviewPanel) {
            return;
        }

        if (tabs.getSelectedComponent() instanceof InvoiceTab) {
            InvoiceTab invoiceTab = (InvoiceTab) tabs.getSelectedComponent();
            invoiceTab.undo();
        }
    }

    public final void redoSelectedTab() {
        if (tabs.getSelectedComponent() == overviewPanel) {
            return;
        }

        if (tabs.getSelectedComponent() instanceof InvoiceTab) {
            InvoiceTab invoiceTab = (InvoiceTab) tabs.getSelectedComponent();
            invoiceTab.redo();
        }
    }

    /**
     * Eine evtl. geöffnete Rechnung wird geschlossen.
     *
     */
    public final void closeInvoiceTabs(RechnungDto rechnung) {
        // Removes tabs whose invoice is this same instance, using an identity check as in
        // openInvoiceTab. The overview is skipped explicitly.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            Component tabObject = tabs.getComponentAt(i);
            if (tabObject == overviewPanel) {
                continue;
            }


            if (tabObject instanceof InvoiceTab) {
                InvoiceTab invoiceTab = (InvoiceTab) tabs.getComponentAt(i);

                if (invoiceTab.getDto() == rechnung) {
                    tabs.remove(i);
                }
            }
        }
    }

    public final void printSelectedTab() {
        if (tabs.getSelectedComponent() == overviewPanel) {
            // Printing needs an invoice tab. With the overview selected, text 377 is shown instead
            // and nothing is printed.
            context.showMessage(context.getText(377));
            return;
        }

        if (tabs.getSelectedComponent() instanceof InvoiceTab) {
            InvoiceTab invoiceTab = (InvoiceTab) tabs.getSelectedComponent();
            invoiceTab.print();
        }

    }

    public final void exportSelectedTab() {
        // Same guard as printSelectedTab: exporting from the overview only shows text 377.
        if (tabs.getSelectedComponent() == overviewPanel) {
            context.showMessage(context.getText(377));
            return;
        }

        if (tabs.getSelectedComponent() instanceof InvoiceTab) {
            InvoiceTab invoiceTab = (InvoiceTab) tabs.getSelectedComponent();
            invoiceTab.export();
        }

    }
}
