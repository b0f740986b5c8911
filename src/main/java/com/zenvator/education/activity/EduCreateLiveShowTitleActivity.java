/*
 * Edits the live show title and, when the save text is tapped, returns it under title with
 * RESULT_OK; leaving any other way sets no result, so the caller sees a cancel.
 */
package com.zenvator.education.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.education.R;

/**
 * 直播标题界面
 */
public class EduCreateLiveShowTitleActivity extends EducationActivity implements View.OnClickListener{

    private TextView saveText;
    private Button backButton;
    private EditText titleInput;

    @Override
    protected int getLayoutResId() {
        return R.layout.edu_activity_liveshow_title;
    }

    @Override
    protected void initViews() {
        setTitleWithBack("直播标题", true);
        backButton = (Button) findViewById(R.id.btnTitleBack);
        saveText = (TextView) findViewById(R.id.tvRight);
        titleInput = (EditText) findViewById(R.id.et_live_title);
    }

    @Override
    protected void initData() {
        backButton.setVisibility(View.VISIBLE);
        saveText.setVisibility(View.VISIBLE);
        saveText.setText("保存");
    }

    @Override
    public void initListeners() {
        saveText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == saveText) {
            Intent intent = new Intent();
            // The text is returned as typed, empty allowed; the caller shows it in the title row
            // and submit sends it as activityName.
            intent.putExtra("title", titleInput.getText().toString());
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }
}
