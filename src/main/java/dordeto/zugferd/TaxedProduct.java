/*
 * A Mustang Product whose tax category code and exemption reason come from a TaxCategory; it is
 * used for every invoice line when an exemption category applies.
 */
package dordeto.zugferd;

import java.math.BigDecimal;

import org.mustangproject.Product;

import dordeto.invoice.TaxCategory;

/**
 * Mustang-Product, das Steuerkategorie und Befreiungsgrund aus einer
 * {@link TaxCategory} liefert.
 */
final class TaxedProduct extends Product {

    private final TaxCategory taxExemption;

    TaxedProduct(String name, String unit, BigDecimal vatPercent, TaxCategory taxExemption) {
        super(name, "", unit, vatPercent);
        this.taxExemption = taxExemption;
    }

    @Override
    public final String getTaxCategoryCode() {
        return taxExemption.code;
    }

    @Override
    public final String getTaxExemptionReason() {
        // An empty reason becomes null, which means no reason at all.
        return taxExemption.exemptionReason.isEmpty() ? null : taxExemption.exemptionReason;
    }
}
