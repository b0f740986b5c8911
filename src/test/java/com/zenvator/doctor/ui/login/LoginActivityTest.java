/*
 * Tests for logging in. A successful login stores the user and IM ids and shows the home tabs, and
 * tab fragments survive repeated switching. Local validation toasts and server errors keep the
 * login screen without starting anything. A later start with a stored account logs in by itself,
 * and if the server password has changed it falls back to the login screen. Server calls are
 * counted, and the server's doctor records are edited to set up cases.
 */
package com.zenvator.doctor.ui.login;

import com.zenvator.AppRun;
import com.zenvator.config.UserConfig;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();


    @Test
    public void logInOpensTheHomeScreen() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = run.home();
        // Logging in calls the profile endpoint exactly once.
        assertEquals(1, run.server.count("api-web/doctor/simpleInfoV2"));
        assertEquals("d1001", UserConfig.getInstance().getUserId());
        assertEquals("im1001", UserConfig.getInstance().getString("userImid"));
        assertNotNull(home.findViewById(R.id.tl_home_tabs));
    }

    @Test
    public void homeTabsComeBackAsTheyWereLeft() throws Exception {
        YibaoHomeActivity home = new AppRun().home();
        android.support.v4.app.Fragment consult = home.getSupportFragmentManager().findFragmentById(R.id.f_home_consult);
        // Each tab twice, the education tab left before its columns answer; then the app ends.
        for (int i : new int[]{1, 2, 3, 4, 1, 2, 3, 0}) {
            AppRun.homeTab(home, i);
            // Idling the main looper after each switch runs its pending tasks, so every switch
            // completes before the next one.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        AppRun.waitFor("the columns", () -> ((android.support.design.widget.TabLayout) home.findViewById(com.zenvator.education.R.id.edu_tablyout)).getTabCount() == 2);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.f_home_msg).isVisible());
        assertFalse(consult.isVisible());
        // The consult fragment must be the same instance as before the switching, so it was reused
        // and not recreated.
        assertTrue(consult == home.getSupportFragmentManager().findFragmentById(R.id.f_home_consult));
        AppRun.closeApp();
    }

    @Test
    public void loginMistakesShowTheirMessageAndStay() throws Exception {
        AppRun run = new AppRun();
        LoginActivity login = run.loginScreen();
        AppRun.click(login, R.id.btn_login);
        // The validation toasts are read right away without a wait, so these checks finish before
        // any request is made.
        assertEquals(login.getString(R.string.yb_user_code_empty_toast), ShadowToast.getTextOfLatestToast());
        AppRun.logIn(login, "1380000", "123456");
        assertEquals(login.getString(R.string.yb_user_code_err_toast), ShadowToast.getTextOfLatestToast());
        AppRun.logIn(login, "13800000001", "");
        assertEquals(login.getString(R.string.yb_pwd_empty_toast), ShadowToast.getTextOfLatestToast());

        AppRun.logIn(login, "13800000001", "654321");
        AppRun.waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        // A wrong password reaches the server and shows its error, and no activity is started.
        assertNull(shadowOf(AppRun.app()).peekNextStartedActivity());

        // An account whose status may not log in: the remind text, and no user kept.
        AppRun.logIn(login, "13800000002", "123456");
        AppRun.waitForToast(login.getString(R.string.yb_login_failure_remind_content));
        assertEquals("", UserConfig.getInstance().getString("accessToken"));
        assertNull(shadowOf(AppRun.app()).peekNextStartedActivity());

        // A password of 32 characters is digested like any other.
        String password = "abcdefghijklmnopqrstuvwxyz123456";
        // The server compares against DigestUtils.digestStringHex of the plain password. Storing
        // that digest makes this 32-character password valid.
        run.server.state.getJSONArray("doctors").getJSONObject(0)
                .put("password", com.zenvator.e.digest.DigestUtils.digestStringHex(password));
        AppRun.logIn(login, "13800000001", password);
        AppRun.next(YibaoHomeActivity.class);
    }

    @Test
    public void startWithAStoredAccountLogsInByItself() throws Exception {
        AppRun run = new AppRun();
        run.home();
        AppRun.closeApp();
        run.launch();
        AppRun.next(YibaoHomeActivity.class);
        // Two login calls: the manual one, then the automatic one made with the stored account.
        assertEquals(2, run.server.count("v36/m/login"));

        // The password changed on the server meanwhile: the error, then the login screen.
        AppRun.closeApp();
        // Any stored value other than the password's digest makes the stored account's login fail.
        run.server.state.getJSONArray("doctors").getJSONObject(0).put("password", "0");
        run.launch();
        AppRun.next(LoginActivity.class);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
