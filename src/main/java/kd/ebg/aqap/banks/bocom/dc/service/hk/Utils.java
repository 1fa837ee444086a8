/*
 * Helpers for Hong Kong business accounts and for the newer interfaces that write and read the
 * message in one step. The Hong Kong accounts are the comma-separated list in the system property
 * bocom.dc.hkAccounts, read at each call; unset means none.
 */
package kd.ebg.aqap.banks.bocom.dc.service.hk;

import kd.ebg.aqap.banks.bocom.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.bocom.dc.service.BOCOM_DC_Parser;
import kd.ebg.aqap.banks.bocom.dc.service.util.Check;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Utils {

    /** 港澳台业务账号 */
    public static boolean isHKBiz(String accNo) {
        return BankBusinessConfig.accounts("bocom.dc.hkAccounts").containsKey(accNo);
    }

    public static String intoString(Element root) {
        return JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
    }

    /** Checks the reply head for 0000 and gives its body. */
    public static Element getBody(String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Check.checkResponseCode(BOCOM_DC_Parser.parseRoot(root), "0000");
        return root.getChild("body");
    }
}
