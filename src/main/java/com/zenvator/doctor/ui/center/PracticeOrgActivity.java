/*
 * Lists a doctor's practice organisations: a first practice, optional others, and, when one is
 * under review, a non-clickable header with its two level names. Each load clears and rebuilds the
 * adapter, removes the header and re-adds it only for an in-review entry. Swiping position 0
 * offers a modify action that opens the first-practice editor, and a returned OK reloads the list.
 * A broadcast receiver, registered in initData and unregistered in onDestroy, closes the screen on
 * certain status values.
 */
package com.zenvator.doctor.ui.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request.DoctorPracticeRequest;
import com.zenvator.doctor.bean.DepartmentCategory;
import com.zenvator.doctor.ui.adapter.PracticeOrgAdapter;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.swipemenulistview.SwipeMenuItem;
import com.zenvator.widget.swipemenulistview.SwipeMenuLayout;
import com.zenvator.widget.swipemenulistview.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 执业机构
 */
public class PracticeOrgActivity extends YibaoActivity {

    private SwipeMenuListView practiceList;        // 执业机构列表
    private PracticeOrgAdapter adapter;
    private TextView oneLevelNameView, secLevelNameView, inReviewView;
    private View headerView;
    /**
     * Taken from the launching intent; when empty, swiping is enabled after a load, otherwise it
     * stays off.
     */
    private String doctorId;

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.practicing_org, true);
        practiceList = (SwipeMenuListView) findViewById(R.id.lv_practice_org);
        headerView = LayoutInflater.from(this).inflate(R.layout.header_practice_org,
                practiceList, false);
        oneLevelNameView = (TextView) headerView.findViewById(R.id.tvOneLevelName);
        secLevelNameView = (TextView) headerView.findViewById(R.id.tvSecLevelName);
        inReviewView = (TextView) headerView.findViewById(R.id.tvInReView);
    }

    @Override
    protected void initData() {
        registerStatusReceiver();

        doctorId = getIntent().getStringExtra("doctorId");

        // The header starts hidden and is added before setAdapter; each successful load removes it
        // and decides again whether to show it.
        inReviewView.setVisibility(View.GONE);
        adapter = new PracticeOrgAdapter(this);
        practiceList.addHeaderView(headerView, null, false);
        practiceList.setAdapter(adapter);
        loadPractice();
    }

    @Override
    protected void initListeners() {
        // 第一执业点左滑修改
        SwipeMenuListView.SwipeMenuCreator creator = new SwipeMenuListView.SwipeMenuCreator() {
            @Override
            public List<SwipeMenuItem> create(int position, int width){
                List<SwipeMenuItem> menuItems = new ArrayList<>();
                // Only position 0 gets a menu item; every other row returns an empty list and so
                // has nothing to swipe.
                if (position == 0) {
                    SwipeMenuItem modifyItem = new SwipeMenuItem(1);
                    modifyItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                    modifyItem.setPadding(AutoLayoutHelper.scale(30));
                    modifyItem.setTitle(getString(R.string.yb_modify));
                    modifyItem.setTitleSize(AutoLayoutHelper.scale(34));
                    modifyItem.setTitleColor(Color.WHITE);
                    modifyItem.setTextStyle(1);
                    menuItems.add(modifyItem);
                }
                return menuItems;
            }
        };
        practiceList.setMenuCreator(creator);
        practiceList.setOnMenuItemClickListener(new SwipeMenuLayout.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenuItem menuItem) {
                Intent intent = new Intent(PracticeOrgActivity.this, FirstPracticeActivity.class);
                // The editor always receives adapter item 0, matching the only row that carries
                // this menu.
                intent.putExtra("firstPractice", (Serializable) adapter.getItem(0));
                // Request code 1 is matched in onActivityResult to reload the list after a
                // successful edit.
                startActivityForResult(intent, 1);
                return false;
            }
        });
    }

    private void loadPractice() {
        DoctorPracticeRequest request = new DoctorPracticeRequest(this, doctorId);
        request.setCallback(new ApiRequest.ResultCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(String resultCode, String result, Map<String, Object> data) {
                inReviewView.setVisibility(View.GONE);
                // Removing the header first keeps a stale in-review entry from surviving a reload
                // in which nothing is under review.
                practiceList.removeHeaderView(headerView);
                // Swipe editing is enabled only when no doctorId was passed, and is turned off
                // again below if an entry is under review.
                practiceList.setSwipeEnabled(TextUtils.isEmpty(doctorId));
                adapter.clear();

                DepartmentCategory firstPractice = (DepartmentCategory) data.get("firstPractice");
                DepartmentCategory inReview = (DepartmentCategory) data.get("inReview");
                ArrayList<DepartmentCategory> otherPractice = (ArrayList<DepartmentCategory>) data.get("otherPractice");

                // Rows are added first practice then others, so a returned first practice sits at
                // adapter index 0.
                if (firstPractice != null) {
                    adapter.add(firstPractice);
                }
                if (inReview != null) {
                    inReviewView.setVisibility(View.VISIBLE);
                    oneLevelNameView.setText(inReview.getOneLevelName());
                    secLevelNameView.setText(inReview.getSecLevelName());
                    practiceList.addHeaderView(headerView, null, false);
                    practiceList.setSwipeEnabled(false);
                }
                if (null != otherPractice && otherPractice.size() > 0) {
                    adapter.addAll(otherPractice);
                }
            }

            @Override
            public void onError(String resultCode, String msg, int requestResult) {
                showToast(msg);
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == RESULT_OK){
            loadPractice();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_practice_org;
    }

    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String credentialStatus = intent.getStringExtra("status");
            // A status of "3" finishes the screen whatever the broadcast action.
            if ("3".equals(credentialStatus)) {
                finish();
            }

            if("com.zenvator.doctor.lk.profile.status.change".equals(intent.getAction())){
                String type = intent.getStringExtra("type");
                if(!TextUtils.isEmpty(type)){
                    // type may hold several comma-separated codes; e.g. "1,2" finishes because it
                    // contains "2", and one matching code is enough.
                    String[]tmps = type.split(",");
                    for(String tmp:tmps) {
                        if ("0".equals(tmp) || "2".equals(tmp)) {
                            finish();
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
        super.onDestroy();
    }

    /**
     * Listens only for the profile status-change action.
     */
    private void registerStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.doctor.lk.profile.status.change");
        registerReceiver(statusReceiver, intentFilter);
    }
}
