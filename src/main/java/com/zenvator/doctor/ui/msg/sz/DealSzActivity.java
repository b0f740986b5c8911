/*
 * Handles one consult application message (申诊) taken from the launching intent. It shows the
 * patient, hospital, tags, description and apply time, and lets the doctor agree or refuse through
 * FollowUpReplyRequest. After a successful reply it reads msgBean's msgCode again and branches on
 * it: it may write the patient into the IM contact table, send IM messages and open a chat,
 * redraw, or show a message dialog. msgBean and szContent are shared by the click handlers, the
 * request callbacks and pushReceiver; a push for the same bizId replaces both. initData binds the
 * IM service and registers the receiver, and onDestroy releases both.
 */
package com.zenvator.doctor.ui.msg.sz;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoIMActivity;
import com.zenvator.doctor.request2.FollowUpReplyRequest;
import com.zenvator.doctor.request2.PushMessageRequest;
import com.zenvator.doctor.bean.ConsultMsgContent;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message2.MessageManager;
import com.zenvator.doctor.ui.consult.HealthRecordActivity;
import com.zenvator.doctor.ui.consult.SendMessageDialog;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.image.DateUtils;
import com.zenvator.network.ApiRequest;

import java.util.List;

public class DealSzActivity extends YibaoIMActivity implements View.OnClickListener {

    private MsgBean msgBean;//申诊消息

    private TextView tvPatientName;//患者姓名
    private TextView tvOrgName;//来自医院
    private LinearLayout llHealthRecord;//查看病例
    private LinearLayout llTagList;//标签列表
    private TextView tvDesc;//描述
    private TextView tvApplyTime;//申请时间
    private View llDeal;//待处理时显示的操作区域
    private EditText etReason;
    private TextView tvRefuse;
    private TextView tvApply;//同意申请
    public LinearLayout llDealContent;
    public TextView tvDealDesc;
    public LinearLayout llRefuse;
    public TextView tvReason;
    public TextView tvDealTime;

