/*
 * Stand-in for the host platform that loads this connector: the base of a balance query. It holds
 * the setters that fill a BalanceInfo, the paging state, and the host's round trip: doBiz packs the
 * request, posts it to the bank's front-end (system property bank.url) and parses the reply, page
 * after page while the query pages and the parse has not reached the last page.
 */
package kd.ebg.aqap.business.balance.atomic;

import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public abstract class AbstractBalanceImpl {

    private boolean lastPage = true;
    private String currentPage = "1";

    public abstract String pack(BankBalanceRequest request);

    public abstract EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr);

    public abstract boolean match(BankBalanceRequest request);

    public abstract String getBizCode();

    public abstract String getBizDesc();

    public abstract String getDeveloper();

    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        if (isSupportPage(request)) {
            doBizWithPagePre(request);
        }
        List<BalanceInfo> balances = new ArrayList<>();
        do {
            balances.addAll(parse(request, send(pack(request))).getBalances());
        } while (isSupportPage(request) && !lastPage);
        return new EBBankBalanceResponse(balances);
    }

    public EBBankBalanceResponse hisBalance(BankBalanceRequest request) {
        if (this instanceof IHisBalance his && his.limitDate() != null
                && request.getStartDate().isBefore(his.limitDate())) {
            throw EBExceiptionUtil.serviceException("The bank keeps balances from " + his.limitDate()
                    + " on; the start date " + request.getStartDate() + " is earlier.");
        }
        return doBiz(request);
    }

    private String send(String requestStr) {
        Charset charset = Charset.forName(RequestContextUtils.getCharset());
        String url = System.getProperty("bank.url", "http://localhost:8085/");
        try {
            HttpResponse<String> response = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI.create(url))
                            .POST(HttpRequest.BodyPublishers.ofString(requestStr, charset)).build(),
                    HttpResponse.BodyHandlers.ofString(charset));
            return response.body();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException("Bank front-end " + url + " not reached: " + e);
        }
    }

    public boolean async() {
        return false;
    }

    public boolean isSupportPage(BankBalanceRequest request) {
        return false;
    }

    public void doBizWithPagePre(BankBalanceRequest request) {
        lastPage = false;
        currentPage = "1";
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = String.valueOf(currentPage);
    }

    protected void setCurrentBalance(BalanceInfo info, String amount) {
        BigDecimal value = toAmount(info, amount);
        if (value != null) {
            info.setCurrentBalance(value);
        }
    }

    protected void setAvailableBalance(BalanceInfo info, String amount) {
        BigDecimal value = toAmount(info, amount);
        if (value != null) {
            info.setAvailableBalance(value);
        }
    }

    protected void setLastDayAvlBalance(BalanceInfo info, String amount) {
        BigDecimal value = toAmount(info, amount);
        if (value != null) {
            info.setLastDayAvlBalance(value);
        }
    }

    private BigDecimal toAmount(BalanceInfo info, String amount) {
        try {
            return new BigDecimal(amount);
        } catch (RuntimeException e) {
            info.setError("Not an amount: " + amount);
            return null;
        }
    }

    protected void setBankCurrency(BalanceInfo info, String returnedCurrency) {
        info.setBankCurrency(returnedCurrency);
    }

    protected void setBankCurrency(BalanceInfo info, String requestedCurrency, String returnedCurrency) {
        info.setBankCurrency(StringUtils.isEmpty(returnedCurrency) ? requestedCurrency : returnedCurrency);
    }

    protected void setBankAcnt(BalanceInfo info, List<BankAcnt> bankAcnts, String accNo) {
        for (BankAcnt bankAcnt : bankAcnts) {
            if (bankAcnt.getAccNo().equals(accNo)) {
                info.setBankAcnt(bankAcnt);
                return;
            }
        }
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(accNo);
        info.setBankAcnt(bankAcnt);
    }

    protected void setBankAcnt(BalanceInfo info, BankAcnt bankAcnt) {
        info.setBankAcnt(bankAcnt);
    }

    protected void setBalanceDateTime(BalanceInfo info, LocalDateTime dateTime) {
        info.setBalanceDateTime(dateTime);
    }

    protected void setBalanceDateTime(BalanceInfo info, String dateTime, DateTimeFormatter formatter) {
        info.setBalanceDateTime(LocalDateTime.parse(dateTime, formatter));
    }
}
