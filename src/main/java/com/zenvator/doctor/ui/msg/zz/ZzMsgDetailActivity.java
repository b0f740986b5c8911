/*
 * Shows a patient's details. It first builds a placeholder PatientInfo2 from the intent's id and
 * name and binds it at once, then fetches the full record with PatientInfoRequest and binds it
 * again on success. The patient field is the state shared by binding and the click handlers. The
 * server result replaces it, but patientId stays as the value read from the intent. The notice
 * button opens the message screen, and the title bar's right view opens the health record.
 */
package com.zenvator.doctor.ui.msg.zz;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.bean.PatientInfo2;
import com.zenvator.doctor.request.PatientInfoRequest;
import com.zenvator.doctor.ui.consult.HealthRecordActivity;
import com.zenvator.doctor.ui.consult.SendPatientMsgActivity;
import com.zenvator.image.BitmapUtils;
import com.zenvator.network.ApiRequest;

public class ZzMsgDetailActivity extends YibaoActivity implements View.OnClickListener {

    private TextView healthRecordView;// 健康档案按钮
    private ImageView avatarView;//头像
    private TextView nameView;//姓名
    private TextView sexView;//性别
    private TextView ageView;//年龄
    private Button noticeButton;//通知按钮
    private PatientInfo2 patient;//患者信息
    private String patientId;// 患者id

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_referral_patient_details;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.activity_patient_detail_modify_title_1, true);

        // The title bar's right-hand text view is reused as the health-record entry.
        healthRecordView = (TextView) findViewById(R.id.tvRight);
        healthRecordView.setText(R.string.health_record);

        avatarView = (ImageView) findViewById(R.id.iv_head);
        nameView = (TextView) findViewById(R.id.tv_name);
        sexView = (TextView) findViewById(R.id.tv_sex);
        ageView = (TextView) findViewById(R.id.tv_age);
        noticeButton = (Button) findViewById(R.id.btn_notice);

    }

    @Override
    protected void initData() {
        patientId = getIntent().getStringExtra("patientId");
        // The placeholder holds only the id and name from the intent, so the name can show before
        // the request returns.
        patient = new PatientInfo2();

        patient.setPatientId(patientId);
        String name = getIntent().getStringExtra("patientName");
        patient.setPatientName(name);

        // Passing false skips sex and age, which the placeholder does not carry.
        bindPatient(false);
        loadPatient();
    }

    private void loadPatient() {

        PatientInfoRequest request = new PatientInfoRequest(this);
        request.setPatientId(patientId);
        request.setCallback(new ApiRequest.ResultCallback<PatientInfo2>() {

            @Override
            public void onSuccess(String code, String message, PatientInfo2 info) {
                // Replaces the placeholder wholesale, but patientId is not refreshed from the
                // response, so the avatar URL and outgoing intents keep the intent's id.
                patient = info;
                bindPatient(true);
            }

            @Override
            public void onError(String code, String message, int errType) {
                // On failure the placeholder binding stays on screen.
                showToast(message);
            }
        });
        request.executeWithProgress(true);
    }

    private void bindPatient(boolean isSuccess) {
        // The avatar URL combines the patient's avatar value with the intent's id, and the default
        // drawable is used when the image cannot be shown.
        String imgUrl = getPrefs().getDownloadUrl(patient.getAvatar(), patientId, 0);
        BitmapUtils.loadImageWithDefault(avatarView, imgUrl, R.drawable.yb_default_patient);
        nameView.setText(patient.getPatientName());
        if(isSuccess) {
            // Sex "0" shows women; any other value, including null, shows man.
            sexView.setText("0".equals(patient.getSex())? R.string.yb_sex_women : R.string.yb_sex_man);
            // Appends the age unit string, e.g. age 35 becomes "35" followed by the unit.
            ageView.setText(patient.getAge() + getString(R.string.yb_age));
        }

        // The health-record entry shows for relation values 0, 1, 2 or 5. INVISIBLE keeps its
        // layout space when hidden.
        if("0".equals(patient.getRelation())
                || "1".equals(patient.getRelation())
                || "2".equals(patient.getRelation())
                || "5".equals(patient.getRelation()))
            healthRecordView.setVisibility(View.VISIBLE);
        else
            healthRecordView.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void initListeners() {
        healthRecordView.setOnClickListener(this);
        noticeButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == noticeButton) {
                Intent intent = new Intent(this, SendPatientMsgActivity.class);
                intent.putExtra("patientId", patientId);
                // Name and avatar come from the current patient, so after a successful load they
                // are the server's values.
                intent.putExtra("patientName", patient.getPatientName());
                intent.putExtra("patientAvatar", patient.getAvatar());
                startActivity(intent);
            }
        else if(v == healthRecordView){
            Intent intent = new Intent(this, HealthRecordActivity.class);
            // This screen takes the id under "patient_id", unlike the "patientId" key used for the
            // message screen.
            intent.putExtra("patient_id", patientId);
            startActivity(intent);
        }
    }
}
