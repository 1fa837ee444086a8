/*
 * Stand-in for the host platform that loads this connector: the request context, of which only
 * the bank channel's charset is used.
 */
package kd.ebg.egf.common.context;

public class RequestContextUtils {

    public static String getCharset() {
        return "GBK";
    }
}
