/*
 * Tests the chat screen's consultation actions: completing a follow-up, the referral guard,
 * quick-reply templates, ending a guide consultation and recommending another doctor. chat opens
 * IMActivity through the home screen's startChat, starts IMService, and waits until the service is
 * bound and the panel for the state is shown; followUpChat is that call for the seeded state-1
 * patient. sent counts rows in the IM message store by MIME type and body substring, which shows
 * what the chat sent. run.server.state shows what reached the server.
 */
package com.zenvator.doctor.ui.consult;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;
import com.zenvator.doctor.ui.center.TemplateSelectActivity;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.im.service.IMService;
import com.zenvator.im.ui.IMActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FollowUpTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();


    /** From the start to the follow-up chat with 王患者, its consultation loaded. */
    static IMActivity followUpChat(AppRun run) {
        return chat(run, "p2001", "im2001", 1, R.id.rlayout_noty);
    }

    /**
     * The wait covers both the activity getting its service and the state's panel appearing:
     * rlayout_noty for state 1, layoutSubDY for state 5.
     */
    static IMActivity chat(AppRun run, String uid, String imid, int state, int shown) {
        run.home().startChat(uid, imid, "患者", state, 0);
        AppRun.startService(IMService.class);
        IMActivity chat = AppRun.next(IMActivity.class);
        AppRun.waitFor("the consultation loaded", () -> chat.getImService() != null
                && chat.findViewById(shown).isShown());
        return chat;
    }

    /**
     * The body is wrapped in % for a SQL LIKE, so it matches anywhere in the stored body, and a %
     * or _ inside it acts as a wildcard.
     */
    static int sent(String mimeType, String body) {
        return AppRun.rows(IMDBProvider.messagesUri, "mime_type=? and body like ?", mimeType, "%" + body + "%");
    }

    @Test
    public void theDoctorCompletesTheFollowUpWithOtherDoctorsSuggestionsAndATemplate() throws Exception {
        AppRun run = new AppRun();
        IMActivity chat = followUpChat(run);
        AppRun.click(chat, R.id.btn_noty_finish);
        CompleteConsultActivity complete = AppRun.next(CompleteConsultActivity.class);
        ListView suggestions = (ListView) complete.findViewById(R.id.lv_other_suggestion);
        AppRun.waitFor("the other doctors' suggestions", () -> suggestions.getCount() == 1);
        assertEquals("高血压随访", ((android.widget.TextView) complete.findViewById(R.id.tv_consult_name)).getText().toString());
        // Completing with empty content is refused with a toast before anything is sent.
        AppRun.click(complete, R.id.btn_complete);
        AppRun.waitForToast(complete.getString(R.string.complete_cunsult_content_null_toast));

        // Copying the other doctor's suggestion fills the content. Picking a template then appends
        // its text with no separator, giving the joined string asserted.
        AppRun.tap(AppRun.row(suggestions, 0).findViewById(R.id.btn_copy));
        EditText content = (EditText) complete.findViewById(R.id.et_consult);
        assertEquals("建议复查血压", content.getText().toString());
        AppRun.click(complete, R.id.btn_consult_template);
        TemplateSelectActivity templates = AppRun.next(TemplateSelectActivity.class);
        ListView templateList = (ListView) templates.findViewById(R.id.lvTemplateselect);
        AppRun.waitFor("the doctor's consultation templates", () -> templateList.getCount() == 1);
        templateList.performItemClick(AppRun.row(templateList, 0), 0, 0);
        AppRun.returnTo(complete, templates);
        assertEquals("建议复查血压注意休息，按时服药", content.getText().toString());

        // The neutral rating is stored as patientEva 1. Completing sets status "2", sends a
        // text/advice message with the content and hides the notice bar.
        AppRun.click(complete, R.id.rb_neutral);
        AppRun.click(complete, R.id.btn_complete);
        AppRun.returnTo(chat, complete);
        JSONObject followUp = run.server.state.getJSONArray("consultations").getJSONObject(0);
        assertEquals("2", followUp.getString("status"));
        assertEquals("建议复查血压注意休息，按时服药", followUp.getString("suggestion"));
        assertEquals(1, followUp.getInt("patientEva"));
        assertEquals(1, sent("text/advice", "注意休息"));
        assertEquals(View.GONE, chat.findViewById(R.id.rlayout_noty).getVisibility());
    }

    @Test
    public void aFollowUpWithAReferralGoingOnCannotBeCompleted() throws Exception {
        AppRun run = new AppRun();
        // With "going" set to "11" on the seeded consultation, the finish button only shows a
        // toast.
        run.server.state.getJSONArray("consultations").getJSONObject(0).put("going", "11");
        IMActivity chat = followUpChat(run);
        AppRun.click(chat, R.id.btn_noty_finish);
        AppRun.waitForToast("转诊正在继续");
    }

    @Test
    public void aQuickReplyTemplateIsSentInTheChat() throws Exception {
        AppRun run = new AppRun();
        IMActivity chat = followUpChat(run);
        AppRun.click(chat, R.id.ll_more);
        // Item 4 of the more panel opens the reply templates. lv_unhandle holds two templates and
        // lv_handle holds one, shown after switching with rb_handle.
        AppRun.clickItem((RecyclerView) chat.findViewById(R.id.rv_more), 4);
        ReplyTempletyActivity reply = AppRun.next(ReplyTempletyActivity.class);
        ListView appointments = (ListView) reply.findViewById(R.id.lv_unhandle);
        ListView illness = (ListView) reply.findViewById(R.id.lv_handle);
        AppRun.waitFor("the templates", () -> appointments.getCount() == 2 && illness.getCount() == 1);
        AppRun.click(reply, R.id.rb_handle);
        assertEquals(View.VISIBLE, reply.findViewById(R.id.ll_handle).getVisibility());
        // Picking a template returns to the chat and sends its text as a text/plain message.
        illness.performItemClick(AppRun.row(illness, 0), 0, 0);
        AppRun.returnTo(chat, reply);
        AppRun.waitFor("the template sent", () -> sent("text/plain", "请描述一下病情") == 1);
    }

    @Test
    public void theDoctorEndsAGuideConsultationUnlessItHasEnded() throws Exception {
        AppRun run = new AppRun();
        IMActivity chat = chat(run, "p2002", "im2002", 5, R.id.layoutSubDY);
        // Ending sends a prompt to the doctor's own side, hides the subtitle and sets the fifth
        // seeded consultation (index 4) to status "2".
        AppRun.click(chat, R.id.tvFinishDY);
        AppRun.waitFor("the end prompts", () -> sent("text/prompt", chat.getString(R.string.im_msg_complete_dy_to_self)) == 1);
        assertEquals(View.GONE, chat.findViewById(R.id.layoutSubTitle).getVisibility());
        assertEquals("2", run.server.state.getJSONArray("consultations").getJSONObject(4).getString("status"));

        // Showing the subtitle again lets the button be pressed a second time. The ended
        // consultation then only shows a toast and hides the whole layoutSubDY panel.
        chat.findViewById(R.id.layoutSubTitle).setVisibility(View.VISIBLE);
        AppRun.click(chat, R.id.tvFinishDY);
        AppRun.waitForToast("会诊已结束");
        assertEquals(View.GONE, chat.findViewById(R.id.layoutSubDY).getVisibility());
    }

    @Test
    public void theDoctorRecommendsAnotherDoctorToAGuidedPatient() throws Exception {
        AppRun run = new AppRun();
        IMActivity chat = chat(run, "p2002", "im2002", 5, R.id.layoutSubDY);
        AppRun.click(chat, R.id.tvRecommendDY);
        com.zenvator.doctor.ui.doctor.SelectRecommendDoctorActivity pick =
                AppRun.next(com.zenvator.doctor.ui.doctor.SelectRecommendDoctorActivity.class);
        ListView doctors = (ListView) pick.findViewById(R.id.lv_doctor);
        // The adapter count includes header rows, so they are subtracted, and the first doctor
        // sits at index getHeaderViewsCount.
        AppRun.waitFor("the doctors", () -> doctors.getAdapter().getCount() - doctors.getHeaderViewsCount() == 2);
        int first = doctors.getHeaderViewsCount();
        doctors.performItemClick(AppRun.row(doctors, first), first, 0);
        // Choosing a doctor asks for confirmation. After the positive button, the server gains a
        // recommendations array whose first entry is d1002, and a text/card message naming that
        // doctor is sent.
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AppRun.tap(confirm.findViewById(R.id.b_positive));
        AppRun.returnTo(chat, pick);
        AppRun.waitFor("the recommendation", () -> run.server.state.has("recommendations"));
        assertEquals("d1002", run.server.state.getJSONArray("recommendations").getJSONObject(0).getString("doctorId"));
        AppRun.waitFor("the doctor's card sent", () -> sent("text/card", "李医生") == 1);
    }
}
