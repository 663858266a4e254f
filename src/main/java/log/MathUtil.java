package log;

import java.math.BigDecimal;

/**
 * Number helpers on decimal strings.
 */
public class MathUtil {

    /**
     * Parses an int; anything unparsable gives 0.
     */
    public static int toInt(String value) {
        try {
            // Null, empty, "1.5" or a value outside int range all give 0. Surrounding spaces are
            // allowed.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String multiply(String a, String b) {
        // Exact, with no rounding. "1E+3" times "1" gives "1E+3".
        return new BigDecimal(a).multiply(new BigDecimal(b)).toString();
    }

    /**
     * a / b rounded to scale digits with the given BigDecimal rounding mode.
     */
    public static float divide(String a, String b, int scale, int roundingMode) {
        // A b of zero throws ArithmeticException.
        return new BigDecimal(a).divide(new BigDecimal(b), scale, roundingMode).floatValue();
    }
}
