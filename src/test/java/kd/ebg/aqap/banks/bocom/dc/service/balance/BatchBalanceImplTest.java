/*
 * Tests the batch today-balance query: packing one body per account under a record count, parsing
 * a reply in which one record failed, the 50-account cap, and the account kinds that match turns
 * away. Replies builds the requests and the pipe-separated replies, and parse turns the packed
 * string back into a JDOM tree so its head and bodies can be read. Account kinds come from
 * JVM-wide system properties, so any test that sets them depends on clearKinds to unset them
 * before the next test runs.
 */
package kd.ebg.aqap.banks.bocom.dc.service.balance;

import static kd.ebg.aqap.banks.bocom.dc.service.balance.Replies.parse;
import static kd.ebg.aqap.banks.bocom.dc.service.balance.Replies.reply;
import static kd.ebg.aqap.banks.bocom.dc.service.balance.Replies.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.IntStream;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;

import org.jdom2.Element;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BatchBalanceImplTest {

    private final BatchBalanceImpl impl = new BatchBalanceImpl();

    /**
     * BankBusinessConfig and Utils read the properties again on every call, so a kind left set
     * here would change how later tests in the same JVM route their accounts.
     */
    @AfterEach
    void clearKinds() {
        for (String kind : List.of("fixed", "bzj", "hk")) {
            System.clearProperty("bocom.dc." + kind + "Accounts");
        }
    }

    @Test
    void batchBalanceKeepsGoodRecordsBesideABadOne() {
        // The count in the head is expected to equal the number of accounts, with one body per
        // account in request order, so the second body holds A2.
        Element root = parse(impl.pack(request("CNY", "A1", "A2")));
        assertEquals("2", root.getChild("head").getChildText("atom_tr_count"));
        assertEquals(2, root.getChildren("body").size());
        assertEquals("A2", root.getChildren("body").get(1).getChildText("acno"));

        // Ten columns per record: sequence, account, currency, current balance, then six more, of
        // which the ninth is a message and the tenth a flag. A2's flag is 1 and its amounts are
        // empty.
        List<BalanceInfo> balances = impl.parse(request("CNY", "A1", "A2"), reply(10, "",
                "1", "A1", "CNY", "10.00", "9.00", "", "", "", "ok", "0",
                "2", "A2", "", "", "", "", "", "", "account not found", "1")).getBalances();
        // The failed record is kept beside the good one, with its account number and the message
        // as its error, instead of failing the whole parse as TodayBalanceImpl does.
        assertEquals(2, balances.size());
        assertEquals(new BigDecimal("10.00"), balances.get(0).getCurrentBalance());
        assertNull(balances.get(0).getError());
        assertEquals("A2", balances.get(1).getBankAcnt().getAccNo());
        assertEquals("account not found", balances.get(1).getError());
    }

    @Test
    void moreThanFiftyAccountsAreRefused() {
        // A1 through A51 is one account more than the expected cap of 50.
        String[] accounts = IntStream.rangeClosed(1, 51).mapToObj(i -> "A" + i).toArray(String[]::new);
        RuntimeException e = assertThrows(RuntimeException.class, () -> impl.pack(request("CNY", accounts)));
        assertTrue(e.getMessage().contains("50"));
    }

    @Test
    void matchTurnsAwayABatchHoldingAFixedAccount() {
        // F1 is fixed, B1 margin and H1 Hong Kong; any one of them in the batch, first or second,
        // is expected to make match false.
        System.setProperty("bocom.dc.fixedAccounts", "F1");
        System.setProperty("bocom.dc.bzjAccounts", "B1");
        System.setProperty("bocom.dc.hkAccounts", "H1");
        assertTrue(impl.match(request("CNY", "A1", "A2")));
        assertFalse(impl.match(request("CNY", "A1", "F1")));
        assertFalse(impl.match(request("CNY", "B1", "A1")));
        assertFalse(impl.match(request("CNY", "H1", "A1")));
    }
}
