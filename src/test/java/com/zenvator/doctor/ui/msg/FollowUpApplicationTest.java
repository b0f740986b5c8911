/*
 * Follows a follow-up application from the message home to its handling screen, then checks the
 * outcome against the JSON state of the AppRun server. application() is the shared path: it opens
 * the messages tab with three rows, starts IMService, opens the follow-up row, waits for the
 * single pending entry and opens it. dialog() finds the message dialog once it shows. One test
 * refuses without a reason, then accepts and lands in the chat. The other marks the application
 * expired first, so accepting opens the dialog and the doctor's text goes out as a push.
 */
package com.zenvator.doctor.ui.msg;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;
import com.zenvator.doctor.ui.consult.SendMessageDialog;
import com.zenvator.doctor.ui.msg.sz.DealSzActivity;
import com.zenvator.im.service.IMService;
import com.zenvator.im.ui.IMActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FollowUpApplicationTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();

    /** From the start to the pending application of 赵患者, through the message home. */
    static DealSzActivity application(AppRun run) {
        ListView home = MsgTest.msgTab(run.home(), 3);
        AppRun.startService(IMService.class);
        int followUps = MsgTest.row(home, "随访");
        home.performItemClick(AppRun.row(home, followUps), followUps, 0);
        HandleMsgActivity lists = AppRun.next(HandleMsgActivity.class);
        ListView pending = (ListView) lists.findViewById(R.id.lv_unhandle);
        // The adapter count includes header rows, so the headers are subtracted before comparing
        // with one entry. For the same reason the first real row sits at index
        // getHeaderViewsCount().
        AppRun.waitFor("the pending application", () -> pending.getAdapter().getCount() - pending.getHeaderViewsCount() == 1);
        int first = pending.getHeaderViewsCount();
        pending.performItemClick(AppRun.row(pending, first), first, 0);
        DealSzActivity deal = AppRun.next(DealSzActivity.class);
        // The handling screen must name the patient and show exactly one tag before either test
        // acts on it.
        assertEquals("赵患者", ((TextView) deal.findViewById(R.id.tv_patient_name)).getText().toString());
        assertEquals(1, ((android.view.ViewGroup) deal.findViewById(R.id.ll_tag_list)).getChildCount());
        return deal;
    }

    static Dialog dialog() {
        // Scans every dialog shown so far and takes the first SendMessageDialog still showing. It
        // returns null while there is none, which the waitFor condition below relies on.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SendMessageDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void anAcceptedApplicationStartsTheFollowUpAndItsChat() throws Exception {
        AppRun run = new AppRun();
        DealSzActivity deal = application(run);
        // Refusing with no reason typed only raises the reason-required toast; the accept that
        // follows still succeeds, so the application is left pending.
        AppRun.click(deal, R.id.tv_refuse);
        AppRun.waitForToast(deal.getString(R.string.showsheetsz_reason_null_toast));
        AppRun.click(deal, R.id.tv_apply);
        IMActivity chat = AppRun.next(IMActivity.class);
        assertEquals("im2003", chat.getIntent().getStringExtra("imid"));
        // After acceptance, the first application in server state reads accepted, and a
        // consultation for p2003 sits at index 5.
        assertEquals("accepted", run.server.state.getJSONArray("applications").getJSONObject(0).getString("state"));
        assertEquals("p2003", run.server.state.getJSONArray("consultations").getJSONObject(5).getString("patientId"));
    }

    @Test
    public void anExpiredApplicationLetsTheDoctorWriteToThePatient() throws Exception {
        AppRun run = new AppRun();
        // This is set before application() runs, so the handling screen loads the expired state;
        // tv_apply then opens the message dialog instead of a chat.
        run.server.state.getJSONArray("applications").getJSONObject(0).put("state", "expired");
        DealSzActivity deal = application(run);
        AppRun.click(deal, R.id.tv_apply);
        AppRun.waitFor("the message dialog", () -> dialog() != null);
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("请重新提交申请");
        AppRun.tap(dialog.findViewById(R.id.tv_ok));
        JSONArray pushes = run.server.state.getJSONArray("pushes");
        // The test waits for three pushes. The new one is read at index 2, so two pushes are
        // already in the server state before the doctor sends.
        AppRun.waitFor("the push sent", () -> pushes.length() == 3);
        JSONObject push = pushes.getJSONObject(2);
        assertEquals("p2003", push.getString("patientId"));
        assertEquals("请重新提交申请", push.getString("content"));
    }
}
