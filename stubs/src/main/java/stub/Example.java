/*
 * The start: does the host platform's part for one query. It builds the request from its
 * arguments, picks the first class whose match is true, runs it against the bank front-end
 * (system property bank.url) and prints a line a balance.
 *     balance ACCOUNT CURRENCY
 *     batch CURRENCY ACCOUNT...
 *     history ACCOUNT CURRENCY FROM TO      (dates as 2026-12-01)
 */
package stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.banks.bocom.dc.service.balance.BatchBalanceImpl;
import kd.ebg.aqap.banks.bocom.dc.service.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.bocom.dc.service.balance.I210315;
import kd.ebg.aqap.banks.bocom.dc.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class Example {

    public static void main(String[] args) {
        String job = args[0];
        boolean batch = job.equals("batch");
        List<BankAcnt> accounts = new ArrayList<>();
        for (int i = batch ? 2 : 1; i < (batch ? args.length : 2); i++) {
            BankAcnt acnt = new BankAcnt();
            acnt.setAccNo(args[i]);
            accounts.add(acnt);
        }
        BankBalanceRequest request = new BankBalanceRequest();
        request.setHeader(new BankBalanceRequest.Header(accounts.get(0), accounts));
        request.setCurrency(batch ? args[1] : args[2]);
        List<AbstractBalanceImpl> candidates = switch (job) {
            case "balance" -> List.of(new TodayBalanceImpl(), new I210315());
            case "batch" -> List.of(new BatchBalanceImpl());
            case "history" -> List.of(new HisBalanceImpl(), new I210315());
            default -> throw new IllegalArgumentException("unknown job " + job);
        };
        if (job.equals("history")) {
            request.setStartDate(LocalDate.parse(args[3]));
            request.setEndDate(LocalDate.parse(args[4]));
        }
        AbstractBalanceImpl impl = candidates.stream().filter(c -> c.match(request)).findFirst().orElse(null);
        if (impl == null) {
            System.out.println("No class here serves this request.");
            return;
        }
        System.out.println(impl.getBizCode() + " " + impl.getBizDesc() + " (" + impl.getClass().getSimpleName() + ")");
        try {
            EBBankBalanceResponse response = job.equals("history") ? impl.hisBalance(request) : impl.doBiz(request);
            for (BalanceInfo b : response.getBalances()) {
                System.out.println((b.getBankAcnt() == null ? null : b.getBankAcnt().getAccNo()) + " "
                        + b.getBankCurrency() + " balance=" + b.getCurrentBalance() + " available="
                        + b.getAvailableBalance() + " time=" + b.getBalanceDateTime()
                        + (b.getError() == null ? "" : " error=" + b.getError()));
            }
        } catch (RuntimeException e) {
            System.out.println("Error: " + e.getMessage());
        }
    }
}
