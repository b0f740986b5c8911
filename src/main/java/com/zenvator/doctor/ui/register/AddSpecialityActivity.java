/*
 * Shows and edits the list of selected specialities (IcdBean) passed in through the intent,
 * allowing up to ten. Add opens SearchSpecialityActivity with the current list and replaces the
 * list with the one returned. Long press offers delete. When isUpload is set, delete first sends
 * the remaining items to the server through ProfileUpdateRequest and removes the item locally only
 * on success. selectedList holds the data, and the adapter is refilled from it after every change.
 * finish() returns the list to the caller.
 */
package com.zenvator.doctor.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.bean.IcdBean;
import com.zenvator.doctor.profile.ProfileUpdateRequest;
import com.zenvator.doctor.ui.adapter.SpecialityGridAdapter;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.OptionListDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 已添加擅长Activity
 */
public class AddSpecialityActivity extends YibaoActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    private LinearLayout specialityLayout;// 擅长的layout
    private ListView specialityList;// 已经选中的擅长列表
    private ImageView addButton;// 添加选择按钮
    private SpecialityGridAdapter adapter;// 选中的适配器
    private List<IcdBean> selectedList = new ArrayList<IcdBean>();// 选中的list
    /**
     * Rebuilt before each upload with every item except the one being deleted.
     */
    private List<IcdBean> remainingList = new ArrayList<IcdBean>();// 剩余未删除的
    private boolean isUpload; // 我的资料的时候进来的，需要进行比对更新
    private String roomId = ""; // 当前的科室id
    private TextView remindView;
    /**
     * Kept in a field so the asynchronous success callback removes the position chosen at
     * long-press time.
     */
    private int deletePosition; // 删除的item的位置。

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_speciality;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.activity_add_speciality_title, true);
        addButton = (ImageView) findViewById(R.id.ivRight);
        addButton.setImageResource(R.drawable.yb_title_add_selector);
        addButton.setVisibility(View.VISIBLE);
        specialityLayout = (LinearLayout) findViewById(R.id.llSpecialiy);
        specialityList = (ListView) findViewById(R.id.lvSpecialiyList);
        remindView = (TextView) findViewById(R.id.tvAddSpecialiyRemind);

    }

    @Override
    protected void initData() {
        isUpload = getIntent().getBooleanExtra("isUpload", false);
        // getStringExtra returns null when the extra is absent, replacing the empty default.
        roomId = getIntent().getStringExtra("roomId");
        @SuppressWarnings("unchecked")
        List<IcdBean> list = (List<IcdBean>) getIntent().getSerializableExtra("select_speciality");
        // Copies the incoming items so selectedList and the adapter start with the same contents.
        if (list != null && list.size() > 0) {
            selectedList.addAll(list);
        }
        adapter = new SpecialityGridAdapter(this);
        adapter.addAll(selectedList);
        specialityList.setAdapter(adapter);
        updateSpecialityVisibility();
    }

    private void updateSpecialityVisibility() {
        // The whole section is hidden when the list is empty.
        if (adapter.getCount() > 0) {
            specialityLayout.setVisibility(View.VISIBLE);
        } else {
            specialityLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        addButton.setOnClickListener(this);
        specialityList.setOnItemLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            // Counts 0 to 9 may open the search screen; at 10 a toast is shown instead.
            if (selectedList.size() < 10) {
                Intent intent = new Intent(this, SearchSpecialityActivity.class);
                Bundle bundle = new Bundle();
                // Sends the current count and items so the search screen knows what is already
                // chosen.
                bundle.putInt("select_speciality_size", selectedList.size());
                bundle.putSerializable("select_speciality", (Serializable) selectedList);
                bundle.putBoolean("isUpload", isUpload);
                bundle.putString("roomId", roomId);
                intent.putExtras(bundle);
                // Request code 101 is matched in onActivityResult.
                startActivityForResult(intent, 101);
            } else {
                showToast(R.string.add_speciality_num_more_ten_toast);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 101 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            selectedList.clear();
            // The returned list replaces selectedList, and the adapter is refilled from it.
            selectedList = (List<IcdBean>) bundle.getSerializable("select_speciality");
            adapter.clear();
            adapter.addAll(selectedList);
            updateSpecialityVisibility();
        }

        // super is called for every result, matched or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Every finish, including the back button, returns RESULT_OK with the current list, so the
        // caller receives edits without a separate confirm step.
        Intent intent = new Intent();
        intent.putExtra("select_speciality", (Serializable) selectedList);
        setResult(RESULT_OK, intent);

        super.finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Delete is offered only while more than one item remains, so long press cannot empty the
        // list. The event is consumed either way.
        if (selectedList.size() > 1) {
            OptionListDialog dialog = new OptionListDialog(this, new OptionListDialog.OnOptionSelectedListener() {

                @Override
                public void onOptionSelected(int resId, String title) {
                    // 2 is the id given to the delete option below.
                    if (resId == 2) {
                        deletePosition = position;
                        if (isUpload) {
                            remainingList.clear();
                            // Builds the space-separated names of the items kept; e.g. items A, B,
                            // C with position 1 deleted give "A C " and remainingList [A, C].
                            StringBuilder sb = new StringBuilder();
                            int size = selectedList.size();
                            for (int i = 0; i < size; i++) {
                                if (i != position) {
                                    remainingList.add(selectedList.get(i));
                                    sb.append(selectedList.get(i).getIcdName()).append(" ");
                                }
                            }
                            ProfileUpdateRequest request = new ProfileUpdateRequest(AddSpecialityActivity.this);
                            request.updateExperts(sb.toString(), remainingList);
                            request.setCallback(new ApiRequest.ResultCallback<Void>() {

                                @Override
                                public void onError(String code, String message, int errType) {
                                    showLongToast(message);
                                }

                                @Override
                                public void onSuccess(String code, String message, Void result) {
                                    // The local list changes only after the server accepts the
                                    // update.
                                    removeItem(deletePosition);
                                }
                            });
                            request.executeWithProgress(true);
                        } else {
                            removeItem(deletePosition);
                        }
                    }
                }
            });
            dialog.addOption(2, getString(R.string.yb_delete));
            dialog.show();
        }
        return true;
    }

    private void removeItem(int pos) {
        // Removes by index, which must still match the position the adapter showed.
        selectedList.remove(pos);
        adapter.clear();
        adapter.addAll(selectedList);
        updateSpecialityVisibility();
    }
}
