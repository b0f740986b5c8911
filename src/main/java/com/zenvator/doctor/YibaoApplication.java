package com.zenvator.doctor;

import android.support.v4.app.FragmentActivity;

import com.zenvator.base.BaseActivity;
import com.zenvator.base.BaseApplication;
import com.zenvator.doctor.message2.MessageManager;
import com.zenvator.doctor.ui.login.LoginActivity;

/**
 * The doctor app: its login and main screens, and the start-up work of its parts.
 */
public class YibaoApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any other MessageManager call.
        MessageManager.getInstance().init(this);
    }

    @Override
    public Class<? extends BaseActivity> getLoginActivityClass() {
        return LoginActivity.class;
    }

    @Override
    public Class<? extends FragmentActivity> getMainActivityClass() {
        return YibaoHomeActivity.class;
    }

    @Override
    protected String getAppProcessName() {
        return getPackageName();
    }
}
