/*
 * Shows the locally stored messages of one type in a list, first straight from MessageManager and
 * again after LeaveMessageListRequest finishes. A broadcast receiver, registered in initData and
 * removed in onDestroy, reloads the list on a push. If the fragment is not resumed, it sets
 * pendingRefresh instead, and onResume reloads once. Tapping a row opens SecondLyMsgActivity for a
 * result with the tapped MsgBean, and an OK result moves the returned message to the top.
 */
package com.zenvator.doctor.ui.msg.ly;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message2.MessageManager;
import com.zenvator.doctor.request2.LeaveMessageListRequest;
import com.zenvator.doctor.ui.msg.adapter.PatientMsgAdapter;
import com.zenvator.network.ApiRequest.OnPostRequestListener;
import com.zenvator.widget.OnViewItemClickListener;

import java.io.Serializable;

public class LyMsgFragment extends BaseFragment {

    // 留言列表
    private ListView listView;
    // 留言适配器
    private PatientMsgAdapter msgAdapter;
    
    private MessageManager msgDao;

    /**
     * Set by the push receiver when a broadcast arrives while the fragment is not resumed.
     * onResume consumes it with a single reload and then clears it.
     */
    private boolean pendingRefresh;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_first_ly_msg;
    }

    @Override
    protected void initViews() {
        // 获取控件
        listView = (ListView) findViewById(R.id.lv_msg);
        View emptyView = findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            reloadMessages();
            pendingRefresh = false;
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        msgDao = MessageManager.getInstance();
        
        // 注册推送广播
        registerPushReceiver();
        // The adapter must exist before reloadMessages and the request callback below fill it.
        msgAdapter = new PatientMsgAdapter(getContext(), new OnViewItemClickListener() {
            @Override
            public void onViewItemClick(View v, int position) {
                // 查看详情
                Intent intent = new Intent(getContext(), SecondLyMsgActivity.class);
                // The item is sent as a Serializable extra, and SecondLyMsgActivity reads it back
                // under the same "msgBean" key.
                intent.putExtra("msgBean", (Serializable) msgAdapter.getItem(position));
                startActivityForResult(intent, 100);
            }
        });
        listView.setAdapter(msgAdapter);

        reloadMessages();
        
        // 查询服务器最近消息列表
        LeaveMessageListRequest request = new LeaveMessageListRequest(getContext());
        request.setOnPostRequestListener(new OnPostRequestListener() {
            @Override
            public void onRequestFinished() {
                reloadMessages();
            }
        });
        request.executeWithProgress(true);
    }

    /**
     * Finds the first row with the same creator as the returned message, removes it and puts the
     * returned message at index 0. If no row matches, the list is left unchanged.
     */
    private void updateItem(MsgBean message) {
        if (message == null) {
            return;
        }
        for (int i = 0; i < msgAdapter.getCount(); i++) {
            MsgBean temp = msgAdapter.getItem(i);
            if (message.getCreateBy().equals(temp.getCreateBy())) {
                msgAdapter.remove(temp);
                msgAdapter.insert(message, 0);
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            updateItem((MsgBean) data.getSerializableExtra("msgBean"));
        }
    }

    /**
     * Replaces the whole list with MessageManager's messages of type 5, so the reordering done by
     * updateItem is overwritten on each reload.
     */
    private void reloadMessages() {
        msgAdapter.clear();
        msgAdapter.addAll(msgDao.listMessagesByType(5));
    }

    private void registerPushReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.doctor.lk.push.ly");
        getContext().registerReceiver(pushReceiver, intentFilter);
    }

    // 监听push消息
    public BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zenvator.doctor.lk.push.ly".equals(action)) {
                // Only a resumed fragment reloads now; otherwise the reload waits for onResume.
                if (isResumed()) {
                    reloadMessages();
                } else {
                    pendingRefresh = true;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != pushReceiver) {
            getContext().unregisterReceiver(pushReceiver);
        }
    }

}
