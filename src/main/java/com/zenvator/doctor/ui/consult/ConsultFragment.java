/*
 * Hosts three child tabs in a FragmentTabHost (online consultation, message list, my patients) and
 * puts an unread badge on the first two tabs when a push broadcast arrives while a different tab
 * is selected. initViews builds each tab with an indicator from createTabView, which also fills
 * unreadViews. The tab-change listener keeps currentTab in step with the selection and hides that
 * tab's badge. The broadcast receiver reads currentTab to decide whether to show a badge. The
 * receiver is registered in initListeners and unregistered in onDestroy, and onStart re-selects
 * currentTab every time the fragment starts.
 */
package com.zenvator.doctor.ui.consult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.R;
import com.zenvator.doctor.ui.msg.ly.LyMsgFragment;

/**
 * 在线咨询
 */
public class ConsultFragment extends BaseFragment {
    private FragmentTabHost tabHost;
    /**
     * tabTitles, tabClasses and unreadViews are parallel arrays indexed by tab position. Each
     * title's string is also used as that tab's tag, and onTabChanged maps the tag back to an
     * index, so the titles must stay distinct.
     */
    private int[] tabTitles = new int[]{R.string.consult_online_consultation, R.string.consult_leavemessage_all, R.string.consult_my_patient};
    private Class[] tabClasses = new Class[]{PatientTalkFragment.class, LyMsgFragment.class, MyPatientFragment.class};
    /**
     * Sized from tabTitles so every tab has a slot; each slot stays null until createTabView has
     * run for that position.
     */
    private TextView[] unreadViews = new TextView[tabTitles.length];
    /**
     * Index of the selected tab. selectTab and the tab-change listener write it, and msgReceiver
     * reads it to avoid badging the tab the user is already looking at.
     */
    private int currentTab = 0;

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab. Child fragments go into R.id.realtabcontent and are
        // managed by the child fragment manager, so they are tied to this fragment rather than to
        // the activity.
        tabHost.setup(getContext(), getChildFragmentManager(), R.id.realtabcontent);
        for (int i = 0; i < tabTitles.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(tabTitles[i])).setIndicator(createTabView(i));
            tabHost.addTab(tabSpec, tabClasses[i], null);
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    // Linear search from tag back to index. For example, selecting the second tab
                    // gives a tabId equal to getString(R.string.consult_leavemessage_all), so
                    // currentTab becomes 1 and unreadViews[1] is hidden.
                    for (int i = 0; i < tabTitles.length; i++) {
                        if (getString(tabTitles[i]).equals(tabId)) {
                            currentTab = i;
                            unreadViews[i].setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            });
            TabWidget tabWidget = tabHost.getTabWidget();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabWidget.getLayoutParams();
            // A base margin of 20 is scaled through AutoLayoutHelper and applied to all four sides
            // of the tab strip.
            int m = AutoLayoutHelper.scale(20);
            params.setMargins(m, m, m, m);
            tabWidget.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.yb_gray_bg));
        }
    }

    /**
     * Inflates one tab indicator and stores its unread badge in unreadViews[pos] for the receiver
     * and listener to use. Positions 0, 1 and 2 get the left, middle and right selectors, so the
     * tabs read as one segmented bar; any other position keeps the layout's default background.
     */
    private View createTabView(int pos) {
        View view = View.inflate(getContext(), R.layout.home_top_tabcontent, null);
        unreadViews[pos] = (TextView) view.findViewById(R.id.unread);
        TextView tv = (TextView) view.findViewById(R.id.text);
        switch (pos) {
            case 0:
                tv.setBackgroundResource(R.drawable.yb_tab_left_selector);
                break;
            case 1:
                tv.setBackgroundResource(R.drawable.yb_tab_mid_selector);
                break;
            case 2:
                tv.setBackgroundResource(R.drawable.yb_tab_right_selector);
                break;
        }
        tv.setText(tabTitles[pos]);
        return view;
    }

    public void selectTab(int index) {
        // The index is always stored, and onStart applies it even before the tab host is made.
        currentTab = index;
        if (tabHost != null) {
            tabHost.setCurrentTab(index);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on initViews having already assigned tabHost.
        tabHost.setCurrentTab(currentTab);
    }

    @Override
    protected void initListeners() {
        setTitle(R.string.consult_doctor_protect);
        // The receiver is live from here until onDestroy, so badges can change while another tab
        // is in front.
        registerMsgReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMsgReceiver();
    }

    public BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A message push badges tab 1, unless tab 1 is the selected tab.
            if ("com.zenvator.doctor.lk.push.ly".equals(action)) {
                // 留言推送
                if (currentTab != 1) {
                    unreadViews[1].setVisibility(View.VISIBLE);
                }
            } else if ("com.zenvator.doctor.lk.im.new.msg".equals(action)) {
                // 新消息推送
                if (currentTab != 0) {
                    // A missing extra defaults to 0, which is not in the accepted set, so no badge
                    // appears. Only states 1, 3, 5, 6 and 7 badge tab 0.
                    int state = intent.getIntExtra("bjxh_state", 0);
                    if (state == 1 || state == 3 || state == 6 || state == 5 || state == 7) {
                        unreadViews[0].setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * 设置消息接受监听器
     */
    private void registerMsgReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.doctor.lk.push.ly");
        filter.addAction("com.zenvator.doctor.lk.im.new.msg");
        getContext().registerReceiver(msgReceiver, filter);
    }

    /**
     * 注销消息接受监听
     */
    private void unregisterMsgReceiver() {
        if (msgReceiver != null) {
            getContext().unregisterReceiver(msgReceiver);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_consult;
    }
}
