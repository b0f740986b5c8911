/*
 * Debug screen that lets the user pick one of five server environments or type three address
 * values, storing everything in UserConfig and then closing. Each environment button goes through
 * switchEnvironment, which writes the same six string keys. The OK button writes only im_ip,
 * im_ftp and ip_port from the text fields. initEnvironment is a static entry point that picks
 * OUT_TEST or RELEASE from testMode without needing this screen to be open.
 */
package com.zenvator.base;

import android.view.View;
import android.widget.EditText;

import com.zenvator.config.UserConfig;
import com.zenvator.library.R;

/**
 * 测试修改IP和端口
 *
 */
public class DebugActivity extends BaseActivity implements View.OnClickListener {
    private View inTestButton;
    private View devButton;
    private View outTestButton;
    private View preReleaseButton;
    private View releaseButton;
    private EditText imIpEdit;
    private EditText imFtpEdit;
    private EditText ipPortEdit;
    private View okButton;
    /**
     * Shared static flag read only by initEnvironment. It must be set before that call, otherwise
     * the RELEASE values are written.
     */
    public static boolean testMode = false;

    /**
     * Only selects which branch of switchEnvironment runs.
     */
    private enum ServerEnvironment {
        IN_TEST, DEV, OUT_TEST, PRE_RELEASE, RELEASE
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_debug;
    }

    @Override
    protected void initViews() {
        setTitleWithBack("Debug", true);
        imIpEdit = (EditText) findViewById(R.id.debug_et_im_ip);
        imFtpEdit = (EditText) findViewById(R.id.debug_et_im_php_ip);
        ipPortEdit = (EditText) findViewById(R.id.debug_et_ip_port);
        inTestButton = findViewById(R.id.btn_in_test);
        devButton = findViewById(R.id.btn_dev);
        outTestButton = findViewById(R.id.btn_out_test);
        preReleaseButton = findViewById(R.id.btn_pre_release);
        releaseButton = findViewById(R.id.btn_release);
        okButton = findViewById(R.id.bt_ok);
    }

    @Override
    protected void initData() {

        // An empty stored value counts as unset, and the field then shows a built-in default. That
        // default is not saved until OK is pressed.
        String imIpTxt = getPrefs().getString("im_ip");
        imIpEdit.setText(imIpTxt.equals("") ? "192.168.1.120" : imIpTxt);

        String imFtpTxt = getPrefs().getString("im_ftp");
        imFtpEdit.setText(imFtpTxt.equals("") ? "192.168.1.35" : imFtpTxt);

        String ipPortTxt = getPrefs().getString("ip_port");
        // ip_port is shared with the environment presets: an environment button overwrites what
        // was typed here, and OK overwrites the preset value.
        ipPortEdit.setText(ipPortTxt.equals("") ? "api-bak.example" : ipPortTxt);

    }

    @Override
    protected void initListeners() {
        inTestButton.setOnClickListener(this);
        devButton.setOnClickListener(this);
        outTestButton.setOnClickListener(this);
        preReleaseButton.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the cached fields. A click from any other view
        // only closes the screen.
        if (view == inTestButton) {
            switchEnvironment(ServerEnvironment.IN_TEST);
        } else if (view == devButton) {
            switchEnvironment(ServerEnvironment.DEV);
        } else if (view == outTestButton) {
            switchEnvironment(ServerEnvironment.OUT_TEST);
        } else if (view == preReleaseButton) {
            switchEnvironment(ServerEnvironment.PRE_RELEASE);
        } else if (view == releaseButton) {
            switchEnvironment(ServerEnvironment.RELEASE);
        } else if (view == okButton) {
            // Text is trimmed before saving. An empty field is stored as an empty string, which
            // initData replaces with the default the next time the screen opens.
            String imIpTxt = imIpEdit.getText().toString().trim();
            String imFtpTxt = imFtpEdit.getText().toString().trim();
            String ipPortTxt = ipPortEdit.getText().toString().trim();
            UserConfig prefs = getPrefs();
            prefs.setString("im_ip", imIpTxt);
            prefs.setString("im_ftp", imFtpTxt);
            prefs.setString("ip_port", ipPortTxt);
        }
        // Every handled click, including the environment buttons, closes the screen.
        finish();
    }

    /**
     * Static, so it can run without an instance of this activity. It writes the OUT_TEST set when
     * testMode is true and the RELEASE set otherwise.
     */
    public static void initEnvironment() {
        if (testMode) {
            switchEnvironment(ServerEnvironment.OUT_TEST);
        } else {
            switchEnvironment(ServerEnvironment.RELEASE);
        }

    }

    /**
     * Writes to the UserConfig singleton. Every case writes the same six keys, so switching fully
     * replaces the previous environment's values. im_ip and im_ftp are never touched here.
     * PRE_RELEASE and RELEASE write the same edu_oss_port value.
     */
    private static void switchEnvironment(ServerEnvironment environment) {
        UserConfig prefs = UserConfig.getInstance();
        switch (environment) {
            case IN_TEST:
                prefs.setString("ip_port", "https://intest-api.example/");
                prefs.setString("user_port", "https://intest-passport.example/");
                prefs.setString("user_security_port", "https://intest-security.example/");
                prefs.setString("edu_oss_port", "intest-bucket.oss.example");
                prefs.setString("letv_uuid", "YOUR_LETV_UUID");
                prefs.setString("letv_pu", "YOUR_LETV_PU");
                break;
            case DEV:
                prefs.setString("ip_port", "https://dev-api.example/");
                prefs.setString("user_port", "https://dev-passport.example/");
                prefs.setString("user_security_port", "https://dev-security.example/");
                prefs.setString("edu_oss_port", "dev-bucket.oss.example");
                prefs.setString("letv_uuid", "YOUR_LETV_UUID");
                prefs.setString("letv_pu", "YOUR_LETV_PU");
                break;
            case OUT_TEST:
                prefs.setString("ip_port", "https://outtest-api.example/");
                prefs.setString("user_port", "https://outtest-passport.example/");
                prefs.setString("user_security_port", "https://outtest-security.example/");
                prefs.setString("edu_oss_port", "outtest-bucket.oss.example");
                prefs.setString("letv_uuid", "YOUR_LETV_UUID");
                prefs.setString("letv_pu", "YOUR_LETV_PU");
                break;
            case PRE_RELEASE:
                prefs.setString("ip_port", "https://api02.example/");
                prefs.setString("user_port", "https://passport02.example/");
                prefs.setString("user_security_port", "https://security02.example/");
                prefs.setString("edu_oss_port", "release-bucket.oss.example");
                prefs.setString("letv_uuid", "YOUR_LETV_UUID");
                prefs.setString("letv_pu", "YOUR_LETV_PU");
                break;
            case RELEASE:
                prefs.setString("ip_port", "https://api.example/");
                prefs.setString("user_port", "https://passport.example/");
                prefs.setString("user_security_port", "https://security.example/");
                prefs.setString("edu_oss_port", "release-bucket.oss.example");
                prefs.setString("letv_uuid", "YOUR_LETV_UUID");
                prefs.setString("letv_pu", "YOUR_LETV_PU");
                break;
            // Every enum constant has its own case, so this branch is never reached with the
            // current values.
            default:
                break;
        }
    }
}
