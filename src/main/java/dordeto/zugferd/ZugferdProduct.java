/*
 * Holds the product side of one invoice line for the exporter as immutable values set once by
 * ZugferdTransaction.getZFItems.
 */
package dordeto.zugferd;

import java.math.BigDecimal;

import org.mustangproject.ZUGFeRD.IZUGFeRDExportableProduct;

final class ZugferdProduct implements IZUGFeRDExportableProduct {

    private String description = null;
    private String name = null;
    private String unit = null;
    private BigDecimal vatPercent = null;
    private ZugferdTransaction transaction = null;

    /**
     * getZFItems passes the position's Kennung as description and the invoice-wide VAT rate, so
     * every product on one invoice reports the same percentage.
     */
    public ZugferdProduct(ZugferdTransaction pp_transaction, String pp_description, String pp_name, String pp_unit, BigDecimal pp_vatPercentage) {
        transaction = pp_transaction;
        description = pp_description;
        name = pp_name;
        unit = pp_unit;
        vatPercent = pp_vatPercentage;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public BigDecimal getVATPercent() {
        return vatPercent;
    }
}
