/*
 * Lists the doctor instructions of one health record page by page, with pull-to-refresh and
 * load-more. lastApprovaId is the paging cursor: empty asks for the first page, otherwise it holds
 * the id of the last item received. A refresh resets the cursor and sets refreshing, so the next
 * successful response replaces the list; a load-more keeps both and appends. If the server reports
 * the record deleted, the screen finishes with isDelete in its result.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request2.ApprovalListRequest;
import com.zenvator.doctor.bean.DoctorApproval;
import com.zenvator.doctor.ui.adapter.ApprovalAdapter;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.RefreshListView;

import java.util.List;

/**
 * 批示列表
 */

public class HealthRecordApprovaListActivity extends YibaoActivity {

    private RefreshListView listView;

    private ApprovalAdapter adapter;


    private String healthRecordId;
    private String patientId;
    /**
     * Empty means start from the first page; it advances to the last item's id after each
     * non-empty page.
     */
    private String lastApprovaId = "";
    /**
     * Set by pull-to-refresh and cleared by the first success after it, so only that response
     * clears the adapter.
     */
    private boolean refreshing;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_health_record_approva_list;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.health_record_approva_title, true);
        listView = (RefreshListView) findViewById(R.id.lv_approva);
    }

    @Override
    protected void initData() {
        patientId = getIntent().getStringExtra("patientId");
        healthRecordId = getIntent().getStringExtra("healthRecordId");
        adapter = new ApprovalAdapter(this);
        listView.setAdapter(adapter);
        // The first load shows a progress indicator; later refreshes and page loads rely on the
        // list's own indicators.
        loadApprovals(true);
    }

    @Override
    protected void initListeners() {
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                lastApprovaId = "";
                loadApprovals(false);
            }
        });
        listView.setOnLoadListener(new RefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadApprovals(false);
            }
        });

    }

    private void loadApprovals(boolean progress) {
        ApprovalListRequest request = new ApprovalListRequest(this);
        request.putParams(healthRecordId, patientId, lastApprovaId);
        request.setCallback(new ApiRequest.ResultCallback<List<DoctorApproval>>() {
            @Override
            public void onError(String action, String result, int code) {
                showToast(result);
                if (code == 2010) {
                    Intent intent = new Intent();
                    intent.putExtra("isDelete", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onSuccess(String action, String result, List<DoctorApproval> data) {
                // On refresh, old rows are cleared just before the new first page is added, so the
                // list is not left empty while the request runs.
                if (refreshing) {
                    adapter.clear();
                    refreshing = false;
                }
                adapter.addAll(data);
                listView.setResultSize(data.size());
                // An empty page leaves the cursor unchanged, so a further load-more asks from the
                // same position again.
                if (data.size() > 0) {
                    DoctorApproval doctorApproval = data.get(data.size() - 1);
                    lastApprovaId = doctorApproval.getApprovaId();
                }
            }
        });
        request.setOnPostRequestListener(new ApiRequest.OnPostRequestListener() {
            @Override
            public void onRequestFinished() {
                listView.finishRefresh();
                listView.finishLoad();
                listView.setBackgroundResource(adapter.getCount() > 0 ? R.color.yb_gray_bg
                        : android.R.color.transparent);
            }
        });
        request.executeWithProgress(progress);
    }

}
