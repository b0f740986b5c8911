/*
 * Lets the user write and send a text message to one patient, identified by the patientId,
 * patientName and patientAvatar intent extras. initData first shows the avatar built from the
 * extras. If patientId is non-empty, it then fetches PatientInfo and replaces the avatar and name
 * with the server's values, falling back to the extras on error. Sending rejects blank text, posts
 * it with PushMessageRequest and finishes only on success.
 */
package com.zenvator.doctor.ui.consult;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.bean.PatientInfo;
import com.zenvator.doctor.request2.PatientInfoRequest;
import com.zenvator.doctor.request2.PushMessageRequest;
import com.zenvator.image.BitmapUtils;
import com.zenvator.network.ApiRequest;

/**
 * 联系患者
 */
public class SendPatientMsgActivity extends YibaoActivity implements View.OnClickListener {
    private TextView sendButton;
    private ImageView headImage;
    private TextView nameText;
    private EditText replyEdit;

    private String patientId, patientName, patientAvatar;

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.send_message, true);
        sendButton = (TextView) findViewById(R.id.tvRight);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(R.string.yb_send);
        headImage = (ImageView) findViewById(R.id.iv_head);
        nameText = (TextView) findViewById(R.id.tv_name);
        replyEdit = (EditText) findViewById(R.id.et_reply);
    }

    @Override
    protected void initData() {
        patientId = getIntent().getStringExtra("patientId");
        patientName = getIntent().getStringExtra("patientName");
        patientAvatar = getIntent().getStringExtra("patientAvatar");
        // The avatar from the extras is shown at once, with a default patient drawable, so the
        // header is not blank while the request runs.
        String avatarUrl = getPrefs().getDownloadUrl(patientAvatar, patientId, 0);
        BitmapUtils.loadImageWithDefault(headImage, avatarUrl, R.drawable.yb_default_patient);
        // With an empty patientId no request is made, and nameText keeps whatever the layout gives
        // it.
        if (!TextUtils.isEmpty(patientId)) {
            PatientInfoRequest request = new PatientInfoRequest(this);
            request.setParams(patientId);
            request.setCallback(new ApiRequest.ResultCallback<PatientInfo>() {
                @Override
                public void onSuccess(String action, String message, PatientInfo result) {
                    // This local shadows the patientAvatar field, so the field still holds the
                    // value from the extras.
                    String patientAvatar = result.getAvatar();
                    String avatarUrl = getPrefs().getDownloadUrl(patientAvatar, patientId, 0);
                    BitmapUtils.loadImageWithDefault(headImage, avatarUrl, R.drawable.yb_default_patient);
                    nameText.setText(result.getPatientName());
                }

                @Override
                public void onError(String action, String message, int errorCode) {
                    showToast(message);
                    // On error, falls back to the name and avatar passed in the intent.
                    nameText.setText(patientName);
                    String avatarUrl = getPrefs().getDownloadUrl(patientAvatar, patientId, 0);
                    BitmapUtils.loadImageWithDefault(headImage, avatarUrl, R.drawable.yb_default_patient);
                }
            });
            request.executeWithProgress(true);
        }
    }

    @Override
    protected void initListeners() {
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            String content = replyEdit.getText().toString();
            if (TextUtils.isEmpty(content)) {
                showToast(R.string.send_message_null_toast);
                return;
            }
            // Newlines are removed and the text is trimmed before testing, so input such as " \n "
            // becomes "" and is rejected. The text is sent as typed, untrimmed.
            if (TextUtils.isEmpty(content.replace("\n", "").trim())) {
                showToast(R.string.send_message_null_toast);
                return;
            }
            PushMessageRequest request = new PushMessageRequest(this);
            request.pushMessage(patientId, content);
            request.setCallback(new ApiRequest.ResultCallback<Void>() {
                @Override
                public void onSuccess(String action, String message, Void result) {
                    // Closes only on success. On error the activity stays open with the typed text
                    // kept, so the user can retry.
                    finish();
                }

                @Override
                public void onError(String action, String message, int errorCode) {
                    showToast(message);
                }
            });
            request.executeWithProgress(true);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_send_patient_msg;
    }
}
