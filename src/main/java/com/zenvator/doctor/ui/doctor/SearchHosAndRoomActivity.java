/*
 * Lists hospitals for the city id received as areaid, then the departments of a tapped hospital,
 * and returns the chosen pair to the caller. Hospitals load once in initData. A hospital tap
 * highlights and stores it, fetches its rooms and shows the room list. A room tap returns
 * RESULT_OK with the hospital and room extras and finishes. Both lists share one click handler
 * that dispatches on the list's view id.
 */
package com.zenvator.doctor.ui.doctor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.area.AreaBean;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request3.FindHospitalByCityRequest;
import com.zenvator.doctor.request3.HospitalRoomRequest;
import com.zenvator.doctor.ui.adapter.AreaListAdapter;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院搜索
 */
public class SearchHosAndRoomActivity extends YibaoActivity implements AdapterView.OnItemClickListener {
    private ListView lvHospital;
    private ListView lvRoom;
    private AreaListAdapter hospitalAdapter;
    private AreaListAdapter roomAdapter;
    /**
     * Both lists are filled in place from each response and passed to the adapters; click
     * positions index into them.
     */
    private List<AreaBean> hospitals;
    private List<AreaBean> rooms;
    /**
     * Set on each hospital tap and returned together with the room, so a room tap always pairs
     * with the most recently tapped hospital.
     */
    private AreaBean selectedHospital;
    private TextView tvNoResult;
    private LinearLayout rlSearchResult;

    @Override
    protected void initViews() {
        setTitleWithBack(getIntent().getStringExtra("title"), true);
        lvHospital = (ListView) findViewById(R.id.lv_search_hos_result);
        lvRoom = (ListView) findViewById(R.id.lv_search_room_result);
        tvNoResult = (TextView) findViewById(R.id.tv_no_search_result);
        rlSearchResult = (LinearLayout) findViewById(R.id.rl_search_result);
    }

    @Override
    protected void initListeners() {
        lvHospital.setOnItemClickListener(this);
        lvRoom.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        hospitalAdapter = new AreaListAdapter(this, 4);
        lvHospital.setAdapter(hospitalAdapter);
        String title = getIntent().getStringExtra("title");
        // The title is applied again only when the extra is not null, not empty, and not the
        // literal text null.
        if (title != null && !"".equals(title) && !"null".equals(title)) {
            setTitleWithBack(title, true);
        }

        String areaid = getIntent().getStringExtra("areaid");
        hospitals = new ArrayList<>();
        loadHospitals(areaid);

        // rooms is created here, and it must exist before any hospital tap triggers loadRooms.
        roomAdapter = new AreaListAdapter(this, 5);
        rooms = new ArrayList<>();
        lvRoom.setAdapter(roomAdapter);
    }

    private void loadHospitals(String cityId) {
        FindHospitalByCityRequest request = new FindHospitalByCityRequest(this);

        request.setParams(cityId);
        request.setCallback(new ApiRequest.ResultCallback<List<AreaBean>>() {
            @Override
            public void onSuccess(String resultCode, String msg, List<AreaBean> datas) {
                hospitals.clear();
                hospitals.addAll(datas);

                // An empty response hides the result panel and shows the no-result text, leaving
                // the hospital adapter unchanged.
                if (hospitals.size() > 0) {
                    rlSearchResult.setVisibility(View.VISIBLE);
                    tvNoResult.setVisibility(View.GONE);
                    hospitalAdapter.setItems(hospitals);
                    hospitalAdapter.notifyDataSetChanged();
                } else {
                    rlSearchResult.setVisibility(View.GONE);
                    tvNoResult.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String errorCode, String msg, int resultCode) {
                showToast(msg);
            }
        });
        request.executeWithProgress(true);
    }


    private void loadRooms(String hospitalId) {
        HospitalRoomRequest request = new HospitalRoomRequest(this);

        request.setHospitalId(hospitalId);
        request.setCallback(new ApiRequest.ResultCallback<List<AreaBean>>() {
            @Override
            public void onSuccess(String resultCode, String msg, List<AreaBean> datas) {
                // Rooms are replaced rather than appended. The highlight is cleared and the list
                // scrolled to the top, so the previous hospital's selection and scroll position do
                // not carry over.
                rooms.clear();
                rooms.addAll(datas);
                roomAdapter.setItems(rooms);
                roomAdapter.setSelectedPosition(-1);
                roomAdapter.notifyDataSetChanged();
                lvRoom.setSelection(0);
            }

            @Override
            public void onError(String errorCode, String msg, int resultCode) {
                showToast(msg);
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click handler is shared by both lists, so the clicked list's id decides whether to
        // load rooms or return the result.
        switch (parent.getId()) {
            case R.id.lv_search_hos_result:
                hospitalAdapter.setSelectedPosition(position);
                hospitalAdapter.notifyDataSetChanged();
                selectedHospital = hospitals.get(position);
                loadRooms(selectedHospital.getAreaId());
                lvRoom.setVisibility(View.VISIBLE);
                break;
            case R.id.lv_search_room_result:
                AreaBean room = rooms.get(position);
                Intent intent = new Intent();
                intent.putExtra("hospital", selectedHospital);
                intent.putExtra("room", room);
                setResult(RESULT_OK, intent);
                finish();

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1000 with RESULT_OK is forwarded unchanged to this screen's
        // caller, and the screen closes.
        if (1000 == requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_hos_and_room;
    }
}
