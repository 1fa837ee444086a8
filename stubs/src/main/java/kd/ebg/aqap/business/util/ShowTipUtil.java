/*
 * Stand-in for the host platform that loads this connector: the error text shown for a bank reply.
 */
package kd.ebg.aqap.business.util;

public class ShowTipUtil {

    public static String getResponseErrorTips(String code, String message) {
        return "Bank returned code " + code + ": " + message;
    }
}
