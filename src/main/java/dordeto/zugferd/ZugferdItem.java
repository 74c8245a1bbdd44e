/*
 * Holds one invoice line for the exporter as fixed values computed once in
 * ZugferdTransaction.getZFItems and returned unchanged.
 */
package dordeto.zugferd;

import java.math.BigDecimal;

import org.mustangproject.ZUGFeRD.IZUGFeRDExportableItem;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableProduct;

final class ZugferdItem implements IZUGFeRDExportableItem {

    private BigDecimal price = null;
    private BigDecimal priceGross = null;
    private BigDecimal quantity = null;
    private BigDecimal totalGross = null;
    private ZugferdProduct product = null;
    private ZugferdTransaction transaction = null;

    /**
     * As called from getZFItems, price is the net unit price, priceGross the gross unit price,
     * quantity the position's factor and totalGross the gross unit price multiplied by that
     * factor; product carries name, unit and VAT rate.
     */
    public ZugferdItem(ZugferdTransaction pp_transaction, BigDecimal pp_price, BigDecimal pp_priceGross, BigDecimal pp_quantity, BigDecimal pp_totalGross, ZugferdProduct pp_product) {
        transaction = pp_transaction;
        price = pp_price;
        priceGross = pp_priceGross;
        quantity = pp_quantity;
        totalGross = pp_totalGross;
        product = pp_product;
    }

    @Override
    public BigDecimal getPrice() {
        return price;
    }

    @Override
    public BigDecimal getPriceGross() {
        return priceGross;
    }

    @Override
    public BigDecimal getQuantity() {
        return quantity;
    }

    @Override
    public BigDecimal getTotalGross() {
        return totalGross;
    }

    @Override
    public IZUGFeRDExportableProduct getProduct() {
        return product;
    }
}
