/*
 * Robolectric tests that log in through AppRun, flag the current token's session on the fake
 * server, and then make a LoginInfoRequest. With "expired" set, the app is expected to call the
 * refresh path once, replay the info request and store a new token. With "elsewhere" set, it is
 * expected to return to the login screen, show the other-device toast and clear the stored token.
 */
package com.zenvator.network;

import com.zenvator.AppRun;
import com.zenvator.config.UserConfig;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.login.LoginInfoRequest;
import com.zenvator.doctor.ui.login.LoginActivity;
import com.zenvator.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();


    @Test
    public void anExpiredTokenIsRenewedAndTheRequestReplayed() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = run.home();
        String token = UserConfig.getInstance().getString("accessToken");
        // The server's session map is keyed by the stored access token, so the flag lands on the
        // session this login created.
        run.server.sessions.get(token).put("expired", true);
        new LoginInfoRequest(home).executeWithProgress(false);
        // The replay shows only in the server's count of calls to the info path, so the test waits
        // for that count rather than for the request.
        AppRun.waitFor("the replayed request", () -> run.server.count("api-web/doctor/simpleInfoV2") == 3);
        assertEquals(1, run.server.count("v36/m/login/refresh"));
        assertNotEquals(token, UserConfig.getInstance().getString("accessToken"));
    }

    @Test
    public void loggedInElsewhereReturnsToTheLoginScreen() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = run.home();
        run.server.sessions.get(UserConfig.getInstance().getString("accessToken")).put("elsewhere", true);
        new LoginInfoRequest(home).executeWithProgress(false);
        AppRun.next(LoginActivity.class);
        AppRun.waitForToast(home.getString(R.string.yb_login_in_other_mobiel));
        assertEquals("", UserConfig.getInstance().getString("accessToken"));
    }
}
