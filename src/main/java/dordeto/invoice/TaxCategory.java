package dordeto.invoice;

import dordeto.dto.TmBetrag;

/**
 * Mehrwertsteuer-Kategorie einer E-Rechnung (UNTDID 5305: S, E, Z, AE, O) mit
 * Befreiungsgrund und dessen Code (VATEX).
 */
public final class TaxCategory {

    /** Kategorie-Code, z. B. "S" oder "AE". */
    public final String code;
    /** Befreiungsgrund als Text, "" wenn keiner. */
    public final String exemptionReason;
    /** Code des Befreiungsgrunds, z. B. "VATEX-EU-AE", "" wenn keiner. */
    public final String exemptionReasonCode;

    public TaxCategory(String code, String exemptionReason, String exemptionReasonCode) {
        this.code = code;
        this.exemptionReason = exemptionReason;
        this.exemptionReasonCode = exemptionReasonCode;
    }

    /**
     * UBL-Element der Kategorie, z. B. "ClassifiedTaxCategory" einer Position oder
     * "TaxCategory" der Steueraufschlüsselung. Bei Kategorie O entfällt der Steuersatz;
     * Befreiungsgrund und Code stehen nur mit withReason (Steueraufschlüsselung).
     */
    public String toXml(String element, String indent, TmBetrag percent, boolean withReason) {
        String xml = indent + "<cac:" + element + ">\n"
                + indent + "  <cbc:ID>" + code + "</cbc:ID>\n";
        if (!code.equals("O")) {
            xml += indent + "  <cbc:Percent>" + (percent == null ? new TmBetrag() : percent).toPunktstring() + "</cbc:Percent>\n";
        }
        if (withReason && !exemptionReasonCode.isEmpty()) {
            xml += indent + "  <cbc:TaxExemptionReasonCode>" + exemptionReasonCode + "</cbc:TaxExemptionReasonCode>\n";
        }
        if (withReason && !exemptionReason.isEmpty()) {
            xml += indent + "  <cbc:TaxExemptionReason>" + XRechnungXmlBuilder.escapeXml(exemptionReason) + "</cbc:TaxExemptionReason>\n";
        }
        return xml
                + indent + "  <cac:TaxScheme>\n"
                + indent + "    <cbc:ID>VAT</cbc:ID>\n"
                + indent + "  </cac:TaxScheme>\n"
                + indent + "</cac:" + element + ">\n";
    }
}
