/*
 * Tests the check for a newer version that runs on launch and after other requests. offer() writes
 * version 1.1.0, inner version 2, into the server state, and each test then launches the app, the
 * home screen or the login and follows UpdateApkAlertActivity to its end. Declining an optional
 * update stores the inner version so that the next launch skips the alert, while leaving a forced
 * update exits the process. The download, the hand-off to the installer, a failed download, the
 * version page and a request answered with an update are covered too.
 */
package com.zenvator.base;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.config.UserConfig;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.ui.login.LoginActivity;
import com.zenvator.doctor.ui.login.YibaoStartActivity;
import com.zenvator.library.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateApkActivityTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();


    /** The stand-in offers version 1.1.0 (inner version 2). */
    private static void offer(AppRun run, String important) throws Exception {
        JSONObject version = run.server.state.getJSONObject("version");
        // isImportant "0" makes the update optional and "1" forced. The parts of the description
        // are split on '|' and shown one per line, as the first test checks.
        version.put("versionNumber", "1.1.0").put("innerVersion", "2").put("isImportant", important)
                .put("description", "修复问题|新增功能");
    }

    @Test
    public void optionalUpdateCancelledGoesOnAndIsNotOfferedAgain() throws Exception {
        AppRun run = new AppRun();
        offer(run, "0");
        YibaoStartActivity start = run.launch();
        UpdateApkAlertActivity alert = AppRun.next(UpdateApkAlertActivity.class);
        assertTrue(((TextView) alert.findViewById(R.id.tv_content)).getText().toString().endsWith("修复问题\n新增功能"));
        AppRun.click(alert, R.id.b_negative);
        // Declining stores the offered inner version "2" as ignored, and the relaunch below
        // depends on it.
        assertEquals("2", UserConfig.getInstance().getString("ignoreVersionKey"));
        // Resuming the start screen after the alert has closed lets it go on to the login.
        AppRun.resume(start);
        AppRun.next(LoginActivity.class);

        // closeApp and clearing the started list make the next launch a fresh start in the same
        // run.
        AppRun.closeApp();
        AppRun.started.clear();
        run.launch();
        AppRun.next(LoginActivity.class);
        assertFalse(AppRun.started.contains(UpdateApkAlertActivity.class.getName()));
        // The check request is still sent on the second launch (2 in all), but the ignored version
        // opens no alert.
        assertEquals(2, run.server.count("api-web/v35/version/check/update"));
    }

    @Test
    public void forcedUpdateExitEndsTheApp() throws Exception {
        AppRun run = new AppRun();
        offer(run, "1");
        YibaoStartActivity start = run.launch();
        UpdateApkAlertActivity alert = AppRun.next(UpdateApkAlertActivity.class);
        // For a forced update the positive button reads as update now, and back only shows
        // yb_version_low_toast before the exit.
        assertEquals(alert.getString(R.string.yb_apk_update_content_to_update),
                ((TextView) alert.findViewById(R.id.b_positive)).getText().toString());
        alert.onBackPressed();
        assertEquals(alert.getString(R.string.yb_version_low_toast), ShadowToast.getTextOfLatestToast());
        SecurityManager previous = System.getSecurityManager();
        // The manager turns System.exit into a SecurityException that carries the status, so the
        // test survives the exit and can check it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // An empty checkPermission allows every other check, including putting back the
            // previous manager.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // The condition never holds, so the wait ends only through the SecurityException that
            // the exit raises.
            AppRun.waitFor("the exit", () -> false);
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored in finally, so the exit override does not outlast
            // this test.
            System.setSecurityManager(previous);
        }
        assertTrue(start.isFinishing());
    }

    @Test
    public void updateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        AppRun run = new AppRun();
        offer(run, "0");
        // External storage is marked as mounted before the download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        run.launch();
        AppRun.click(AppRun.next(UpdateApkAlertActivity.class), R.id.b_positive);
        UpdateApkActivity update = AppRun.next(UpdateApkActivity.class);
        AppRun.click(update, R.id.btnUpdate);
        AppRun.waitFor("the installer", () -> {
            // Peeking leaves the intent queued, so getNextStartedActivity below takes the same
            // installer intent.
            Intent intent = shadowOf(AppRun.app()).peekNextStartedActivity();
            return intent != null && Intent.ACTION_VIEW.equals(intent.getAction());
        });
        Intent install = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file at the intent's data path must be 64 × 1024 = 65536 bytes long.
        assertEquals(64 * 1024, apk.length());

        // The stand-in gone: the download fails with the code's message.
        Intent again = new Intent(AppRun.app(), UpdateApkActivity.class)
                .putExtra("versionModel", update.getIntent().getSerializableExtra("versionModel"));
        // FLAG_ACTIVITY_NEW_TASK is needed because this start comes from the application context,
        // not from an activity.
        AppRun.app().startActivity(again.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        UpdateApkActivity failing = AppRun.next(UpdateApkActivity.class);
        // The server is stopped before the click, so the second download cannot reach it.
        run.server.stop();
        AppRun.click(failing, R.id.btnUpdate);
        AppRun.waitForToast(failing.getString(R.string.yb_upload_apk_failed_toast));
    }

    @Test
    public void versionPageChecksForANewerVersion() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = run.home();
        // The intent the "me" tab's version row sends.
        home.startActivity(new Intent(home, VersionActivity.class));
        VersionActivity page = AppRun.next(VersionActivity.class);
        assertTrue(((TextView) page.findViewById(R.id.tvVersionCode)).getText().toString().endsWith("1.0.0"));
        AppRun.click(page, R.id.btnCheckVersion);
        // The server has nothing newer than 1.0.0 yet, so the first check ends in
        // yb_version_new_toast.
        AppRun.waitForToast(page.getString(R.string.yb_version_new_toast));
        offer(run, "0");
        AppRun.click(page, R.id.btnCheckVersion);
        // After offer() the same button opens the update alert.
        assertNotNull(AppRun.next(UpdateApkAlertActivity.class));
    }

    @Test
    public void anyRequestAnsweredWithAnUpdateRunsAgainOnResume() throws Exception {
        AppRun run = new AppRun();
        LoginActivity login = run.loginScreen();
        offer(run, "0");
        AppRun.logIn(login, "13800000001", "123456");
        // The login is answered with the update offer; declining it and resuming the login screen
        // sends the login again.
        AppRun.click(AppRun.next(UpdateApkAlertActivity.class), R.id.b_negative);
        AppRun.resume(login);
        AppRun.next(YibaoHomeActivity.class);
        // Two login requests reach the server: the one answered with the offer, and the repeat
        // after resume.
        assertEquals(2, run.server.count("v36/m/login"));
    }
}
