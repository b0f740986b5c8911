/*
 * Lists doctor titles through DoctorTitleAdapter in one of two modes, chosen by the "isSelect"
 * extra. In select mode the list is enabled and a tapped item is returned to the caller as
 * "titleBean". Otherwise a header is added, the server is asked for the title under review, and
 * the confirm button submits a changed selection after a warning dialog. The load and update paths
 * both use showTitle: a non-empty audit id disables the list, clears its selection and hides the
 * confirm button. A profile-status receiver closes the screen for certain status or type values.
 */
package com.zenvator.doctor.ui.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request.DoctorTitleRequest;
import com.zenvator.doctor.request.TitleUpdateRequest;
import com.zenvator.doctor.ui.adapter.DoctorTitleAdapter;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.MessageDialog;
import com.zenvator.widget.OnViewItemClickListener;

import java.io.Serializable;

/**
 * 我的职称/职务
 */
public class MyPositionActivity extends YibaoActivity {

    /**
     * Confirm button in the title bar; showTitle toggles its visibility.
     */
    private TextView rightView;
    private ListView positionList;
    private DoctorTitleAdapter adapter;
    private View headerView;
    /**
     * Current title id from the caller. It is preselected in the adapter and compared with the
     * selection to detect a change.
     */
    private String titleId;
    /**
     * True only when the caller passes "isSelect" as true; it does not change for the life of the
     * screen.
     */
    private boolean selectMode;

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.personal_info_clinic_professional_label, true);
        rightView = (TextView) findViewById(R.id.tvRight);
        rightView.setText(R.string.yb_ok);
        positionList = (ListView) findViewById(R.id.lv_position);
        // Inflated with the list as parent but not attached, so addHeaderView can attach it later.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_my_position, positionList, false);
    }

    @Override
    protected void initData() {
        titleId = getIntent().getStringExtra("title_id");
        selectMode = getIntent().getBooleanExtra("isSelect", false);
        if(selectMode == false){
            // The false flag makes the header non-selectable. In select mode no header is added at
            // all.
            positionList.addHeaderView(headerView, null, false);
        }
        adapter = new DoctorTitleAdapter(this, new OnViewItemClickListener() {
            @Override
            public void onViewItemClick(View view, int position) {
                // Outside select mode this listener ignores taps; the confirm button reads the
                // selection from the adapter instead.
                if (selectMode) {
                    Intent data = new Intent();
                    // Sends the adapter item itself, so the cast needs every item to be
                    // Serializable.
                    data.putExtra("titleBean", (Serializable) adapter.getItem(position));
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        positionList.setAdapter(adapter);
        // Set before any load so the caller's title shows as selected; showTitle may clear it
        // later.
        adapter.setSelectedId(titleId);
        if(selectMode){
            // Select mode skips the server load and enables the list straight away.
            adapter.setEnabled(true);
        }else{
            loadTitles();
        }
        registerStatusReceiver();
    }

    /**
     * Fetches the title under review and updates the list.
     */
    private void loadTitles() {
        DoctorTitleRequest tableRequest = new DoctorTitleRequest(this);
        tableRequest.setCallback(new ApiRequest.ResultCallback<String>() {

            @Override
            public void onSuccess(String resultCode, String resultDesc, String data) {
                // The returned string is used as the audit id, so a null or empty body leaves the
                // list enabled.
                showTitle(data);
            }

            @Override
            public void onError(String resultCode, String resultDesc, int errorCode) {
                showToast(resultDesc);
            }
        });
        tableRequest.executeWithProgress(true);
    }

    @Override
    protected void initListeners() {
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final String selectedId = adapter.getSelectedId();
                // A null selection, or one that differs from titleId, goes to the confirmation
                // dialog; an unchanged selection just closes the screen.
                if (selectedId == null || !selectedId.equals(titleId)) {
                    MessageDialog.showTwoButtons(view.getContext(), getString(R.string.note_warm),
                            getString(R.string.update_title_note),
                            getString(R.string.yb_cancel),
                            getString(R.string.yb_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            TitleUpdateRequest request = new TitleUpdateRequest(MyPositionActivity.this);
                                            // selectedId is final so the nested callbacks use the
                                            // value captured at the click.
                                            request.setTitleId(selectedId);
                                            request.setCallback(new ApiRequest.ResultCallback<Void>() {
                                                @Override
                                                public void onSuccess(String resultCode, String resultDesc, Void data) {
                                                    showToast(resultDesc);
                                                    // The submitted id becomes the audit id, so after a
                                                    // successful update the list is locked and the
                                                    // confirm button hidden.
                                                    showTitle(selectedId);
                                                }

                                                @Override
                                                public void onError(String resultCode, String resultDesc, int errorCode) {
                                                    showToast(resultDesc);
                                                }
                                            });
                                            request.executeWithProgress(true);
                                            break;
                                    }
                                }
                            });
                } else {
                  finish();
                }
            }
        });
    }

    private void showTitle(String auditId){
        adapter.setAuditId(auditId);
        // Null or "" counts as not under review. For example, "12" disables the list, clears the
        // selection and hides the button, while "" enables the list and shows the button.
        boolean auditing = !TextUtils.isEmpty(auditId);
        if (auditing) {
            adapter.setSelectedId("");
        }
        adapter.setEnabled(!auditing);
        rightView.setVisibility(auditing ? View.GONE : View.VISIBLE);
    }


    /**
     * Listens for profile status changes.
     */
    private void registerStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.doctor.lk.profile.status.change");
        registerReceiver(statusReceiver, intentFilter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_myposition;
    }

    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This status check runs before the action check, so any received broadcast whose
            // status is "3" closes the screen.
            String status = intent.getStringExtra("status");
            if ("3".equals(status)) {
                finish();
            }
            if ("com.zenvator.doctor.lk.profile.status.change".equals(intent.getAction())) {
                String type = intent.getStringExtra("type");
                if (!TextUtils.isEmpty(type)) {
                    // "type" is split on commas. For example, "2,1" closes the screen at its
                    // second entry, while "2,5" leaves it open.
                    String[] types = type.split(",");
                    for (String t : types) {
                        if ("0".equals(t) || "1".equals(t)) {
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
        // Unregistered before super.onDestroy, undoing the registration made in initData.
        if (statusReceiver != null){
            unregisterReceiver(statusReceiver);
        }
        super.onDestroy();
    }
}
