/*
 * Lets the doctor reply to one leave-message (LyBean) from the MsgBean thread that
 * SecondLyMsgActivity passes in. initData shows the patient name, the message text and an optional
 * picture, then asks PatientInfoRequest for a newer name and avatar and writes them into lyBean.
 * Sending checks the text and posts LeaveMessageReplyRequest. On success it updates the local
 * contact relation and returns both beans with RESULT_OK so the caller can refresh the row.
 */
package com.zenvator.doctor.ui.msg.ly;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.bean.PatientInfo;
import com.zenvator.doctor.bean.db.LyBean;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.request.CustomerInfoRequest;
import com.zenvator.doctor.request2.LeaveMessageReplyRequest;
import com.zenvator.doctor.request2.PatientInfoRequest;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.image.BitmapUtils;
import com.zenvator.network.ApiRequest.ResultCallback;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;

import java.util.Map;

/**
 * 留言回复
 */
public class ReplayLyMsgActivity extends YibaoActivity implements View.OnClickListener {

    private MsgBean msgBean;
    private LyBean lyBean;
    // 患者头像
    private ImageView headView;
    // 患者姓名
    private TextView nameView;
    // 提交
    private TextView replyButton;
    // 留言内容
    private TextView contentView3;
    // 图像
    private ImageView picView;

