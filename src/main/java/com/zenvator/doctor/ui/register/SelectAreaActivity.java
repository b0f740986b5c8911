/*
 * Lets the user pick a province and then a city from a local SQLite district table. The chosen ids
 * are handed to SelectHospitalActivity, and its result is relayed back to this screen's caller.
 * The database opens in initData and stays open for the click handlers' queries until onDestroy
 * closes it. Choosing a province narrows the province list into a left column and fills a city
 * list beside it with the districts whose upid is that province id.
 */
package com.zenvator.doctor.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenvator.area.AreaBean;
import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.ui.adapter.AreaListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  选择地区
 *
 */
public class SelectAreaActivity extends YibaoActivity {

    private ListView provinceList;
    private ListView cityList;
    private List<AreaBean> provinces = new ArrayList<AreaBean>();
    private List<AreaBean> cities = new ArrayList<AreaBean>();
    private AreaListAdapter provinceAdapter;
    private AreaListAdapter cityAdapter;
    /**
     * Opened once in initData and queried again on every province tap, so it must stay open until
     * onDestroy.
     */
    private SQLiteDatabase database;
    /**
     * The last tapped province, sent along with the city id when a city is chosen.
     */
    private String provinceId;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_area;
    }

    @Override
    protected void initViews() {
        initTitle(R.string.select_area_title, true);
        provinceList = findViewById(R.id.lv_area);
        cityList = findViewById(R.id.lv_search_city);
    }

    @Override
    protected void initData() {
        // The file is looked up in the app's database directory. openOrCreateDatabase creates an
        // empty file if it is missing, in which case the query fails.
        File dbFile = getDatabasePath("yb_01.db");
        database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        // Top-level rows are those with upid 0, and level 9 is excluded.
        String sql = "select * from pre_common_district where upid = 0 and level !=9";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AreaBean area = new AreaBean();
                // select * relies on the table's column order: id, name, level, upid and use type
                // in columns 0 to 4.
                area.setAreaId(cursor.getString(0));
                area.setAreaName(cursor.getString(1));
                area.setAreaLevel(cursor.getString(2));
                area.setAreaUpid(cursor.getString(3));
                area.setAreaUseType(cursor.getString(4));
                provinces.add(area);
            }
            cursor.close();
        }
        provinceAdapter = new AreaListAdapter(SelectAreaActivity.this, 1);
        provinceAdapter.setItems(provinces);
        provinceList.setAdapter(provinceAdapter);
    }

    @Override
    protected void initListeners() {
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first province tap splits the screen. Provinces take a scaled 360 width and
                // the city list fills the rest, offset by the same margin.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AutoLayoutHelper.scale(360), RelativeLayout.LayoutParams.MATCH_PARENT);
                provinceList.setLayoutParams(params);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params2.setMargins(AutoLayoutHelper.scale(360), 0, 0, 0);
                cityList.setLayoutParams(params2);
                provinceAdapter.setSelectedPosition(position);
                provinceAdapter.notifyDataSetChanged();
                provinceId = provinces.get(position).getAreaId();
                cityList.setVisibility(View.VISIBLE);
                cities.clear();
                if (!TextUtils.isEmpty(provinceId)) {
                    // The id is built into the SQL as an integer, so provinceId must be a decimal
                    // integer string; Integer.parseInt throws otherwise.
                    String sql = "select * from pre_common_district where upid =" + Integer.parseInt(provinceId);
                    Cursor cursor = database.rawQuery(sql, null);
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

                    // A new city adapter is made on each province tap, so the city highlight
                    // starts fresh for each province.
                    cityAdapter = new AreaListAdapter(SelectAreaActivity.this, 2);
                    cityAdapter.setItems(cities);
                    cityList.setAdapter(cityAdapter);
                }
            }
        });

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityAdapter.setSelectedPosition(position);
                cityAdapter.notifyDataSetChanged();
                String cityId = cities.get(position).getAreaId();
                // Request code 1000 ties the hospital screen's reply to the check in
                // onActivityResult.
                Intent intent = new Intent(SelectAreaActivity.this, SelectHospitalActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("cityId", cityId);
                bundle.putString("provinceId", provinceId);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1000);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK reply from the hospital screen is relayed; its data is passed on as is and
        // this screen closes. Any other reply leaves the area lists open.
        if (1000 == requestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database only if initData opened it and it is still open.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }
}
