/*
 * Queries the balance of accounts for which BankBusinessConfig.isBZJAcnt is true, with transaction
 * code 210315, and refuses any history query for them. pack sends the account as mrg_acc_no with
 * the current page as begin_record_no. parse reads the pipe-separated serial_record and uses end_flag to decide
 * whether another page follows. The paging state belongs to the base class: doBizWithPagePre
 * resets the current page to 1, and each parse that sees end_flag N adds that page's record count
 * to it.
 */
package kd.ebg.aqap.banks.bocom.dc.service.balance;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bocom.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.bocom.dc.service.BOCOM_DC_Packer;
import kd.ebg.aqap.banks.bocom.dc.service.hk.Utils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 保证金账户余额查询
 */
public class I210315 extends AbstractBalanceImpl implements IBalance, IHisBalance {

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        BankAcnt bankAcnt = bankBalanceRequest.getAcnt();
        String accNo = bankAcnt.getAccNo();
        // getBizCode supplies 210315, so the request and the reported code cannot drift apart.
        Element root = BOCOM_DC_Packer.packRoot(getBizCode());
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "mrg_acc_no", accNo); // 保证金账号
        JDomUtils.addChild(body, "begin_record_no", getCurrentPage());
        return Utils.intoString(root);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest,
            String responseStr) {
        // Starts as the last page, so paging ends unless the reply carries end_flag N.
        setLastPage(true);
        Element body = Utils.getBody(responseStr);
        // 保证金账户余额查询接口返回
        String serialRecord = body.getChildTextTrim("serial_record");
        String field_num = body.getChildTextTrim("field_num");
        String record_num = body.getChildTextTrim("record_num");

        // A missing or empty count becomes 0, so the loop below reads nothing and the response
        // holds an empty list.
        if (StringUtils.isEmpty(field_num)) {
            field_num = "0";
        }
        if (StringUtils.isEmpty(record_num)) {
            record_num = "0";
        }

        int fieldNum = Integer.parseInt(field_num);
        int recordNum = Integer.parseInt(record_num);

        String[] splits = StringUtils.split(serialRecord, "|");

        List<BalanceInfo> balances = new ArrayList<>(10);

        // Here record i starts at token i*fieldNum itself; with fieldNum 6, record 1 reads account
        // 6, currency 9, balance 10 and available 11.
        for (int i = 1; i <= recordNum; i++) {
            BalanceInfo balanceInfo = new BalanceInfo();

            String acNo = splits[i * fieldNum];
            String currency = splits[i * fieldNum + 3];
            String bal = splits[i * fieldNum + 4];
            String availBal = splits[i * fieldNum + 5];
            setBankAcnt(balanceInfo, bankBalanceRequest.getBankAcntList(), acNo);

            setBankCurrency(balanceInfo, bankBalanceRequest.getBankCurrency(), currency);
            // Unlike the other two parsers, the balance strings are passed untrimmed.
            setCurrentBalance(balanceInfo, bal);
            setAvailableBalance(balanceInfo, availBal);

            balances.add(balanceInfo);
        }

        // 判断尾页标志
        String endFlag = body.getChildTextTrim("end_flag");
        if ("N".equals(endFlag)) {
            setLastPage(false);
            String currentPage = getCurrentPage();
            // 加记录数
            int page = Integer.parseInt(currentPage);
            // The current page holds a record position: starting at 1 with 20 records returned, it
            // becomes 21.
            setCurrentPage(page + recordNum);
        }
        return new EBBankBalanceResponse(balances);
    }

    @Override
    public EBBankBalanceResponse hisBalance(BankBalanceRequest request) {
        // Always throws, whatever the request.
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("保证金账户不支持查询历史余额。", "I210315_0",
                "ebg-aqap-banks-bocom-dc", new Object[0]));
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "210315";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public LocalDate limitDate() {
        return null;
    }

    @Override
    public boolean async() {
        return false;
    }


    @Override
    public boolean match(BankBalanceRequest bankBalanceRequest) {
        // These are exactly the accounts that BatchBalanceImpl and HisBalanceImpl turn away
        // through isBZJAcnt.
        if (BankBusinessConfig.isBZJAcnt(bankBalanceRequest.getAcnt().getAccNo())) {
            return true;
        }
        return false;
    }

    public boolean isSupportPage(BankBalanceRequest bankBalanceRequest) {
        return true;
    }

    @Override
    public void doBizWithPagePre(BankBalanceRequest bankBalanceRequest) {
        super.doBizWithPagePre(bankBalanceRequest);
        // Runs after the base setup, so the record position always restarts at 1 for a new query.
        setCurrentPage("1");
    }
}
