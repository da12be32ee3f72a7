package com.pelrevia.hpay.activity;

import com.pelrevia.hpay.Bean.BankSubmitRequestDTO;
import com.pelrevia.hpay.Bean.BaseRequestBean;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import java.math.BigDecimal;
import java.text.DecimalFormat;

//提交商户信息
class MerchantsJoinActivity$14 implements Runnable {
    final String mercNum;
    final String mercId;
    final MerchantsJoinActivity activity;

    MerchantsJoinActivity$14(MerchantsJoinActivity activity, String mercId, String mercNum) {
        this.activity = activity;
        this.mercId = mercId;
        this.mercNum = mercNum;
    }

    public void run() {
        activity.url = "https://merchant-api.example/pmsmerchantinfo/update.action";


        //提交审核
        BankSubmitRequestDTO submitRequestDTO = new BankSubmitRequestDTO();
        if (activity.biaoshiId != null && !activity.biaoshiId.equals("")) {
            submitRequestDTO.setId(activity.biaoshiId);
        } else {
            submitRequestDTO.setId("");
        }

        submitRequestDTO.setPlatForm("android");
        submitRequestDTO.setMercId(mercId);
        submitRequestDTO.setMercNum(mercNum);
        submitRequestDTO.setCaptcha(activity.et_code.getText().toString().trim());
        submitRequestDTO.setShort_name(activity.et_short_name.getText().toString());
        submitRequestDTO.setCommerce_name(activity.et_short_name.getText().toString());

        try {
            String timeStamp = System.currentTimeMillis() + "";
            submitRequestDTO.setTax_cert_id(timeStamp);
        } catch (Exception e) {
            e.printStackTrace();
            submitRequestDTO.setTax_cert_id("123456789");
        }
        if (activity.customertype != null)
            submitRequestDTO.setCustomertype(activity.customertype);
        else
            submitRequestDTO.setCustomertype("");

        if (activity.registeredaddress != null)
            submitRequestDTO.setRegisteredaddress(activity.registeredaddress);
        else
            submitRequestDTO.setRegisteredaddress("");

        if (activity.startbusinessdate != null)
            submitRequestDTO.setStartbusinessdate(activity.startbusinessdate);
        else
            submitRequestDTO.setStartbusinessdate("");
        submitRequestDTO.setShortName(activity.et_short_name.getText().toString().trim());
        submitRequestDTO.setBusAddr(activity.et_area_detail.getText().toString().trim());
        submitRequestDTO.setActivityReturnAmount(activity.mHuodongType);

        if (activity.normalbusinessdate != null)
            submitRequestDTO.setNormalbusinessdate(activity.normalbusinessdate);
        else
            submitRequestDTO.setNormalbusinessdate("");

        if (!activity.et_name.getText().toString().equals(""))
            submitRequestDTO.setCorporation_name(activity.et_name.getText().toString());
        else
            submitRequestDTO.setCorporation_name("");

        if (!activity.et_id_number.getText().toString().equals(""))
            submitRequestDTO.setCrp_id_no(activity.et_id_number.getText().toString());
        else
            submitRequestDTO.setCrp_id_no("");

        if (!activity.et_phone.getText().toString().equals(""))
            submitRequestDTO.setCorporation_phone(activity.et_phone.getText().toString().trim());
        else
            submitRequestDTO.setCorporation_phone("");

        if (!activity.et_phone.getText().toString().equals(""))
            submitRequestDTO.setPhone(activity.et_phone.getText().toString().trim());
        else
            submitRequestDTO.setPhone("");

        submitRequestDTO.setCard_startdate(activity.valid_kaishi.getText().toString());
        submitRequestDTO.setCard_enddate(activity.valid_jieshu.getText().toString());
        submitRequestDTO.setCrp_id_typ("1");

        if (!activity.tv_head_bank.getText().toString().equals(""))
            submitRequestDTO.setHeadquartersbank(activity.tv_head_bank.getText().toString());
        else
            submitRequestDTO.setHeadquartersbank("");

        if (!activity.tv_branch_bank.getText().toString().equals(""))
            submitRequestDTO.setBankname(activity.tv_branch_bank.getText().toString());
        else
            submitRequestDTO.setBankname("");

        submitRequestDTO.setBanksysnumber(activity.BankNumOne);

        if (!activity.tv_province.getText().toString().equals("") && !activity.tv_city.getText().toString().equals(""))
            submitRequestDTO.setBank_province_city(activity.proCodeOne + "-" + activity.cityCodeOne);
        else
            submitRequestDTO.setBank_province_city("");

        if (!activity.et_name.getText().toString().equals(""))
            submitRequestDTO.setSettlementname(activity.et_name.getText().toString());
        else
            submitRequestDTO.setSettlementname("");

        if (!activity.et_bank_card_number.getText().toString().equals(""))
            submitRequestDTO.setClr_merc(activity.et_bank_card_number.getText().toString());
        else
            submitRequestDTO.setClr_merc("");

        submitRequestDTO.setBankTwoFlag("0");
        Double.parseDouble("0.02");
        submitRequestDTO.setCard_type("");

        submitRequestDTO.setMcc_cd(activity.mcc_cd);
        submitRequestDTO.setProvince_city(activity.province_city);
        submitRequestDTO.setMer_type(activity.mer_type);
        LogUtils.d("费率类型 + " + activity.mer_type);
        submitRequestDTO.setNaturebusiness("T0");
        submitRequestDTO.setTransCardType(activity.transCardType);

        try {
            submitRequestDTO.setCreditCardFee(new DecimalFormat("0.0000").format(new BigDecimal(Double.valueOf((activity.dj_fee.getText().toString()).replace("%", "")) / 100)));
        } catch (Exception e) {
            e.printStackTrace();
            submitRequestDTO.setCreditCardFee("0");
        }

        submitRequestDTO.setChildEventNum(activity.mChildEventNum); //子类活动编号。
        System.out.println("mEventNum-------" + activity.mEventNum);
        submitRequestDTO.setEventNum(activity.mEventNum);//商户活动当前类型
        submitRequestDTO.setAdd_card_fee("0");
        submitRequestDTO.setPoscount("1");
        submitRequestDTO.setPosType("zbj");
        submitRequestDTO.setYaJin("200");

        String business = "";
        String businesArea = "";
        try {
            String[] returnAreas = activity.select_business_area.getText().toString().split("-");
            business = returnAreas[0] + returnAreas[1];
            businesArea = returnAreas[2];
        } catch (Exception e) {
            e.printStackTrace();
            businesArea = "";
        }

        submitRequestDTO.setBusinessAera(business);
        submitRequestDTO.setShortAera(businesArea);
        submitRequestDTO.setMainbusiness(business + "-" + businesArea);

        submitRequestDTO.setFlag("1");
        submitRequestDTO.setPosNum(activity.ed_sn.getText().toString().trim());
        submitRequestDTO.setSysAgentNum(activity.mSysNumber);
        submitRequestDTO.setAgentNum(activity.mAgentNum);
        System.out.println("提交商户号" + mercNum + "==" + mercId);
        System.out.println(submitRequestDTO.toString());

        submitRequestDTO.setIdCard_f(activity.id_front_base64);
        submitRequestDTO.setIdCard_b(activity.id_back_base64);
        submitRequestDTO.setBankCard_f(activity.card_front_base64);
        submitRequestDTO.setBankCard_b(activity.card_back_base64);

        BaseRequestBean<BankSubmitRequestDTO> baseRequestBean = new BaseRequestBean<>(submitRequestDTO);
        activity.jsonParamsString = (new Gson()).toJson(baseRequestBean);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("requestData", activity.jsonParamsString);

        LogUtils.d("ID...........  " + activity.biaoshiId);

        ((PostRequest) OkGo.post(activity.url)
                .params("requestData", activity.jsonParamsString, new boolean[0]))
                .execute(new MerchantsJoinActivity$14$1(this));
    }
}
