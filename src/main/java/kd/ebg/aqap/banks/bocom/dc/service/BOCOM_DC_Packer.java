/*
 * Builds the root of every request to the BOCOM front-end: <ap> with a <head> holding the
 * transaction code, the record count when one is given, a request number and the request date
 * and time. The callers add the <body>.
 */
package kd.ebg.aqap.banks.bocom.dc.service;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicLong;

import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BOCOM_DC_Packer {

    private static final AtomicLong SEQUENCE = new AtomicLong();

    public static Element packRoot(String trCode) {
        return packRoot(trCode, null);
    }

    public static Element packRoot(String trCode, int count) {
        return packRoot(trCode, Integer.valueOf(count));
    }

    private static Element packRoot(String trCode, Integer count) {
        LocalDateTime now = LocalDateTime.now();
        Element root = new Element("ap");
        Element head = JDomUtils.addChild(root, "head");
        JDomUtils.addChild(head, "tr_code", trCode);
        if (count != null) {
            JDomUtils.addChild(head, "atom_tr_count", String.valueOf(count));
        }
        // 请求流水号：时间加序号
        JDomUtils.addChild(head, "req_no",
                now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")) + SEQUENCE.incrementAndGet());
        JDomUtils.addChild(head, "tr_acdt", now.format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(head, "tr_time", now.format(DateTimeFormatter.ofPattern("HHmmss")));
        return root;
    }
}
