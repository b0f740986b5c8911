/*
 * A screen where the doctor writes a verification note and sends a friend request to the doctor
 * given by the "doctorId" extra. The note is prefilled with a greeting plus the user's saved name.
 * Sending first checks the saved account status and may show a dialog instead of sending.
 * Otherwise AddFriendRequest is sent, and its action code decides what follows: a toast, a binding
 * refresh through CustomerInfoRequest, an IM message, or closing the screen. bindImService in
 * initData is paired with unbindImService in onDestroy.
 */
package com.zenvator.doctor.ui.contacts;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoIMActivity;
import com.zenvator.doctor.request.AddFriendRequest;
import com.zenvator.doctor.request.CustomerInfoRequest;
import com.zenvator.doctor.dialog.RemindCompleteInfoDialog;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.MessageDialog;
import com.zenvator.widget.SimpleTextWatcher;

/**
 * 添加好友请求确认页面
 */

public class AddFriendActivity extends YibaoIMActivity implements View.OnClickListener {
    private EditText contentEdit;

    private ImageView clearButton;

    private TextView sendButton;

    /**
     * The target doctor's id, used by the friend request and by both binding queries.
     */
    private String doctorId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.activity_buddy_validation_title, true);
        sendButton = (TextView) findViewById(R.id.tvRight);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(R.string.yb_send);
        contentEdit = (EditText) findViewById(R.id.et_content);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
    }

    @Override
    protected void initData() {
        bindImService();
        // getExtras() returns null when the intent has no extras, so the caller must put
        // "doctorId" in the intent.
        doctorId = getIntent().getExtras().getString("doctorId");
        String userName = getPrefs().getString("userName");
        String content = getString(R.string.send_friendquest_title) + userName;
        // Names longer than six characters are cut to their first six; for example, an 8-character
        // name keeps only its first 6.
        if (userName.length() > 6) {
            content = getString(R.string.send_friendquest_title) + userName.substring(0, 6);
        }
        contentEdit.setText(content);
        // Places the cursor at the end, so typing appends to the greeting.
        contentEdit.setSelection(content.length());
        // Shown directly because the watcher only fires on later edits and the prefilled text is
        // not empty.
        clearButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        clearButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so text of only whitespace hides the clear button.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindImService();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                // Setting empty text fires the watcher, which hides the clear button.
                contentEdit.setText("");
                break;
            case R.id.tvRight:
                // Status "1" or "3" opens RemindCompleteInfoDialog, and "0" or "8" shows a
                // one-button notice. In both cases nothing is sent. Any other status goes on to
                // the request.
                final String status = getPrefs().getString("userStatus");
                if ("1".equals(status) || "3".equals(status)) {
                    RemindCompleteInfoDialog.display(this);
                    return;
                }
                if ("0".equals(status) || "8".equals(status)) {
                    MessageDialog.showOneButton(this, getString(R.string.yb_tips)
                            , getString(R.string.no_auditing_note_dialog_content)
                            , getString(R.string.yb_know_the)
                            , null);
                    return;
                }
                AddFriendRequest request = new AddFriendRequest(this);
                // The note is sent as typed: untrimmed and possibly empty.
                request.setApplyParams(doctorId, contentEdit.getText().toString());
                request.setCallback(new ApiRequest.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(String code, String message, Void object) {
                        // 重新查询用户绑定关系
                        CustomerInfoRequest req = new CustomerInfoRequest(AddFriendActivity.this);
                        req.bindCustomer(doctorId, "-1", -1);
                        req.executeWithProgress(false);
                        showToast(message);
                        finish();
                    }

                    @Override
                    public void onError(String code, String message, int action) {
                        // 2001 only toasts and keeps the screen open. 2002 toasts and closes. 2003
                        // toasts, then queries the binding with "0" before closing.
                        switch (action) {
                            case 2001:
                                showToast(message);
                                break;
                            case 2002:
                                showToast(message);
                                finish();
                                break;
                            case 2003:
                                showToast(message);
                                CustomerInfoRequest req = new CustomerInfoRequest(AddFriendActivity.this);
                                req.bindCustomer(doctorId, "0", -1);
                                req.setCallback(new ApiRequest.ResultCallback<String>() {
                                    @Override
                                    public void onSuccess(String code, String message, String mobile) {
                                        String msgText = getString(R.string.im_msg_agree_hy);
                                        // The agree message is sent only when the binding query
                                        // returns a non-empty mobile value.
                                        if (!TextUtils.isEmpty(mobile)) {
                                            sendAdviceMessage(mobile, msgText, "4", true, 0, true);
                                        }
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                    @Override
                                    public void onError(String code, String message, int action) {
                                        showToast(message);
                                        // RESULT_OK is set on failure too, so the caller gets the
                                        // same result either way.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                                req.executeWithProgress(true);
                                break;
                        }
                        // 2007 carries an account status in message, checked against the same
                        // codes as the local check. Each dialog closes the screen when dismissed
                        // or confirmed. Any other action code, or any other 2007 status, leaves
                        // the screen open with no feedback.
                        if (action == 2007) {
                            if ("1".equals(message) || "3".equals(message)) {
                                RemindCompleteInfoDialog.displayWithListener(AddFriendActivity.this, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                            } else if ("0".equals(message) || "8".equals(message)) {
                                MessageDialog.showOneButton(AddFriendActivity.this, getString(R.string.yb_tips)
                                        , getString(R.string.no_auditing_note_dialog_content)
                                        , getString(R.string.yb_know_the)
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();
                                            }
                                        });
                            }
                        }
                    }
                });
                request.executeWithProgress(true);
                break;
            default:
                break;
        }
    }
}
