/*
 * Stand-in for the host platform that loads this connector: the balances of one reply.
 */
package kd.ebg.aqap.business.balance.bank;

import java.util.ArrayList;
import java.util.List;

public class EBBankBalanceResponse {

    private List<BalanceInfo> balances;

    public EBBankBalanceResponse() {
        this(new ArrayList<>());
    }

    public EBBankBalanceResponse(List<BalanceInfo> balances) {
        this.balances = balances;
    }

    public List<BalanceInfo> getBalances() {
        return balances;
    }

    public void setBalances(List<BalanceInfo> balances) {
        this.balances = balances;
    }
}
