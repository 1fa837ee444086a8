/*
 * Stand-in for the host platform that loads this connector: a balance request. Its header holds
 * the account and the account list, and is handed on whole to a follow-up request.
 */
package kd.ebg.aqap.business.balance.bank;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankBalanceRequest {

    private Header header;
    private String currency;
    private LocalDate startDate;
    private LocalDate endDate;

    public static class Header {

        private final BankAcnt acnt;
        private final List<BankAcnt> bankAcntList;

        public Header(BankAcnt acnt, List<BankAcnt> bankAcntList) {
            this.acnt = acnt;
            this.bankAcntList = bankAcntList;
        }
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public BankAcnt getAcnt() {
        return header.acnt;
    }

    public List<BankAcnt> getBankAcntList() {
        return header.bankAcntList;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /** The bank's code for the currency, the same code here. */
    public String getBankCurrency() {
        return currency;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }
}
