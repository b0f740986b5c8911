/*
 * Checks that an address typed into the debug screen is saved in UserConfig and that the next
 * login sends its requests there.
 */
package com.zenvator.base;

import com.zenvator.AppRun;
import com.zenvator.config.UserConfig;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.ui.login.LoginActivity;
import com.zenvator.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();


    @Test
    public void addressesSavedInTheDebugScreenTakeTheNextRequests() throws Exception {
        AppRun run = new AppRun();
        // Port 1 on localhost points ip_port away from the server first, so only the debug
        // screen's save can bring the requests back.
        UserConfig.getInstance().setString("ip_port", "http://127.0.0.1:1/");
        LoginActivity login = run.loginScreen();
        AppRun.click(login, R.id.iv_debug);
        DebugActivity debug = AppRun.next(DebugActivity.class);
        AppRun.type(debug, R.id.debug_et_ip_port, run.server.baseUrl());
        AppRun.click(debug, R.id.bt_ok);
        // The save is read straight from UserConfig, before any request.
        assertEquals(run.server.baseUrl(), UserConfig.getInstance().getIpPort());

        AppRun.logIn(login, "13800000001", "123456");
        AppRun.next(YibaoHomeActivity.class);
        // Exactly one simpleInfoV2 request shows that login's profile fetch went to the saved
        // address.
        assertEquals(1, run.server.count("api-web/doctor/simpleInfoV2"));
    }
}
