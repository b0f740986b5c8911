/*
 * Home screen with a tab bar over five fragments taken from the layout. initData adds a tab for
 * each fragment in order, starts the background requests and handles the launch intent, and
 * initListeners then shows the selected tab. tabFragments and the tab bar share positions, which
 * onTabSelected and openFromIntent use to move between a tab and its fragment. An intent that
 * reaches the running activity is handled the same way.
 */
package com.zenvator.doctor;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.zenvator.doctor.home.HomeMsgRequest;
import com.zenvator.doctor.request2.ConsultingListRequest;
import com.zenvator.doctor.request2.FriendSyncRequest;
import com.zenvator.doctor.ui.consult.ConsultFragment;
import com.zenvator.doctor.ui.msg.conversation.MsgFragment;
import com.zenvator.im.request.ServerInfoRequest;
import com.zenvator.im.service.IMService;
import com.zenvator.im.ui.InCallActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页: 消息, 咨询, 通讯录, 医学教育, 我的, each tab a fragment shown above the tab bar. The layout
 * makes the five fragments once; a tab shows its own and hides the others.
 */
public class YibaoHomeActivity extends YibaoActivity implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;
    /**
     * Index i holds the fragment of tab i; addTab appends to both in the same order, so they must
     * be kept in step.
     */
    private final List<Fragment> tabFragments = new ArrayList<>();
    private MsgFragment msgFragment;
    private ConsultFragment consultFragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tl_home_tabs);
        // Kept as fields because openFromIntent selects their tabs and switches the consultation
        // fragment's own tab.
        msgFragment = (MsgFragment) getSupportFragmentManager().findFragmentById(R.id.f_home_msg);
        consultFragment = (ConsultFragment) getSupportFragmentManager().findFragmentById(R.id.f_home_consult);
    }

    @Override
    protected void initData() {
        // Tab order is the order of these calls, and each layout id must find a fragment,
        // otherwise null is added to tabFragments.
        addTab(R.string.yb_tab_msg, msgFragment);
        addTab(R.string.yb_tab_consult, consultFragment);
        addTab(R.string.yb_tab_contacts, getSupportFragmentManager().findFragmentById(R.id.f_home_contacts));
        addTab(R.string.yb_tab_education, getSupportFragmentManager().findFragmentById(R.id.f_home_education));
        addTab(R.string.yb_tab_me, getSupportFragmentManager().findFragmentById(R.id.f_home_me));
        // 获取IM服务器地址与IM账号, 然后启动IM服务
        ServerInfoRequest request = new ServerInfoRequest(this);
        // The IM service starts only after a successful server info reply; a failure leaves it
        // stopped, and nothing here retries.
        request.setCallback(new ServerInfoRequest.ServerInfoCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    startService(new Intent(YibaoHomeActivity.this, IMService.class));
                }
            }
        });
        request.send();
        // 登录后开启推送并向服务器注册本机
        getPrefs().registerPush();
        // 同步进行中的问诊, 会诊, 导医与急诊患者, 好友与好友申请到本地联系人
        new ConsultingListRequest(this).executeWithProgress(false);
        // These requests are started independently of each other; nothing here orders them or
        // waits for one before starting the next.
        new FriendSyncRequest(this).executeWithProgress(false);
        // 首页各类消息的最新一条
        new HomeMsgRequest(this).executeWithProgress(false);
        // Handled last, after all tabs exist, because it selects tabs by position.
        openFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes a later getIntent return this intent and not the launch intent.
        setIntent(intent);
        openFromIntent(intent);
    }

    /**
     * Opens what a notification or a shortcut that reached the home asks for: a tab, the call of
     * call_info, or the chat with imid (type 0: a doctor's shortcut, a chat between friends).
     */
    private void openFromIntent(Intent intent) {
        // A new-message notification: a leave message opens its tab under the consultations,
        // anything else the messages.
        if (intent.getBooleanExtra("hasNewLy", false)) {
            consultFragment.selectTab(1);
            // indexOf gives 1 here, the consultation fragment's place in the tab order.
            tabLayout.getTabAt(tabFragments.indexOf(consultFragment)).select();
        } else if (intent.getBooleanExtra("newMsg", false)) {
            tabLayout.getTabAt(tabFragments.indexOf(msgFragment)).select();
        }
        // A call comes first: every extra is passed on to InCallActivity, and no chat is opened
        // from this intent.
        if (intent.hasExtra("call_info")) {
            startActivity(new Intent(this, InCallActivity.class).putExtras(intent));
            return;
        }
        String imId = intent.getStringExtra("imid");
        if (!TextUtils.isEmpty(imId)) {
            // A missing type defaults to 2, so only an explicit 0 counts as a shortcut. Example:
            // type 0 opens the chat with 4 and 1, whatever bjxhState and receiverType hold.
            boolean shortcut = intent.getIntExtra("type", 2) == 0;
            startChat(intent.getStringExtra("uid"), imId, intent.getStringExtra("name"),
                    shortcut ? 4 : intent.getIntExtra("bjxhState", 0),
                    shortcut ? 1 : intent.getIntExtra("receiverType", 0));
        }
    }

    @Override
    protected void initListeners() {
        tabLayout.addOnTabSelectedListener(this);
        // The first tab was selected as it was added, before this listener: show it now.
        if (tabLayout.getTabCount() > 0) {
            // Uses the selected position rather than 0, so a tab that openFromIntent selected
            // before the listener existed is the one shown.
            onTabSelected(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
        }
    }

    private void addTab(int titleRes, Fragment fragment) {
        tabFragments.add(fragment);
        // Only the first tab added is selected; later tabs are added unselected.
        tabLayout.addTab(tabLayout.newTab().setText(titleRes), tabFragments.size() == 1);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : tabFragments) {
            // Matched by identity, so exactly the fragment at the tab's position is shown and all
            // others are hidden; for example, position 1 shows the consultation fragment.
            if (fragment == tabFragments.get(tab.getPosition())) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    /**
     * Nothing to do here, because onTabSelected hides every other fragment when it shows the new
     * one.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
