/*
 * Tests the history balance query: the account and the date range packed into the body, one
 * BalanceInfo per record dated by the record, and the refusals. Fixed, cash-pool and offshore
 * accounts are expected to be refused when packing. A start date that is too early is refused by
 * hisBalance, whose check in AbstractBalanceImpl compares it with limitDate before doBiz packs or
 * sends anything. The account kinds are system properties that clearKinds removes after each test.
 */
package kd.ebg.aqap.banks.bocom.dc.service.balance;

import static kd.ebg.aqap.banks.bocom.dc.service.balance.Replies.parse;
import static kd.ebg.aqap.banks.bocom.dc.service.balance.Replies.reply;
import static kd.ebg.aqap.banks.bocom.dc.service.balance.Replies.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;

import org.jdom2.Element;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HisBalanceImplTest {

    private final HisBalanceImpl impl = new HisBalanceImpl();

    @AfterEach
    void clearKinds() {
        for (String kind : List.of("fixed", "cashPool", "osa")) {
            System.clearProperty("bocom.dc." + kind + "Accounts");
        }
    }

    /**
     * Builds a one-account request and sets the date range that the packed body and the limitDate
     * check read.
     */
    private static BankBalanceRequest history(String accNo, LocalDate from, LocalDate to) {
        BankBalanceRequest request = request("CNY", accNo);
        request.setStartDate(from);
        request.setEndDate(to);
        return request;
    }

    @Test
    void historyBalanceIsTimedAtItsRecordDate() {
        BankBalanceRequest request = history("A1", LocalDate.of(2026, 12, 1), LocalDate.of(2026, 12, 2));
        // Both dates are expected in the basic ISO form, year, month and day with no separators.
        Element body = parse(impl.pack(request)).getChild("body");
        assertEquals("A1", body.getChildText("accNo"));
        assertEquals("20261201", body.getChildText("beginDate"));
        assertEquals("20261202", body.getChildText("endDate"));

        // Eight columns per record: sequence, account, two fields not asserted, currency, record
        // date, current balance and available balance.
        List<BalanceInfo> balances = impl.parse(request, reply(8, "",
                "1", "A1", "0", "", "CNY", "20261201", "7.00", "6.00",
                "2", "A1", "0", "", "CNY", "20261202", "8.00", "8.00")).getBalances();
        // Each record's date field becomes its balance time at midnight, so the two records carry
        // two different days.
        assertEquals(2, balances.size());
        assertEquals(LocalDateTime.of(2026, 12, 1, 0, 0), balances.get(0).getBalanceDateTime());
        assertEquals(new BigDecimal("7.00"), balances.get(0).getCurrentBalance());
        assertEquals(new BigDecimal("6.00"), balances.get(0).getAvailableBalance());
        assertEquals(LocalDateTime.of(2026, 12, 2, 0, 0), balances.get(1).getBalanceDateTime());
    }

    @Test
    void historyIsRefusedForFixedCashPoolOffshoreAndEarlyStarts() {
        System.setProperty("bocom.dc.fixedAccounts", "F1");
        System.setProperty("bocom.dc.cashPoolAccounts", "C1");
        System.setProperty("bocom.dc.osaAccounts", "O1");
        LocalDate today = LocalDate.now();
        // The start and end are today, so the start-date limit cannot be what makes these throw;
        // only the account kind can.
        for (String accNo : List.of("F1", "C1", "O1")) {
            assertThrows(RuntimeException.class, () -> impl.pack(history(accNo, today, today)));
        }
        // The start date is checked against limitDate before anything is sent.
        RuntimeException early = assertThrows(RuntimeException.class,
                () -> impl.hisBalance(history("A1", today.minusDays(40), today)));
        // limitDate is expected to be today minus 29 days, and both the message and this check
        // render it with LocalDate.toString. A start 40 days back is earlier than that limit. The
        // message is also passed as the failure text.
        assertTrue(early.getMessage().contains(today.minusDays(29).toString()), early.getMessage());
    }
}
