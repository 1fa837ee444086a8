/*
 * The account kinds that route a balance query, read from system properties at each call. Each
 * property holds a comma-separated account list, for example -Dbocom.dc.fixedAccounts=A,B; the
 * secondary accounts are member:parent pairs. An unset property means no account of that kind.
 */
package kd.ebg.aqap.banks.bocom.dc;

import java.util.HashMap;
import java.util.Map;

public class BankBusinessConfig {

    /** 保证金账户 */
    public static boolean isBZJAcnt(String accNo) {
        return accounts("bocom.dc.bzjAccounts").containsKey(accNo);
    }

    /** 定期户 */
    public static boolean isFixedAcnt(String accNo) {
        return accounts("bocom.dc.fixedAccounts").containsKey(accNo);
    }

    /** 实体现金池账户 */
    public static boolean isCashPoolAcnt(String accNo) {
        return accounts("bocom.dc.cashPoolAccounts").containsKey(accNo);
    }

    /** 离岸账户 */
    public static boolean isOsaAcnt(String accNo) {
        return accounts("bocom.dc.osaAccounts").containsKey(accNo);
    }

    /** 账户池账户 */
    public static boolean isVcpAcnt(String accNo) {
        return accounts("bocom.dc.vcpAccounts").containsKey(accNo);
    }

    /** 从账户 */
    public static boolean isSecondaryAccount(String accNo) {
        return accounts("bocom.dc.secondaryAccounts").containsKey(accNo);
    }

    /** The parent (主账户) of a secondary account, or null when the account is none. */
    public static String getUpAccount(String accNo) {
        return accounts("bocom.dc.secondaryAccounts").get(accNo);
    }

    /** The accounts of one property, each with the text after its colon, if any. */
    public static Map<String, String> accounts(String property) {
        Map<String, String> accounts = new HashMap<>();
        for (String entry : System.getProperty(property, "").split(",")) {
            String[] pair = entry.trim().split(":", 2);
            if (!pair[0].isEmpty()) {
                accounts.put(pair[0], pair.length > 1 ? pair[1].trim() : null);
            }
        }
        return accounts;
    }
}
