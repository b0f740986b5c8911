/*
 * Shows every leave-message (LyBean) between the current user and one patient, taken from the
 * MsgBean in the launch intent. Rows always come from the local database, ten at a time, through
 * loadLocalMessages. loadMessages asks the server through SecondLevelMessageRequest and rereads
 * local rows when the request finishes. pageIndex is shared state: it is both the database offset
 * and the signal that the list should be cleared. Reply results and matching push broadcasts go
 * through refreshMessage, which marks the thread read and sets the result that LyMsgFragment
 * reads.
 */
package com.zenvator.doctor.ui.msg.ly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.bean.db.LyBean;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message2.MessageManager;
import com.zenvator.doctor.request2.SecondLevelMessageRequest;
import com.zenvator.doctor.ui.msg.adapter.LyMsgAdapter;
import com.zenvator.image.BitmapUtils;
import com.zenvator.image.NetworkUtils2;
import com.zenvator.network.ApiRequest.OnPostRequestListener;
import com.zenvator.network.ApiRequest.ResultCallback;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.widget.OnViewItemClickListener;
import com.zenvator.widget.RefreshListView;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 二级留言
 */
public class SecondLyMsgActivity extends YibaoActivity {

    // 患者名
    private TextView nameView;
    private String patientName;
    // 患者ID
    private String patientId;
    private RefreshListView listView;

    // 患者头像
    private ImageView headView;

    private MsgBean msgBean;
    private LyMsgAdapter contentAdapter;

    /**
     * Number of rows already loaded, used as the query offset. A value of 0 means the next local
     * load clears the adapter first.
     */
    private int pageIndex = 0;

