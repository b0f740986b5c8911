/*
 * Paged doctor list from which the user picks one to recommend. After confirming in a two-button
 * dialog, the doctor is returned as doctor_bean with RESULT_OK. Pull-to-refresh resets to page 1
 * and clears rows on the next success; load-more appends the current page. Each success advances
 * the page. The isFromDYFZ extra only chooses the dialog title.
 */
package com.zenvator.doctor.ui.doctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request2.SearchDoctorsRequest;
import com.zenvator.doctor.bean.DoctorInfo;
import com.zenvator.doctor.ui.adapter.DoctorAdapter;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.MessageDialog;
import com.zenvator.widget.RefreshListView;

import java.util.List;

public class SelectRecommendDoctorActivity extends YibaoActivity implements AdapterView.OnItemClickListener {

    private RefreshListView lvDoctor;
    private DoctorAdapter doctorAdapter;
    /**
     * Next page to request, starting at 1. After pages 1 and 2 succeed it is 3; an error leaves it
     * unchanged, so load-more retries that page.
     */
    private int page = 1;
    private boolean fromDYFZ;

    /**
     * True from a pull-to-refresh until that request ends. It makes onSuccess clear the old rows
     * first, and it is reset in onRequestFinished on both success and error.
     */
    private boolean refreshing;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_recommend_doctor;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.activity_select_recommend_doctor_title, true);
        lvDoctor = (RefreshListView) findViewById(R.id.lv_doctor);
        lvDoctor.setEmptyText(R.string.search_doctor_null_show);
    }

    @Override
    protected void initData() {
        // Read once here and used only to pick the confirmation dialog's title.
        fromDYFZ = getIntent().getBooleanExtra("isFromDYFZ", false);
        doctorAdapter = new DoctorAdapter(this);
        lvDoctor.setAdapter(doctorAdapter);
        loadDoctors(true);
    }

    @Override
    protected void initListeners() {
        lvDoctor.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                page = 1;
                loadDoctors(false);
            }
        });

        lvDoctor.setOnLoadListener(new RefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadDoctors(false);
            }
        });
        lvDoctor.setOnItemClickListener(this);
    }

    /**
     * Requests the current page. On success, a pending refresh clears the adapter, new rows are
     * appended, the list gets the row count, and page is incremented. Errors only show the server
     * message.
     */
    private void loadDoctors(final boolean showProgress) {
        SearchDoctorsRequest searchDoctorsRequest = new SearchDoctorsRequest(this);

        searchDoctorsRequest.setCurPage(page);
        searchDoctorsRequest.setCallback(new ApiRequest.ResultCallback<List<DoctorInfo>>() {
            @Override
            public void onSuccess(String resultCode, String msg, List<DoctorInfo> list) {
                if (refreshing) {
                    doctorAdapter.clear();
                }
                doctorAdapter.addAll(list);
                lvDoctor.setResultSize(list.size());
                page++;
            }

            @Override
            public void onError(String errorCode, String msg, int resultCode) {
                showToast(msg);
            }
        });
        // Both indicators are stopped because either a refresh or a load-more may have started
        // this request.
        searchDoctorsRequest.setOnPostRequestListener(new ApiRequest.OnPostRequestListener() {
            @Override
            public void onRequestFinished() {
                refreshing = false;
                lvDoctor.finishRefresh();
                lvDoctor.finishLoad();
            }
        });
        searchDoctorsRequest.executeWithProgress(showProgress);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the AdapterView at the tapped position and is captured as final for
        // the dialog callback.
        final DoctorInfo docInfo = (DoctorInfo) parent.getItemAtPosition(position);
        MessageDialog.showTwoButtons(SelectRecommendDoctorActivity.this,
                getString(fromDYFZ ? R.string.note_dy : R.string.note_zz),
                getString(R.string.recommend_affirm_content, docInfo.getDocName()),
                getString(R.string.yb_cancel),
                getString(R.string.recommend_affirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button returns the doctor and finishes. Any other
                        // button leaves this screen open.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent();
                                intent.putExtra("doctor_bean", docInfo);
                                setResult(RESULT_OK, intent);
                                finish();
                                break;

                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK result for request code 100 is passed straight through to this screen's
        // caller, and the screen closes.
        if (100 == requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
