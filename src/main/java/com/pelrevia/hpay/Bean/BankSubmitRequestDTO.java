/*
 * Collects the sign-up form as fifty-three String fields that are written only through setters and
 * never read back in this class. With no getters, the values can leave the object only by field
 * access, as Gson does by reflection, so each field's name is its JSON key and renaming a field
 * changes what the server receives. Callers fill it with the setters in any order and hand it over
 * whole; a field never set stays null.
 */
package com.pelrevia.hpay.Bean;

/**
 * The merchant sign-up form as sent to pmsmerchantinfo/update.action (Gson, inside BaseRequestBean).
 */
public class BankSubmitRequestDTO {
    /**
     * id, mercId and mercNum are three separate keys; filling one does not fill the others, so
     * each must be set on its own if the server needs it.
     */
    private String id;
    private String platForm;
    private String mercId;
    private String mercNum;
    private String captcha;
    /**
     * short_name here and shortName below are two distinct keys with two setters; setShort_name
     * leaves shortName null and the reverse, so both must be set when both are wanted.
     */
    private String short_name;
    private String commerce_name;
    private String tax_cert_id;
    private String customertype;
    private String registeredaddress;
    /**
     * Dates such as startbusinessdate, normalbusinessdate, card_startdate and card_enddate are
     * plain text; no format is checked or converted here, so the caller must already produce the
     * form the server expects.
     */
    private String startbusinessdate;
    private String shortName;
    private String busAddr;
    /**
     * Amounts and fees (activityReturnAmount, creditCardFee, add_card_fee, yaJin) and counts such
     * as poscount are Strings too, so a value like "0.38" is sent exactly as given, with no
     * rounding or number parsing.
     */
    private String activityReturnAmount;
    private String normalbusinessdate;
    private String corporation_name;
    private String crp_id_no;
    private String corporation_phone;
    private String phone;
    private String card_startdate;
    private String card_enddate;
    private String crp_id_typ;
    private String headquartersbank;
    private String bankname;
    private String banksysnumber;
    private String bank_province_city;
    private String settlementname;
    private String clr_merc;
    /**
     * bankTwoFlag, flag and the other flag-like fields take whatever text the caller sets; this
     * class gives no list of allowed values.
     */
    private String bankTwoFlag;
    private String card_type;
    private String mcc_cd;
    private String province_city;
    private String mer_type;
    private String naturebusiness;
    private String transCardType;
    private String creditCardFee;
    private String childEventNum;
    private String eventNum;
    private String add_card_fee;
    private String poscount;
    private String posType;
    private String yaJin;
    /**
     * businessAera and shortAera keep that spelling; since the field name is the key, renaming
     * either would send a different key.
     */
    private String businessAera;
    private String shortAera;
    private String mainbusiness;
    private String flag;
    private String posNum;
    private String sysAgentNum;
    private String agentNum;
    /**
     * idCard_f, idCard_b, bankCard_f and bankCard_b are the last four keys and hold any string the
     * caller passes, with no size limit here.
     */
    private String idCard_f;
    private String idCard_b;
    private String bankCard_f;
    private String bankCard_b;

    /**
     * Each setter only assigns its field: no trimming, checking or copying, null is accepted, and
     * a second call overwrites the first.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * The key keeps the capital F of platForm, since JSON keys are case-sensitive.
     */
    public void setPlatForm(String platForm) {
        this.platForm = platForm;
    }

    public void setMercId(String mercId) {
        this.mercId = mercId;
    }

    public void setMercNum(String mercNum) {
        this.mercNum = mercNum;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public void setCommerce_name(String commerce_name) {
        this.commerce_name = commerce_name;
    }

    public void setTax_cert_id(String tax_cert_id) {
        this.tax_cert_id = tax_cert_id;
    }

    public void setCustomertype(String customertype) {
        this.customertype = customertype;
    }

    public void setRegisteredaddress(String registeredaddress) {
        this.registeredaddress = registeredaddress;
    }

    public void setStartbusinessdate(String startbusinessdate) {
        this.startbusinessdate = startbusinessdate;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setBusAddr(String busAddr) {
        this.busAddr = busAddr;
    }

    public void setActivityReturnAmount(String activityReturnAmount) {
        this.activityReturnAmount = activityReturnAmount;
    }

    public void setNormalbusinessdate(String normalbusinessdate) {
        this.normalbusinessdate = normalbusinessdate;
    }

    public void setCorporation_name(String corporation_name) {
        this.corporation_name = corporation_name;
    }

    public void setCrp_id_no(String crp_id_no) {
        this.crp_id_no = crp_id_no;
    }

    public void setCorporation_phone(String corporation_phone) {
        this.corporation_phone = corporation_phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCard_startdate(String card_startdate) {
        this.card_startdate = card_startdate;
    }

    public void setCard_enddate(String card_enddate) {
        this.card_enddate = card_enddate;
    }

    public void setCrp_id_typ(String crp_id_typ) {
        this.crp_id_typ = crp_id_typ;
    }

    public void setHeadquartersbank(String headquartersbank) {
        this.headquartersbank = headquartersbank;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public void setBanksysnumber(String banksysnumber) {
        this.banksysnumber = banksysnumber;
    }

    public void setBank_province_city(String bank_province_city) {
        this.bank_province_city = bank_province_city;
    }

    public void setSettlementname(String settlementname) {
        this.settlementname = settlementname;
    }

    public void setClr_merc(String clr_merc) {
        this.clr_merc = clr_merc;
    }

    public void setBankTwoFlag(String bankTwoFlag) {
        this.bankTwoFlag = bankTwoFlag;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public void setMcc_cd(String mcc_cd) {
        this.mcc_cd = mcc_cd;
    }

    public void setProvince_city(String province_city) {
        this.province_city = province_city;
    }

    public void setMer_type(String mer_type) {
        this.mer_type = mer_type;
    }

    public void setNaturebusiness(String naturebusiness) {
        this.naturebusiness = naturebusiness;
    }

    public void setTransCardType(String transCardType) {
        this.transCardType = transCardType;
    }

    public void setCreditCardFee(String creditCardFee) {
        this.creditCardFee = creditCardFee;
    }

    public void setChildEventNum(String childEventNum) {
        this.childEventNum = childEventNum;
    }

    public void setEventNum(String eventNum) {
        this.eventNum = eventNum;
    }

    public void setAdd_card_fee(String add_card_fee) {
        this.add_card_fee = add_card_fee;
    }

    public void setPoscount(String poscount) {
        this.poscount = poscount;
    }

    public void setPosType(String posType) {
        this.posType = posType;
    }

    public void setYaJin(String yaJin) {
        this.yaJin = yaJin;
    }

    public void setBusinessAera(String businessAera) {
        this.businessAera = businessAera;
    }

    public void setShortAera(String shortAera) {
        this.shortAera = shortAera;
    }

    public void setMainbusiness(String mainbusiness) {
        this.mainbusiness = mainbusiness;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setPosNum(String posNum) {
        this.posNum = posNum;
    }

    public void setSysAgentNum(String sysAgentNum) {
        this.sysAgentNum = sysAgentNum;
    }

    public void setAgentNum(String agentNum) {
        this.agentNum = agentNum;
    }

    public void setIdCard_f(String idCard_f) {
        this.idCard_f = idCard_f;
    }

    public void setIdCard_b(String idCard_b) {
        this.idCard_b = idCard_b;
    }

    public void setBankCard_f(String bankCard_f) {
        this.bankCard_f = bankCard_f;
    }

    public void setBankCard_b(String bankCard_b) {
        this.bankCard_b = bankCard_b;
    }
}
