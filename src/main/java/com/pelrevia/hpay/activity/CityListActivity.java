/*
 * Lets the user pick a city, then a county, within the province whose code arrives in the intent,
 * and returns the choice as the activity result. On start it requests the city list; tapping a
 * city records its name and code, copies the code to `MerchantsJoinActivity.cCode` and requests
 * that city's counties. Each reply goes through the base class's `handleResponse` to
 * `processBusinessWork` with the request type. If the county list is non-empty a dialog offers it,
 * and a pick sets `MerchantsJoinActivity.aCode` and returns city and county. Otherwise the
 * activity returns the city alone.
 */
package com.pelrevia.hpay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrevia.hpay.Bean.BaseRequestBean;
import com.pelrevia.hpay.Bean.CityRequestDTO;
import com.pelrevia.hpay.Bean.CityResponseDTO;
import com.pelrevia.hpay.Bean.CountyResponseBean;
import com.pelrevia.hpay.R;
import com.pelrevia.hpay.adapter.CityAdapter;
import com.pelrevia.hpay.adapter.CountyAdapter;
import com.pelrevia.hpay.utils.FastJsonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListActivity  extends BaseJoinActivity {
    @ViewInject(R.id.top_title)
    TextView top_title;
    @ViewInject(R.id.listView)
    ListView listView;

    private String TAG = getClass().getSimpleName();
    private List<CityResponseDTO> cityResponseDTOList;
    private CityAdapter cityAdapter;
    private List<CountyResponseBean> countyResponseBeanList;
    private CountyAdapter countyAdapter;

    private String proCode;
    private String city;
    private String cityID;
    private String county;
    private String countyId;
    /**
     * Request-type tags passed through requestData into handleResponse and back to
     * processBusinessWork, where they choose how the reply is parsed.
     */
    private int GET_CITY = 0;
    private int GET_COUNTY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        ViewUtils.inject(this);
        initView();
    }

    @OnClick(R.id.top_back)
    private void toBack(View view) {
        finish();
    }

    @Override
    public void initView() {
        proCode = getIntent().getStringExtra("proCode");
        top_title.setText("选择城市");
        listView.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The positions index cityResponseDTOList, which the GET_CITY reply fills before
                // the adapter gives the list any rows.
                city = cityResponseDTOList.get(position).getName();
                cityID = cityResponseDTOList.get(position).getCityCode();
                // This static field is written as soon as a city is tapped, before the county
                // lookup and whether or not the user finishes the selection.
                MerchantsJoinActivity.cCode = cityID;
                try {
                    // cityID must be set first, because the GET_COUNTY request reads it.
                    requestData(GET_COUNTY);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        try {
            requestData(GET_CITY);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestData(final int type, String... strings) throws IOException {
        // Dismissed in both callbacks; onSuccess dismisses it before parsing.
        getTipDialog().show();

        String url = null;

        BaseRequestBean baseRequestBean = null;

        if (type == GET_CITY) {
            // 城市号码
            url = "https://merchant-api.example/tsyscity/findByProvinceOne.action";
            CityRequestDTO cityRequestDTO = new CityRequestDTO();
            cityRequestDTO.setProvinceCode(proCode);
            baseRequestBean = new BaseRequestBean<>(cityRequestDTO);
        } else if (type == GET_COUNTY) {
            // 县（区）号码
            url = "https://merchant-api.example/tsyscitycode/findByCityCode.action";
            CityRequestDTO getCountyParamsEntity = new CityRequestDTO();
            getCountyParamsEntity.setCitynum(cityID);
            baseRequestBean = new BaseRequestBean<>(getCountyParamsEntity);
        }

        // The DTO is wrapped in a BaseRequestBean, serialized to a JSON string and sent as the
        // single form field "requestData".
        String jsonParamsString = FastJsonUtils.toJson(baseRequestBean);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("requestData", jsonParamsString);

        OkGo.post(url).params("requestData", jsonParamsString).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.d(s);
                getTipDialog().dismiss();
                // Type is passed along so processBusinessWork knows whether this reply holds
                // cities or counties.
                handleResponse(CityListActivity.this, s, type);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Toasty.error(CityListActivity.this, "服务器连接异常，请稍候再试", Toast.LENGTH_SHORT).show();
                getTipDialog().dismiss();
            }
        });
    }

    @Override
    public void processBusinessWork(Activity activity, JSONObject json, int type, String... strings) throws IOException, JSONException {
        if (type == GET_CITY) {
            // The list must sit under response.list; a missing key throws JSONException to the
            // caller.
            JSONArray jsonArray = json.getJSONObject("response").getJSONArray("list");
            cityResponseDTOList = FastJsonUtils.getList(jsonArray.toString(), CityResponseDTO.class);
            // A new adapter replaces the list contents each time cities load.
            cityAdapter = new CityAdapter(this,cityResponseDTOList);
            listView.setAdapter(cityAdapter);
        } else if (type == GET_COUNTY) {
            JSONObject response = json.getJSONObject("response");
            JSONArray jsonArray = response.getJSONArray("list");
            countyResponseBeanList = FastJsonUtils.getList(jsonArray.toString(), CountyResponseBean.class);
            LogUtils.d(response.toString());
            // A null or empty county list skips the dialog and returns only city and cityID.
            if(countyResponseBeanList != null && countyResponseBeanList.size() > 0){
                showCountyDialog();
            }else{
                Intent intent = new Intent();
                intent.putExtra("city",city);
                intent.putExtra("cityID", cityID);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }

    }

    @Override
    public boolean filter() {
        // Always false; this screen runs no input checks.
        return false;
    }

    @Override
    public Dialog getDialog() {
        // Returns the base class's dialog field, not the county dialog built below.
        return dialog;
    }

    public void showCountyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.select_dialog, null);
        builder.setTitle("选择县（区）");
        builder.setView(layout);
        // This local dialog shadows the inherited field; the item click below dismisses this
        // instance.
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        builder.setCancelable (true);
        dialog.show();
        // Looks up the list inside the inflated dialog layout; this is not the activity's own
        // listView.
        ListView listView = layout.findViewById(R.id.listView);
        countyAdapter = new CountyAdapter(this,countyResponseBeanList);
        listView.setAdapter(countyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                county = countyResponseBeanList.get(position).getArea();
                countyId= countyResponseBeanList.get(position).getCitycode();
                // Mirrors cityID's handling: the county code is stored statically on
                // MerchantsJoinActivity as well as returned in the intent.
                MerchantsJoinActivity.aCode = countyId;
                Intent intent = new Intent();
                intent.putExtra("city",city);
                intent.putExtra("cityID", cityID);
                intent.putExtra("county",county);
                intent.putExtra("countyId", countyId);
                // This result carries all four extras, where the no-county path carries only city
                // and cityID.
                setResult(Activity.RESULT_OK, intent);
                dialog.dismiss();
                finish();
            }
        });
    }
}
