/*
 * Walks the doctor's me tab under Robolectric against AppRun's fake server, with the first
 * doctor's status set in server state before the home opens. Status "1" is expected to bring the
 * complete-profile prompt, "0" the under-review dialog, and "2" the schedule, customer-service
 * calls and logout. Every test starts through meTab, which must run before any tap because it sets
 * the status and waits for the tab's views.
 */
package com.zenvator.doctor.ui.center;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.dialog.RemindCompleteInfoDialog;
import com.zenvator.doctor.ui.login.LoginActivity;
import com.zenvator.doctor.ui.register.StairCompleteDoctorInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CenterTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();

    /** From the start, logged in as a doctor of the status, to the "me" tab. */
    public static YibaoHomeActivity meTab(AppRun run, String status) throws Exception {
        // Edited before run.home(), so the home and its tabs are built from this status.
        run.server.state.getJSONArray("doctors").getJSONObject(0).put("status", status);
        YibaoHomeActivity home = run.home();
        // Index 4 is the me tab, as the wait on ll_info below confirms.
        AppRun.homeTab(home, 4);
        AppRun.waitFor("the me tab", () -> home.findViewById(R.id.ll_info) != null);
        return home;
    }

    @Test
    public void anIncompleteProfileIsAskedToBeCompleted() throws Exception {
        YibaoHomeActivity home = meTab(new AppRun(), "1");
        AppRun.tap(home.findViewById(R.id.ll_schedule));
        // getLatestDialog gives the last dialog shown, so the schedule tap is expected to show the
        // prompt instead of opening the schedule.
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind instanceof RemindCompleteInfoDialog);
        remind.dismiss();
        AppRun.tap(home.findViewById(R.id.ll_info));
        // The profile tap shows the same kind of prompt; its complete button is expected to lead
        // to the first registration step.
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete));
        AppRun.next(StairCompleteDoctorInfoActivity.class);
    }

    @Test
    public void aProfileUnderReviewOpensOnlyTheProfile() throws Exception {
        YibaoHomeActivity home = meTab(new AppRun(), "0");
        AppRun.tap(home.findViewById(R.id.ll_consulte_time));
        Dialog review = ShadowDialog.getLatestDialog();
        // Compared with the string resource, so the check holds for whichever language the
        // resources resolve to.
        assertEquals(home.getString(R.string.no_auditing_note_dialog_content),
                ((TextView) review.findViewById(R.id.tv_content)).getText().toString());
        review.dismiss();
        AppRun.tap(home.findViewById(R.id.ll_info));
        AppRun.next(MyProfileActivity.class);
    }

    @Test
    public void anApprovedDoctorOpensTheScheduleAndCallsCustomerService() throws Exception {
        YibaoHomeActivity home = meTab(new AppRun(), "2");
        AppRun.tap(home.findViewById(R.id.ll_schedule));
        AppRun.next(ScheduleSettingActivity.class);
        // Without the call permission the dialer opens with the number; with it the call is placed.
        for (String action : new String[]{Intent.ACTION_DIAL, Intent.ACTION_CALL}) {
            if (Intent.ACTION_CALL.equals(action)) {
                // Granted only before the second pass, so the first pass runs without the
                // permission.
                shadowOf(AppRun.app()).grantPermissions(android.Manifest.permission.CALL_PHONE);
            }
            AppRun.tap(home.findViewById(R.id.ll_customer_service));
            AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.b_positive));
            // A one-element array lets the lambda hand back the intent it found, since a lambda
            // cannot assign a local variable.
            Intent[] call = new Intent[1];
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // its own tap started.
            AppRun.waitFor("the call", () -> (call[0] = shadowOf(AppRun.app()).getNextStartedActivity()) != null);
            assertEquals(action, call[0].getAction());
            assertEquals("tel:4001234567", call[0].getDataString());
        }
    }

    @Test
    public void logoutEndsTheSessionAndShowsTheLogin() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = meTab(run, "2");
        // Read before logout, because the server-side session of this token is what must end.
        String token = com.zenvator.config.UserConfig.getInstance().getString("accessToken");
        AppRun.tap(home.findViewById(R.id.ll_exit));
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.b_positive));
        AppRun.waitForToast(home.getString(R.string.yb_exit_success));
        AppRun.next(LoginActivity.class);
        AppRun.waitFor("the session ended", () -> !run.server.sessions.containsKey(token));
    }
}
