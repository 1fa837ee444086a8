/*
 * Stand-in for the host platform that loads this connector: its string helpers.
 */
package kd.ebg.egf.common.utils.string;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** Splits on the literal separator, keeping the empty fields between separators. */
    public static String[] split(String text, String separator) {
        if (text == null) {
            return new String[0];
        }
        List<String> parts = new ArrayList<>();
        int from = 0;
        for (int at = text.indexOf(separator); at >= 0; at = text.indexOf(separator, from)) {
            parts.add(text.substring(from, at));
            from = at + separator.length();
        }
        if (from < text.length()) {
            parts.add(text.substring(from));
        }
        return parts.toArray(new String[0]);
    }

    public static String catWithSpace(String first, String second) {
        if (isEmpty(first)) {
            return second;
        }
        return isEmpty(second) ? first : first + " " + second;
    }
}
