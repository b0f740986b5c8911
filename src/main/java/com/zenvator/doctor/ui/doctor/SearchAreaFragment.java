/*
 * Two-level area picker backed by the local SQLite file yb_01.db, table pre_common_district.
 * initData opens the database and lists top-level rows (upid 0, level not 9) as provinces. Tapping
 * a province queries its child rows into the city list. Tapping a city opens
 * SearchHosAndRoomActivity with request code 1000. When that screen returns OK, the chosen
 * province and city are added to its result Intent, which is handed to the registered listener.
 * The database stays open across taps and is closed in onDestroy.
 */
package com.zenvator.doctor.ui.doctor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvator.area.AreaBean;
import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.R;
import com.zenvator.doctor.ui.adapter.AreaListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchAreaFragment extends BaseFragment {
    private ListView lvArea;
    private AreaListAdapter provinceAdapter;
    private ListView lvCity;

    private AreaListAdapter cityAdapter;

    /**
     * Set by the taps on each list and read in onActivityResult, so the result carries the
     * province and city selected when the hospital screen returned.
     */
    private AreaBean selectedProvince;
    private AreaBean selectedCity;

    /**
     * These lists are handed to the adapters and refilled in place; cities is cleared and reloaded
     * on each province tap.
     */
    private List<AreaBean> provinces = new ArrayList<>();
    private List<AreaBean> cities = new ArrayList<>();

    private OnAreaSelectCompleteListener listener;
    /**
     * These private flags have no setter here, so they are always forwarded as false.
     */
    private boolean needRecommend = false;
    private boolean fromDYFZ = false;

    // 科室选择模式,搜索时是否也选择科室
    private boolean selectRoom;
    /**
     * Forwarded as the selectRoom extra when a city is tapped, so it must be set before then.
     */
    public void setSelectRoom(boolean selectRoom) {
        this.selectRoom = selectRoom;
    }

    /**
     * Opened in initData, reused by the province click handler for each child query, and closed in
     * onDestroy.
     */
    private SQLiteDatabase database;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_area;
    }

    @Override
    protected void initViews() {
        lvArea = (ListView) findViewById(R.id.lv_area);
        lvCity = (ListView) findViewById(R.id.lv_search_city);

    }

    @Override
    protected void initListeners() {
        lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lvCity.setVisibility(View.VISIBLE);
                provinceAdapter.setSelectedPosition(position);
                provinceAdapter.notifyDataSetChanged();
                cities.clear();
                selectedProvince = provinces.get(position);

                // Child rows are matched by upid against the province's areaId. Columns are read
                // by position (0 id, 1 name, 2 level, 3 upid, 4 use type), so the table's column
                // order must match.
                String upid = selectedProvince.getAreaId();
                Cursor cursor = database.rawQuery("select * from pre_common_district where upid =" + upid, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        AreaBean area = new AreaBean();
                        area.setAreaId(cursor.getString(0));
                        area.setAreaName(cursor.getString(1));
                        area.setAreaLevel(cursor.getString(2));
                        area.setAreaUpid(cursor.getString(3));
                        area.setAreaUseType(cursor.getString(4));
                        cities.add(area);
                    }
                    cursor.close();
                }
                // The city adapter is created on the first province tap. Later taps reuse it and
                // reset the highlight to -1, so no city from the previous province stays marked.
                if (cityAdapter == null) {
                    cityAdapter = new AreaListAdapter(getContext(), 2);
                    cityAdapter.setItems(cities);
                    lvCity.setAdapter(cityAdapter);
                } else {
                    cityAdapter.setItems(cities);
                    cityAdapter.setSelectedPosition(-1);
                    cityAdapter.notifyDataSetChanged();
                }
            }
        });
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityAdapter.setSelectedPosition(position);
                cityAdapter.notifyDataSetChanged();
                selectedCity = cities.get(position);
                String cityCode = selectedCity.getAreaId();
                String areaName = selectedCity.getAreaName();
                // The city name becomes the next screen's title, and its areaId is sent as areaid
                // to look up hospitals.
                Intent intent = new Intent(getContext(), SearchHosAndRoomActivity.class);
                intent.putExtra("title", areaName);
                intent.putExtra("needRecommend", needRecommend);
                intent.putExtra("isFromDYFZ", fromDYFZ);
                intent.putExtra("areaid", cityCode);
                intent.putExtra("selectRoom", selectRoom);
                startActivityForResult(intent, 1000);
            }
        });
    }

    @Override
    protected void initData() {
        // Runs after initViews, because the province adapter is attached to lvArea at the end.
        database = SQLiteDatabase.openOrCreateDatabase(getContext().getDatabasePath("yb_01.db"), null);
        Cursor cursor = database.rawQuery("select * from pre_common_district where upid = 0 and level !=9", null);
        if(cursor != null) {
            while (cursor.moveToNext()) {
                AreaBean area = new AreaBean();
                area.setAreaId(cursor.getString(0));
                area.setAreaName(cursor.getString(1));
                area.setAreaLevel(cursor.getString(2));
                area.setAreaUpid(cursor.getString(3));
                area.setAreaUseType(cursor.getString(4));
                provinces.add(area);
            }
            cursor.close();
        }

        provinceAdapter = new AreaListAdapter(getContext(), 1);
        provinceAdapter.setItems(provinces);
        lvArea.setAdapter(provinceAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 1000 with RESULT_OK are passed on. data is the hospital and
        // room Intent from SearchHosAndRoomActivity; with no listener set, it is dropped.
        if (1000 == requestCode && resultCode == Activity.RESULT_OK) {
            data.putExtra("province", selectedProvince);
            data.putExtra("city", selectedCity);
            if (listener != null) {
                listener.onAreaSelectComplete(data);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isOpen check prevents closing a database that is already closed.
        if(database != null && database.isOpen()) {
            database.close();
        }
    }

    public interface OnAreaSelectCompleteListener {
        void onAreaSelectComplete(Intent intent);
    }

    public void setOnAreaSelectCompleteListener(OnAreaSelectCompleteListener listener) {
        this.listener = listener;
    }
}
