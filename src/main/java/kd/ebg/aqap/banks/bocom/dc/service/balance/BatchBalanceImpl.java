/*
 * Queries today's balances for up to 50 accounts in one request, using transaction code 310101.
 * pack writes one body element holding acno for each account under a root built by
 * BOCOM_DC_Packer. parse reads the pipe-separated serial_record back into one BalanceInfo per
 * record, each stamped with the current time. A record that the bank rejects, or that fails to
 * parse, gets an error text instead of balances, so one bad record does not fail the batch. match
 * keeps isHKBiz, isBZJAcnt, fixed-term, cash-pool and offshore accounts off this path.
 */
package kd.ebg.aqap.banks.bocom.dc.service.balance;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bocom.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.bocom.dc.service.BOCOM_DC_Packer;
import kd.ebg.aqap.banks.bocom.dc.service.BOCOM_DC_Parser;
import kd.ebg.aqap.banks.bocom.dc.service.hk.Utils;
import kd.ebg.aqap.banks.bocom.dc.service.util.Check;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 交行 批量交易余额查询
 */
public class BatchBalanceImpl extends AbstractBalanceImpl implements ITodayBatchBalance {

    EBGLogger logger = EBGLogger.getInstance().getLogger(BatchBalanceImpl.class);
    /**
     * Sent as the transaction code in the packed root and also returned by getBizCode, so the two
     * always agree.
     */
    static final String transCode = "310101";

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {

        List<BankAcnt> bankAccLists = bankBalanceRequest.getBankAcntList();
        // limit() is 50, so a request with 51 accounts fails here before any XML is built; the
        // message text repeats that 50 on its own.
        if (bankAccLists.size() > limit()) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("交通银行批量余额查询一次查询账号不能超过50个。", "BatchBalanceImpl_0",
                            "ebg-aqap-banks-bocom-dc", new Object[0]));
        }

        // The account count goes to packRoot together with the code, and each account then gets
        // its own body element rather than sharing one.
        Element root = BOCOM_DC_Packer.packRoot(transCode, bankAccLists.size());
        for (BankAcnt bankAcnt : bankAccLists) {
            Element body = JDomUtils.addChild(root, "body");
            String accNo = bankAcnt.getAccNo();
            JDomUtils.addChild(body, "acno", accNo);
        }
        // parse reads the reply with this same request-context charset.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String responseStr) {
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);
        // Any header result other than 0000 throws here, before the body is read.
        Check.checkResponseCode(rsp, "0000");
        Element body = root.getChild("body");
        String field_num = ParserUtils.checkUnNullableElement(body, "field_num");
        String record_num = ParserUtils.checkUnNullableElement(body, "record_num");
        String serial_record = ParserUtils.checkUnNullableElement(body, "serial_record");

        logger.info("返回的余额记录 serial_record:" + serial_record);
        int recordNum = Integer.parseInt(record_num); // 记录数
        int fieldNum = Integer.parseInt(field_num); // 字段数

        // Without a negative limit, split drops trailing empty tokens, so an empty final field
        // makes the array shorter and the index read for it throws into the catch below.
        String[] splits = serial_record.split("\\|");

        List<BalanceInfo> balanceInfos = new ArrayList<>(16);

        // Record i starts at token fieldNum*i, so the first fieldNum tokens are never read; with
        // fieldNum 10, record 1 takes account 11, currency 12, balance 13, available 14, message
        // 18 and code 19.
        for (int i = 1; i <= recordNum; i++) {
            BalanceInfo balanceInfo = new BalanceInfo();
            // Added before any field is read, so a record that throws still appears in the result,
            // carrying only an error.
            balanceInfos.add(balanceInfo);
            try {
                balanceInfo.setBalanceDateTime(LocalDateTime.now());
                String accNo = splits[fieldNum * i + 1];
                // Linked to its account before the result code is checked, so a rejected record
                // still names its account.
                setBankAcnt(balanceInfo, bankBalanceRequest.getBankAcntList(), accNo);
                String currency = splits[fieldNum * i + 2];
                String balanceStr = splits[fieldNum * i + 3];
                String availableBalanceStr = splits[fieldNum * i + 4];

                String rspMsg = splits[fieldNum * i + 8];
                String rspCode = splits[fieldNum * i + 9];

                // Code 0 means the bank returned the balance; any other code keeps the bank's
                // message as the error and leaves the balances unset.
                if (!"0".equals(rspCode)) {
                    balanceInfo.setError(rspMsg);
                } else {
                    setCurrentBalance(balanceInfo, balanceStr.trim());
                    setAvailableBalance(balanceInfo, availableBalanceStr.trim());
                    setBankCurrency(balanceInfo, bankBalanceRequest.getBankCurrency(), currency);
                }
            } catch (Exception e) {
                // Catches bad indexes and failures in the setters for this record only; the loop
                // goes on with the next record.
                logger.error("余额查询异常：" + e.getMessage(), e);
                String rspMsg =
                        String.format(
                                ResManager.loadKDString("余额查询异常，%s。", "BatchBalanceImpl_2",
                                        "ebg-aqap-banks-bocom-dc", new Object[0]), e.getMessage());
                balanceInfo.setError(rspMsg);
            }
        }

        EBBankBalanceResponse balanceResponse = new EBBankBalanceResponse();
        balanceResponse.setBalances(balanceInfos);
        return balanceResponse;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return transCode;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量账号余额查询", "BatchBalanceImpl_1", "ebg-aqap-banks-bocom-dc",
                new Object[0]);
    }

    @Override
    public int limit() {
        return 50;
    }

    @Override
    public boolean match(BankBalanceRequest bankBalanceRequest) {
        // 港澳台账号不走本接口
        if (Utils.isHKBiz(bankBalanceRequest.getBankAcntList().get(0).getAccNo())) {
            return false;
        }

        // I210315.match accepts exactly these accounts.
        if (BankBusinessConfig.isBZJAcnt(bankBalanceRequest.getAcnt().getAccNo())) {
            return false;
        }
        // 定期户、实体现金池、离岸账户不支持余额查询
        List<BankAcnt> bankAcntList = bankBalanceRequest.getBankAcntList();
        // A single fixed-term, cash-pool or offshore account anywhere in the list rejects the
        // whole batch, not only that account.
        for (BankAcnt bankAcnt : bankAcntList) {
            if (BankBusinessConfig.isFixedAcnt(bankAcnt.getAccNo())
                    || BankBusinessConfig.isCashPoolAcnt(bankAcnt.getAccNo())
                    || BankBusinessConfig.isOsaAcnt(bankAcnt.getAccNo())) {
                return false;
            }
        }
        return true;
    }
}
