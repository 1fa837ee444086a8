/*
 * Stand-in for the host platform that loads this connector: the kind of a today-balance query.
 */
package kd.ebg.aqap.business.balance.atomic;

public interface IBalance {
}
