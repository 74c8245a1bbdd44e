/*
 * Adapts the invoice's customer fields to the exporter's contact interface, reading them live from
 * the transaction's invoice on each call; the buyer's VAT ID is returned as an empty string for
 * every invoice.
 */
package dordeto.zugferd;

import org.mustangproject.ZUGFeRD.IZUGFeRDExportableContact;

final class ZugferdContact implements IZUGFeRDExportableContact {

    private ZugferdTransaction transaction = null;

    ZugferdContact(ZugferdTransaction pp_transaction) {
        transaction = pp_transaction;
    }

    @Override
    public String getCountry() {
        return transaction.invoice.getKundenLand();
    }

    @Override
    public String getLocation() {
        return transaction.invoice.getKundenOrt();
    }

    @Override
    public String getName() {
        return transaction.invoice.getKundenName1();
    }

    @Override
    public String getStreet() {
        return transaction.invoice.getKundenStrasse();
    }

    @Override
    public String getVATID() {
        return "";
    }

    @Override
    public String getZIP() {
        return transaction.invoice.getKundenPlz();
    }
}
