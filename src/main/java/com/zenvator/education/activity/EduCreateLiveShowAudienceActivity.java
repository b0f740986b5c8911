/*
 * Lets the user mark doctors, patients or both as the audience of a live show and returns the
 * choice under the audience extra with RESULT_OK. Each row toggles its check mark, a flag and a
 * label fragment; the save text joins the fragments into the result and finishes, and the creation
 * screen receives it as request 997.
 */
package com.zenvator.education.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.education.R;

/**
 * 观看对象列表界面
 */

public class EduCreateLiveShowAudienceActivity extends EducationActivity implements View.OnClickListener {
    private RelativeLayout doctorLayout;                //医生布局
    private ImageView doctorCheck;                      //医生选择小图
    private RelativeLayout patientLayout;               //患者布局
    private ImageView patientCheck;                     //患者选择小图

    /**
     * Each flag mirrors whether its row's check mark is shown.
     */
    private boolean doctorChecked = false;              //是否选择了医生
    private boolean patientChecked = false;             //是否选择了患者

    private Button backButton;                          //返回按钮
    private TextView saveText;                          //保存按钮

    private String audience = null;                      //最终保存的观看对象内容
    /**
     * The fragments are joined on save; the patient fragment carries a leading comma so that
     * doctor plus patient reads 医生，患者.
     */
    private String doctorLabel = "";                     //最终保存的观看对象内容文本
    private String patientLabel = "";                    //最终保存的观看对象内容文本

    @Override
    protected int getLayoutResId() {
        return R.layout.edu_activity_liveshow_audience;
    }

    @Override
    protected void initViews() {
        setTitleWithBack("观看对象", true);
        backButton = (Button) findViewById(R.id.btnTitleBack);
        saveText = (TextView) findViewById(R.id.tvRight);
        doctorLayout = (RelativeLayout) findViewById(R.id.rl_live_audience_doctor);
        doctorCheck = (ImageView) findViewById(R.id.iv_audience_doctor_choice);
        patientLayout = (RelativeLayout) findViewById(R.id.rl_live_audience_patient);
        patientCheck = (ImageView) findViewById(R.id.iv_audience_patient_choice);
    }

    @Override
    protected void initData() {
        saveText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        saveText.setText("保存");
    }

    @Override
    public void initListeners() {
        saveText.setOnClickListener(this);
        doctorLayout.setOnClickListener(this);
        patientLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == doctorLayout) {
            if (doctorChecked == false){
                doctorCheck.setVisibility(View.VISIBLE);
                doctorChecked = true;
                doctorLabel = "医生";
            } else {
                doctorChecked = false;
                doctorCheck.setVisibility(View.GONE);
                doctorLabel = "";
            }
        } else if (v == patientLayout) {
            if (patientChecked == false) {
                patientCheck.setVisibility(View.VISIBLE);
                patientChecked = true;
                patientLabel = "，患者";
            } else {
                patientChecked = false;
                patientCheck.setVisibility(View.GONE);
                patientLabel = "";
            }
        } else if (v == saveText) {
            // With doctor unchecked the result is 患者 whatever the patient row shows, even when
            // neither row is checked; with doctor checked it is 医生, or 医生，患者 when patient is also
            // checked.
            audience = doctorLabel + patientLabel;
            if (doctorLabel.isEmpty()) {
                audience = "患者";
            } else {
                audience = doctorLabel + patientLabel;
            }
            Intent intent = new Intent();
            intent.putExtra("audience",audience.toString());
            setResult(RESULT_OK,intent);
            this.finish();
        }

    }

}
