/*
 * Shows messages of one business type, chosen by the intent, as a paged list read from the local
 * MessageManager store 20 at a time. Opening the screen and pull-to-refresh fetch from the server
 * first, and a successful fetch restarts paging from the top. Load-more only reads the next local
 * page. needSync decides whether syncMessages calls the server, and pageOffset counts the rows
 * already shown. A push broadcast for the type resets the offset, so the list reloads from the
 * top.
 */
package com.zenvator.doctor.ui.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoIMActivity;
import com.zenvator.doctor.home.MsgListRequest;
import com.zenvator.doctor.bean.DoctorInfo;
import com.zenvator.doctor.bean.DoctorMsgContent;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message2.MessageManager;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;
import com.zenvator.doctor.ui.msg.adapter.CommonMsgAdapter;
import com.zenvator.doctor.ui.msg.adapter.MsgContentAdapter;
import com.zenvator.doctor.ui.msg.systemMsg.SystemMsgDetailsActivity;
import com.zenvator.doctor.ui.msg.zz.ZzMsgDetailActivity;
import com.zenvator.image.NetworkUtils2;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.OnViewItemClickListener;
import com.zenvator.widget.RefreshListView;

import java.io.Serializable;
import java.util.List;

/**
 * 转诊及系统消息列表界面
 *
 */
public class MsgActivity extends YibaoIMActivity {
    /**
     * Read from the intent; only 1 and 8 set up a list.
     */
    private int bizType;
    private MessageManager msgDao;
    private RefreshListView listView;
    private ArrayAdapter<MsgBean> adapter;
    /**
     * Number of rows shown so far, used as the offset of the next local page. A value of 0 makes
     * the next load clear the list first.
     */
    private int pageOffset = 0;
    private MsgReceiver msgReceiver;
    /**
     * True only before the first sync and after a pull-to-refresh; it is cleared as soon as a
     * server request starts.
     */
    private boolean needSync = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_msg;
    }

    @Override
    protected void initViews() {
        listView = (RefreshListView) findViewById(R.id.lv_msg);
        // Matches the page size of 20 passed to the store in loadLocalMessages.
        listView.setPageSize(20);
    }

    @Override
    protected void initData() {
        msgDao = MessageManager.getInstance();
        bizType = getIntent().getIntExtra("bizType", -1);
        switch (bizType) {
            case 1:
                setupList(R.string.doctor_initiate_referral, R.string.no_referral_data,
                        "com.zenvator.doctor.lk.push.zz", new MsgContentAdapter(this, new OnViewItemClickListener() {
                            @Override
                            public void onViewItemClick(View convertView, int position) {
                                // Clicks read the adapter field, which setupList assigns. The head
                                // image opens the doctor's profile. The content area opens
                                // ZzMsgDetailActivity for that message's patient.
                                MsgBean msgBean = adapter.getItem(position);
                                DoctorMsgContent obj = (DoctorMsgContent) msgBean.getMsgContentObj();
                                if (convertView.getId() == R.id.img_head) {
                                    Intent intent = new Intent(convertView.getContext(), DoctorInfoActivity.class);
                                    DoctorInfo doctorInfo = new DoctorInfo();
                                    doctorInfo.setId(obj.getDoctorId());
                                    doctorInfo.setDocName(obj.getDoctorName());
                                    doctorInfo.setAvatar(obj.getAvatar());
                                    intent.putExtra("doctor_bean", doctorInfo);
                                    startActivity(intent);
                                } else if (convertView.getId() == R.id.ll_content) {
                                    Intent intent = new Intent(convertView.getContext(), ZzMsgDetailActivity.class);
                                    intent.putExtra("patientId", obj.getPatientId());
                                    intent.putExtra("patientName", obj.getPatientName());
                                    startActivity(intent);
                                }
                            }
                        }));
                break;
            case 8:
                setupList(R.string.msg_system, R.string.no_system_msg,
                        "com.zenvator.doctor.lk.push.system",
                        new CommonMsgAdapter(this, new OnViewItemClickListener() {
                            @Override
                            public void onViewItemClick(View convertView, int position) {
                                Intent intent = new Intent(convertView.getContext(),
                                        SystemMsgDetailsActivity.class);
                                // The whole message is passed to the detail screen.
                                intent.putExtra("msgBean", (Serializable) adapter.getItem(position));
                                startActivity(intent);
                            }
                        }));
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the adapter must be set before loadLocalMessages fills it. The first local
     * page is shown before the server sync returns.
     */
    protected void setupList(int titleRes, int emptyRes, String broadcastAction
            , ArrayAdapter<MsgBean> adapter) {
        setTitleWithBack(titleRes, true);
        listView.setEmptyText(emptyRes);
        this.adapter = adapter;
        listView.setAdapter(this.adapter);
        registerMsgReceiver(broadcastAction);
        loadLocalMessages();
        syncMessages(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        cancelPushNotification(bizType);
    }

    @Override
    protected void initListeners() {
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                needSync = true;
                syncMessages(false);
            }
        });
        listView.setOnLoadListener(new RefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                syncMessages(false);
            }
        });
    }

    /**
     * When needSync is set, it fetches from the server and restarts at offset 0 on success.
     * Otherwise it reads the next local page. Example: after two full pages, a load-more reads
     * from offset 40.
     */
    private void syncMessages(boolean showProgress) {
        if (needSync) {
            needSync = false;
            // 从服务器获取
            MsgListRequest req = new MsgListRequest(this, bizType);
            req.setCallback(new ApiRequest.ResultCallback<Void>() {
                @Override
                public void onSuccess(String api, String msg, Void resp) {
                    pageOffset = 0;
                    loadLocalMessages();
                }

                @Override
                public void onError(String code, String msg, int errorType) {
                    // Both indicators are stopped, because either a pull or a load-more may have
                    // started the request.
                    showToast(msg);
                    listView.finishRefresh();
                    listView.finishLoad();
                }
            });
            req.executeWithProgress(showProgress);
        } else {
            loadLocalMessages();
        }
    }

    /**
     * 从本地加载数据
     */
    private void loadLocalMessages() {
        // Offset 0 clears old rows; any other offset appends. Example: pages of 20 and then 7 rows
        // leave pageOffset at 27, and setResultSize receives 7 for the short page.
        if (pageOffset == 0) {
            adapter.clear();
        }
        List<MsgBean> list = msgDao.listMessagesByTypePage(bizType, 20, pageOffset);
        adapter.addAll(list);
        listView.setResultSize(list.size());
        pageOffset += list.size();
        listView.finishRefresh();
        listView.finishLoad();
    }

    @Override
    protected void onStop() {
        // After the parent's onStop, always reports false for this type, whatever the list holds.
        super.onStop();
        // 退出界面更改消息页面readCount
        msgDao.updateReadCount(bizType, false);
    }

    //region: 注册广播接收者

    private void registerMsgReceiver(String action) {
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
            if (!TextUtils.isEmpty(action) && action.equals(intent.getAction())) {
                // 在线清除待处理
                if (NetworkUtils2.isNetworkConnected(MsgActivity.this)) {
                    cancelPushNotification(bizType);
                }
                // needSync is not set here, so after the first sync this rereads the first local
                // page instead of calling the server.
                pageOffset = 0;
                syncMessages(false);
            }
        }
    }

    //endregion
}
