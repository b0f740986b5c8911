/*
 * Edits the doctor's instruction text for one health record and submits it, returning the result
 * to the opening screen. The record id, patient id, existing instruction id and current text come
 * from the Intent, and the Done button sends them in a RecorderDiagnoseAddRequest. On success the
 * saved text goes back in the result Intent; if the server reports the record deleted, an isDelete
 * flag goes back instead.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request2.RecorderDiagnoseAddRequest;
import com.zenvator.network.ApiRequest;

/**
 * 批示
 */

public class HealthRecordApprovaActivity extends YibaoActivity implements View.OnClickListener {

    private TextView doneButton;

    private EditText approvaEdit;

    private String healthRecordId;
    private String patientId;
    /**
     * Defaults to 0 when the caller passes no approvaId extra.
     */
    private int approvaId;    // 医生批示id

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_health_record_approva;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.health_record_approva, true);
        approvaEdit = (EditText) findViewById(R.id.et_text);
        doneButton = (TextView) findViewById(R.id.tvRight);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(R.string.yb_done);
    }

    @Override
    protected void initData() {
        healthRecordId = getIntent().getStringExtra("healthRecordId");
        patientId = getIntent().getStringExtra("patientId");
        approvaId = getIntent().getIntExtra("approvaId", 0);
        // Existing text is pre-filled so the doctor edits the current instruction rather than
        // retyping it.
        String content = getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(content)) {
            approvaEdit.setText(content);
            approvaEdit.setSelection(content.length());  // 将光标移到最后
        }
    }

    @Override
    protected void initListeners() {
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == doneButton) {
            // Trimmed before the check, so whitespace-only input counts as empty and is not sent.
            final String content = approvaEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showToast(R.string.health_record_approva_null_toast);
                return;
            }
            RecorderDiagnoseAddRequest request = new RecorderDiagnoseAddRequest(this);
            request.addDiagnose(healthRecordId, content, approvaId, patientId);
            request.setCallback(new ApiRequest.ResultCallback<Void>() {
                @Override
                public void onError(String action, String result, int code) {
                    // Code 2001 only shows the server message; 2010 also returns isDelete so the
                    // caller closes as well. Other codes show nothing here.
                    switch (code) {
                        case 2001:
                            showToast(result);
                            break;
                        case 2010:   // 该病历已被删除，请刷新列表
                            showToast(result);
                            Intent intent = new Intent();
                            intent.putExtra("isDelete", true);
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                    }
                }

                @Override
                public void onSuccess(String action, String result, Void data) {
                    showToast(result);
                    Intent intent = new Intent();
                    // The submitted text is returned so the caller can show it without waiting for
                    // its own reload.
                    intent.putExtra("content", content);
                    HealthRecordApprovaActivity.this.setResult(RESULT_OK, intent);
                    HealthRecordApprovaActivity.this.finish();
                }
            });
            request.executeWithProgress(true);
        }
    }
}
