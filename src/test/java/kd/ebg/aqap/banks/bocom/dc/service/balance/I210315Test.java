/*
 * Tests the margin-account balance query, which reads its reply in pages. doBizWithPagePre is
 * called directly to reset the paging state that doBiz would otherwise reset, so the test can pack
 * and parse page by page without sending anything. Each parse is expected to move the packed
 * begin_record_no past the records it read until a reply says end_flag Y. match is expected to
 * accept only accounts listed in bocom.dc.bzjAccounts, and hisBalance is refused.
 */
package kd.ebg.aqap.banks.bocom.dc.service.balance;

import static kd.ebg.aqap.banks.bocom.dc.service.balance.Replies.parse;
import static kd.ebg.aqap.banks.bocom.dc.service.balance.Replies.reply;
import static kd.ebg.aqap.banks.bocom.dc.service.balance.Replies.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class I210315Test {

    private final I210315 impl = new I210315();

    @AfterEach
    void clearKinds() {
        System.clearProperty("bocom.dc.bzjAccounts");
    }

    /**
     * Packs the request's next page and reads where that page starts.
     */
    private String beginRecordNo(BankBalanceRequest request) {
        return parse(impl.pack(request)).getChild("body").getChildText("begin_record_no");
    }

    @Test
    void marginBalancePagesOnUntilEndFlagY() {
        BankBalanceRequest request = request("CNY", "M1");
        // Sets the current page to 1, so the first page starts at record 1.
        impl.doBizWithPagePre(request);
        assertEquals("1", beginRecordNo(request));

        // Six columns: account, sequence, date, currency, current balance and available balance.
        // end_flag is passed as extra and so sits in the body after serial_record.
        List<BalanceInfo> first = impl.parse(request, reply(6, "<end_flag>N</end_flag>",
                "M1", "1", "20261201", "CNY", "10.00", "9.00",
                "M1", "2", "20261201", "USD", "3.00", "3.00")).getBalances();
        assertEquals(2, first.size());
        assertEquals(new BigDecimal("10.00"), first.get(0).getCurrentBalance());
        assertEquals(new BigDecimal("9.00"), first.get(0).getAvailableBalance());
        assertEquals("USD", first.get(1).getBankCurrency());
        // The next page starts after the two records read.
        assertEquals("3", beginRecordNo(request));

        // On the page flagged Y the start is expected to stay at 3 rather than move on to 4, the
        // record after the one just read.
        impl.parse(request, reply(6, "<end_flag>Y</end_flag>", "M1", "3", "20261201", "HKD", "1.00", "1.00"));
        assertEquals("3", impl.getCurrentPage());
    }

    @Test
    void marginAccountsMatchHereAndRefuseHistory() {
        // This is the opposite of TodayBalanceImplTest, where a margin account makes match false.
        System.setProperty("bocom.dc.bzjAccounts", "M1");
        assertTrue(impl.match(request("CNY", "M1")));
        assertFalse(impl.match(request("CNY", "A1")));
        BankBalanceRequest request = request("CNY", "M1");
        // A start date is set so that the stub's limitDate check has a date to compare and cannot
        // throw on an unset one for the wrong reason.
        request.setStartDate(LocalDate.now());
        assertThrows(RuntimeException.class, () -> impl.hisBalance(request));
    }
}
