/*
 * Stand-in for the host platform that loads this connector: it builds the service exception that
 * the callers throw.
 */
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {

    public static RuntimeException serviceException(String message) {
        return new RuntimeException(message);
    }
}
