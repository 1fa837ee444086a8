/*
 * Stand-in for the host platform that loads this connector: the response code and message of a
 * bank reply's head.
 */
package kd.ebg.egf.common.framework.bank.info;

public class BankResponse {

    private String responseCode;
    private String responseMessage;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }
}
