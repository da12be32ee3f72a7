/*
 * Shows a list of provinces fetched from the server as the first step of a province, city and
 * county picker. requestData shows a waiting dialog, posts to the province endpoint without
 * parameters and hands the body to the inherited handleResponse. processBusinessWork turns the
 * JSON list into DTOs and installs a fresh adapter. Tapping a row remembers its name and code,
 * stores the code in MerchantsJoinActivity.pCode and opens CityListActivity for a result. When
 * that screen returns OK, its city and county extras go back to this screen's caller together with
 * the remembered province, and this screen finishes.
 */
package com.pelrevia.hpay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrevia.hpay.Bean.ProvinceResponseDTO;
import com.pelrevia.hpay.R;
import com.pelrevia.hpay.URLManager;
import com.pelrevia.hpay.adapter.ProVinceAdapter;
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

public class ProvinceListActivity extends BaseJoinActivity {

    private String TAG = getClass().getSimpleName();
    /**
     * Name and code of the last tapped row, kept so onActivityResult can add them to the result
     * once the city step returns.
     */
    private String province;
    private String provinceId;

    private List<ProvinceResponseDTO> provinceResponseDTOList;
    private ProVinceAdapter proVinceAdapter;

    @ViewInject(R.id.listView)
    ListView listView;

    @ViewInject(R.id.top_title)
    TextView top_title;

    @OnClick(R.id.flBack)
    private void toBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_list);
        ViewUtils.inject(this);
        initView();

    }


    @Override
    public void initView() {
        top_title.setText("选择省份");
        // The click reads provinceResponseDTOList, which processBusinessWork assigns together with
        // the adapter that shows it, so a position indexes the same list the rows come from.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                province = provinceResponseDTOList.get(position).getProvinceName();
                provinceId = provinceResponseDTOList.get(position).getProvinceCode();

                Intent intent = new Intent(ProvinceListActivity.this, CityListActivity.class);
                intent.putExtra("proCode", provinceResponseDTOList.get(position).getProvinceCode());
                startActivityForResult(intent, URLManager.REQUEST_FROM_CITY);
                // The static field keeps the code of the last tapped province even if the city
                // step is cancelled and another row is tapped later.
                MerchantsJoinActivity.pCode = provinceResponseDTOList.get(position).getProvinceCode();
            }
        });

        try {
            // Type 0 is passed through the callback unchanged to handleResponse.
            requestData(0);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the city request is forwarded; any other result leaves this
        // screen open so another province can be picked.
        if (requestCode == URLManager.REQUEST_FROM_CITY && resultCode == RESULT_OK) {
            Intent intent = new Intent();

            // Each city or county extra is copied only when present, so the caller gets a missing
            // key rather than a null value; the keys keep their mixed spellings, countyId and
            // cityID.
            if (data.getStringExtra("county") != null) {
                intent.putExtra("county", data.getStringExtra("county"));
            }

            if (data.getStringExtra("countyId") != null) {
                intent.putExtra("countyId", data.getStringExtra("countyId"));
            }

            if (data.getStringExtra("city") != null) {
                intent.putExtra("city", data.getStringExtra("city"));
            }
            if (data.getStringExtra("cityID") != null) {
                intent.putExtra("cityID", data.getStringExtra("cityID"));
            }
            intent.putExtra("provinceId", provinceId);

            intent.putExtra("province", province);

            // The result must be set before finish so the caller receives it.
            this.setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void requestData(final int type, String... strings) throws IOException {
        // The waiting dialog is dismissed in both onSuccess and onError.
        getTipDialog().show();
        String url = "https://api.example/tsysprovince/findByList.action";
        RequestParams params = new RequestParams();
        OkGo.post(url)//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, okhttp3.Response response) {
                        LogUtils.d(s);
                        getTipDialog().dismiss();
                        handleResponse(ProvinceListActivity.this, s, type);

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        getTipDialog().dismiss();
                        Toasty.error(ProvinceListActivity.this, "服务器连接异常，请稍候再试").show();
                    }
                });

    }

    @Override
    public void processBusinessWork(Activity context, JSONObject jsonObject, int type, String... strings) throws IOException, JSONException {


        // Expects a body shaped as response.list; a missing object or array throws JSONException
        // out of this method.
        JSONArray list = jsonObject.getJSONObject("response").getJSONArray("list");
        provinceResponseDTOList = FastJsonUtils.getList(list.toString(), ProvinceResponseDTO.class);

        proVinceAdapter = new ProVinceAdapter(ProvinceListActivity.this, provinceResponseDTOList);
        listView.setAdapter(proVinceAdapter);


    }


    @Override
    public boolean filter() {
        return false;
    }

    @Override
    public Dialog getDialog() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
