/*
 * Builds the balance requests and the front-end replies that the balance tests feed to pack and
 * parse. A reply always carries the 0000 success head, and its body lists the records as one
 * pipe-separated serial_record, with the column names first.
 */
package kd.ebg.aqap.banks.bocom.dc.service.balance;

import java.util.List;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/** Requests and bank replies for the tests, in the front-end's wire format. */
final class Replies {

    /**
     * Each account number becomes a bare BankAcnt. The first account heads the request, so calling
     * this with no accounts throws IndexOutOfBoundsException.
     */
    static BankBalanceRequest request(String currency, String... accNos) {
        List<BankAcnt> acnts = java.util.Arrays.stream(accNos).map(accNo -> {
            BankAcnt acnt = new BankAcnt();
            acnt.setAccNo(accNo);
            return acnt;
        }).toList();
        BankBalanceRequest request = new BankBalanceRequest();
        request.setHeader(new BankBalanceRequest.Header(acnts.get(0), acnts));
        request.setCurrency(currency);
        return request;
    }

    /** A 0000 reply whose serial_record holds fieldNum column names, then the given fields. */
    static String reply(int fieldNum, String extra, String... fields) {
        // c0 to c(fieldNum-1) stand as column names, and every field, empty ones included, ends
        // with a pipe, so an empty field shows as two pipes in a row.
        StringBuilder serial = new StringBuilder();
        for (int i = 0; i < fieldNum; i++) {
            serial.append("c").append(i).append('|');
        }
        for (String field : fields) {
            serial.append(field).append('|');
        }
        // record_num is the integer quotient, so 12 fields over 6 columns gives 2; a fieldNum of 0
        // throws ArithmeticException.
        return "<ap><head><ans_code>0000</ans_code><ans_info>ok</ans_info></head><body><field_num>" + fieldNum
                + "</field_num><record_num>" + fields.length / fieldNum + "</record_num><serial_record>" + serial
                + "</serial_record>" + extra + "</body></ap>";
    }

    /**
     * GBK is fixed here and does not follow the request context's charset.
     */
    static Element parse(String xml) {
        return JDomUtils.string2Root(xml, "GBK");
    }

    private Replies() {
    }
}
