/*
 * One screen serves three flows chosen by the "type" extra: "REG" registers a new account, while
 * "FORGETPW" and "RESETPW" set a new password. The user asks for an SMS code, which starts a
 * 60-second countdown on the send button. An incoming SMS carrying the expected key fills the code
 * field automatically. Submitting validates each input in turn, then sends either a
 * MobileRegisterRequest or a PasswordResetRequest. The type field is read by initData, the
 * requests and their callbacks, and the receiver registered in initData is unregistered in
 * onDestroy.
 */
package com.zenvator.ui.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.base.BaseApplication;
import com.zenvator.network.ApiRequest;
import com.zenvator.d.user.SmsCodeRequest;
import com.zenvator.d.user.PasswordResetRequest;
import com.zenvator.d.user.MobileRegisterRequest;
import com.zenvator.image.IntentActions;
import com.zenvator.image.Logger;
import com.zenvator.library.R;
import com.zenvator.widget.CheckedImageView;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.regex.Pattern;

public class ValidCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText userCodeInput;
    private EditText validCodeInput;
    private TextView sendCodeButton;

    private EditText pwdInput, repeatPwdInput;
    private EditText recommendCodeInput;

    private View clauseLayout;
    private Button submitButton;

    /**
     * Registered in initData and unregistered in onDestroy; null until initData runs.
     */
    private BroadcastReceiver smsReceiver;

    private CheckedImageView clauseCheck;
    private TextView clauseText;

    /**
     * Read once from the intent in initData and passed on to both the code request and the reset
     * request.
     */
    private String type;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_valid_code;
    }

    @Override
    protected void initViews() {
        userCodeInput = (EditText) findViewById(R.id.et_user_code);
        validCodeInput = (EditText) findViewById(R.id.et_valid_code);
        sendCodeButton = (TextView) findViewById(R.id.tv_valid_code);

        pwdInput = (EditText) findViewById(R.id.et_pwd);
        repeatPwdInput = (EditText) findViewById(R.id.et_repeat_pwd);
        recommendCodeInput = (EditText) findViewById(R.id.et_recommend_code);

        submitButton = (Button) findViewById(R.id.btn_ok);

        clauseLayout = findViewById(R.id.ll_clause);
        clauseCheck = (CheckedImageView) findViewById(R.id.civ_clause);
        clauseCheck.setChecked(true); // 默认同意协议
        clauseText = (TextView) findViewById(R.id.tv_clause);

    }

    @Override
    protected void initData() {
        type = getIntent().getStringExtra("type");
        // A switch on a String throws NullPointerException when the extra is missing, so callers
        // must pass a type. A value matching no case leaves the default layout and no title.
        switch (type) {
            case "REG": {
                setTitleWithBack(R.string.yb_register, true);
                pwdInput.setHint(R.string.yb_pwd_hint);

                clauseLayout.setVisibility(View.VISIBLE);
                // The recommend-code input is offered only to the patient client type; the clause
                // row is shown for every registration.
                if (getPrefs().getClientType().equals("patient")) {
                    recommendCodeInput.setVisibility(View.VISIBLE);
                }
                break;
            }
            case "FORGETPW": {
                setTitleWithBack(R.string.yb_forget_pwt, true);
                // Prefilled with the code typed on the login screen, with the cursor placed at the
                // end.
                String userCode = getIntent().getStringExtra("user_code");
                userCodeInput.setText(userCode);
                userCodeInput.setSelection(userCodeInput.getText().length());
                break;
            }
            case "RESETPW": {
                setTitleWithBack(R.string.yb_reset_password, true);
                userCodeInput.setText(getPrefs().getString("userCode"));
                // A reset uses the stored code of the logged-in user, so the field is locked.
                userCodeInput.setEnabled(false);
                break;
            }
        }

        // 注册广播接收者
        smsReceiver = new SmsReceiver();
        // SmsReceiver checks this same action string again before reading the message.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, intentFilter);
    }

    @Override
    protected void initListeners() {
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        clauseCheck.setOnClickListener(this);
        clauseText.setOnClickListener(this);

        // Shared by both password fields. Each edit's onTextChanged is followed by its own
        // afterTextChanged, so the recorded start and count belong to the field that changed. An
        // insertion containing a space is removed whole; pasting "12 34" deletes all five
        // characters.
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            private int start;
            private int count;
            private String text;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
                text = s.subSequence(start, start + count).toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (text.contains(" ")) {
                    s.delete(start, start + count);
                }
            }
        };
        pwdInput.addTextChangedListener(textWatcher);
        repeatPwdInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        if (v == sendCodeButton) {
            final String userCode = userCodeInput.getText().toString();
            if (TextUtils.isEmpty(userCode)) {
                showToast(R.string.yb_user_code_empty_toast);
                return;
            }
            if (userCode.length() < 11) {
                showToast(R.string.yb_user_code_err_toast);
                return;
            }
            // The button is disabled before the request so repeated taps cannot send it again.
            // onError re-enables it, while onSuccess leaves it to the countdown.
            sendCodeButton.setEnabled(false);
            SmsCodeRequest request = new SmsCodeRequest(this);
            request.requestCode(userCode, type);
            request.setCallback(new ApiRequest.ResultCallback<Void>() {
                @Override
                public void onSuccess(String methodName, String message, Void object) {
                    showToast(message);
                    // Message 0 starts the countdown in countdownHandler.
                    countdownHandler.sendEmptyMessage(0);
                }

                @Override
                public void onError(String methodName, String message, int errorCode) {
                    sendCodeButton.setEnabled(true);
                    showToast(message);
                }
            });
            request.executeWithProgress(true);
        } else if (v == submitButton) {
            final String userCode = userCodeInput.getText().toString();
            if (TextUtils.isEmpty(userCode)) {
                showToast(R.string.yb_user_code_empty_toast);
                return;
            }
            if (userCode.length() < 11) {
                showToast(R.string.yb_user_code_err_toast);
                return;
            }
            String validCode = validCodeInput.getText().toString();
            if (TextUtils.isEmpty(validCode)) {
                showToast(R.string.yb_valid_code_empty_toast);
                return;
            }

            // Both passwords are trimmed before checking, so "  12345 " counts as five characters
            // and fails the six-character minimum.
            final String password = pwdInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                showToast(R.string.yb_pwd_empty_toast);
                return;
            }
            if (password.length() < 6) {
                showToast(R.string.yb_pwd_err_toast);
                return;
            }
            String repeatPassword = repeatPwdInput.getText().toString().trim();
            if (TextUtils.isEmpty(repeatPassword)) {
                showToast(R.string.yb_pwd_repeat_empty_toast);
                return;
            }
            if (!password.equals(repeatPassword)) {
                showToast(R.string.yb_pwd_repeat_err_toast);
                return;
            }
            // Registration adds two checks. A recommend code is optional, but when given it needs
            // at least six characters, and the clause box must be ticked.
            if (type.equals("REG")) {
                String recommendCode = recommendCodeInput.getText().toString();
                if (!TextUtils.isEmpty(recommendCode) && recommendCode.length() < 6) {
                    showToast(R.string.yb_recommend_code_err_toast);
                    return;
                }

                if (!clauseCheck.isChecked()) {
                    showToast(R.string.yb_serviceclause_unagree_toast);
                    return;
                }

                MobileRegisterRequest request = new MobileRegisterRequest(this);
                request.submit(userCode, password, validCode, recommendCode);
                request.setCallback(new ApiRequest.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(String methodName, String message, Void object) {
                        showToast(message);
                        // The login screen's onActivityResult treats RESULT_OK for request 101 as
                        // a finished registration and reloads its user code.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(String methodName, String message, int errorCode) {
                        showToast(message);
                    }
                });
                request.executeWithProgress(true);
            } else { //忘记密码 or 重置密码
                PasswordResetRequest request = new PasswordResetRequest(this);
                request.submit(password, validCode, type, userCode);
                request.setCallback(new ApiRequest.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(String methodName, String message, Void object) {
                        showToast(message);
                        // Only a reset from inside a session broadcasts logout and restarts; the
                        // forgotten-password flow just finishes.
                        if (type.equals("RESETPW")) {
                            sendBroadcast(new Intent(IntentActions.Actions.logoutAction));
                            BaseApplication.getInstance().logoutAndRestart(false);
                        }
                        finish();
                    }

                    @Override
                    public void onError(String methodName, String message, int errorCode) {
                        showToast(message);
                    }
                });
                request.executeWithProgress(true);
            }
        } else if (v == clauseCheck) {
            // Tapping the check icon toggles agreement; tapping the text opens the clause itself.
            clauseCheck.toggle();
        } else if (v == clauseText) {
            startActivity(new Intent(this, ServiceClauseActivity.class));
        }
    }

    /**
     * Reads SMS broadcasts while this screen is registered. When characters 1 to 4 of the text
     * equal the yb_sms_key string, it copies the digits into the code field.
     */
    private class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Object pdus[] = (Object[]) bundle.get("pdus");
                    // A long message arrives as several PDUs, and their bodies are joined in order
                    // before checking.
                    SmsMessage messages[] = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }
                    StringBuilder sb = new StringBuilder();
                    for (SmsMessage message : messages) {
                        sb.append(message.getDisplayMessageBody());
                    }
                    // Only lengths are logged, not the message or the code.
                    Logger.logInfo("SmsReceiver", "===短信的内容===" + sb.length());
                    // At least five characters are needed because the tag is taken from indexes 1
                    // to 4, skipping the first character.
                    if (sb.length() < 5) {
                        return;
                    }
                    String tag = sb.substring(1, 5);
                    if (getString(R.string.yb_sms_key).equals(tag)) {
                        //看返回内容，按校验规则校验短信
                        //如果是验证码，提供按数字过滤提供所有数字
                        String numStr = Pattern.compile("[^0-9]").matcher(sb.toString()).replaceAll("").trim();
                        // Every non-digit is stripped and at most six digits are kept. A body
                        // whose digits are 1234567 yields 123456, and shorter runs are kept as
                        // they are.
                        if (numStr.length() > 6) {
                            numStr = numStr.substring(0, 6);
                        }
                        Logger.logInfo("SmsReceiver", "===短信的验证码===" + numStr.length());
                        validCodeInput.setText(numStr);
                    }
                }
            }
        }
    }

    /**
     * Drives the send button's countdown on the looper of the thread that constructs the activity,
     * re-posting itself once a second.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {

        private int remainingSeconds;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 启动倒计时定时器
                    remainingSeconds = 60;
                    break;

                case 1:
                    remainingSeconds -= 1;
                    break;

                case 2: // 停止
                    remainingSeconds = 0;
                    break;
            }

            // While seconds remain, the label shows the count and a tick is scheduled 1000 ms
            // later. Starting at 60 gives 60 ticks of about a second before the label and button
            // are restored. Message 2 jumps straight to the restore branch.
            if (remainingSeconds > 0) {
                sendCodeButton.setText(remainingSeconds + getString(R.string.yb_valid_code_left));
                sendCodeButton.setEnabled(false);
                countdownHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                sendCodeButton.setText(R.string.yb_valid_code);
                sendCodeButton.setEnabled(true);
            }
            // Returning false lets the Handler also run its own handleMessage, which is empty for
            // a plain Handler.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before initData registered the receiver.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }
}
