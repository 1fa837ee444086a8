/*
 * Stand-in for the host platform that loads this connector: currency names.
 */
package kd.ebg.aqap.common.framework.utils;

import java.util.Currency;
import java.util.Locale;

public class CurrencyUtils {

    public static String getCurrencyName(String code) {
        try {
            return Currency.getInstance(code).getDisplayName(Locale.CHINA);
        } catch (RuntimeException e) {
            return code;
        }
    }
}
