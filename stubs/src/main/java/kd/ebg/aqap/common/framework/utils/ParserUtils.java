/*
 * Stand-in for the host platform that loads this connector: its reply checks.
 */
package kd.ebg.aqap.common.framework.utils;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

public class ParserUtils {

    public static String checkUnNullableElement(Element parent, String name) {
        String text = parent == null ? null : parent.getChildText(name);
        if (text == null || text.isEmpty()) {
            throw EBExceiptionUtil.serviceException("Missing element in bank reply: " + name);
        }
        return text;
    }

    public static void checkRspCode(BankResponse rsp, String code) {
        if (!code.equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException("Bank reply failed, code " + rsp.getResponseCode()
                    + ": " + rsp.getResponseMessage());
        }
    }
}
