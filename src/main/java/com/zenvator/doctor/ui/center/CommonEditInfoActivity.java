/*
 * A generic one-field profile editor, configured by the intent extras "type", "name" and
 * "content". The type "email" or "doctorDescription" selects the input settings and which
 * ProfileUpdateRequest field is sent; any other type keeps the default input and sets no field.
 * Saving sends the trimmed text to the server. On success, the page returns that text under
 * "content" with RESULT_OK and finishes. A profile-status broadcast with status "3" also closes
 * the page.
 */
package com.zenvator.doctor.ui.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.profile.ProfileUpdateRequest;
import com.zenvator.image.PatternConstants;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.SimpleTextWatcher;

/**
 * 通用编辑个人信息
 */
public class CommonEditInfoActivity extends YibaoActivity implements View.OnClickListener {
    /** type，类型 */
    private String editType = "";
    /** 保存 */
    private TextView saveView;
    /** 标签 */
    private TextView labelView;
    /** 输入信息 */
    private EditText contentEdit;
    /** 清空按钮 */
    private ImageView clearButton;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_common_edit_info;
    }

    @Override
    protected void initViews() {
        saveView = (TextView) findViewById(R.id.tvRight);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(R.string.yb_save);
        labelView = (TextView) findViewById(R.id.tv_common_edit_label);
        contentEdit = (EditText) findViewById(R.id.et_common_edit_content);
        clearButton = (ImageView) findViewById(R.id.iv_common_edit_delete);
    }

    @Override
    protected void initData() {
        registerStatusReceiver();
        Intent intent = getIntent();
        // editType can be null when the extra is missing. The constant-first equals checks below
        // then simply match nothing.
        editType = intent.getStringExtra("type");
        String title = intent.getStringExtra("name");
        String content = intent.getStringExtra("content");
        setTitleWithBack(title, true);

        //动态设置不同的输入框信息
        if ("email".equals(editType)) {
            //邮箱
            contentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            contentEdit.setHint(R.string.personal_info_emails_content_hint);
            contentEdit.setSingleLine(false);
            // setFilters replaces any filters from the layout, capping an email at 50 characters.
            contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        } else if("doctorDescription".equals(editType)){
            //个人简介
            contentEdit.setHint(R.string.personal_info_introduct_specialty_content_hint);
            // Descriptions are capped at 200 characters.
            contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
            contentEdit.setSingleLine(false);
        }
        labelView.setText(title);
        if(!TextUtils.isEmpty(content)){
            contentEdit.setText(content);
            // Places the cursor after the pre-filled text. The clear button is shown here because
            // the watcher below only fires on later edits.
            contentEdit.setSelection(content.length());
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        saveView.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear button visible exactly while the field has text.
                clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == saveView){
            //保存
            final String text = contentEdit.getText().toString().trim();
            ProfileUpdateRequest request = new ProfileUpdateRequest(this);

            //判断是否email类型
            if ("email".equals(editType)) {
                // An empty email is allowed and is sent as-is, which clears the email. A non-empty
                // email must pass isEmail, or the save stops with a toast and no request is made.
                if(!TextUtils.isEmpty(text) && !PatternConstants.isEmail(text)){
                    showToast(R.string.emailaddress_error_toast);
                    return;
                }
                request.setDoctorEmail(text);
            }else if("doctorDescription".equals(editType)){
                request.setDoctorDescription(text);
            }
            // On success, the saved text goes back to the caller. On error, code 2001 shows the
            // server message and 2002 closes the page without a result; any other code is ignored
            // and the user stays on the page.
            request.setCallback(new ApiRequest.ResultCallback<Void>() {
                @Override
                public void onSuccess(String action, String desc, Void result) {
                    showLongToast(desc);
                    Intent intent = new Intent();
                    intent.putExtra("content",text);
                    setResult(RESULT_OK,intent);
                    finish();
                }

                @Override
                public void onError(String action, String desc, int result) {
                    switch (result) {
                        case 2001:
                            showLongToast(desc);
                            break;
                        case 2002:
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            });
            request.executeWithProgress(true);
        }else if(v==clearButton){
            //清空
            contentEdit.setText("");
        }
    }


    private void registerStatusReceiver() {
        // 注册资料状态变化的广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.doctor.lk.profile.status.change");
        registerReceiver(statusReceiver, filter);
    }

    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zenvator.doctor.lk.profile.status.change".equals(intent.getAction())) {
                String status = intent.getStringExtra("status");
                if ("3".equals(status)) {
                    // 状态为"3"时关闭页面
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销资料状态变化的广播接收器
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
    }

}
