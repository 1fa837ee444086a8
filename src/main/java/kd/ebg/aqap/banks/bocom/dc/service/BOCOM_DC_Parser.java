/*
 * Reads the <head> of a BOCOM front-end reply: ans_code (0000 is success) and ans_info.
 */
package kd.ebg.aqap.banks.bocom.dc.service;

import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BOCOM_DC_Parser {

    public static BankResponse parseRoot(Element root) {
        Element head = JDomUtils.getChildElement(root, "head");
        BankResponse rsp = new BankResponse();
        rsp.setResponseCode(JDomUtils.getChildText(head, "ans_code"));
        rsp.setResponseMessage(JDomUtils.getChildText(head, "ans_info"));
        return rsp;
    }
}
