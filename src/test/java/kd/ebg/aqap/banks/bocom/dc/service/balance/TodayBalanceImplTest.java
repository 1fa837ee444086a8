/*
 * Tests the today-balance query for single accounts of each kind: the transaction code and body
 * fields each kind packs, the reply layout each kind is read with, and the failures that make
 * parse throw. kinds() lists one account per kind in system properties, and any account it leaves
 * out, such as A1, stays ordinary. A test that routes by kind calls kinds() first, and clearKinds
 * removes all seven properties afterwards. Ordinary replies have ten columns, pool and secondary
 * replies twelve, fixed replies eight and offshore replies seven.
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

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;

import org.jdom2.Element;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TodayBalanceImplTest {

    private final TodayBalanceImpl impl = new TodayBalanceImpl();

    /**
     * S1:P1 makes S1 a secondary account whose parent, from getUpAccount, is P1.
     */
    static void kinds() {
        System.setProperty("bocom.dc.secondaryAccounts", "S1:P1");
        System.setProperty("bocom.dc.vcpAccounts", "V1");
        System.setProperty("bocom.dc.fixedAccounts", "F1");
        System.setProperty("bocom.dc.cashPoolAccounts", "C1");
        System.setProperty("bocom.dc.osaAccounts", "O1");
        System.setProperty("bocom.dc.bzjAccounts", "B1");
        System.setProperty("bocom.dc.hkAccounts", "H1");
    }

    @AfterEach
    void clearKinds() {
        for (String kind : List.of("secondary", "vcp", "fixed", "cashPool", "osa", "bzj", "hk")) {
            System.clearProperty("bocom.dc." + kind + "Accounts");
        }
    }

    @Test
    void ordinaryAccountBalanceIsPackedAndParsed() {
        // No kinds are set in this test, so A1 goes the ordinary way.
        BankBalanceRequest request = request("CNY", "A1");
        Element body = parse(impl.pack(request)).getChild("body");
        assertEquals("A1", body.getChildText("acno"));

        // The current balance arrives with spaces around it, and new BigDecimal rejects spaces, so
        // it is expected to be trimmed before conversion.
        List<BalanceInfo> balances = impl.parse(request, reply(10, "",
                "1", "A1", "CNY", " 100.50 ", "90.00", "", "", "", "ok", "0")).getBalances();
        assertEquals(1, balances.size());
        assertEquals("A1", balances.get(0).getBankAcnt().getAccNo());
        // BigDecimal equality also compares scale, so the parsed value must keep both decimals:
        // 100.5 would fail.
        assertEquals(new BigDecimal("100.50"), balances.get(0).getCurrentBalance());
        assertEquals(new BigDecimal("90.00"), balances.get(0).getAvailableBalance());
    }

    @Test
    void eachAccountKindPacksItsTransactionAndParsesItsReply() {
        kinds();
        // Ordinary, pool and fixed accounts each pack their own transaction code.
        assertEquals("310101", trCode(request("CNY", "A1")));
        assertEquals("310103", trCode(request("CNY", "V1")));
        assertEquals("410101", trCode(request("CNY", "F1")));

        // Cash-pool and offshore requests carry the requested currency, each in a body field of
        // its own name.
        Element cashPool = parse(impl.pack(request("USD", "C1")));
        assertEquals("310107", cashPool.getChild("head").getChildText("tr_code"));
        assertEquals("USD", cashPool.getChild("body").getChildText("currentType"));

        Element osa = parse(impl.pack(request("USD", "O1")));
        assertEquals("310901", osa.getChild("head").getChildText("tr_code"));
        assertEquals("USD", osa.getChild("body").getChildText("cur_code"));

        // The parent comes from the S1:P1 pair and the member is the requested account.
        Element secondary = parse(impl.pack(request("CNY", "S1")));
        assertEquals("585046", secondary.getChild("head").getChildText("tr_code"));
        assertEquals("P1", secondary.getChild("body").getChildText("man-acno"));
        assertEquals("S1", secondary.getChild("body").getChildText("mbr-acno"));

        // A secondary account's reply is read in the pool layout: 4 available, 5 balance.
        BalanceInfo member = impl.parse(request("CNY", "S1"), reply(12, "",
                "S1", "CNY", "P1", "20261201", "70.00", "80.00", "60.00", "0", "1", "75.00", "", "0"))
                .getBalances().get(0);
        assertEquals(new BigDecimal("80.00"), member.getCurrentBalance());
        assertEquals(new BigDecimal("70.00"), member.getAvailableBalance());

        // Offshore records: sequence, account, currency, two amounts, message and flag; the fifth
        // field is read as the available balance.
        BalanceInfo offshore = impl.parse(request("USD", "O1"), reply(7, "",
                "1", "O1", "USD", "5.00", "4.00", "ok", "0")).getBalances().get(0);
        assertEquals(new BigDecimal("4.00"), offshore.getAvailableBalance());
    }

    private String trCode(BankBalanceRequest request) {
        return parse(impl.pack(request)).getChild("head").getChildText("tr_code");
    }

    @Test
    void ordinaryBalanceChecksTheCurrencyAndTheRecordCode() {
        String twoCurrencies = reply(10, "",
                "1", "A1", "CNY", "1.00", "1.00", "", "", "", "ok", "0",
                "2", "A1", "USD", "2.00", "2.00", "", "", "", "ok", "0");
        // Both records come back for a USD request, so the requested currency is only checked to
        // be present in the reply and does not filter the records.
        assertEquals(2, impl.parse(request("USD", "A1"), twoCurrencies).getBalances().size());

        RuntimeException wrongCurrency = assertThrows(RuntimeException.class,
                () -> impl.parse(request("EUR", "A1"), twoCurrencies));
        // When the requested currency is missing, the message is expected to name the reply's
        // currencies in reply order, separated by a space.
        assertTrue(wrongCurrency.getMessage().contains("人民币 美元"), wrongCurrency.getMessage());

        // Unlike the batch query, a record flagged 1 makes the whole parse throw with the bank's
        // message.
        RuntimeException failed = assertThrows(RuntimeException.class, () -> impl.parse(request("CNY", "A9"),
                reply(10, "", "1", "A9", "", "", "", "", "", "", "account not found", "1")));
        assertTrue(failed.getMessage().contains("account not found"));

        // kinds() is set only here, so the two cases above ran with A1 and A9 as ordinary
        // accounts.
        kinds();
        RuntimeException offshore = assertThrows(RuntimeException.class, () -> impl.parse(request("CNY", "O1"),
                reply(7, "", "1", "O1", "CNY", "", "", "no CNY", "1")));
        assertTrue(offshore.getMessage().contains("no CNY"));
    }

    @Test
    void fixedAccountSumsUnfrozenDepositsOfTheRequestedCurrency() {
        kinds();
        // Fixed records: account, currency, sequence, two fields not asserted, two amounts and a
        // last flag. Records 1 and 2 are CNY with flag 0 and are summed: 100.00 plus 50.50 gives
        // 150.50. Record 3 (flag 1) and record 4 (USD) are left out. Both amounts are equal in the
        // summed records, so this test does not show which of them is added.
        List<BalanceInfo> balances = impl.parse(request("CNY", "F1"), reply(8, "",
                "F1", "CNY", "1", "", "", "100.00", "100.00", "0",
                "F1", "CNY", "2", "", "", "50.50", "50.50", "0",
                "F1", "CNY", "3", "", "", "20.00", "0.00", "1",
                "F1", "USD", "4", "", "", "30.00", "30.00", "0")).getBalances();
        // The deposits are folded into one balance for the fixed account.
        assertEquals(1, balances.size());
        assertEquals(new BigDecimal("150.50"), balances.get(0).getCurrentBalance());
        assertEquals("F1", balances.get(0).getBankAcnt().getAccNo());
    }

    @Test
    void poolReplyKeepsAFailedMemberAsAnEmptyBalance() {
        kinds();
        // V2's record is flagged 1 with no other data and is kept as a balance without an account
        // instead of making the parse throw.
        List<BalanceInfo> balances = impl.parse(request("CNY", "V1"), reply(12, "",
                "V1", "CNY", "", "20261201", "70.00", "80.00", "60.00", "0", "1", "75.00", "", "0",
                "V2", "", "", "", "", "", "", "", "", "", "not in pool", "1")).getBalances();
        assertEquals(2, balances.size());
        assertEquals("V1", balances.get(0).getBankAcnt().getAccNo());
        assertNull(balances.get(1).getBankAcnt());

        // With file_flag 1 the serial record is expected to be ignored, giving no balances.
        assertTrue(impl.parse(request("CNY", "V1"), reply(12, "<file_flag>1</file_flag>",
                "V1", "CNY", "", "", "1", "1", "1", "0", "1", "1", "", "0")).getBalances().isEmpty());
    }

    @Test
    void matchTurnsAwayHongKongAndMarginAccounts() {
        kinds();
        assertTrue(impl.match(request("CNY", "A1")));
        // A Hong Kong account and a margin account each make match false; I210315Test shows that
        // margin accounts match I210315.
        assertFalse(impl.match(request("HKD", "H1")));
        assertFalse(impl.match(request("CNY", "B1")));
    }
}
