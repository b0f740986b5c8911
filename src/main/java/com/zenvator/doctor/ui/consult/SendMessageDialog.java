/*
 * A dialog that shows a patient's avatar and name and collects a text reply. It fills the patient
 * fields from the message content at once, then asks the server for that patient's details and
 * redraws them. Every close, whether from either button or from dismiss(), runs through onClick.
 * onClick installs a listener on the base Dialog and then dismisses it. That listener reports
 * BUTTON_POSITIVE or BUTTON_NEGATIVE to the caller's click listener, then forwards to any dismiss
 * listener the caller registered. The OK button will not close the dialog while the text is empty.
 */
package com.zenvator.doctor.ui.consult;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.config.UserConfig;
import com.zenvator.doctor.R;
import com.zenvator.doctor.request2.PatientInfoRequest;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.bean.PatientInfo;
import com.zenvator.doctor.bean.PatientMsgContent;
import com.zenvator.network.ApiRequest;
import com.zenvator.image.BitmapUtils;

public class SendMessageDialog extends Dialog implements View.OnClickListener {

    private ImageView headImage;
    private TextView nameView;
    private EditText contentEdit;
    private TextView cancelButton;
    private TextView okButton;
    private OnClickListener clickListener;
    private PatientMsgContent msgContent;
    private OnDismissListener dismissListener;



    /**
     * The message's content object is cast to PatientMsgContent, so msg must carry that type or
     * the cast throws; its patient fields are read later in onCreate.
     */
    public SendMessageDialog(Context context, MsgBean msg, OnClickListener clickListener) {
        super(context, R.style.YbDialogStyle);
        msgContent = (PatientMsgContent) msg.getMsgContentObj();
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_message);
        setCanceledOnTouchOutside(false);
        // Height wraps the content, and the width is 654 layout units scaled by AutoLayoutHelper.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = AutoLayoutHelper.scale(654);
        // Views must be bound before loadPatientInfo, because its success callback calls
        // showPatient, which writes into headImage and nameView.
        initViews();
        loadPatientInfo();
        initListeners();
    }

    private void initViews() {
        headImage = (ImageView) findViewById(R.id.iv_patient_head);
        nameView = (TextView) findViewById(R.id.tv_patient_name);
        contentEdit = (EditText) findViewById(R.id.et_content);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        okButton = (TextView) findViewById(R.id.tv_ok);
        // Fills the header from the message's own patient data, so the dialog shows something
        // before the network result arrives.
        showPatient(msgContent.getPatientId(), msgContent.getPatientName(), msgContent.getAvatar());
    }

    /**
     * Shared by the first display and the server result. The avatar URL is built by UserConfig
     * from the avatar value and the patient id, with yb_default_patient as the default image.
     */
    private void showPatient(String patientId, String patientName, String patientAvatar){
        // 设置用户头像等信息
        String url = UserConfig.getInstance().getDownloadUrl(patientAvatar, patientId, 0);
        BitmapUtils.loadImageWithDefault(headImage, url, R.drawable.yb_default_patient);
        nameView.setText(patientName);
    }

    /**
     * 查询患者相关信息
     */
    private void loadPatientInfo() {
        // With a null or empty patient id, no request is sent and the dialog keeps the data from
        // the message.
        if(!TextUtils.isEmpty(msgContent.getPatientId())) {
            PatientInfoRequest patientRequest = new PatientInfoRequest(getContext());
            patientRequest.setParams(msgContent.getPatientId());
            patientRequest.setCallback(new ApiRequest.ResultCallback<PatientInfo>() {
                @Override
                public void onSuccess(String message, String data, PatientInfo entity) {
                    showPatient(entity.getPatientid(), entity.getPatientName(), entity.getAvatar());
                }

                @Override
                public void onError(String status, String message, int action) {
                    // On failure the server's message is toasted and the header keeps the
                    // message's data.
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
            patientRequest.executeWithProgress(true);
        }
    }



    private void initListeners() {
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * The text is not trimmed, so a reply of only spaces, such as "  ", passes the empty check on
     * OK.
     */
    public String getContent(){
        return contentEdit.getText().toString();
    }

    @Override
    public void onClick(final View view) {
        // Only OK checks for empty text; cancel always closes.
        if(view == okButton && TextUtils.isEmpty(getContent())){
            Toast.makeText(getContext(), R.string.send_message_outtime_content_null_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        // super.setOnDismissListener is used because the override below only stores the caller's
        // listener. Any view other than cancelButton is reported as BUTTON_POSITIVE.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(SendMessageDialog.this.clickListener != null){
                    SendMessageDialog.this.clickListener.onClick(dialog, view == cancelButton ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
                }
                if(SendMessageDialog.this.dismissListener != null){
                    SendMessageDialog.this.dismissListener.onDismiss(dialog);
                }
            }
        });
        // super.dismiss is needed because the overridden dismiss calls onClick again, which would
        // loop.
        super.dismiss();
    }

    /**
     * Routes any outside dismiss() through the cancel path, so the click listener hears
     * BUTTON_NEGATIVE.
     */
    @Override
    public void dismiss() {
        onClick(cancelButton);
    }

    /**
     * Stores the caller's listener instead of installing it. The internal listener calls it after
     * the click listener.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

}
