package com.zenvator.doctor.ui.consult;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.im.api.IFC_IMCallBack;
import com.zenvator.im.api.IMAccountConfig;
import com.zenvator.im.api.IMApi;
import com.zenvator.im.service.IMService;
import com.zenvator.im.ui.IMActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConsultTest {

    /** A patient's phone on the IM engine, sending a message in a consultation of the given type. */
    static void patientSays(String imid, String uid, String text, int consultType) throws Exception {
        IMAccountConfig config = new IMAccountConfig();
        config.setAccount(imid);
        config.setPassword("patient");
        config.setImServerDomain("127.0.0.1");
        IMApi.setIMCallBackApi(new IFC_IMCallBack());
        IMApi.IMSystemConfigApi().addAccount(config);
        String id = "m" + System.nanoTime();
        JSONObject content = new JSONObject().put("id", id).put("name", "患者" + uid).put("sender", imid)
                .put("receiver", "im1001").put("contentType", "text/plain").put("content", text)
                .put("cType", String.valueOf(consultType)).put("info", "0," + uid + ",");
        IMApi.IMUserApi().sendMessage(imid, "im1001", "text/plain", content.toString(), id);
    }

    public static ConsultFragment consultTab(YibaoHomeActivity home) {
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tl_home_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (home.getString(R.string.yb_tab_consult).equals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        AppRun.waitFor("the consultation tab", () -> home.getSupportFragmentManager()
                .findFragmentById(R.id.fl_home_content) instanceof ConsultFragment);
        return (ConsultFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_home_content);
    }

    @Test
    public void theTabShowsItsSubTabsAndBadges() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = run.home();
        AppRun.startService(IMService.class);
        ConsultFragment consult = consultTab(home);
        FragmentTabHost tabHost = (FragmentTabHost) consult.findViewById(android.R.id.tabhost);
        assertEquals(3, tabHost.getTabWidget().getTabCount());
        tabHost.setCurrentTab(2);
        patientSays("im2001", "p2001", "医生您好", 1);
        View chatBadge = tabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.unread);
        AppRun.waitFor("the consultation badge", () -> chatBadge.getVisibility() == View.VISIBLE);
        AppRun.app().sendBroadcast(new android.content.Intent("com.zenvator.doctor.lk.push.ly"));
        View leaveBadge = tabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.unread);
        AppRun.waitFor("the leave message badge", () -> leaveBadge.getVisibility() == View.VISIBLE);
        tabHost.setCurrentTab(1);
        assertEquals(View.GONE, leaveBadge.getVisibility());
    }

    @Test
    public void consultationSessionsOpenTheChatAndSwipeDelete() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = run.home();
        AppRun.startService(IMService.class);
        patientSays("im2001", "p2001", "医生您好", 1);
        patientSays("im2002", "p2002", "我想复诊", 1);
        ConsultFragment consult = consultTab(home);
        ListView sessions = (ListView) consult.getChildFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.lvPatientTalk);
        AppRun.waitFor("two sessions", () -> sessions.getAdapter() != null && sessions.getAdapter().getCount() == 2);
        sessions.performItemClick(AppRun.row(sessions, 0), 0, 0);
        IMActivity chat = AppRun.next(IMActivity.class);
        assertEquals(1, chat.getIntent().getIntExtra("bjxhState", 0));

        View row = AppRun.row(sessions, 0);
        long down = android.os.SystemClock.uptimeMillis();
        int y = row.getTop() + row.getHeight() / 2;
        sessions.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        sessions.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 10, y, 0));
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getChildAt(0).performClick();
        AppRun.waitFor("one session left", () -> sessions.getAdapter().getCount() == 1);
    }
}
