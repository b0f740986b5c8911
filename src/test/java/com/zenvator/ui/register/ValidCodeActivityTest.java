/*
 * Robolectric tests of ValidCodeActivity in its three modes: registering from login, resetting a
 * forgotten password, and changing the password from home. The steps always run in the same order.
 * sendCode types the phone, asks for a code, waits for the sent toast and reads the code the fake
 * server issued. submitUntilFinished then presses OK and waits for the screen to close. The public
 * registered helper chains these steps for tests that need a new account.
 */
package com.zenvator.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.ui.login.LoginActivity;
import com.zenvator.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ValidCodeActivityTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();


    /** Asks for the SMS code and fills the form with it and the password. */
    private static String sendCode(AppRun run, ValidCodeActivity screen, String phone, String type) {
        AppRun.type(screen, R.id.et_user_code, phone);
        AppRun.click(screen, R.id.tv_valid_code);
        // The code is read only after the sent toast, that is, once the send request has been
        // answered.
        AppRun.waitForToast(screen.getString(R.string.yb_valid_code_send_sucess_toast));
        // Codes are keyed by phone and mode, for example "13900000009:REG", so the type must match
        // the screen's mode.
        String code = run.server.smsCodes.get(phone + ":" + type);
        AppRun.type(screen, R.id.et_valid_code, code);
        // Both password fields get "abcdef", the password the callers later log in with.
        AppRun.type(screen, R.id.et_pwd, "abcdef");
        AppRun.type(screen, R.id.et_repeat_pwd, "abcdef");
        return code;
    }

    /** From the start, through registration with the phone, to the new doctor's home. */
    public static YibaoHomeActivity registered(AppRun run, String phone) {
        LoginActivity login = run.loginScreen();
        AppRun.click(login, R.id.btn_register);
        ValidCodeActivity register = AppRun.next(ValidCodeActivity.class);
        sendCode(run, register, phone, "REG");
        submitUntilFinished(register);
        // The register screen was started for a result that Robolectric doesn't deliver by itself,
        // so the OK result is handed to the login screen here.
        shadowOf(login).receiveResult(register.getIntent(), Activity.RESULT_OK, null);
        AppRun.type(login, R.id.et_pwd, "abcdef");
        AppRun.click(login, R.id.btn_login);
        return AppRun.next(YibaoHomeActivity.class);
    }

    /**
     * Success shows only as the screen finishing, which is what this waits for.
     */
    private static void submitUntilFinished(ValidCodeActivity screen) {
        AppRun.click(screen, R.id.btn_ok);
        AppRun.waitFor("the screen to close", screen::isFinishing);
    }

    @Test
    public void registerCreatesTheAccountThatThenLogsIn() throws Exception {
        AppRun run = new AppRun();
        LoginActivity login = run.loginScreen();
        AppRun.click(login, R.id.btn_register);
        ValidCodeActivity register = AppRun.next(ValidCodeActivity.class);
        String code = sendCode(run, register, "13900000009", "REG");
        TextView countdown = (TextView) register.findViewById(R.id.tv_valid_code);
        // Right after a code is sent, the send view is disabled and counts down, its text ending
        // with the "left" string.
        assertFalse(countdown.isEnabled());
        assertTrue(countdown.getText().toString().endsWith(register.getString(R.string.yb_valid_code_left)));

        AppRun.click(register, R.id.tv_clause);
        AppRun.next(ServiceClauseActivity.class);

        // Mistakes: the clause not ticked, a wrong code.
        AppRun.click(register, R.id.civ_clause);
        // The clause starts ticked, so the click above unticks it; this refusal comes at once, so
        // the toast is read without waiting.
        AppRun.click(register, R.id.btn_ok);
        assertEquals(register.getString(R.string.yb_serviceclause_unagree_toast), ShadowToast.getTextOfLatestToast());
        AppRun.click(register, R.id.civ_clause);
        // The wrong code only has to differ from the real one: "000000", or "111111" if the server
        // issued "000000".
        AppRun.type(register, R.id.et_valid_code, "000000".equals(code) ? "111111" : "000000");
        AppRun.click(register, R.id.btn_ok);
        // This refusal comes from the server, so the test waits for its toast.
        AppRun.waitForToast("验证码错误");

        AppRun.type(register, R.id.et_valid_code, code);
        submitUntilFinished(register);
        shadowOf(login).receiveResult(register.getIntent(), Activity.RESULT_OK, null);
        // The returned result fills the login screen's phone field with the registered number.
        assertEquals("13900000009", ((TextView) login.findViewById(R.id.et_user_code)).getText().toString());
        AppRun.type(login, R.id.et_pwd, "abcdef");
        AppRun.click(login, R.id.btn_login);
        AppRun.next(YibaoHomeActivity.class);
    }

    @Test
    public void forgotPasswordSetsTheNewOne() throws Exception {
        AppRun run = new AppRun();
        LoginActivity login = run.loginScreen();
        // The phone typed on the login screen carries into the forgot-password screen, as the
        // check below shows.
        AppRun.type(login, R.id.et_user_code, "13800000001");
        AppRun.click(login, R.id.tv_forgot_pwd);
        ValidCodeActivity forgot = AppRun.next(ValidCodeActivity.class);
        assertEquals("13800000001", ((TextView) forgot.findViewById(R.id.et_user_code)).getText().toString());
        sendCode(run, forgot, "13800000001", "FORGETPW");
        submitUntilFinished(forgot);

        // The old password is now refused, and only the new one logs in.
        AppRun.logIn(login, "13800000001", "123456");
        AppRun.waitForToast("用户名或密码错误");
        AppRun.logIn(login, "13800000001", "abcdef");
        AppRun.next(YibaoHomeActivity.class);
    }

    @Test
    public void changingThePasswordWhileLoggedInRestartsAtLogin() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = run.home();
        // The intent the "me" tab sends.
        home.startActivity(new Intent(home, ValidCodeActivity.class).putExtra("type", "RESETPW"));
        ValidCodeActivity reset = AppRun.next(ValidCodeActivity.class);
        assertFalse(reset.findViewById(R.id.et_user_code).isEnabled());
        sendCode(run, reset, "13800000001", "RESETPW");
        submitUntilFinished(reset);
        // After the change, the login screen opens and home is finishing, so the user must log in
        // again.
        AppRun.next(LoginActivity.class);
        assertTrue(home.isFinishing());
    }
}