    private MessageManager msgDao;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_msg;
    }

    @Override
    protected void initViews() {
        // 留言列表
        listView = (RefreshListView) findViewById(R.id.lv_msg);
        listView.setPageSize(10);
        View top = LayoutInflater.from(this).inflate(R.layout.header_msg_board_details, listView, false);
        nameView = (TextView) top.findViewById(R.id.tv_name);
        headView = (ImageView) top.findViewById(R.id.iv_head);

        listView.addHeaderView(top);
    }

    @Override
    protected void initData() {
        msgDao = MessageManager.getInstance();

        Intent intent = getIntent();
        msgBean = (MsgBean) intent.getSerializableExtra("msgBean");
        LyBean lyBean = (LyBean) msgBean.getMsgContentObj();
        patientId = lyBean.getPatientId();
        patientName = lyBean.getPatientName();

        setTitleWithBack(patientName, true);
        nameView.setText(patientName);

        // 头像
        String avatarUrl = getAppConfig().getDownloadUrl(lyBean.getAvatar(), patientId, 0);
        BitmapUtils.loadImageWithDefault(headView, avatarUrl, R.drawable.yb_default_patient);
        
        contentAdapter = new LyMsgAdapter(this, new OnViewItemClickListener() {
            @Override
            public void onViewItemClick(View v, int position) {
                LyBean lyBean = contentAdapter.getItem(position);
                if (v.getId() == R.id.iv_img) {
                    PhotoPreviewIntent photoPreviewIntent = new PhotoPreviewIntent(v.getContext());
                    photoPreviewIntent.setPhotoUrl(getAppConfig().getLeaveMessageUrl(lyBean.getLeavePicture()));
                    startActivity(photoPreviewIntent);
                }else if (v.getId() == R.id.ll_reply_view) {
                    // 进入医生留言回复页面
                    Intent intent = new Intent(v.getContext(), ReplayLyMsgActivity.class);
                    intent.putExtra("msgBean", msgBean);
                    intent.putExtra("lyBean", lyBean);
                    startActivityForResult(intent, 100);
                }
            }
        });
        listView.setAdapter(contentAdapter);

        // The first local read fills the list at once while pageIndex is still 0.
        loadLocalMessages();

        // Reset because the read above advanced pageIndex. Without it, the reload after the server
        // request would append from the next offset instead of replacing the first page. For
        // example, 10 local rows move pageIndex to 10, and the reset sends the next read back to
        // offset 0.
        pageIndex = 0;
        loadMessages(true, "");

        registerPushReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears notifications of type 5 each time the screen becomes visible.
        cancelPushNotification(5);
    }

    // 初始化监听事件
    @Override
    protected void initListeners() {
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull to refresh starts over, so the next local read clears the list.
                pageIndex = 0;
                loadMessages(false, "");
            }
        });

        listView.setOnLoadListener(new RefreshListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // 记录最后一条留言的id
                String lastId = contentAdapter.isEmpty() ? "" : contentAdapter.getItem(contentAdapter.getCount() - 1)
                    .getLyId() + "";
                loadMessages(false, lastId);
            }

        });
    }

    /**
     * Marks the thread read in MessageManager and sets RESULT_OK with it, so LyMsgFragment sees
     * the change. The row with the same ly id is then replaced in place. A row not yet in the list
     * goes to the top, and the list scrolls there. Null input does nothing.
     */
    private void refreshMessage(LyBean lyBean) {
        if (lyBean == null) {
            return;
        }
        // 修改此消息为已读
        msgBean.setNew(false);
        msgDao.updateMessageRecord(msgBean);

        // 更新本地进入时列表的eneity
        Intent data = new Intent();
        data.putExtra("msgBean", msgBean);
        setResult(RESULT_OK, data);

        for (int i = 0; i < contentAdapter.getCount(); i++) {
            LyBean temp = contentAdapter.getItem(i);
            if (lyBean.getLyId() == temp.getLyId()) {
                // 移除当前数据
                contentAdapter.remove(temp);
                // 在原来位置添加新数据
                contentAdapter.insert(lyBean, i);
                return;
            }
        }
        // 不在列表中,添加到开头
        contentAdapter.insert(lyBean, 0);
        // 跳转到第一条消息
        listView.setSelection(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The reply screen returns msgBean too, so it replaces the current one before
            // refreshMessage saves and returns it.
            msgBean = (MsgBean) data.getSerializableExtra("msgBean");
            refreshMessage((LyBean) data.getSerializableExtra("lyBean"));
        }
    }

    // 查询服务器最近消息列表
    private void loadMessages(boolean showProgress, String lastId) {
        SecondLevelMessageRequest request = new SecondLevelMessageRequest(this);
        request.requestSecondLevel(patientId, lastId);
        // The success callback does nothing. Rows are shown by the post-request listener below,
        // which rereads the database.
        request.setCallback(new ResultCallback<Void>() {
        
            @Override
            public void onSuccess(String requestId, String message, Void obj) {
                
            }            

            @Override
            public void onError(String requestId, String message, int status) {
                showToast(message);
            }
        });
        request.setOnPostRequestListener(new OnPostRequestListener() {
            @Override
            public void onRequestFinished() {
                // 重新读取本地留言
                loadLocalMessages();
            }
        });
        request.executeWithProgress(showProgress);
    }

    // 分页读取本地数据库中的留言
    private void loadLocalMessages() {
        // Example: the first call at pageIndex 0 clears the list, loads rows 0 to 9 by newest
        // leaveTime and moves pageIndex to 10. A load-more then reads rows 10 to 19 and appends
        // them. A page shorter than ten moves pageIndex only by its size.
        if (pageIndex == 0) {
            contentAdapter.clear();
        }
        List<LyBean> items = DataSupport.where("userId=? and patientId=?", getAppConfig().getUserId(), patientId)
            .order("leaveTime desc").limit(10).offset(pageIndex).find(LyBean.class);
        contentAdapter.addAll(items);

        listView.setResultSize(items.size());
        pageIndex += items.size();
        // Both indicators are stopped on every read, because the same method ends both a refresh
        // and a load-more.
        listView.finishRefresh();
        listView.finishLoad();
    }

    // 注册留言推送广播
    private void registerPushReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.doctor.lk.push.ly");
        registerReceiver(pushReceiver, intentFilter);
    }

    // 监听push消息
    public BroadcastReceiver pushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zenvator.doctor.lk.push.ly".equals(action)) {
                MsgBean msgBean = (MsgBean) intent.getSerializableExtra("msgBean");
                LyBean lyBean = (LyBean) msgBean.getMsgContentObj();
                // Only pushes for this screen's patient are handled. The pushed MsgBean must be
                // present, because its content is read before this check.
                if (patientId.equals(lyBean.getPatientId())) {
                    if (NetworkUtils2.isNetworkAvailable(SecondLyMsgActivity.this)) {
                        // 在阅读列表时，自动将推送消息阅读
                        cancelPushNotification(5);
                    }
                    // The pushed MsgBean becomes the current thread, so refreshMessage saves and
                    // returns it instead of the launch copy.
                    SecondLyMsgActivity.this.msgBean = msgBean;
                    // 刷新此消息
                    refreshMessage(lyBean);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != pushReceiver) {
            unregisterReceiver(pushReceiver);
        }
    }

}
