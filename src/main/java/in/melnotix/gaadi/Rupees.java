/*
 * Formats a price string for display through a caller-given Format; parsing it as BigDecimal first
 * keeps every digit, so no floating-point rounding alters it.
 */
package in.melnotix.gaadi;

import java.math.BigDecimal;
import java.text.Format;

/**
 * An ad's price as the lists and the details show it.
 */
final class Rupees {

    private Rupees() {
    }

    /**
     * The price in the given currency format (en-IN: 150000 is ₹1,50,000.00). A price that is
     * missing or not a number shows empty, and its ad is still shown.
     */
    static String format(Format format, String price) {
        try {
            return format.format(new BigDecimal(price));
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