    private EditText replyEdit;

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.activity_leave_message_reply_title, true);
        // 提交
        replyButton = (TextView) findViewById(R.id.tvRight);
        headView = (ImageView) findViewById(R.id.iv_head);
        nameView = (TextView) findViewById(R.id.tv_name);
        contentView3 = (TextView) findViewById(R.id.tv_content);
        picView = (ImageView) findViewById(R.id.iv_img);

        replyEdit = (EditText) findViewById(R.id.et_reply);
    }

    @Override
    protected void initData() {
        replyButton.setVisibility(View.VISIBLE);
        replyButton.setText(R.string.yb_reply);

        // Both extras are required: lyBean is used straight away, and msgBean is sent with the
        // reply and returned in the result.
        msgBean = (MsgBean) getIntent().getSerializableExtra("msgBean");
        lyBean = (LyBean) getIntent().getSerializableExtra("lyBean");

        nameView.setText(lyBean.getPatientName());
        // The picture view is hidden when there is no picture, so the picView branch in onClick
        // only runs when a picture path exists.
        if (!TextUtils.isEmpty(lyBean.getLeavePicture())) {
            picView.setVisibility(View.VISIBLE);
            // 加载留言图片
            BitmapUtils.loadImageWithDefault(picView, getAppConfig().getLeaveMessageUrl(lyBean.getLeavePicture()),
                R.drawable.yb_default_picture);
        } else {
            picView.setVisibility(View.GONE);
        }

        // Escaping must come before the newline swap, or the inserted line breaks would be escaped
        // too. For example, "a<b", a newline, then "c" becomes "a&lt;b<br />c", so the patient's
        // text shows literally but keeps its line breaks.
        String textStr = TextUtils.htmlEncode(lyBean.getContent());
        textStr = textStr.replace("\n", "<br />");
        contentView3.setText(Html.fromHtml(getString(R.string.his_message, textStr)));
        
        // 设置患者头像
        String downloadUrl = getAppConfig().getDownloadUrl(lyBean.getAvatar(), lyBean.getPatientId(), 0);
        BitmapUtils.loadImageWithDefault(headView, downloadUrl, R.drawable.yb_default_patient);
        
        // 请求患者信息，更新头像和姓名
        PatientInfoRequest request = new PatientInfoRequest(this);
        request.setParams(lyBean.getPatientId());
        request.setCallback(new ResultCallback<PatientInfo>() {
            
            @Override
            public void onSuccess(String requestId, String message, PatientInfo obj) {
                // Writing the fetched values into lyBean means the result intent sent after a
                // reply carries the updated name and avatar.
                lyBean.setAvatar(obj.getAvatar());
                lyBean.setPatientName(obj.getPatientName());
                
                String url = obj.getAvatar();
                String downloadUrl = getAppConfig().getDownloadUrl(url, obj.getPatientid(), 0);
                BitmapUtils.loadImageWithDefault(headView, downloadUrl, R.drawable.yb_default_patient);
                nameView.setText(lyBean.getPatientName());
            }
            
            @Override
            public void onError(String requestId, String message, int status) {
                showToast(message);
            }
        });
        request.executeWithProgress(true);
        
    }

    @Override
    protected void initListeners() {
        // 提交事件
        replyButton.setOnClickListener(this);
        picView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == replyButton) {
            String text = replyEdit.getText().toString();
            // Text made only of newlines and spaces counts as empty. For example, "\n  \n" becomes
            // "  " after the replace and "" after trim, so it is rejected.
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replace("\n", "").trim())) {
                showToast(R.string.leave_message_reply_null_toast);
                return;
            }
            // 点击回复按钮执行回复
            LeaveMessageReplyRequest request = new LeaveMessageReplyRequest(this);
            request.requestReply(msgBean, lyBean, text);
            request.setCallback(new ResultCallback<Map<String, Object>>() {

                @Override
                public void onSuccess(String requestId, String message, Map<String, Object> obj) {
                    // 回复成功
                    showToast(message);

                    // 更新关系
                    updateRelation(lyBean.getPatientId());

                    // The result carries both beans under the keys SecondLyMsgActivity reads for
                    // request code 100.
                    Intent data = new Intent();
                    data.putExtra("msgBean", msgBean);
                    data.putExtra("lyBean", lyBean);
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onError(String requestId, String message, int status) {
                    // Status 2001 only shows the message and keeps the screen open. 2008 returns
                    // the same result as a success but skips updateRelation. 2009 closes without a
                    // result, so the caller does not refresh. Any other status is ignored.
                    switch (status) {
                        case 2001:
                            showToast(message);
                            break;
                        case 2008:
                            showToast(message);

                            Intent data = new Intent();
                            data.putExtra("msgBean", msgBean);
                            data.putExtra("lyBean", lyBean);
                            setResult(RESULT_OK, data);
                            finish();
                            break;
                        case 2009:
                            showToast(message);
                            finish();
                        default:
                            break;
                    }
                }
            });
            request.executeWithProgress(true);
        } else if (v == picView) {
            // Opens a full preview of the same leave-message URL that was loaded into picView.
            PhotoPreviewIntent photoPreviewIntent = new PhotoPreviewIntent(this);
            photoPreviewIntent.setPhotoUrl(getAppConfig().getLeaveMessageUrl(lyBean.getLeavePicture()));
            startActivity(photoPreviewIntent);
        }
    }

    /**
     * Reads the rel column of the patient's contact row. If a row exists and rel is none of 0, 1,
     * 2 or 5, it is set to 5; values already in that set are left alone. If no row is found, or
     * the cursor is null, the patient is bound through CustomerInfoRequest instead, with no
     * progress dialog.
     */
    public void updateRelation(String patientId) {
        // 判断关系
        Cursor cursor = getContentResolver().query(IMDBProvider.bjxhContactUri, new String[] {
            "rel"
        }, "customer_id=?",
            new String[] {
                patientId
            }, null);
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                String rel = cursor.getString(0);
                // 有关系的无需修改
                if (!"0".equals(rel) && !"1".equals(rel) && !"2".equals(rel) && !"5".equals(rel)) {
                    // 更新留言关系
                    ContentValues values = new ContentValues();
                    values.put("rel", "5");
                    getContentResolver().update(IMDBProvider.bjxhContactUri, values, " customer_id =?", new String[] {
                        patientId
                    });
                }
            }
        } else {
            CustomerInfoRequest patientReq = new CustomerInfoRequest(this);
            patientReq.bindCustomer(patientId, "0", 5);
            patientReq.executeWithProgress(false);
        }

        // The cursor is closed on both branches, after the update or the request has been started.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_leave_msg_reply;
    }
    
}
