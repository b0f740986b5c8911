/*
 * Shared base for the doctor screens. startChat opens IMActivity with the peer's ids, name and two
 * int types as Intent extras. The other methods are thin aliases over BaseActivity for the title
 * and the preferences.
 */
package com.zenvator.doctor;

import android.content.Intent;

import com.zenvator.base.BaseActivity;
import com.zenvator.config.UserConfig;
import com.zenvator.im.ui.IMActivity;

/**
 * Base of the doctor app's screens.
 */
public abstract class YibaoActivity extends BaseActivity {

    /**
     * 打开与对方的聊天
     *
     * @param customerId   对方的用户id
     * @param imId         对方的IM id
     * @param name         对方的名字
     * @param bjxhState    会话的业务类型
     * @param receiverType 对方的类型
     */
    public void startChat(String customerId, String imId, String name, int bjxhState, int receiverType) {
        // These extra keys must match what IMActivity reads; YibaoHomeActivity reads the same keys
        // from the intents that reach it.
        Intent intent = new Intent(this, IMActivity.class);
        intent.putExtra("uid", customerId);
        intent.putExtra("imid", imId);
        intent.putExtra("name", name);
        intent.putExtra("bjxhState", bjxhState);
        intent.putExtra("receiverType", receiverType);
        startActivity(intent);
    }

    /**
     * Same as startChat under another name.
     */
    public void openConversation(String customerId, String imId, String name, int bjxhState, int receiverType) {
        startChat(customerId, imId, name, bjxhState, receiverType);
    }

    public void initTitle(int titleRes, boolean showBack) {
        setTitleWithBack(titleRes, showBack);
    }

    public UserConfig getAppConfig() {
        return getPrefs();
    }
}
