/*
 * Stand-in for the host platform that loads this connector: a today-balance query for many
 * accounts at once.
 */
package kd.ebg.aqap.business.balance.atomic;

public interface ITodayBatchBalance {

    /** The most accounts one request may hold. */
    int limit();
}
