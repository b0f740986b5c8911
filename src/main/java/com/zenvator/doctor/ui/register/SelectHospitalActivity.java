/*
 * Lets the user pick a hospital within a city and sends the choice back to the screen that opened
 * it. The province and city ids arrive as intent extras in initViews. initData then asks
 * HospitalListRequest for that city's hospitals, turns each returned row into an AreaBean and
 * shows the list. A tap in initListeners returns the chosen hospital with RESULT_OK and closes the
 * screen.
 */
package com.zenvator.doctor.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.area.AreaBean;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request3.HospitalListRequest;
import com.zenvator.doctor.ui.adapter.AreaListAdapter;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectHospitalActivity extends YibaoActivity {
    private ListView hospitalListView;
    private AreaListAdapter hospitalAdapter;
    /**
     * Raw rows from the server, cleared and refilled on each success so a repeated response
     * replaces the list rather than adding to it.
     */
    private List<HashMap<String,String>> hospitalRows = new ArrayList<>();
    /**
     * Built from hospitalRows in the same order, so a ListView position indexes both lists; null
     * until the first successful load.
     */
    private List<AreaBean> hospitalList;
    private String provinceId; // 省份ＩＤ
    private String cityId;     // 地级市ＩＤ

    @Override
    protected void initViews() {
        Bundle bu = getIntent().getExtras();
        if(null != bu){
            provinceId = bu.getString("provinceId");
            cityId = bu.getString("cityId");
        }
        setTitleWithBack(R.string.select_hospital_title,true);
        hospitalListView = (ListView)findViewById(R.id.lv_search_result);

        TextView noSearchResult = (TextView)findViewById(R.id.tv_no_search_result);
        // The no-result text takes the list's place whenever there are no hospitals to display.
        hospitalListView.setEmptyView(noSearchResult);
    }

    @Override
    protected void initData() {
        hospitalAdapter = new AreaListAdapter(this, 6);

        // Without a city id no request is sent, so the list stays empty.
        if (!TextUtils.isEmpty(cityId)) {
            HospitalListRequest request = new HospitalListRequest(this);
            request.setParams(cityId);
            request.setCallback(new ApiRequest.ResultCallback<List<HashMap<String, String>>>() {
                @Override
                public void onSuccess(String code, String message, List<HashMap<String, String>> result) {
                    hospitalRows.clear();
                    hospitalRows.addAll(result);
                    hospitalList = new ArrayList<AreaBean>();
                    for (int i = 0; i < hospitalRows.size(); i++) {
                        AreaBean bean = new AreaBean();
                        // Each row's hosId becomes the bean id and its Name the label, e.g. a row
                        // {hosId=12, Name=X} yields an AreaBean with id 12 and name X.
                        bean.setAreaId(hospitalRows.get(i).get("hosId"));
                        bean.setAreaName(hospitalRows.get(i).get("Name"));
                        hospitalList.add(bean);
                    }
                    hospitalAdapter.setItems(hospitalList);
                    hospitalListView.setAdapter(hospitalAdapter);
                }

                @Override
                public void onError(String code, String message, int requestTag) {
                    showToast(message);
                }
            });
            request.executeWithProgress(true);
        }
    }

    @Override
    protected void initListeners() {
        hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row before closing. The province and city ids received at start
                // go back with the hospital, so the caller gets the whole location.
                hospitalAdapter.setSelectedPosition(position);
                hospitalAdapter.notifyDataSetChanged();
                Intent data = new Intent();
                data.putExtra("provinceId", provinceId);
                data.putExtra("cityId", cityId);
                data.putExtra("hosId", hospitalList.get(position).getAreaId());
                data.putExtra("hosName", hospitalList.get(position).getAreaName());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_hospital;
    }
}
