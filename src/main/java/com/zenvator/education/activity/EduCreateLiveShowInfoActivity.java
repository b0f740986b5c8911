/*
 * Edits the live show introduction and, when the save text is tapped, returns it under
 * introduction with RESULT_OK, which the creation screen shows as request 998.
 */
package com.zenvator.education.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.education.R;

/**
 * 直播简介界面
 */

public class EduCreateLiveShowInfoActivity extends EducationActivity implements View.OnClickListener{
    private Button backButton;                  //返回按钮
    private TextView saveText;                  //保存按钮
    private EditText introInput;                //简介输入

    @Override
    public void onClick(View view){
        if (view == saveText) {
            Intent introIntent = new Intent();
            // The text is returned exactly as typed, empty text included.
            introIntent.putExtra("introduction", introInput.getText().toString());
            setResult(RESULT_OK, introIntent);
            this.finish();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.edu_activity_create_liveshow_information;
    }

    @Override
    protected void initViews() {
        setTitleWithBack("直播简介",true);
        backButton = (Button) findViewById(R.id.btnTitleBack);
        saveText = (TextView) findViewById(R.id.tvRight);
        introInput = (EditText) findViewById(R.id.et_live_introduction);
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
    }
}
