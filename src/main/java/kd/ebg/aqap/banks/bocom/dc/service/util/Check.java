/*
 * The reply-head check shared by the parsers.
 */
package kd.ebg.aqap.banks.bocom.dc.service.util;

import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

public class Check {

    public static void checkResponseCode(BankResponse rsp, String code) {
        ParserUtils.checkRspCode(rsp, code);
    }
}
