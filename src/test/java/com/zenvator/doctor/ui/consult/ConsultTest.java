/*
 * Exercises the consultation tab and its IM-driven sessions, using AppRun's fake server and the IM
 * engine started through IMService. says and patientSays act as a second IM account sending text
 * to the doctor's account im1001, and that traffic is what feeds sessions and badges. consultTab
 * switches the home screen to that tab, and session finds a row in the cursor-backed session list.
 * Tests start the IM service, send or broadcast, and then wait for the UI to reflect it.
 */
package com.zenvator.doctor.ui.consult;

import android.support.v4.app.FragmentTabHost;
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
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();


    /** A patient's phone on the IM engine, sending a message in a consultation of the given type. */
    public static void patientSays(String imid, String uid, String text, int consultType) throws Exception {
        // nanoTime keeps ids distinct across calls. The name is 患者 plus the uid, so p2003 becomes
        // 患者p2003, the name the session lookups search for. The consultation type goes into cType
        // as a string.
        says(imid, new JSONObject().put("id", "m" + System.nanoTime()).put("name", "患者" + uid).put("content", text)
                .put("cType", String.valueOf(consultType)).put("info", "0," + uid + ","));
    }

    /** Another account on the IM engine sends the doctor a text message with the content's fields. */
    public static void says(String imid, JSONObject content) throws Exception {
        IMAccountConfig config = new IMAccountConfig();
        config.setAccount(imid);
        config.setPassword("patient");
        config.setImServerDomain("127.0.0.1");
        IMApi.setIMCallBackApi(new IFC_IMCallBack());
        IMApi.IMSystemConfigApi().addAccount(config);
        // sender, receiver and contentType are written into the JSON before it is serialised, so
        // the body carries them as well. The message id is read from content, so callers must put
        // an "id".
        content.put("sender", imid).put("receiver", "im1001").put("contentType", "text/plain");
        IMApi.IMUserApi().sendMessage(imid, "im1001", "text/plain", content.toString(), content.getString("id"));
    }

    public static ConsultFragment consultTab(YibaoHomeActivity home) {
        // Home tab index 1 is consultation. Its fragment is part of the layout, found by id and
        // used only once it is visible.
        AppRun.homeTab(home, 1);
        ConsultFragment consult = (ConsultFragment) home.getSupportFragmentManager().findFragmentById(R.id.f_home_consult);
        AppRun.waitFor("the consultation tab", () -> consult.isVisible());
        return consult;
    }

    @Test
    public void theTabShowsItsSubTabsAndBadges() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = run.home();
        AppRun.startService(IMService.class);
        ConsultFragment consult = consultTab(home);
        FragmentTabHost tabHost = (FragmentTabHost) consult.findViewById(android.R.id.tabhost);
        assertEquals(3, tabHost.getTabWidget().getTabCount());
        // Keeping sub-tab 2 selected leaves tabs 0 and 1 unselected, so their unread badges can
        // appear.
        tabHost.setCurrentTab(2);
        patientSays("im2001", "p2001", "医生您好", 1);
        View chatBadge = tabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.unread);
        AppRun.waitFor("the consultation badge", () -> chatBadge.getVisibility() == View.VISIBLE);
        // This broadcast raises the leave-message badge on sub-tab 1, and selecting that tab hides
        // it again.
        AppRun.app().sendBroadcast(new android.content.Intent("com.zenvator.doctor.lk.push.ly"));
        View leaveBadge = tabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.unread);
        AppRun.waitFor("the leave message badge", () -> leaveBadge.getVisibility() == View.VISIBLE);
        tabHost.setCurrentTab(1);
        assertEquals(View.GONE, leaveBadge.getVisibility());
    }

    /** The position of the session row of the state, or of the patient's own row. */
    static int session(ListView sessions, int state, String name) {
        // Each item is a cursor. With a null name the row is matched by bjxh_state; otherwise it
        // is matched by name alone and state is ignored. Returns -1 when nothing matches.
        for (int i = 0; i < sessions.getCount(); i++) {
            android.database.Cursor row = (android.database.Cursor) sessions.getItemAtPosition(i);
            if (name == null ? row.getInt(row.getColumnIndex("bjxh_state")) == state
                    : name.equals(row.getString(row.getColumnIndex("name")))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void consultationSessionsOpenTheChatOrTheConversationListAndSwipeDelete() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = run.home();
        AppRun.startService(IMService.class);
        patientSays("im2003", "p2003", "我想复诊", 1);
        ConsultFragment consult = consultTab(home);
        ListView sessions = (ListView) consult.getChildFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.lvPatientTalk);
        // 王患者's follow-up and 李患者's guide come from the sync at the start, p2003 from the chat.
        AppRun.waitFor("three sessions", () -> sessions.getAdapter() != null && sessions.getAdapter().getCount() == 3);
        // The state-5 session opens the conversation list rather than a chat, and the list holds
        // one patient.
        int guide = session(sessions, 5, null);
        sessions.performItemClick(AppRun.row(sessions, guide), guide, 0);
        com.zenvator.doctor.ui.contacts.ConversationsActivity guides = AppRun.next(com.zenvator.doctor.ui.contacts.ConversationsActivity.class);
        ListView patients = (ListView) guides.findViewById(R.id.lv_my_conversation);
        AppRun.waitFor("the guided patient", () -> patients.getCount() == 1);
        AppRun.close(guides);

        // The named state-1 session opens the chat, passing bjxhState 1 and that patient's IM id
        // im2001 in the intent.
        int followUp = session(sessions, 1, "王患者");
        sessions.performItemClick(AppRun.row(sessions, followUp), followUp, 0);
        IMActivity chat = AppRun.next(IMActivity.class);
        assertEquals(1, chat.getIntent().getIntExtra("bjxhState", 0));
        assertEquals("im2001", chat.getIntent().getStringExtra("imid"));

        int chatted = session(sessions, 1, "患者p2003");
        // AppRun.swipe reveals the row's menu, and its first child deletes the session, leaving
        // two rows and none named 患者p2003.
        ViewGroup menu = AppRun.swipe(sessions, chatted);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getChildAt(0).performClick();
        AppRun.waitFor("two sessions left", () -> sessions.getAdapter().getCount() == 2 && session(sessions, 1, "患者p2003") < 0);
    }

    @Test
    public void aMessageFromAnUnknownPatientLooksThePatientUp() throws Exception {
        AppRun run = new AppRun();
        run.home();
        AppRun.startService(IMService.class);
        // The message carries no name or info, yet a contact row for im2003 appears with the
        // server's name for it. That name can only come from a lookup.
        says("im2003", new JSONObject().put("id", "u1").put("content", "在吗").put("cType", "1"));
        AppRun.waitFor("the patient looked up", () -> AppRun.rows(com.zenvator.im.db.IMDBProvider.bjxhContactUri,
                "im_id=? and name=?", "im2003", "赵患者") == 1);
    }
}
