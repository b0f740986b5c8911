/*
 * Shows the doctor's personal center screen, where each row opens another screen, a dialog or an
 * action. initViews finds the rows, initListeners routes every row's click to onClick, and onClick
 * picks the destination by comparing the clicked view with the stored row fields. Some rows need a
 * network connection first, and several read "userStatus" from the app config to decide between
 * opening the screen and showing a reminder or notice dialog. Customer service and logout run only
 * after the user confirms in a two-button dialog.
 */
package com.zenvator.doctor.ui.center;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvator.base.BaseFragment;
import com.zenvator.base.VersionActivity;
import com.zenvator.doctor.R;
import com.zenvator.doctor.dialog.RemindCompleteInfoDialog;
import com.zenvator.doctor.ui.article.ArticleAndLiveActivity;
import com.zenvator.doctor.ui.article.ArticleSdkInitializer;
import com.zenvator.image.NetworkUtils2;
import com.zenvator.d.user.LogoutRequest;
import com.zenvator.education.activity.EduMyStoreActivity;
import com.zenvator.ui.register.ValidCodeActivity;
import com.zenvator.widget.MessageDialog;

/**
 * Implements the click listener itself, so a single onClick serves all twelve rows.
 */
public class CenterFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout infoLayout, collectLayout, pushMsgLayout, paymentHistoryLayout, liveLayout,
            templateLayout, scheduleLayout, consultTimeLayout,
            updatePwdLayout, customerServiceLayout, versionLayout, exitLayout;
	/**
	 * Holds the last status read from the app config; each check reads it again, so the value is
	 * never stale when compared.
	 */
	private String userStatus = "";
	
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_center;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.activity_tab_self_title);
        infoLayout = (LinearLayout) findViewById(R.id.ll_info);
        collectLayout = (LinearLayout) findViewById(R.id.ll_collect);
        pushMsgLayout = (LinearLayout) findViewById(R.id.ll_push_msg);
        paymentHistoryLayout = (LinearLayout) findViewById(R.id.ll_payment_history);
        liveLayout = (LinearLayout) findViewById(R.id.ll_zhibo);
        templateLayout = (LinearLayout) findViewById(R.id.ll_template);
        scheduleLayout = (LinearLayout) findViewById(R.id.ll_schedule);
        consultTimeLayout = (LinearLayout) findViewById(R.id.ll_consulte_time);
        updatePwdLayout = (LinearLayout) findViewById(R.id.ll_update_pwd);
        customerServiceLayout = (LinearLayout) findViewById(R.id.ll_customer_service);
        versionLayout = (LinearLayout) findViewById(R.id.ll_version);
        exitLayout = (LinearLayout) findViewById(R.id.ll_exit);
    }

    @Override
    protected void initData() {
        // Only the payment history row is hidden; initListeners still attaches the click listener
        // to it.
        paymentHistoryLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        infoLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        pushMsgLayout.setOnClickListener(this);
        paymentHistoryLayout.setOnClickListener(this);
        liveLayout.setOnClickListener(this);
        templateLayout.setOnClickListener(this);
        scheduleLayout.setOnClickListener(this);
        consultTimeLayout.setOnClickListener(this);
        updatePwdLayout.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
    }

    /**
     * Collect, push messages, payment history, live, password, customer service, version and exit
     * are handled without a network check. The final else covers info, template, schedule and
     * consult time, which need a connection before anything opens.
     */
    @Override
    public void onClick(View v) {
        if (v == collectLayout) {
            startActivity(new Intent(getContext(), EduMyStoreActivity.class));
        } else if (v == pushMsgLayout) {
            startActivity(new Intent(getContext(), MyPushActivity.class));
        } else if (v == paymentHistoryLayout) {
            startActivity(new Intent(getContext(), PaymentHistoryActivity.class));
        } else if (v == liveLayout) {
            // Goes through the same status gate as schedule, so a status of "0" or "8" shows the
            // notice dialog instead of the screen.
            startActivityIfApproved(ArticleAndLiveActivity.class);
        } else if (v == updatePwdLayout) {
            Intent intent = new Intent(getContext(), ValidCodeActivity.class);
            intent.putExtra("type", "RESETPW");
            startActivity(intent);
        } else if (v == customerServiceLayout) {
            callCustomerService();
        } else if (v == versionLayout) {
            startActivity(new Intent(getContext(), VersionActivity.class));
        } else if (v == exitLayout) {
            confirmLogout();
        } else {
            // With no connection, a toast is shown and the method returns, so none of the four
            // remaining rows opens offline.
            if (!NetworkUtils2.isNetworkConnected(getContext())) {
                showToast(R.string.yb_net_connect_failure_toast);
                return;
            }
            if (v == infoLayout) {
				// Unlike startActivityIfApproved, only "1" and "3" are blocked here, so a status
				// of "0" or "8" still opens the profile.
				userStatus = getAppConfig().getString("userStatus");
				if ("1".equals(userStatus)
						|| "3".equals(userStatus)) {
					RemindCompleteInfoDialog.display(getContext());
				} else {
                    startActivity(new Intent(getContext(), MyProfileActivity.class));
				}
            } else if (v == templateLayout) {
                startActivity(new Intent(getContext(), TemplatSettingActicity.class));
            } else if (v == scheduleLayout) {
                startActivityIfApproved(ScheduleSettingActivity.class);
            } else if (v == consultTimeLayout) {
                startCalendarActivityIfApproved(ConsultCalendarSettingActivity.class);
            }
        }


    }

    /**
     * Picks one of three outcomes from the stored status. For "1" or "3" it shows the
     * complete-info reminder, and for "0" or "8" it shows a one-button notice with no click
     * listener. Any other value starts the given activity, so status "2" would open the screen.
     */
    private void startActivityIfApproved(Class<?> nextActivityClass) {
		userStatus = getAppConfig().getString("userStatus");
		if ("1".equals(userStatus)
				|| "3".equals(userStatus)) {
			RemindCompleteInfoDialog.display(getContext());
		} else if ("0".equals(userStatus)
				|| "8".equals(userStatus)) {
			MessageDialog.showOneButton(getContext(), getString(R.string.yb_tips), getString(R.string.no_auditing_note_dialog_content),
					getString(R.string.yb_know_the), null);
		} else {
            startActivity(new Intent(getContext(), nextActivityClass));
		}
	}

	/**
	 * Applies the same status checks and outcomes as startActivityIfApproved; only the consult
	 * time row calls it.
	 */
	private void startCalendarActivityIfApproved(Class<?> nextActivityClass) {
		userStatus = getAppConfig().getString("userStatus");
		if ("1".equals(userStatus)
				|| "3".equals(userStatus)) {
			RemindCompleteInfoDialog.display(getContext());
		} else if ("0".equals(userStatus)
				|| "8".equals(userStatus)) {
			MessageDialog.showOneButton(getContext(), getString(R.string.yb_tips), getString(R.string.no_auditing_note_dialog_content),
					getString(R.string.yb_know_the), null);
		} else {
            startActivity(new Intent(getContext(), nextActivityClass));
		}
	}
	
	/**
	 * Asks the user to confirm before dialling customer service.
	 */
	private void callCustomerService() {
		MessageDialog.showTwoButtons(getContext(), getString(R.string.yb_tips),
				getString(R.string.yb_customer_service_dialog_content),
				getString(R.string.yb_cancel),
				getString(R.string.yb_call),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button, labelled as the call button, has a case;
						// tapping cancel matches no case and does nothing.
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// ACTION_CALL places the call without showing the dialer and needs
								// the CALL_PHONE permission. Without it the dialer opens with the
								// number, since ACTION_CALL would throw SecurityException.
								Intent intent = new Intent(PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
										== PermissionChecker.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
								startActivity(intent);
								break;
						}
					}
		});
		}

    /**
     * 确认退出
     */
    private void confirmLogout() {
        // Asks the user to confirm before logging out.
        MessageDialog.showTwoButtons(getContext(), getString(R.string.yb_tips),
                getString(R.string.exit_dialog_content),
                getString(R.string.yb_cancel),
                getString(R.string.yb_ok),
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // No callback is set on the logout request here, so this branch does not
                        // wait for or react to its result.
                        new LogoutRequest(getContext()).executeWithProgress(false);
						// Runs right after executeWithProgress returns, within the same
						// positive-button branch.
						ArticleSdkInitializer.initEducationUtils(getContext());
                        break;
                }
            }
        });
    }
}
