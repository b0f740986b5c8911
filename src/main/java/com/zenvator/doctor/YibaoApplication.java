/*
 * Application class of the doctor app. onCreate sets up messaging first, then gives UserConfig a
 * title for each home message type and an icon for some of them, then starts the player SDK. The
 * overrides name the login screen, the main screen and the process name.
 */
package com.zenvator.doctor;

import android.support.v4.app.FragmentActivity;

import com.zenvator.base.BaseActivity;
import com.zenvator.base.BaseApplication;
import com.zenvator.config.UserConfig;
import com.zenvator.doctor.message2.MessageManager;
import com.zenvator.doctor.ui.article.ArticleSdkInitializer;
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
        // 首页消息各类型的标题与头像
        UserConfig config = UserConfig.getInstance();
        // Each int is a message type key, and the same key pairs a title here with an icon below;
        // keys 1 and 8 get a title but no icon.
        config.setStringRes(1, getString(R.string.doctor_initiate_referral));
        config.setStringRes(2, getString(R.string.msg_sz));
        config.setStringRes(5, getString(R.string.consult_leavemessage_all));
        config.setStringRes(8, getString(R.string.msg_system));
        config.setStringRes(9, getString(R.string.msg_jz));
        config.setStringRes(10, getString(R.string.msg_dy));
        config.putIntRes(2, R.drawable.yb_msg_zx);
        config.putIntRes(5, R.drawable.yb_msg_ly);
        config.putIntRes(9, R.drawable.yb_msg_jz);
        config.putIntRes(10, R.drawable.yb_msg_dy);
        // 初始化播放sdk
        ArticleSdkInitializer.initPlayerSdk(this);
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
        // The package name is the default name of an app's main process.
        return getPackageName();
    }
}
