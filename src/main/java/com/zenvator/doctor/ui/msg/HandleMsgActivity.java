/*
 * Shows messages of one business type, taken from the intent, in two tabs: pending and handled,
 * both filtered by the intent's orgId. Both lists are read from the local MessageManager store.
 * Pulling the pending list first syncs from the server, while pulling the handled list only
 * rereads the store. Tapping an item opens its detail screen for a result, and a returned message
 * moves to the top of the handled list. A push broadcast reloads both lists, and onStop tells the
 * store whether anything is still pending or unread.
 */
package com.zenvator.doctor.ui.msg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.home.MsgListRequest;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message2.MessageManager;
import com.zenvator.doctor.ui.msg.adapter.OrgMsgAdapter;
import com.zenvator.doctor.ui.msg.sz.DealSzActivity;
import com.zenvator.image.NetworkUtils2;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.RefreshListView;

import java.util.List;

/**
 * 已处理及未处理信息界面
 *
 */
public class HandleMsgActivity extends YibaoActivity implements AdapterView.OnItemClickListener {
    /**
     * Read from the intent extra, -1 when absent. Only type 2 sets up adapters, a detail screen
     * and a receiver.
     */
    private int bizType;
    private String orgId;
    private MessageManager msgDao;
    private RefreshListView unhandleList;
    private RefreshListView handleList;
    private TextView unhandleTab;
    private ArrayAdapter<MsgBean> unhandleAdapter;
    private TextView handleTab;
    private ArrayAdapter<MsgBean> handleAdapter;
    /**
     * Registered in configureTabs and unregistered in onDestroy; null when no action was given.
     */
    private MsgReceiver msgReceiver;
    private LinearLayout unhandleLayout;
    private LinearLayout handleLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_handle_msg;
    }

    @Override
    protected void initViews() {
        unhandleTab = (TextView) findViewById(R.id.tv_unhandle);
        handleTab = (TextView) findViewById(R.id.tv_handle);
        unhandleLayout = (LinearLayout) findViewById(R.id.ll_unhandle);
        handleLayout = (LinearLayout) findViewById(R.id.ll_handle);
        unhandleList = (RefreshListView) findViewById(R.id.lv_unhandle);
        handleList = (RefreshListView) findViewById(R.id.lv_handle);
    }

    @Override
    protected void initData() {
        msgDao = MessageManager.getInstance();
        bizType = getIntent().getIntExtra("bizType", -1);
        orgId = getIntent().getStringExtra("orgId");
        // Only type 2 creates the adapters, titles and receiver; the steps below use the adapters.
        switch (bizType) {
            case 2:
                unhandleAdapter = new OrgMsgAdapter(this, false);
                handleAdapter = new OrgMsgAdapter(this, true);
                configureTabs(R.string.consult_online_consultation, R.string.sz_msg_list_title
                        , R.string.text_haveno_unhandle_consult_message, "com.zenvator.doctor.lk.push.sz");
                break;
            default:
                break;
        }
        unhandleList.setAdapter(unhandleAdapter);
        handleList.setAdapter(handleAdapter);
        // Stored data is shown first, then the pending list is refreshed from the server.
        loadUnhandleList();
        loadHandleList();
        switchTab(1);
        syncUnhandleList();
    }

    /**
     * Sets the title, tab label and empty texts for the type, and registers the receiver for the
     * given broadcast action. The handled list's empty text is the same for every type.
     */
    protected void configureTabs(int titleRes, int unhandleRes, int unhandleEmptyRes, String broadcastAction) {
        setTitleWithBack(titleRes, true);
        unhandleTab.setText(unhandleRes);
        unhandleList.setEmptyText(unhandleEmptyRes);
        handleList.setEmptyText(R.string.text_haveno_handle_consult_message);
        registerMsgReceiver(broadcastAction);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears this type's push notifications each time the screen becomes visible.
        cancelPushNotification(bizType);
    }

    @Override
    protected void initListeners() {
        unhandleList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncUnhandleList();
            }
        });
        unhandleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });
        unhandleList.setOnItemClickListener(this);
        handleList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHandleList();
            }
        });
        handleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(2);
            }
        });
        handleList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One handler serves both lists; the parent view tells them apart.
        MsgBean msgBean = (MsgBean) parent.getAdapter().getItem(position);
        // Opening a handled item clears its new flag in the store and on screen. Pending items are
        // left unchanged.
        if (parent == handleList) {
            msgBean.setNew(false);
            msgDao.updateMessageRecord(msgBean);
            handleAdapter.notifyDataSetChanged();
        }
        Intent intent = new Intent();
        intent.putExtra("msgBean", msgBean);
        switch (bizType) {
            case 2:
                intent.setClass(this, DealSzActivity.class);
                break;
            default:
                break;
        }
        // Request code 100 is matched in onActivityResult. A type other than 2 leaves the intent
        // with no target class.
        startActivityForResult(intent, 100);
    }

    /**
     * 切换tab
     *
     * @param tabId 1 未处理, 2 已处理
     */
    private void switchTab(int tabId) {
        // Any other id leaves both tabs unchanged.
        switch (tabId) {
            case 1:
                unhandleTab.setSelected(true);
                unhandleLayout.setVisibility(View.VISIBLE);
                handleTab.setSelected(false);
                handleLayout.setVisibility(View.GONE);
                break;
            case 2:
                unhandleTab.setSelected(false);
                unhandleLayout.setVisibility(View.GONE);
                handleTab.setSelected(true);
                handleLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 从服务器同步待处理消息
     */
    private void syncUnhandleList() {
        // On success the pending list is reread from the store. On error only the refresh
        // indicator stops, so the old rows stay.
        MsgListRequest req = new MsgListRequest(this, bizType);
        req.setCallback(new ApiRequest.ResultCallback<Void>() {
            @Override
            public void onSuccess(String api, String msg, Void resp) {
                loadUnhandleList();
            }

            @Override
            public void onError(String code, String msg, int errorType) {
                showToast(msg);
                unhandleList.finishRefresh();
            }
        });
        req.executeWithProgress(false);
    }

    /**
     * 获取未处理消息
     */
    private void loadUnhandleList() {
        // Pending means the store's handled flag is false. finishRefresh ends any pull-to-refresh
        // in progress.
        unhandleAdapter.clear();
        List<MsgBean> list = msgDao.listMessagesByCodeAndOrg(bizType, false, orgId);
        unhandleAdapter.addAll(list);
        unhandleList.finishRefresh();
    }

    /**
     * 获取已处理消息
     */
    private void loadHandleList() {
        handleAdapter.clear();
        List<MsgBean> list = msgDao.listMessagesByCodeAndOrg(bizType, true, orgId);
        handleAdapter.addAll(list);
        handleList.finishRefresh();
    }

    /**
     * item移动到已处理
     *
     * @param msgBean item
     */
    protected void moveToHandled(MsgBean msgBean) {
        // Matches by bizId. A pending match is removed and the returned bean is put at the top of
        // the handled list. A handled match has its old entry replaced by the returned bean at the
        // top. A bean found in neither list changes nothing.
        if (msgBean == null) {
            return;
        }
        for (int i = 0; i < unhandleAdapter.getCount(); i++) {
            MsgBean item = unhandleAdapter.getItem(i);
            if (msgBean.getBizId() == item.getBizId()) {
                unhandleAdapter.remove(item);
                handleAdapter.insert(msgBean, 0);
                return;
            }
        }
        for (int i = 0; i < handleAdapter.getCount(); i++) {
            MsgBean item = handleAdapter.getItem(i);
            if (msgBean.getBizId() == item.getBizId()) {
                handleAdapter.remove(item);
                handleAdapter.insert(msgBean, 0);
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The detail screen returns the message under the same key it was sent with.
            MsgBean msgBean = (MsgBean) data.getSerializableExtra("msgBean");
            switch (bizType) {
                case 2:
                    moveToHandled(msgBean);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        // After the parent's onStop, tells the store the flag is true if any pending item remains
        // or any handled item is still new. Example: zero pending items and one new handled item
        // give true.
        super.onStop();
        // 退出界面更改消息页面readCount
        msgDao.updateReadCount(bizType, !unhandleAdapter.isEmpty() || hasUnreadHandled());
    }

    private boolean hasUnreadHandled() {
        for (int i = 0; i < handleAdapter.getCount(); i++) {
            if (handleAdapter.getItem(i).isNew()) {
                return true;
            }
        }
        return false;
    }

    //region: 注册广播接收者

    private void registerMsgReceiver(String action) {
        // An empty action registers nothing, so msgReceiver stays null and onDestroy skips
        // unregistering.
        if (!TextUtils.isEmpty(action)) {
            IntentFilter msgFilter = new IntentFilter();
            msgFilter.addAction(action);
            msgReceiver = new MsgReceiver(action);
            registerReceiver(msgReceiver, msgFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
        }
    }

    /**
     * 消息广播接收者
     */
    private class MsgReceiver extends BroadcastReceiver {
        private String action;

        MsgReceiver(String action) {
            this.action = action;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with any other action are ignored.
            if (!TextUtils.isEmpty(action) && action.equals(intent.getAction())) {
                // 在线清除待处理
                if (NetworkUtils2.isNetworkConnected(HandleMsgActivity.this)) {
                    cancelPushNotification(bizType);
                }
                // Both lists are only reread from the local store; no server sync happens here.
                loadUnhandleList();
                loadHandleList();
            }
        }
    }

    //endregion
}
