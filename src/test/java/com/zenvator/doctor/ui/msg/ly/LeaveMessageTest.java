/*
 * Checks leave messages as the doctor sees them from the consult tab. thread() goes from the home
 * to tab 1 of the consult fragment's tab host and expects two patient rows with 王患者 first. It then
 * opens that patient's thread of three messages. message() maps a message position to a list row
 * past the headers. One test replies, first with an empty reply that only raises a toast, then
 * checks the server's leaveMessages entry and the row. The other test expires the message on the
 * server after the thread has loaded.
 */
package com.zenvator.doctor.ui.msg.ly;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.db.LyBean;
import com.zenvator.doctor.ui.consult.ConsultFragment;
import com.zenvator.doctor.ui.consult.ConsultTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LeaveMessageTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();


    /** From the start to the leave messages of 王患者, through the leave-message tab. */
    static SecondLyMsgActivity thread(AppRun run) {
        ConsultFragment consult = ConsultTest.consultTab(run.home());
        FragmentTabHost tabHost = (FragmentTabHost) consult.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(1);
        // The condition is polled because lv_msg exists only after the tab switch creates it. A
        // count of 2 means two patients, one row each.
        AppRun.waitFor("one row a patient", () -> tabHost.findViewById(R.id.lv_msg) != null
                && ((ListView) tabHost.findViewById(R.id.lv_msg)).getCount() == 2);
        ListView patients = (ListView) tabHost.findViewById(R.id.lv_msg);
        View row = AppRun.row(patients, 0);
        assertEquals("王患者", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("吃药后头晕怎么办", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        AppRun.tap(row.findViewById(R.id.ll_item));
        SecondLyMsgActivity thread = AppRun.next(SecondLyMsgActivity.class);
        ListView messages = (ListView) thread.findViewById(R.id.lv_msg);
        AppRun.waitFor("the patient's messages", () -> messages.getAdapter().getCount() - messages.getHeaderViewsCount() == 3);
        return thread;
    }

    static View message(SecondLyMsgActivity thread, int position) {
        ListView messages = (ListView) thread.findViewById(R.id.lv_msg);
        // The header count is added so that position 0 is the first message and never a header.
        return AppRun.row(messages, messages.getHeaderViewsCount() + position);
    }

    @Test
    public void theDoctorRepliesToALeaveMessage() throws Exception {
        AppRun run = new AppRun();
        SecondLyMsgActivity thread = thread(run);
        // Three states are checked: message 0 can still be answered, message 1 already shows a
        // reply, and message 2 shows as timed out with no reply view.
        assertEquals(View.VISIBLE, message(thread, 0).findViewById(R.id.ll_reply_view).getVisibility());
        assertEquals(View.VISIBLE, message(thread, 1).findViewById(R.id.tv_reply).getVisibility());
        assertEquals(View.VISIBLE, message(thread, 2).findViewById(R.id.tv_time_out).getVisibility());
        assertEquals(View.GONE, message(thread, 2).findViewById(R.id.ll_reply_view).getVisibility());

        AppRun.tap(message(thread, 0).findViewById(R.id.ll_reply_view));
        ReplayLyMsgActivity reply = AppRun.next(ReplayLyMsgActivity.class);
        // Sending with an empty reply only raises the reply-required toast and keeps the reply
        // screen open for typing.
        AppRun.click(reply, R.id.tvRight);
        AppRun.waitForToast(reply.getString(R.string.leave_message_reply_null_toast));
        AppRun.type(reply, R.id.et_reply, "减半服用，明天来门诊");
        AppRun.click(reply, R.id.tvRight);
        // Back in the thread, the rows are read again: the answered message loses its reply view
        // and shows the reply text, matching the server entry.
        AppRun.returnTo(thread, reply);
        JSONObject answered = run.server.state.getJSONArray("leaveMessages").getJSONObject(0);
        assertEquals("减半服用，明天来门诊", answered.getString("replyContent"));
        assertEquals(View.GONE, message(thread, 0).findViewById(R.id.ll_reply_view).getVisibility());
        assertTrue(((TextView) message(thread, 0).findViewById(R.id.tv_reply)).getText().toString().contains("减半服用"));
    }

    @Test
    public void aMessageThatExpiredMeanwhileShowsAsExpired() throws Exception {
        AppRun run = new AppRun();
        SecondLyMsgActivity thread = thread(run);
        // The expiry is set on the server only after the thread loaded, so the row still offers a
        // reply. The expiry shows up only when the reply is sent and the 留言已过期 toast appears.
        run.server.state.getJSONArray("leaveMessages").getJSONObject(0).put("isExpire", "1");
        AppRun.tap(message(thread, 0).findViewById(R.id.ll_reply_view));
        ReplayLyMsgActivity reply = AppRun.next(ReplayLyMsgActivity.class);
        AppRun.type(reply, R.id.et_reply, "减半服用");
        AppRun.click(reply, R.id.tvRight);
        AppRun.waitForToast("留言已过期");
        AppRun.returnTo(thread, reply);
        ListView messages = (ListView) thread.findViewById(R.id.lv_msg);
        // Back in the thread, the adapter's LyBean for the first message reports expired, and its
        // row shows the timed-out label.
        assertTrue(((LyBean) messages.getAdapter().getItem(messages.getHeaderViewsCount())).isExpire());
        assertEquals(View.VISIBLE, message(thread, 0).findViewById(R.id.tv_time_out).getVisibility());
    }
}
