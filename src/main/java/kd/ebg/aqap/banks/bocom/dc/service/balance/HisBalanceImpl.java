/*
 * Queries the historical balances of one account over a date range with transaction code 310106.
 * pack refuses fixed-term, cash-pool and offshore accounts with a service exception, then sends
 * the account number with the begin and end dates. parse reads the pipe-separated serial_record
 * into one BalanceInfo per record, each timed at midnight of the record's own transaction date.
 * There is no per-record catch, so any parse failure fails the whole response. match turns away
 * only isHKBiz and isBZJAcnt accounts, so the other unsupported types reach pack and fail there.
 */
package kd.ebg.aqap.banks.bocom.dc.service.balance;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bocom.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.bocom.dc.service.BOCOM_DC_Packer;
import kd.ebg.aqap.banks.bocom.dc.service.BOCOM_DC_Parser;
import kd.ebg.aqap.banks.bocom.dc.service.hk.Utils;
import kd.ebg.aqap.banks.bocom.dc.service.util.Check;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 历史余额查询 310106
 */
public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {
    private static final Logger logger = LoggerFactory.getLogger(HisBalanceImpl.class);

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        // These three checks look only at getAcnt, not at every entry in getBankAcntList.
        if (BankBusinessConfig.isFixedAcnt(bankBalanceRequest.getAcnt().getAccNo())) {// 定期户不支持
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("定期户不支持查询历史余额。", "HisBalanceImpl_0", "ebg-aqap-banks-bocom-dc",
                            new Object[0]));
        }

        if (BankBusinessConfig.isCashPoolAcnt(bankBalanceRequest.getAcnt().getAccNo())) {// 实体现金池账户不支持
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("实体现金池账户不支持查询历史余额。",
                    "HisBalanceImpl_1", "ebg-aqap-banks-bocom-dc", new Object[0]));
        }

        if (BankBusinessConfig.isOsaAcnt(bankBalanceRequest.getAcnt().getAccNo())) {// 离岸账户不支持
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("离岸账户不支持查询历史余额。", "HisBalanceImpl_2",
                            "ebg-aqap-banks-bocom-dc", new Object[0]));
        }

        BankAcnt bankAcnt = bankBalanceRequest.getAcnt();
        String accNo = bankAcnt.getAccNo();
        // Unlike the batch query, packRoot gets no record count here.
        Element root = BOCOM_DC_Packer.packRoot("310106");
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "accNo", accNo);

        // BASIC_ISO_DATE writes each date as eight digits, year then month then day, with no
        // separators.
        JDomUtils.addChild(body, "beginDate", bankBalanceRequest.getStartDate().format(
                DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(body, "endDate", bankBalanceRequest.getEndDate().format(
                DateTimeFormatter.BASIC_ISO_DATE));
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String responseStr) {
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);
        // Any header result other than 0000 throws before the body is read.
        Check.checkResponseCode(rsp, "0000");
        Element body = root.getChild("body");
        String field_num = ParserUtils.checkUnNullableElement(body, "field_num");
        String record_num = ParserUtils.checkUnNullableElement(body, "record_num");
        String serial_record = ParserUtils.checkUnNullableElement(body, "serial_record");

        int recordNum = Integer.parseInt(record_num); // 记录数
        int fieldNum = Integer.parseInt(field_num); // 字段数

        // The -1 limit keeps trailing empty tokens, so an empty last field does not shorten the
        // array.
        String[] splits = serial_record.split("\\|", -1);

        BalanceInfo[] balances = new BalanceInfo[recordNum];

        // Record i starts at token fieldNum*i and the first fieldNum tokens are never read; with
        // fieldNum 8, record 1 reads account 9, currency 12, date 13, balance 14 and available 15.
        for (int i = 1; i <= recordNum; i++) {
            String accNo = splits[fieldNum * i + 1];

            String currency = splits[fieldNum * i + 4];
            String balanceStr = splits[fieldNum * i + 6];

            String availableBalanceStr = splits[fieldNum * i + 7];
            String transDate = splits[fieldNum * i + 5];

            balances[i - 1] = new BalanceInfo();
            setCurrentBalance(balances[i - 1], balanceStr.trim());
            setAvailableBalance(balances[i - 1], availableBalanceStr.trim());
            // Currency comes from the reply alone; the request currency is not passed here, as it
            // is in the batch query.
            setBankCurrency(balances[i - 1], currency);
            setBankAcnt(balances[i - 1], bankBalanceRequest.getBankAcntList(), accNo);
            // Appending six zeros turns the eight-digit date into a fourteen-digit value for the
            // pattern, so each balance is timed at midnight of its transaction date.
            setBalanceDateTime(balances[i - 1], transDate + "000000",
                    DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        }

        // The array is sized to recordNum and filled at i-1, so the list keeps the bank's record
        // order.
        return new EBBankBalanceResponse(Lists.newArrayList(balances));
    }

    @Override
    public LocalDate limitDate() {
        // Subtracting 29 days gives a 30-day window once today is counted too.
        return LocalDate.now().minusDays(29);// 30天
    }

    @Override
    public String getDeveloper() {
        return "jane doe";
    }

    @Override
    public String getBizCode() {
        return "310106";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史余额查询", "HisBalanceImpl_3", "ebg-aqap-banks-bocom-dc",
                new Object[0]);
    }

    @Override
    public boolean match(BankBalanceRequest bankBalanceRequest) {
        // 港澳台账号不走本接口
        if (Utils.isHKBiz(bankBalanceRequest.getBankAcntList().get(0).getAccNo())) {
            return false;
        }

        // I210315 accepts these accounts instead, and it refuses any history query for them.
        if (BankBusinessConfig.isBZJAcnt(bankBalanceRequest.getAcnt().getAccNo())) {
            return false;
        }
        return true;
    }
}
