/*
 * Login screen that validates the typed user code and password, digests the password and sends a
 * LoginRequest, leaving the success action to subclasses via onLoginSuccess. The user code is
 * prefilled from preferences and re-read after registration. The forgot-password and register
 * links open ValidCodeActivity with different type extras. attemptLogin fills the userCode and
 * password fields that doLogin then sends.
 */
package com.zenvator.ui.register;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.base.DebugActivity;
import com.zenvator.network.ApiRequest;
import com.zenvator.d.user.LoginRequest;
import com.zenvator.e.digest.DigestUtils;
import com.zenvator.library.R;
import com.zenvator.widget.SimpleTextWatcher;

public class BaseLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText userCodeInput, pwdInput;
    private TextView forgotPwdView;
    private Button loginButton, registerButton;
    private View debugView;

    private String userCode;
    /**
     * Holds the digest, not the typed text, once doLogin has run.
     */
    private String password;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        userCodeInput = (EditText) findViewById(R.id.et_user_code);
        pwdInput = (EditText) findViewById(R.id.et_pwd);
        forgotPwdView = (TextView) findViewById(R.id.tv_forgot_pwd);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerButton = (Button) findViewById(R.id.btn_register);
        debugView = findViewById(R.id.iv_debug);
    }

    /**
     * Also rerun by onActivityResult after registration. Once initListeners has attached its
     * watcher, setting the user code here also empties the password field.
     */
    @Override
    protected void initData() {
        //get last user code
        userCodeInput.setText(getPrefs().getString("userCode"));
        userCodeInput.setSelection(userCodeInput.getText().toString().length());
    }

    @Override
    protected void initListeners() {
        // Any edit to the user code empties the password, so a different account always needs its
        // password typed again.
        userCodeInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pwdInput.setText("");
            }
        });
        forgotPwdView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        debugView.setOnClickListener(this);
        // Rejects whole insertions that contain a space: pasting "ab c" at index 2 records start 2
        // and count 4, so all four characters are deleted. That delete re-enters the watcher with
        // count 0, which finds no space and stops.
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
    }

    @Override
    public void onClick(View view) {
        if (view == forgotPwdView) {
            Intent intent = new Intent(BaseLoginActivity.this, ValidCodeActivity.class);
            intent.putExtra("type", "FORGETPW");
            intent.putExtra("user_code", userCodeInput.getText().toString());
            startActivity(intent);
        } else if (view == loginButton) {
            attemptLogin();
        } else if (view == registerButton) {
            Intent intent = new Intent(BaseLoginActivity.this, ValidCodeActivity.class);
            intent.putExtra("type", "REG");
            // Request code 101 is matched in onActivityResult to reload the saved user code.
            startActivityForResult(intent, 101);
        } else if (view == debugView) {
            startActivity(new Intent(this, DebugActivity.class));
        }
    }

    /**
     * Checks stop at the first failure with its own toast, in this order: user code empty, user
     * code under 11 characters, password empty, password under 6 characters. A 10-character code
     * fails the second check before the password is looked at.
     */
    private void attemptLogin() {
        userCode = userCodeInput.getText().toString();
        password = pwdInput.getText().toString();
        if (TextUtils.isEmpty(userCode)) {
            showToast(R.string.yb_user_code_empty_toast);
            return;
        }
        if (userCode.length() < 11) {
            showToast(R.string.yb_user_code_err_toast);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.yb_pwd_empty_toast);
            return;
        }
        if (password.length() < 6) {
            showToast(R.string.yb_pwd_err_toast);
            return;
        }
        doLogin();
    }

    private void doLogin() {

        // the password is always digested before it is sent
        if (!TextUtils.isEmpty(password)) {
            // attemptLogin re-reads both inputs on every attempt, so the digest is taken of the
            // typed password rather than of an earlier digest.
            password = DigestUtils.digestStringHex(password);
        }
        LoginRequest request = new LoginRequest(this);
        request.setCredentials(userCode, password);
        // Success hands over to onLoginSuccess; an error shows the returned message in a long
        // toast.
        request.setCallback(new ApiRequest.ResultCallback<Void>() {
            @Override
            public void onSuccess(String methodName, String message, Void object) {
                onLoginSuccess();
            }

            @Override
            public void onError(String methodName, String message, int errorCode) {
                showLongToast(message);
            }
        });
        request.executeWithProgress(true);
    }

    /**
     * Empty here; subclasses override it.
     */
    protected void onLoginSuccess() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 101) {
            //注册成功，刷新数据
            initData();
        }
    }
}
