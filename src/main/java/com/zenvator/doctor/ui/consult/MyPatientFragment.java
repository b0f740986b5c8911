/*
 * Shows patient groups, fetched with TagListRequest, in a pull-to-refresh list and opens
 * PatientListActivity for the group that is tapped. initData wires the refresh and click
 * listeners. initListeners then creates the adapter, registers a broadcast receiver and makes the
 * first load with a progress indicator. A "vip" push broadcast reloads with progress, and a pull
 * refresh reloads without it. Every load replaces the adapter's contents. The receiver is
 * unregistered in onDestroy.
 */
package com.zenvator.doctor.ui.consult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;

import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.PatientGroup;
import com.zenvator.doctor.request2.TagListRequest;
import com.zenvator.doctor.ui.adapter.PatientTypeAdapter;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.RefreshListView;

import java.util.List;

/**
 * 我的患者
 */
public class MyPatientFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private RefreshListView listView;
    private PatientTypeAdapter adapter;

    @Override
    protected void initViews() {
        listView = (RefreshListView) findViewById(R.id.lvMyPatientType);
        listView.setEmptyText(R.string.no_tag);
    }

    @Override
    protected void initData() {
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh passes false to executeWithProgress, unlike the initial load and
                // the broadcast-triggered load.
                loadPatients(false);
            }
        });
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, while getContext is still used for the receiver it
        // was registered with.
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    protected void initListeners() {
        // The adapter must exist before the first loadPatients call below, because the success
        // callback writes straight into it.
        adapter = new PatientTypeAdapter(getContext());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        registerReceiver2();
        loadPatients(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(getContext(), PatientListActivity.class);
        // The tapped PatientGroup is passed under the "item" extra, which PatientListActivity
        // receives.
        intent.putExtra("item", (PatientGroup) parent.getAdapter().getItem(position));
        startActivity(intent);
    }

    /**
     * 患者列表刷新广播接收者
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if ("com.zenvator.doctor.lk.push.vip".equals(action)) {
                loadPatients(true);
            }
        }
    };

    /**
     * 注册消息接收者
     */
    private void registerReceiver2() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.doctor.lk.push.vip");
        getContext().registerReceiver(receiver, intentFilter);
    }

    /**
     * On success, the adapter's rows are replaced by the result. On error, the list is left
     * unchanged. When the request finishes, both the refresh state and the load-more state of the
     * list are closed, so the pull indicator does not stay stuck.
     */
    private void loadPatients(boolean showProgressBar) {
        TagListRequest request = new TagListRequest(getContext());
        request.setCallback(new ApiRequest.ResultCallback<List<PatientGroup>>() {
            @Override
            public void onSuccess(String action, String message, List<PatientGroup> result) {
                // clear then addAll makes each load a full replacement rather than an append, so
                // reloading twice never duplicates groups.
                adapter.clear();
                adapter.addAll(result);
            }

            @Override
            public void onError(String action, String message, int errorCode) {
            }
        });
        request.setOnPostRequestListener(new ApiRequest.OnPostRequestListener() {
            @Override
            public void onRequestFinished() {
                listView.finishRefresh();
                listView.finishLoad();
            }
        });
        request.executeWithProgress(showProgressBar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_patient;
    }
}
