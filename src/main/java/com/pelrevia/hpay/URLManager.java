/*
 * Gathers the server endpoint addresses and a few key and request-code constants in one place.
 * Each endpoint is a final string built when the class loads by appending a controller path and an
 * action name to BaseUrl, so changing BaseUrl moves every endpoint at once. The class has no state
 * or methods beyond these static fields. Callers read the constants directly instead of building
 * addresses themselves.
 */
package com.pelrevia.hpay;

/**
 * Describe: 保存URL和Key值
 */

public class URLManager {
    /**请求类型**/
    public static final String BaseUrl = "https://pay-backend.example/";
    //登陆
    public static final String LoginUrl = BaseUrl+"merController/loginMerUser.action";
    //获取商户信息
    public static final String InfoUrl = BaseUrl+"merController/findByMercNum.action";
    //修改登陆密码
    public static final String ChangePwbUrl = BaseUrl + "merController/changeMercPassword.action";

    //select business
    public static final String SelectBusinessUrl = BaseUrl + "merController/findMerByPhone.action";

    //merchant transactions
    public static final String TransUrl = BaseUrl + "merController/findMercTransInfo.action";

    //save
    public static final String SaveUrl = BaseUrl+ "pmsmerchantcreditcard/save.action";

    //银行
    public static final String BankUrl = BaseUrl+ "pmssupportbankinfo/findPSBankInfo.action";

    //update
    public static final String UpdateUrl = BaseUrl + "pmsmerchantcreditcard/upDate.action";

    //get bank card
    public static final String CardUrl = BaseUrl+ "merController/selectAccCardInfoBymercNum.action";

    //province
    public static final String ProvinceUrl = BaseUrl+"customBilling/province.action";

    //city
    public static final String CityUrl = BaseUrl+"customBilling/city.action";

    //area
    public static final String AreaUrl = BaseUrl+"customBilling/area.action";

    //mcc
    public static final String MccUrl = BaseUrl+"customBilling/mcc.action";

    //message
    public static final String MessageUrl = BaseUrl+"tsysnoticeinfo/selectlist.action";

    /**
     * Shares the Pmsimage controller path with getImageForUserService further down; only the
     * action name differs.
     */
    public static final String ScanUrl = BaseUrl+"Pmsimage/findImageInfo.action";

    //focus business
    public static final String FocusUrl = BaseUrl+"customBilling/setDefaultMerchant.action";

    //get Default business
    public static final String FocusedUrl = BaseUrl+"customBilling/searchDefaultBus.action";
    //快捷获得厂商 客户服务信息
    public static final String DefaultUrl = BaseUrl+"customBilling/locationResourcePool.action";
    //按条件获得厂商 客户服务信息
    public static final String SearchResourceUrl = BaseUrl+"customBilling/resourcePool.action";

    /**商户流水**/
    //d0 d1
    public static final String D0Url = BaseUrl+"posptransinfo/selectMercPosition.action";

    //交易流水
    public static final String TransSearchUrl = BaseUrl+"posptransinfo/selectTransactionDetails.action";

    //交易流水详情
    public static final String TransDetailUrl = BaseUrl+"posptransinfo/selectTransSingleDetails.action";

    /**
     * The only constant here that points at the pmsmerchantpos controller.
     */
    public static final String AgentInfoUrl = BaseUrl+"pmsmerchantpos/selectTerminalInfo.action";

    /**惠付*/
    //惠付商户入网申请
    public static  final String bandCardUrl  = BaseUrl+"pmsmerchantcreditcard/cardCheck.action";
    /**
     * A second card-binding address under the quickbindcard controller, beside bandCardUrl under
     * pmsmerchantcreditcard. Both are kept, and the constant a caller picks decides which
     * controller receives the request.
     */
    public static  final String bandCardUrl1  = BaseUrl+"quickbindcard/addQuickBindCard.action";
    //获取惠付提供的银联快捷绑卡所支持的银行列表
    public static  final String getQuickBankList  = BaseUrl+"pmsmerchantcreditcard/getBankList.action";
    /**
     * Paired with getQuickBankList in the same way as bandCardUrl1: the same purpose, but a
     * different controller and action.
     */
    public static  final String getQuickBankList1  = BaseUrl+"quickbindcard/getQuickBankList.action";
    //银联快捷绑卡接口
    public static  final String bandCardSubUrl  = BaseUrl+"quickbindcard/quickBindCardConfirm.action";
    //获取金手指参数请求--加密快捷支付请求
    public static  final String getWapPayOrder  = BaseUrl+"HuiFuAbutment/getWapPayOrder.action";
    //查询用户快捷绑卡
    public static  final String CreditCardListUrl  = BaseUrl+"quickbindcard/getQuickBindCardList.action";
    //选择手续费后的总费用、计费公式及合计总金额
    public static  final String getWapPayNumberAndFee  = BaseUrl+"HuiFuAbutment/getWapPayNumberAndFee.action";
    //确认支付金额
    public static  final String getWapPayResult  = BaseUrl+"HuiFuAbutment/getWapPayResult.action";
    //办理分期交易
    public static  final String periodizationTrans  = BaseUrl+"HuiFuAbutment/periodizationTrans.action";

    //自定义banner
    public static  final String getImageForUserService  = BaseUrl+"Pmsimage/getImageForUserService.action";
    //自定义banner
    public static  final String getAppIconList  = BaseUrl+"appiconimage/getAppIconList.action";

    //获取代理商商户号
    public static  final String getDuiYuRsaMercNum  = BaseUrl+"DuiYuAbutment/getDuiYuRsaMercNum.action";



    /**Value key**/
    public static final String REQUESE_DATA = "requestData";

    /**
     * These request codes are public static but not final, so any class can reassign them at
     * runtime. Their values 0x1006, 0x1007 and 0x1009 are 4102, 4103 and 4105 in decimal, and all
     * three are distinct.
     */
    public static int REQUEST_FROM_PROVINCE = 0x1006;
    public static int REQUEST_FROM_CITY = 0x1007;
    public static int REQUEST_AUTH_TYPE = 0x1009;
    /**
     * Unlike its neighbours, this is a String holding the text "0x1008". It is therefore compared
     * as text with equals, not as the number 4104.
     */
    public static String REQUEST_MER_TYPE = "0x1008";
}
