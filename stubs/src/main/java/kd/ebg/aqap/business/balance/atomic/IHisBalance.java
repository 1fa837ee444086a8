/*
 * Stand-in for the host platform that loads this connector: a historical balance query.
 */
package kd.ebg.aqap.business.balance.atomic;

import java.time.LocalDate;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;

public interface IHisBalance {

    EBBankBalanceResponse hisBalance(BankBalanceRequest request);

    /** The earliest start date the bank answers, or null for no limit. */
    LocalDate limitDate();
}
