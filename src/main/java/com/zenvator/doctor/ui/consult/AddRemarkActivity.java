/*
 * Edits the remark of the consultation whose id comes in the "id" extra, prefilled from the
 * "remark" extra. Tapping the right-hand title text sends AddRenamesRequest. On success the
 * activity returns the new text in a "remark" extra with RESULT_OK.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request3.AddRenamesRequest;
import com.zenvator.network.ApiRequest;

public class AddRemarkActivity extends YibaoActivity implements View.OnClickListener {

    private TextView saveView;
    private EditText remarkEdit;
    private String consultId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_remark;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.activity_add_renames_title, true);
        saveView = (TextView) findViewById(R.id.tvRight);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(R.string.yb_ok);
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        String remark = getIntent().getStringExtra("remark");
        if (!TextUtils.isEmpty(remark)) {
            remarkEdit.setText(remark);
            // Puts the cursor after the prefilled text.
            remarkEdit.setSelection(remark.length());
        }
    }

    @Override
    protected void initData() {
        consultId = getIntent().getStringExtra("id");
    }

    @Override
    protected void initListeners() {
        saveView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == saveView) {
            // Declared final so the callback returns exactly the text that was submitted. It is
            // not trimmed, and an empty remark is sent as well.
            final String remark = remarkEdit.getText().toString();
            AddRenamesRequest req = new AddRenamesRequest(this);
            // consultId is null if the caller left out the "id" extra; it is passed as is.
            req.requestRenames(consultId, remark);
            req.setCallback(new ApiRequest.ResultCallback<Void>() {
                @Override
                public void onSuccess(String responseCode, String responseMessage, Void result) {
                    Intent intent = new Intent();
                    intent.putExtra("remark", remark);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(String responseCode, String responseMessage, int responseType) {
                    showToast(responseMessage);
                }
            });
            req.executeWithProgress(true);
        }
    }
}
