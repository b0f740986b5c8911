/*
 * Splash screen that decides where the app starts. If a stored user code, password and session
 * secret are all present and a home activity exists, the launch intent is sent straight to home.
 * Otherwise a version check runs, then a background task copies the bundled database, and then the
 * stored credentials are verified or the login screen is chosen. A one-second fade-in runs at the
 * same time, and the chosen destination is kept in nextIntent. Whichever finishes last, the
 * network work or the animation, launches it, and animationEnded tells the two sides apart.
 */
package com.zenvator.doctor.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.login.LoginInfoRequest;
import com.zenvator.image.Logger;
import com.zenvator.image.NetworkUtils2;
import com.zenvator.network.ApiRequest;
import com.zenvator.d.user.LoginRequest;
import com.zenvator.net.version.VersionCheckRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class YibaoStartActivity extends YibaoActivity {
    private String userCode;
    private String password;
    /**
     * Set once the fade-in ends. Until then, a destination found by the network flow is only
     * stored in nextIntent.
     */
    private boolean animationEnded;
    /**
     * Set by the version check's error type 2002 and checked in onResume.
     */
    private boolean needAppInit;
    /**
     * Created only on the path that runs the version check. It is shown while init or verification
     * is still running after the animation has ended.
     */
    private Dialog loadingDialog;
    /**
     * Destination chosen before the animation ended; the animation listener launches it.
     */
    private Intent nextIntent;

    @Override
    protected void initData() {
        userCode = getPrefs().getString("userCode");
        password = getPrefs().getString("password");
        final String sessionSecret = getPrefs().getString("sessionSecret");
        boolean hasHome = getBaseApplication().hasMainActivity();
        Logger.logInfo("YibaoStartActivity", "zw======oncreate hasHome="+hasHome);
        // Any missing credential, or no home activity yet, sends startup through the full version
        // check and init path.
        if (TextUtils.isEmpty(userCode) ||
                TextUtils.isEmpty(password) ||
                TextUtils.isEmpty(sessionSecret) ||
                !hasHome) {
            loadingDialog = ApiRequest.createLoginDialog(this);
            checkVersion();
        } else {
            Logger.logInfo("YibaoStartActivity", "zw====== gotoHome");
            // Reuses the launch intent so its extras and data reach home. FLAG_ACTIVITY_CLEAR_TOP
            // clears any activities above an existing home instance in the task.
            Intent intent = getIntent();
            intent.setClass(this, YibaoHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
        AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
        anim.setDuration(1000);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If the network flow has already chosen a destination, it is launched now.
                // Otherwise the loading dialog is shown, but only when there is a network
                // connection.
                animationEnded = true;
                if (nextIntent != null) {
                    startActivity(nextIntent);
                    finish();
                } else {
                    if (NetworkUtils2.isNetworkConnected(YibaoStartActivity.this)) {
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        findViewById(R.id.ivStart).startAnimation(anim);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the init that the version check deferred with error type 2002.
        if (needAppInit) {
            startAppInit();
        }
    }

    @Override
    protected int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    private void startAppInit() {
        // Uses the shared thread pool instead of AsyncTask's default serial executor, so other
        // queued tasks cannot delay it.
        new AppInitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void checkVersion() {
        VersionCheckRequest versionReq = new VersionCheckRequest(this, false);
        versionReq.setCallback(new ApiRequest.ResultCallback<Void>() {
            @Override
            public void onSuccess(String api, String msg, Void resp) {
                startAppInit();
            }

            @Override
            public void onError(String code, String msg, int errorType) {
                // Error type 2001 continues startup as if the check had passed. For 2002, a msg of
                // "1" stops startup here, and any other msg defers init to onResume. Other types
                // do nothing.
                switch (errorType) {
                    case 2001:
                        startAppInit();
                        break;
                    case 2002:
                        needAppInit = !"1".equals(msg);
                        break;
                    default:
                        break;
                }
            }
        });
        versionReq.executeWithProgress(false);
    }

    /**
     * 进入登录页面
     */
    private void gotoLogin() {
        // Stored first, so the animation listener can launch it if the fade-in is still running.
        nextIntent = new Intent(this, LoginActivity.class);
        if (animationEnded) {
            loadingDialog.dismiss();
            startActivity(nextIntent);
            finish();
        }
    }

    /**
     * Copies the database on a background thread, then chooses the next step on the main thread.
     */
    private class AppInitTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown only after the fade-in; before that, the splash image covers the
            // wait.
            if (animationEnded && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            copyDatabaseFromAssets();
            return null;
        }

        /**
         * 从assets中拷贝数据库到数据目录, 已有doctor_title表时跳过
         */
        private void copyDatabaseFromAssets() {
            // An existing file is kept only if it already has the doctor_title table. A file
            // without that table is overwritten by the asset copy below.
            File db = getDatabasePath("yb_01.db");
            if (db.exists()) {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDatabasePath("yb_01.db"), null);
                Cursor cursor = database.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='doctor_title'", null);
                boolean tableExists = false;
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                        tableExists = true;
                    }
                    cursor.close();
                }
                database.close();
                if (tableExists) {
                    return;
                }
            }
            InputStream is = null;
            FileOutputStream os = null;
            try {
                is = getAssets().open("yb_01.db");
                os = new FileOutputStream(db);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop. Bytes are copied in
                // chunks of up to 1024.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            } catch (IOException e) {
                Logger.logException(e);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Logger.logInfo("YibaoStartActivity", "zw===============AppInitTask onPostExecute");
            // Both stored values must be non-empty to try an automatic login; otherwise the login
            // screen is chosen.
            if (!TextUtils.isEmpty(userCode) && !TextUtils.isEmpty(password)) {
                verifyAndEnterHome();
            } else {
                gotoLogin();
            }
        }
    }

    /**
     * Checks the stored credentials with a login request, then fetches the login info. Home
     * becomes the destination only when both succeed. Any failure shows the message and falls back
     * to the login screen.
     */
    private void verifyAndEnterHome() {
        LoginRequest loginReq = new LoginRequest(this);
        loginReq.setCallback(new ApiRequest.ResultCallback<Void>() {
            @Override
            public void onSuccess(String api, String msg, Void resp) {
                LoginInfoRequest req = new LoginInfoRequest(YibaoStartActivity.this);
                req.setCallback(new ApiRequest.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(String api, String msg, Void resp) {
                        nextIntent = new Intent(YibaoStartActivity.this, YibaoHomeActivity.class);
                        if (getIntent() != null && getIntent().getExtras() != null) {
                            nextIntent.putExtras(getIntent().getExtras());
                        }
                        // If the fade-in is still running, the animation listener launches
                        // nextIntent instead.
                        if (animationEnded) {
                            loadingDialog.dismiss();
                            startActivity(nextIntent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(String code, String msg, int errorType) {
                        showLongToast(msg);
                        gotoLogin();
                    }
                });
                req.executeWithProgress(false);
            }

            @Override
            public void onError(String code, String msg, int errorType) {
                showLongToast(msg);
                gotoLogin();
            }
        });
        loginReq.executeWithProgress(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 100, RESULT_OK retries the credential check and any other result goes
        // to login.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                verifyAndEnterHome();
            } else {
                gotoLogin();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_start;
    }
}
