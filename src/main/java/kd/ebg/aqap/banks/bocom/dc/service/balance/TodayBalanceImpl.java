/*
 * Builds and parses today-balance requests for BOCOM direct-connect accounts. pack and parse each
 * classify the account number through BankBusinessConfig and pick a matching XML builder or
 * reader, so the two must agree on the account kind. Secondary, pool (vcp), fixed and cash-pool
 * replies all go through parseAccountPoolBalance, OSA replies through their own reader, and every
 * other account through the common 310101 path. Each reader splits the pipe-delimited
 * serial_record and finds field k of record i (counted from 1) at index fieldNum*i+k, then fills
 * BalanceInfo objects through the inherited setters. No state is kept between calls apart from the
 * logger.
 */
package kd.ebg.aqap.banks.bocom.dc.service.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bocom.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.bocom.dc.service.BOCOM_DC_Packer;
import kd.ebg.aqap.banks.bocom.dc.service.BOCOM_DC_Parser;
import kd.ebg.aqap.banks.bocom.dc.service.hk.Utils;
import kd.ebg.aqap.banks.bocom.dc.service.util.Check;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    private static final Logger logger = LoggerFactory.getLogger(TodayBalanceImpl.class);

    @Override
    public String pack(BankBalanceRequest request) {

        String reqStr;

        // The predicates are tried in a fixed order, and an account matching several takes the
        // first branch. parse tests OSA only after the four pool-style kinds, and pack also tests
        // it after them, so the two methods route an account the same way.
        if (BankBusinessConfig.isSecondaryAccount(request.getAcnt().getAccNo())) {
            reqStr = packSecondaryAccountBalance(request);

        } else if (BankBusinessConfig.isVcpAcnt(request.getAcnt().getAccNo())) {
            reqStr = packAccountPoolBalance(request);

        } else if (BankBusinessConfig.isFixedAcnt(request.getAcnt().getAccNo())) {
            reqStr = packAccountFixedBalance(request);

        } else if (BankBusinessConfig.isCashPoolAcnt(request.getAcnt().getAccNo())) {
            reqStr = packAccountCashPoolBalance(request);
        } else if (BankBusinessConfig.isOsaAcnt(request.getAcnt().getAccNo())) {
            reqStr = packOsaBalance(request);
        } else {
            reqStr = packCommonTodayBalance(request);
        }

        return reqStr;
    }

    /**
     * OSA accounts use transaction 310901 and send the bank currency as cur_code; parseOsaBalance
     * reads the reply.
     */
    private String packOsaBalance(BankBalanceRequest request) {
        BankAcnt acnt = request.getAcnt();
        String accNo = acnt.getAccNo();

        Element root = BOCOM_DC_Packer.packRoot("310901");
        Element body = JDomUtils.addChild(root, "body");

        JDomUtils.addChild(body, "acno", accNo);
        JDomUtils.addChild(body, "cur_code", request.getBankCurrency());

        return JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());

    }

    /**
     * Cash-pool accounts use 310107 with the bank currency in currentType. The reply is read by
     * parseAccountPoolBalance, which hands it to parseAccountPoolResponse because the account is
     * not fixed.
     */
    private String packAccountCashPoolBalance(BankBalanceRequest request) {
        BankAcnt acnt = request.getAcnt();

        String accNo = acnt.getAccNo();

        Element root = BOCOM_DC_Packer.packRoot("310107");
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "acno", accNo);
        JDomUtils.addChild(body, "currentType", request.getBankCurrency());
        return JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
    }

    /**
     * 普通今日余额查询
     */
    public String packCommonTodayBalance(BankBalanceRequest rqst) {

        BankAcnt acnt = rqst.getAcnt();
        String accNo = acnt.getAccNo();
        // Only the account number is sent, with no currency, so the reply may hold one record per
        // currency; parseCommonTodayBalance checks these against the requested currency.
        Element root = BOCOM_DC_Packer.packRoot("310101");
        Element body = JDomUtils.addChild(root, "body");
        /*  客户账号*/
        JDomUtils.addChild(body, "acno", accNo);
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);

    }

    /**
     * 账户池-余额查询
     */
    public String packAccountPoolBalance(BankBalanceRequest rqst) {

        Element root = BOCOM_DC_Packer.packRoot("310103", 1);
        Element body = JDomUtils.addChild(root, "body");
        /*  客户账号*/
        JDomUtils.addChild(body, "acno", rqst.getAcnt().getAccNo());
        return JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());

    }

    public String packAccountFixedBalance(BankBalanceRequest rqst) {

        // Fixed accounts use 410101. The reply is routed to parseAccountFixedResponse, which sums
        // the records into one balance.
        Element root = BOCOM_DC_Packer.packRoot("410101", 1);
        Element body = JDomUtils.addChild(root, "body");
        //客户账号
        JDomUtils.addChild(body, "acno", rqst.getAcnt().getAccNo());
        String reqMsg = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        logger.info("查询定期户余额-410101接口-请求参数：{}",reqMsg);
        return reqMsg;
    }

    public String packSecondaryAccountBalance(BankBalanceRequest rqst) {

        Element root = BOCOM_DC_Packer.packRoot("585046", 1);
        String accNo = rqst.getAcnt().getAccNo();
        Element body = JDomUtils.addChild(root, "body");
        // The secondary-account query sends both the parent account looked up by getUpAccount and
        // the member account itself.
        JDomUtils.addChild(body, "man-acno", BankBusinessConfig.getUpAccount(accNo));

        /*  从账号*/
        JDomUtils.addChild(body, "mbr-acno", accNo);
        return JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());

    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        EBBankBalanceResponse balanceResponse;
        // Four account kinds share one reader, which further separates fixed accounts from the
        // pool-style ones by account number.
        if (BankBusinessConfig.isVcpAcnt(request.getAcnt().getAccNo()) || BankBusinessConfig.isSecondaryAccount(request.getAcnt().getAccNo()) ||
                BankBusinessConfig.isFixedAcnt(request.getAcnt().getAccNo()) || BankBusinessConfig.isCashPoolAcnt(request.getAcnt().getAccNo())) {
            balanceResponse = parseAccountPoolBalance(request, responseStr);

        } else if (BankBusinessConfig.isOsaAcnt(request.getAcnt().getAccNo())) {
            balanceResponse = parseOsaBalance(request, responseStr);
        } else {
            balanceResponse = parseCommonTodayBalance(request, responseStr);
        }
        return balanceResponse;
    }

    private EBBankBalanceResponse parseOsaBalance(BankBalanceRequest request, String responseStr) {

        String inputBankCurr = request.getBankCurrency();

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);
        ParserUtils.checkRspCode(rsp, "0000");
        Element body = root.getChild("body");
        String field_num = ParserUtils.checkUnNullableElement(body, "field_num");
        String record_num = ParserUtils.checkUnNullableElement(body, "record_num");
        String serial_record = ParserUtils.checkUnNullableElement(body, "serial_record");
        // The counts arrive as text, so a non-numeric field_num or record_num makes parseInt throw
        // NumberFormatException before any record is read.
        int recordNum = Integer.parseInt(record_num);
        int fieldNum = Integer.parseInt(field_num);

        String[] splits = serial_record.split("\\|");
        List<BalanceInfo> list = new ArrayList<>(1);
        // The first fieldNum tokens are skipped because i starts at 1. For example, with fieldNum
        // 6 and i=1 the account is at index 7, currency 8, current balance 9, available balance
        // 10, message 11 and code 12. Any record whose code is not "0" aborts the whole reply.
        for (int i = 1; i <= recordNum; i++) {
            BalanceInfo balance = new BalanceInfo();
            String accNo = splits[fieldNum * i + 1];
            String currency = splits[fieldNum * i + 2];
            String currentBalance = splits[fieldNum * i + 3];
            String availableBalance = splits[fieldNum * i + 4];
            String rspMsg = splits[fieldNum * i + 5];
            String rspCode = splits[fieldNum * i + 6];
            if (!"0".equalsIgnoreCase(rspCode)) {
                // ShowTipUtil turns the bank's code and message into the error text that is shown.
                throw EBExceiptionUtil.serviceException(ShowTipUtil.getResponseErrorTips(rspCode, rspMsg));
            }
            setBankAcnt(balance, request.getBankAcntList(), accNo);
            setBankCurrency(balance, inputBankCurr, currency);
            setCurrentBalance(balance, currentBalance);
            setAvailableBalance(balance, availableBalance);
            // The balance time is the local parse time, because the reply carries no timestamp
            // that is read here.
            setBalanceDateTime(balance, LocalDateTime.now());

            list.add(balance);
        }
        return new EBBankBalanceResponse(list);
    }

    public EBBankBalanceResponse parseCommonTodayBalance(BankBalanceRequest rqst, String rspStr) {
        String inputBankCurr = rqst.getBankCurrency();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);
        //对返回报文的Response部分进行校验
        ParserUtils.checkRspCode(rsp, "0000");
        //解析报文的具体业务内容
        Element body = root.getChild("body");
        String field_num = ParserUtils.checkUnNullableElement(body, "field_num");
        String record_num = ParserUtils.checkUnNullableElement(body, "record_num");
        String serial_record = ParserUtils.checkUnNullableElement(body, "serial_record");
        int recordNum = Integer.parseInt(record_num);
        int fieldNum = Integer.parseInt(field_num);

        // With fieldNum 10 and i=1, this layout puts the account at 11, currency 12, balance 13,
        // available balance 14, message 18 and code 19. Offsets 5 to 7 are not read.
        String splits[] = serial_record.split("\\|");
        // The array is sized from record_num, so every slot is filled before the currency check
        // reads it. A failing record throws before its slot is reached.
        BalanceInfo balances[] = new BalanceInfo[recordNum];
        for (int i = 1; i <= recordNum; i++) {
            // 账号
            String accNo = splits[fieldNum * i + 1];
            // 币种
            String currency = splits[fieldNum * i + 2];
            // 账户余额
            String balanceStr = splits[fieldNum * i + 3];
            // 可用余额
            String availableBalanceStr = splits[fieldNum * i + 4];
            //响应信息
            String rspMsg = splits[fieldNum * i + 8];
            //返回代码
            String rspCode = splits[fieldNum * i + 9];


            if (!"0".equalsIgnoreCase(rspCode)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交行余额查询失败 ，银行返回：%1$s。", "TodayBalanceImpl_7", "ebg-aqap-banks-bocom-dc", new Object[0]), rspMsg));
            }
            balances[i - 1] = new BalanceInfo();
            // The balance strings are trimmed first because the bank may pad the fields with
            // spaces.
            setCurrentBalance(balances[i - 1], balanceStr.trim());
            setAvailableBalance(balances[i - 1], availableBalanceStr.trim());
            setBalanceDateTime(balances[i - 1], LocalDateTime.now());
            setBankAcnt(balances[i - 1], rqst.getBankAcntList(), accNo);
            setBankCurrency(balances[i - 1], currency);


        }
        // 校验查询币别与实际币别否相同
        String bankCurrencies = "";
        // The whole array is returned as soon as any record's currency equals the requested one,
        // so records in other currencies are returned too. If none match, or record_num is 0, the
        // loop ends and the exception lists the currencies that came back.
        for (int i = 0; i < balances.length; i++) {
            String returnBankCurr = balances[i].getBankCurrency();
            if (inputBankCurr.equalsIgnoreCase(returnBankCurr)) {
                return new EBBankBalanceResponse(Lists.newArrayList(balances));
            } else {
                // Each currency that does not match is added by display name to a space-separated
                // list, which is used in the error message.
                bankCurrencies = StringUtils.catWithSpace(bankCurrencies, CurrencyUtils.getCurrencyName(returnBankCurr));
            }
        }
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询币别(%1$s)与账户实际币别不符，请以“%2$s”作为余额查询的条件。", "TodayBalanceImpl_8", "ebg-aqap-banks-bocom-dc", new Object[0]), CurrencyUtils.getCurrencyName(rqst.getBankCurrency()), bankCurrencies));
    }

    /**
     * 账户池-余额查询
     */
    public EBBankBalanceResponse parseAccountPoolBalance(BankBalanceRequest rqst, String rspStr) {
        // The response starts empty, so a reply without serial_record, or one that is skipped
        // because of file_flag, returns no balances instead of null.
        EBBankBalanceResponse balanceResponse = new EBBankBalanceResponse();
        String result = "";
        //响应报文编码
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);
        //对返回报文的Response部分进行校验
        Check.checkResponseCode(rsp, "0000");
        //解析报文的具体业务内容
        Element body = root.getChild("body");
        Element fileFlagElement = JDomUtils.getChildElement(body, "file_flag");
        String fieldNumStr = JDomUtils.getChildText(body, "field_num");
        String recordNumStr = JDomUtils.getChildText(body, "record_num");
        // If field_num or record_num is missing or empty, the count stays 0. The record loops
        // below then never run, and no fields are read.
        int fieldNum = 0;
        int recordNum = 0;
        if (!StringUtils.isEmpty(fieldNumStr)) {
            fieldNum = Integer.parseInt(fieldNumStr);
        }
        if (!StringUtils.isEmpty(recordNumStr)) {
            recordNum = Integer.parseInt(recordNumStr);
        }
        if (null != fileFlagElement) {
            String fileFlag = fileFlagElement.getText();
            // A file_flag of "1" (any case) means no records are read and the empty response is
            // returned. Any other value takes the same path as when the element is absent.
            if (null == fileFlag || !fileFlag.equalsIgnoreCase("1")) {
                Element serialRecord = JDomUtils.getChildElement(body, "serial_record");
                if (null != serialRecord) {
                    result = serialRecord.getText();
                    if (BankBusinessConfig.isFixedAcnt(rqst.getAcnt().getAccNo())) {
                        balanceResponse = parseAccountFixedResponse(result, fieldNum, recordNum, rqst.getAcnt().getAccNo(), rqst.getBankCurrency());
                    } else {
                        balanceResponse = parseAccountPoolResponse(result, fieldNum, recordNum);
                    }
                }
            }
        } else {
            Element serialRecord = JDomUtils.getChildElement(body, "serial_record");
            if (null != serialRecord) {
                result = serialRecord.getText();
                if (BankBusinessConfig.isFixedAcnt(rqst.getAcnt().getAccNo())){
                    balanceResponse = parseAccountFixedResponse(result, fieldNum, recordNum, rqst.getAcnt().getAccNo(), rqst.getBankCurrency());
                }else {
                    balanceResponse = parseAccountPoolResponse(result, fieldNum, recordNum);
                }
            }
        }
        return balanceResponse;
    }

    /**
     * Sums the current balances of every unfrozen record whose currency equals the requested one
     * into a single BalanceInfo for the requested account. For example, unfrozen CNY records of
     * 100.00 and 50.50 and a frozen CNY record of 20.00 give 150.50 for a CNY request.
     */
    public EBBankBalanceResponse parseAccountFixedResponse(String response, int fieldNum, int recordNum, String accountNo, String bankCurrency) {

        EBBankBalanceResponse bankResponse = new EBBankBalanceResponse();
        // An empty serial_record gives a response with no balances. Otherwise exactly one
        // BalanceInfo is returned, with a balance of zero if no record matched.
        if (!"".equalsIgnoreCase(response)) {
            String[] fields = response.split("\\|");
            BalanceInfo balanceInfo = new BalanceInfo();
            BigDecimal currentBalance = BigDecimal.ZERO;
            List<BalanceInfo> balanceInfos = new ArrayList<>(1);
            for (int i = 1; i < recordNum + 1; i++) {
                //余额
                String balanceStr = fields[i * fieldNum + 5];
                String currency = fields[i * fieldNum + 1];
                //账户冻结标记，0 不冻结，1 冻结
                String isFreeze = fields[i * fieldNum + 7];
                if (isFreeze.equalsIgnoreCase("0") && bankCurrency.equalsIgnoreCase(currency)) {
                    // setCurrentBalance also acts as a validity check: the value is added to the
                    // sum only if the setter left no error on balanceInfo. Otherwise the error is
                    // logged and the record is left out of the sum.
                    setCurrentBalance(balanceInfo, balanceStr);
                    //余额解析无误时累加，否则记录错误
                    if (StringUtils.isEmpty(balanceInfo.getError())) {
                        BigDecimal bigDecimal = new BigDecimal(balanceStr);
                        currentBalance = currentBalance.add(bigDecimal);
                    } else {
                        logger.error(balanceInfo.getError());
                    }
                }
            }
            BankAcnt bankAcnt = new BankAcnt();
            bankAcnt.setAccNo(accountNo);
            // The summed value replaces whatever the per-record setter last stored. The account
            // and currency come from the request, not from the reply.
            balanceInfo.setCurrentBalance(currentBalance);
            balanceInfo.setBalanceDateTime(LocalDateTime.now());
            balanceInfo.setBankAcnt(bankAcnt);
            balanceInfo.setBankCurrency(bankCurrency);
            balanceInfos.add(balanceInfo);
            bankResponse.setBalances(balanceInfos);
        }
        return bankResponse;
    }

    /**
     * Builds one BalanceInfo per pool record. Offset 0 holds the account, 1 the currency, 4 the
     * value used as available balance, 5 the current balance, 10 the error message and 11 the
     * success flag.
     */
    private EBBankBalanceResponse parseAccountPoolResponse(String response, int fieldNum, int recordNum) {

        EBBankBalanceResponse bankResponse = new EBBankBalanceResponse();
        if (!"".equalsIgnoreCase(response)) {
            String[] fields = response.split("\\|");

            BalanceInfo[] balances = new BalanceInfo[recordNum];
            for (int i = 1; i < recordNum + 1; i++) {
                String account = fields[i * fieldNum + 0];
                String successFlag = fields[i * fieldNum + 11];
                String errorMsg = fields[i * fieldNum + 10];
                String balance = fields[i * fieldNum + 5];
                String visualBalance = fields[i * fieldNum + 4];
                String lastDayVisualBalance = fields[i * fieldNum + 6];
                String currency = fields[i * fieldNum + 1];
                String dateStr = fields[i * fieldNum + 3];
                String availableBalance = fields[i * fieldNum + 9];

                // Every slot gets an object before the flag check, so a record that fails still
                // appears in the list as an empty BalanceInfo, and the list length always equals
                // record_num.
                balances[i - 1] = new BalanceInfo();
                if (successFlag.equalsIgnoreCase("0")) {
                    BankAcnt bankAcnt = new BankAcnt();
                    bankAcnt.setAccNo(account);
                    setBankAcnt(balances[i - 1], bankAcnt);
                    // Here the account number comes from the record itself, not from the request's
                    // account list, so each member account of the pool is reported separately.
                    setAvailableBalance(balances[i - 1], visualBalance.trim());
                    setCurrentBalance(balances[i - 1], balance.trim());
                    // The previous-day available balance is always set to the fixed text 0.00 for
                    // pool records.
                    setLastDayAvlBalance(balances[i - 1], "0.00");//设置上日余额
                    setBalanceDateTime(balances[i - 1], LocalDateTime.now());
                    setBankCurrency(balances[i - 1], currency);
                }else {
                    logger.error("交行账号： " + account + " 蕴通现金池查询失败 ,银行返回:" + errorMsg);
                }
            }
            bankResponse.setBalances(Lists.newArrayList(balances));
        }
        return bankResponse;
    }

    /**
     * Asks HisBalanceImpl for yesterday's balance, reusing the header and currency of the given
     * request. Any exception is logged and an empty BalanceInfo is returned, so this helper never
     * throws.
     */
    private BalanceInfo getLastDayBalance(BankBalanceRequest rqst) {
        BalanceInfo lastDayBalance = new BalanceInfo();
        try {
            LocalDate yesterday = LocalDate.now().minusDays(1);
            BankBalanceRequest balanceRequest = new BankBalanceRequest();
            balanceRequest.setHeader(rqst.getHeader());
            balanceRequest.setCurrency(rqst.getCurrency());
            balanceRequest.setStartDate(yesterday);
            balanceRequest.setEndDate(yesterday);
            EBBankBalanceResponse hisBalance = new HisBalanceImpl().hisBalance(balanceRequest);
            List<BalanceInfo> balances = hisBalance.getBalances();

            if (Objects.nonNull(balances) && balances.size() > 0) {
                lastDayBalance.setLastDayAvlBalance(balances.get(0).getAvailableBalance());//设置上日余额
                logger.info("交行上日余额:" + lastDayBalance.getAvailableBalance());
            } else {
                logger.info("没查询出上日余额");
            }
        } catch (Exception e) {
            logger.info("查询交行上日余额出错.", e);
        }
        return lastDayBalance;
    }

    @Override
    public String getDeveloper() {
        return "alex chen";
    }

    @Override
    public String getBizCode() {
        // 310101 is the same transaction code used for the common today-balance request.
        return "310101";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("今日余额查询", "TodayBalanceImpl_6", "ebg-aqap-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        // This implementation handles a request unless the first account in the list counts as
        // Hong Kong business or the request's account is a BZJ account. Both cases are left to
        // other implementations.
        return !Utils.isHKBiz(request.getBankAcntList().get(0).getAccNo()) && !BankBusinessConfig.isBZJAcnt(request.getAcnt().getAccNo());
    }
}
