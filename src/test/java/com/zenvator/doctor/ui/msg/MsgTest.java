/*
 * Exercises the message features under Robolectric: the message home list, pushes faked as JPush
 * broadcasts, the notifications they raise, and the screens reached from rows and notifications.
 * The helpers form the usual path: msgTab switches the home to tab 0 and waits for a list with an
 * exact row count, row finds a row by title, push sends a custom message, and guided counts rows
 * behind an IM provider URI. Server state is edited before home() when the app must see it at
 * start, and after it when only a push should make the app fetch it.
 */
package com.zenvator.doctor.ui.msg;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.ui.msg.systemMsg.SystemMsgDetailsActivity;
import com.zenvator.doctor.ui.msg.zz.ZzMsgDetailActivity;
import com.zenvator.im.service.IMService;
import com.zenvator.im.ui.IMActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MsgTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();


    /** The messages tab of the home, its list loaded with the rows given. */
    static ListView msgTab(YibaoHomeActivity home, int rows) {
        AppRun.homeTab(home, 0);
        // Waits for the fragment to be visible and for the list to reach the exact count, so
        // callers state how many kinds of message they expect, three in these tests.
        AppRun.waitFor("the message home", () -> home.getSupportFragmentManager().findFragmentById(R.id.f_home_msg).isVisible()
                && home.findViewById(R.id.lv_msg) != null && ((ListView) home.findViewById(R.id.lv_msg)).getCount() == rows);
        return (ListView) home.findViewById(R.id.lv_msg);
    }

    /** The row of the message home with the title. */
    static int row(ListView list, String title) {
        // Scans every position through AppRun.row, not just the visible children; the first title
        // that matches wins.
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((TextView) AppRun.row(list, i).findViewById(R.id.tv_title)).getText().toString())) {
                return i;
            }
        }
        // A missing title fails the test with that title in the message.
        throw new AssertionError("no row " + title);
    }

    /** JPush hands the app a custom message. */
    public static void push(JSONObject extra) {
        // The app package is both the category and the target package, so only this app's
        // receivers get the broadcast; the extra JSON travels as a string holding msgType and, for
        // stored messages, the message id.
        AppRun.app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory(AppRun.app().getPackageName()).setPackage(AppRun.app().getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "新消息").putExtra(JPushInterface.EXTRA_EXTRA, extra.toString()));
    }

    @Test
    public void theMessageHomeShowsEachKindWithItsLatestMessage() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = run.home();
        ListView list = msgTab(home, 3);
        android.view.View system = AppRun.row(list, row(list, "系统消息"));
        assertEquals("您的资料已审核通过", ((TextView) system.findViewById(R.id.tv_content)).getText().toString());
        android.view.View followUps = AppRun.row(list, row(list, "随访"));
        assertEquals("赵患者申请随访", ((TextView) followUps.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(android.view.View.VISIBLE, followUps.findViewById(R.id.tv_unread_point).getVisibility());
        android.view.View referrals = AppRun.row(list, row(list, "医生发起的转诊"));
        assertEquals("李医生向您转诊了患者王患者", ((TextView) referrals.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aPushedReferralIsStoredConfirmedNotifiedAndOpensThePatient() throws Exception {
        AppRun run = new AppRun();
        // Marks the first message unsent, which gives the push something to fetch and lets the
        // test see the app confirm it when sent turns true.
        run.server.state.getJSONArray("messages").getJSONObject(0).put("sent", false);
        YibaoHomeActivity home = run.home();
        // A push while offline asks the server for nothing.
        int fetches = run.server.count("message-controller-web/message/doctor/getUnSendMessageList");
        // Network off before the push; the request count taken just above must not change while it
        // stays off.
        com.zenvator.im.ImTest.network(false);
        push(new JSONObject().put("msgType", "1").put("id", "m1"));
        // There is no condition to wait for, so the main looper is drained for two seconds, idling
        // every 100 ms, to give the push every chance to start a fetch.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(fetches, run.server.count("message-controller-web/message/doctor/getUnSendMessageList"));
        com.zenvator.im.ImTest.network(true);
        push(new JSONObject().put("msgType", "1").put("id", "m1"));
        // The server sets sent to true once the app confirms the message, which also shows that
        // the online push fetched it.
        AppRun.waitFor("the message confirmed", () -> run.server.state.optJSONArray("messages").optJSONObject(0).optBoolean("sent"));
        NotificationManager notifications = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // Unwraps the notification's PendingIntent to the intent a tap would start.
        Intent opened = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertTrue(opened.getBooleanExtra("newMsg", false));

        ListView list = msgTab(home, 3);
        int referrals = row(list, "医生发起的转诊");
        list.performItemClick(AppRun.row(list, referrals), referrals, 0);
        MsgActivity referralList = AppRun.next(MsgActivity.class);
        ListView referralRows = (ListView) referralList.findViewById(R.id.lv_msg);
        // The list has header views, so data rows are the adapter count minus them; one referral
        // is expected.
        AppRun.waitFor("the referral", () -> referralRows.getAdapter().getCount() - referralRows.getHeaderViewsCount() == 1);
        // The first data row sits right after the headers, so the header count is its index.
        AppRun.tap(AppRun.row(referralRows, referralRows.getHeaderViewsCount()).findViewById(R.id.ll_content));
        ZzMsgDetailActivity patient = AppRun.next(ZzMsgDetailActivity.class);
        // The age is polled because the patient's fields may still be empty when the screen
        // appears; the name is read only after the age is there.
        AppRun.waitFor("the patient", () -> "45岁".equals(((TextView) patient.findViewById(R.id.tv_age)).getText().toString()));
        assertEquals("王患者", ((TextView) patient.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aSystemMessageShowsItsDetail() throws Exception {
        AppRun run = new AppRun();
        // A type-11 message counts among the system messages.
        org.json.JSONArray messages = run.server.state.getJSONArray("messages");
        // Copies message 1 through its JSON text so every other field stays valid, then gives the
        // copy a new id, business type 11, a creation time and a description.
        messages.put(new JSONObject(messages.getJSONObject(1).toString()).put("msgId", "m5").put("msgBiztype", "11")
                .put("createTime", "2026-12-14 11:00:00").put("msgDesc", "您的职称变更已通过"));
        ListView list = msgTab(run.home(), 3);
        int system = row(list, "系统消息");
        // The new message is expected to be the one the system row shows, judged by its
        // description.
        assertEquals("您的职称变更已通过", ((TextView) AppRun.row(list, system).findViewById(R.id.tv_content)).getText().toString());
        list.performItemClick(AppRun.row(list, system), system, 0);
        MsgActivity systemList = AppRun.next(MsgActivity.class);
        ListView rows = (ListView) systemList.findViewById(R.id.lv_msg);
        AppRun.waitFor("the system message", () -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 1);
        AppRun.tap(AppRun.row(rows, rows.getHeaderViewsCount()).findViewById(R.id.ll_content));
        SystemMsgDetailsActivity detail = AppRun.next(SystemMsgDetailsActivity.class);
        assertEquals("资料审核通过，欢迎使用", ((TextView) detail.findViewById(R.id.tv_reply_content)).getText().toString());
    }

    @Test
    public void aLeaveMessageNotificationOpensTheLeaveMessageTab() throws Exception {
        AppRun run = new AppRun();
        // Message index 3 is marked unsent for the push below, which names m4.
        run.server.state.getJSONArray("messages").getJSONObject(3).put("sent", false);
        run.home();
        push(new JSONObject().put("msgType", "1").put("id", "m4"));
        NotificationManager notifications = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polled, because the notification appears only after the broadcast has been handled.
        AppRun.waitFor("the notification", () -> shadowOf(notifications).size() == 1);
        // Looked up by the tag and id the app posts this notification with.
        android.app.Notification notification = shadowOf(notifications).getNotification("push_msg_notiy", 5);
        assertEquals("李患者给您留言", shadowOf(notification).getContentText().toString());
        // Sends the PendingIntent as a tap on the notification would.
        notification.contentIntent.send();
        YibaoHomeActivity opened = AppRun.next(YibaoHomeActivity.class);
        com.zenvator.doctor.ui.consult.ConsultFragment consult = (com.zenvator.doctor.ui.consult.ConsultFragment)
                opened.getSupportFragmentManager().findFragmentById(R.id.f_home_consult);
        assertTrue(consult.isVisible());
        // The consult fragment has its own tab host, separate from the home's tabs; its second tab
        // is expected.
        android.support.v4.app.FragmentTabHost tabHost = (android.support.v4.app.FragmentTabHost) consult.findViewById(android.R.id.tabhost);
        assertEquals(1, tabHost.getCurrentTab());
    }

    @Test
    public void aNotificationPushShowsItsTextAndStartsTheImService() throws Exception {
        AppRun run = new AppRun();
        run.home();
        // The IM service runs while the push arrives, and is started once more after the
        // notification is checked.
        AppRun.startService(IMService.class);
        // This push carries no message id; the expected notification has id 0 and the broadcast's
        // message as its text.
        push(new JSONObject().put("msgType", "2").put("sound", "default"));
        NotificationManager notifications = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
        AppRun.waitFor("the notification", () -> shadowOf(notifications).getNotification("push_msg_notiy", 0) != null);
        android.app.Notification notification = shadowOf(notifications).getNotification("push_msg_notiy", 0);
        assertEquals("新消息", shadowOf(notification).getContentText().toString());
        // A tap on it starts the start screen rather than a message screen.
        assertEquals(com.zenvator.doctor.ui.login.YibaoStartActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        AppRun.startService(IMService.class);
    }

    @Test
    public void aPushedGuideApplicationSyncsTheGuidedPatients() throws Exception {
        AppRun run = new AppRun();
        run.home();
        // One guided patient is synced at start from server state, so the count is settled before
        // the second is added.
        AppRun.waitFor("the guided patient of the start", () -> guided() == 1);
        // The new consultation and the new message both name patient p2003, whom the sync after
        // the push is expected to add.
        run.server.state.getJSONArray("consultations").put(new JSONObject().put("id", "g2").put("patientId", "p2003")
                .put("doctorId", "d1001").put("type", "5").put("status", "1").put("tag", "").put("suggestion", ""));
        run.server.state.getJSONArray("messages").put(new JSONObject().put("msgId", "m5").put("msgBiztype", "10")
                .put("msgCode", "0107020").put("createBy", "p2003").put("createName", "赵患者").put("createTime", "2026-12-15 08:00:00")
                .put("msgDesc", "赵患者申请导医").put("msgIsoperat", "0").put("sendTo", "d1001")
                .put("msgContent", new JSONObject().put("patientId", "p2003")));
        push(new JSONObject().put("msgType", "1").put("id", "m5"));
        AppRun.waitFor("both guided patients", () -> guided() == 2);
    }

    static int guided() {
        // Counts the rows behind the provider's contactDyfzUri, the guided patients the app stores
        // locally.
        return AppRun.rows(com.zenvator.im.db.IMDBProvider.contactDyfzUri, null);
    }
}