    /**
     * Parsed content of msgBean; it is reassigned each time msgBean changes, so the two describe
     * the same message.
     */
    private ConsultMsgContent szContent;
    private SendMessageDialog dealDialog;//发送消息对话框
    /**
     * Acts only on the sz push action, and only when the pushed message has the same bizId as the
     * one on screen. It then takes the pushed message as current, clears its new flag, saves it
     * through MessageManager, re-reads szContent and redraws the dealt state.
     */
    public BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zenvator.doctor.lk.push.sz".equals(intent.getAction())) {
                MsgBean message = (MsgBean) intent.getSerializableExtra("msgBean");
                if (msgBean.getBizId() == message.getBizId()) {
                    msgBean = message;
                    msgBean.setNew(false);
                    MessageManager.getInstance().updateMessageRecord(msgBean);
                    szContent = (ConsultMsgContent) msgBean.getMsgContentObj();
                    refreshDealState();
                }
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_deal_sz;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.msg_sz, true);
        tvPatientName = (TextView) findViewById(R.id.tv_patient_name);
        tvOrgName = (TextView) findViewById(R.id.tv_org_name);
        llHealthRecord = (LinearLayout) findViewById(R.id.ll_health_record);
        llTagList = (LinearLayout) findViewById(R.id.ll_tag_list);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvApplyTime = (TextView) findViewById(R.id.tv_apply_time);
        llDeal = findViewById(R.id.ll_deal);
        etReason = (EditText) findViewById(R.id.et_reason);
        tvRefuse = (TextView) findViewById(R.id.tv_refuse);
        tvApply = (TextView) findViewById(R.id.tv_apply);
        llDealContent = (LinearLayout) findViewById(R.id.ll_deal_content);
        tvDealDesc = (TextView) findViewById(R.id.tv_deal_desc);
        llRefuse = (LinearLayout) findViewById(R.id.ll_refuse);
        tvReason = (TextView) findViewById(R.id.tv_reason);
        tvDealTime = (TextView) findViewById(R.id.tv_deal_time);
    }

    @Override
    protected void initListeners() {
        llHealthRecord.setOnClickListener(this);
        tvRefuse.setOnClickListener(this);
        tvApply.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Paired with unbindImService in onDestroy.
        bindImService();
        msgBean = (MsgBean) getIntent().getSerializableExtra("msgBean");
        szContent = (ConsultMsgContent) msgBean.getMsgContentObj();
        // Only BUTTON_POSITIVE does anything: it pushes the dialog's text to the patient, and on
        // success shows a toast and sets RESULT_OK with msgBean. The activity stays open.
        this.dealDialog = new SendMessageDialog(this, msgBean, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        PushMessageRequest request = new PushMessageRequest(DealSzActivity.this);
                        request.pushMessage(szContent.getPatientId(), dealDialog.getContent());
                        request.setMsg(msgBean);
                        request.setCallback(new ApiRequest.ResultCallback<Void>() {
                            @Override
                            public void onSuccess(String retCode, String desc, Void data2) {
                                showToast(R.string.send_consult_online_notice_success);
                                Intent data = new Intent();
                                data.putExtra("msgBean", msgBean);
                                setResult(RESULT_OK, data);
                            }

                            @Override
                            public void onError(String retCode, String desc, int requestId) {
                                showToast(desc);
                            }
                        });
                        request.executeWithProgress(true);
                        break;
                }
            }
        });
        // Each tag is inflated with attachToRoot false and then added by hand, so it takes the tag
        // list's layout params. The tag list must not be null; an empty list adds no tags.
        List<String> tagList = szContent.getTagList();
        for (String tagName : tagList) {
            TextView tvTag = (TextView) getLayoutInflater().inflate(R.layout.item_patient_tag, llTagList, false);
            tvTag.setText(tagName);
            llTagList.addView(tvTag);
        }

        tvDesc.setText(String.format(getString(R.string.confirmation_sheetsz_desc_content), szContent.getPatientName()));
        tvApplyTime.setText(DateUtils.formatRelative(szContent.getApplyTime(), false));
        tvPatientName.setText(szContent.getPatientName());
        // With no short hospital name, the org view keeps its layout text.
        if (!TextUtils.isEmpty(szContent.getOrgShortName())) {
            tvOrgName.setText(getString(R.string.from, szContent.getOrgShortName()));
        }
        refreshDealState();
        // A message that already has code "0000006" when the screen opens shows the dialog at
        // once, as a successful reply with that code does in dealApply.
        if ("0000006".equals(msgBean.getMsgCode())) {
            dealDialog.show();
        }
        // Registered last in initData; onDestroy unregisters it.
        registerPushReceiver();
    }

    /**
     * tvApply agrees, tvRefuse refuses, and llHealthRecord opens HealthRecordActivity with the
     * patient id; other views do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == tvApply) {
            dealApply(false);

        } else if (v == tvRefuse) {
            dealApply(true);

        } else {
            if (v == llHealthRecord) {
                Intent intent = new Intent(DealSzActivity.this, HealthRecordActivity.class);
                intent.putExtra("patient_id", szContent.getPatientId());
                startActivity(intent);
            }
        }
    }

    /**
     * A refusal needs a reason after trimming; for example "   " trims to "", so only a toast
     * shows and no request is sent. Agreeing sends whatever reason is typed, possibly empty. On
     * success RESULT_OK is set first, and then the branch is chosen by msgBean's current msgCode;
     * a code not listed below changes nothing on screen.
     */
    private void dealApply(boolean isRefuse) {
        String reason = etReason.getText().toString().trim();
        if (isRefuse && TextUtils.isEmpty(reason)) {
            showToast(R.string.showsheetsz_reason_null_toast);
            return;
        }
        FollowUpReplyRequest request = new FollowUpReplyRequest(this);
        request.sendReply(msgBean, isRefuse, reason);
        request.setCallback(new ApiRequest.ResultCallback<Void>() {
            @Override
            public void onSuccess(String retCode, String desc, Void data) {
                showToast(desc);
                Intent intent = new Intent();
                intent.putExtra("msgBean", msgBean);
                setResult(RESULT_OK, intent);
                // Re-read so that the branches below work with msgBean's current content.
                szContent = (ConsultMsgContent) msgBean.getMsgContentObj();
                String msgCode = msgBean.getMsgCode();
                if ("0000002".equals(msgCode)) {
                    // In order: write the patient into the contact table, send the hospital
                    // prompt, send two texts, start the chat, then close this screen.
                    updateContact();
                    String orgShortName = szContent.getOrgShortName();
                    if (!TextUtils.isEmpty(orgShortName)) {
                        // The hospital prompt is sent only when a short hospital name exists.
                        sendPrompt(szContent.getImid(),getString(R.string.from,orgShortName),"1",false,2);
                    }
                    sendTextMessage(szContent.getImid(),getString(R.string.im_msg_agree_sz),"1",true,1);
                    sendTextMessage(szContent.getImid(),getString(R.string.im_msg_agree_sz_to_self),"1",true,2);
                    startChat(szContent.getPatientId(),szContent.getImid(),szContent.getPatientName(), 1,0);

                    finish();
                } else if ("0000006".equals(msgCode)) {
                    refreshDealState();
                    dealDialog.show();
                } else if ("0000001".equals(msgCode)) {
                    // The refusal text is taken from szContent.getRefuse() and sent to the
                    // patient's IM id before the screen closes.
                    sendTextMessage(szContent.getImid(),szContent.getRefuse(),"1",false,1);
                    finish();
                } else if ("0000005".equals(msgCode)) {
                    refreshDealState();
                }
            }

            @Override
            public void onError(String retCode, String desc, int requestId) {
                showToast(desc);
            }
        });
        request.executeWithProgress(true);
    }
    // 将患者写入联系人表，已存在则更新
    public void updateContact() {
        // The query only checks whether a row with this customer_id exists. If it does, every row
        // with that customer_id is updated; otherwise one row is inserted.
        Cursor cursor = getContentResolver().query(IMDBProvider.bjxhContactUri, null, " customer_id =?", new String[]{szContent.getPatientId()}, null);
        ContentValues values = new ContentValues();
        values.put("channel_from",szContent.getOrgShortName());
        values.put("name",szContent.getPatientName());
        values.put("customer_id",szContent.getPatientId());
        values.put("im_id",szContent.getImid());
        values.put("type", 0);
        // The avatar is written only when it is non-empty, so an update keeps the stored image.
        if (!TextUtils.isEmpty(szContent.getAvatar())) {
            values.put("img",szContent.getAvatar());
        }
        // Type 1 adds the consult application status columns and flag.
        putStatusValues(values,1);
        if (cursor != null && cursor.getCount() != 0) {
            getContentResolver().update(IMDBProvider.bjxhContactUri, values, " customer_id =?", new String[]{szContent.getPatientId()});
        } else {
            getContentResolver().insert(IMDBProvider.bjxhContactUri, values);
        }
        if (cursor != null) {
            cursor.close();
        }
    }
    /**
     * Adds status columns by type. Types 1, 2 and 3 set "status", a type-specific status column
     * and a flag. Types 5 and 6 set only a flag, and any other type adds nothing.
     */
    private void putStatusValues(ContentValues values,int type){
        switch (type){
            case 1://申诊
                values.put("status",getString(R.string.status_sz_1));
                values.put("status_consult",getString(R.string.status_sz_1));
                values.put("isConsult",true);
                break;
            case 2://转诊
                values.put("status",getString(R.string.status_zz_1));
                values.put("status_referral",getString(R.string.status_zz_1));
                values.put("isReferral",true);
                break;
            case 3://会诊
                values.put("status",getString(R.string.status_hz_1));
                values.put("status_consultation",getString(R.string.status_hz_1));
                values.put("isConsultation",true);
                break;
            case 5:
                values.put("isDYFZ",true);
                break;
            case 6:
                values.put("isJJJZ",true);
                break;
        }
    }
    private void refreshDealState() {
        // "0000000" 表示待处理
        boolean isPending = "0000000".equals(msgBean.getMsgCode());
        // Exactly one of the action area and the result area is visible.
        llDeal.setVisibility(isPending ? View.VISIBLE : View.GONE);
        llDealContent.setVisibility(!isPending ? View.VISIBLE : View.GONE);
        if (!isPending) {
            tvDealDesc.setText(msgBean.getMsgDesc());
            // The result time uses msgBean's creation time, not the apply time.
            tvDealTime.setText(DateUtils.formatRelative(msgBean.getCreateTime(), false));
            // llRefuse is only ever made visible here, never hidden, so once shown it stays
            // visible on later redraws of this screen.
            if ("0000001".equals(msgBean.getMsgCode())) {
                llRefuse.setVisibility(View.VISIBLE);
                tvReason.setText(szContent.getRefuse());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the bind and the register from initData.
        unbindImService();
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
        }
    }

    private void registerPushReceiver() {
        IntentFilter filter = new IntentFilter();
        // Must match the action that pushReceiver checks in onReceive.
        filter.addAction("com.zenvator.doctor.lk.push.sz");
        registerReceiver(pushReceiver, filter);
    }
}
