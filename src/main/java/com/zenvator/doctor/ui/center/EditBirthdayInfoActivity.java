/*
 * Lets the user pick a birthday from a date wheel, saves it to the profile with a server request,
 * and returns the saved value to the caller. initViews finds the views. initData registers a
 * broadcast receiver and shows the incoming "content" extra. initListeners sends both clicks into
 * onClick. The button's text holds the value: the picker writes to it and saving reads from it.
 * The auditDialogShown flag is shared by the request's error handler and the receiver, so the same
 * one-button notice appears at most once.
 */
package com.zenvator.doctor.ui.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.profile.ProfileUpdateRequest;
import com.zenvator.image.DateUtils;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.DateWheelDialog;
import com.zenvator.widget.MessageDialog;

/**
 * 修改生日界面
 *
 */

public class EditBirthdayInfoActivity extends YibaoActivity implements View.OnClickListener {
    /**
     * Title-bar text view, made visible in initViews and used as the save action.
     */
    private TextView rightText;
    private Button birthdayButton;
    /**
     * Holds the incoming birthday, then the value being saved. The success callback sends it back
     * under the "content" extra.
     */
    private String birthday = "";
    /**
     * Set when either the error handler or the receiver shows the notice dialog, so neither shows
     * it a second time.
     */
    private boolean auditDialogShown = false;


    @Override
    protected void initViews() {
        rightText = (TextView) findViewById(R.id.tvRight);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.yb_save);

        birthdayButton = (Button) findViewById(R.id.btn_birthday_edit_content);
    }

    @Override
    protected void initData() {
        // Registered first so status broadcasts that arrive while the screen is open are handled;
        // onDestroy unregisters it.
        registerStatusReceiver();

        // May be null when the caller passes no extra; the isEmpty check below covers both null
        // and "".
        birthday = getIntent().getStringExtra("content");
        setTitleWithBack(R.string.edit_birthday_title, true);

        if (!TextUtils.isEmpty(birthday)) {
            // The raw extra goes through DateUtils.formatDate before display, so the button shows
            // the formatted form and a later save sends that form.
            birthdayButton.setText(DateUtils.formatDate(birthday));
        }

    }

    @Override
    protected void initListeners() {
        rightText.setOnClickListener(this);
        birthdayButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_birthday_info;
    }

    @Override
    public void onClick(View v) {

        if (v == rightText) {
            // Reads the value back from the button, so the save sends whatever the picker last
            // wrote, or the formatted starting value if the picker was not used.
            birthday = birthdayButton.getText().toString().trim();
            if (TextUtils.isEmpty(birthday)) {
                showToast(R.string.personal_info_birth_hint);
                return;
            }
            // The request only runs when executeWithProgress is called, after the birthday and the
            // callback are set.
            ProfileUpdateRequest request = new ProfileUpdateRequest(this);
            request.setBirthday(birthday);
            request.setCallback(new ApiRequest.ResultCallback<Void>() {
                @Override
                public void onSuccess(String resultCode, String resultDesc, Void data) {
                    showLongToast(resultDesc);
                    Intent intent = new Intent();
                    // Returns the saved text under the same "content" key it arrived with.
                    intent.putExtra("content", birthday);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(String resultCode, String resultDesc, int errorCode) {
                    // Only two error codes get a reaction. For any other code nothing is shown and
                    // the screen stays open.
                    switch (errorCode) {
                        case 2001:
                            showLongToast(resultDesc);
                            break;
                        case 2002:
                            // The shared flag stops this error and a receiver broadcast from both
                            // raising the dialog.
                            if (!auditDialogShown) {
                                MessageDialog.showOneButton(EditBirthdayInfoActivity.this,
                                        getString(R.string.yb_tips),
                                        getString(R.string.profile_auditing_fail_note_dialog_content),
                                        getString(R.string.yb_know_the),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Dismissing the notice closes the screen without
                                                // setting a result.
                                                finish();
                                            }
                                        });
                                auditDialogShown = true;
                            }
                            break;
                    }
                }
            });
            request.executeWithProgress(true);
        } else if (v == birthdayButton) {
            String date = birthdayButton.getText().toString().trim();
            // An empty button starts the wheel at "1970-01-01"; otherwise it starts from the
            // displayed text, which must be in a form the dialog accepts.
            DateWheelDialog.showDateDialog(this, TextUtils.isEmpty(date) ? "1970-01-01" : date,
                    new DateWheelDialog.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(long selectDateMillis) {
                            // Only a selection strictly before the current time is written to the
                            // button. Any other selection leaves the button unchanged and shows a
                            // toast.
                            if (selectDateMillis < System.currentTimeMillis()) {
                                birthdayButton.setText(DateUtils.formatDate(selectDateMillis));
                            } else {
                                showToast(R.string.birth_exceed_current_toast);
                            }
                        }
                    });
        }
    }

    /**
     * Listens for profile status changes.
     */
    private void registerStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The same action string that onReceive checks again before acting.
        intentFilter.addAction("com.zenvator.doctor.lk.profile.status.change");
        registerReceiver(statusReceiver, intentFilter);
    }

    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zenvator.doctor.lk.profile.status.change".equals(intent.getAction())) {
                String status = intent.getStringExtra("status");
                // Only a "status" extra equal to "3" raises the notice, and only if the error
                // handler has not already shown it.
                if ("3".equals(status) && !auditDialogShown) {
                    // The dialog is built with the receiver's context argument rather than a
                    // direct activity reference.
                    MessageDialog.showOneButton(context,
                            getString(R.string.yb_tips),
                            getString(R.string.profile_auditing_fail_note_dialog_content),
                            getString(R.string.yb_know_the),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    auditDialogShown = true;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData.
        if (statusReceiver != null){
            unregisterReceiver(statusReceiver);
        }
    }
}
