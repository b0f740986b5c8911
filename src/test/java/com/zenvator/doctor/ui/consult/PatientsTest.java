/*
 * Robolectric tests walk the consult tab's patient groups into a group's patient list, its name
 * search and one patient's detail page. They check both the screens and the server's JSON state
 * after each action. group and detail are navigation helpers: each starts from a fresh home screen
 * and waits for every asynchronous load, so callers can assert at once. detail builds on group.
 * search types a name and sends one Enter key-down event.
 */
package com.zenvator.doctor.ui.consult;

import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.PatientInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PatientsTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();


    /** From the start to the patients of the group 高血压, through the my-patients tab. */
    static PatientListActivity group(AppRun run) {
        ConsultFragment consult = ConsultTest.consultTab(run.home());
        FragmentTabHost tabHost = (FragmentTabHost) consult.findViewById(android.R.id.tabhost);
        // Index 2 of the consult tab host is the my-patients tab named in the doc comment below.
        tabHost.setCurrentTab(2);
        // The group list only exists once the tab's content has been created, so the wait first
        // checks that the view is there and only then that both groups have loaded.
        AppRun.waitFor("the groups", () -> tabHost.findViewById(R.id.lvMyPatientType) != null
                && ((ListView) tabHost.findViewById(R.id.lvMyPatientType)).getCount() == 2);
        ListView groups = (ListView) tabHost.findViewById(R.id.lvMyPatientType);
        // These member counts fix the fixture: the first group has two patients, which is the
        // count that detail and the first test wait for. The second group has one.
        assertEquals("2人", ((TextView) AppRun.row(groups, 0).findViewById(R.id.tvNumber)).getText().toString());
        assertEquals("1人", ((TextView) AppRun.row(groups, 1).findViewById(R.id.tvNumber)).getText().toString());
        // Only the first group is opened, and next returns the activity that this click started.
        groups.performItemClick(AppRun.row(groups, 0), 0, 0);
        return AppRun.next(PatientListActivity.class);
    }

    static void search(PatientListActivity list, String name) {
        // Only an ACTION_DOWN Enter event is dispatched and no key-up follows, so the search has
        // to start on the key-down alone.
        EditText edit = (EditText) list.findViewById(R.id.etDoctorSearch);
        edit.setText(name);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** From the start to the detail of the patient 王患者, loaded. */
    static PatientDetailsActivity detail(AppRun run) {
        PatientListActivity list = group(run);
        ListView patients = (ListView) list.findViewById(R.id.lvMyPatientList);
        // The patient rows come from a server call after the page opens, so the test waits on the
        // adapter's count rather than reading it at once.
        AppRun.waitFor("the group's patients", () -> patients.getAdapter().getCount() == 2);
        patients.performItemClick(AppRun.row(patients, 0), 0, 0);
        PatientDetailsActivity detail = AppRun.next(PatientDetailsActivity.class);
        // The views exist before the data does, so the fixture's remark text showing up is what
        // marks the details as loaded.
        AppRun.waitFor("the patient", () -> "老病人".equals(((TextView) detail.findViewById(R.id.tv_remark)).getText().toString()));
        return detail;
    }

    @Test
    public void aGroupListsItsPatientsAndSearchesThemByName() throws Exception {
        PatientListActivity list = group(new AppRun());
        ListView patients = (ListView) list.findViewById(R.id.lvMyPatientList);
        AppRun.waitFor("the group's patients", () -> patients.getAdapter().getCount() == 2);
        assertEquals("高血压", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        // An empty name does not search; it only raises a prompt toast.
        search(list, "");
        AppRun.waitForToast("请输入患者姓名");
        search(list, "李");
        // Results go to their own list, separate from the group list, and that list must be
        // visible after a hit.
        ListView results = (ListView) list.findViewById(R.id.lvMyPatientSearchList);
        AppRun.waitFor("the search result", () -> results.getAdapter().getCount() == 1);
        assertEquals("李患者", ((PatientInfo) results.getAdapter().getItem(0)).getPatientName());
        assertTrue(results.isShown());
        // A name that matches no one empties the results and shows the no-result text, and both
        // conditions are waited for together.
        search(list, "张");
        TextView none = (TextView) list.findViewById(R.id.noPatientSearch);
        AppRun.waitFor("no result", () -> results.getAdapter().getCount() == 0 && none.isShown());
        assertEquals("未找到相关患者", none.getText().toString());
    }

    @Test
    public void thePatientDetailEditsTheRemarkAndSendsAPushMessage() throws Exception {
        AppRun run = new AppRun();
        PatientDetailsActivity detail = detail(run);
        assertEquals("王患者", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        // One tag view and a progress of 60 both come straight from the fixture patient.
        assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.ll_tag_list)).getChildCount());
        assertEquals(60, ((android.widget.ProgressBar) detail.findViewById(R.id.pb_good)).getProgress());

        AppRun.click(detail, R.id.ll_remark);
        AddRemarkActivity remark = AppRun.next(AddRemarkActivity.class);
        AppRun.type(remark, R.id.et_remark, "复诊患者");
        AppRun.click(remark, R.id.tvRight);
        // Once the remark page closes, the detail must show the new text, and the server's first
        // patient must also hold it, so the edit is saved remotely and not only shown.
        AppRun.returnTo(detail, remark);
        assertEquals("复诊患者", ((TextView) detail.findViewById(R.id.tv_remark)).getText().toString());
        assertEquals("复诊患者", run.server.state.getJSONArray("patients").getJSONObject(0).getString("remark"));

        AppRun.click(detail, R.id.btn_push_notice);
        SendPatientMsgActivity send = AppRun.next(SendPatientMsgActivity.class);
        // Sending with no content only shows a toast and leaves the page open.
        AppRun.click(send, R.id.tvRight);
        AppRun.waitForToast("请输入消息内容");
        AppRun.type(send, R.id.et_reply, "明天来复查");
        AppRun.click(send, R.id.tvRight);
        // The page finishing is the sign that the send succeeded. The new push is the last entry
        // of the server's pushes array.
        AppRun.waitFor("the message sent", send::isFinishing);
        JSONArray pushes = run.server.state.getJSONArray("pushes");
        JSONObject push = pushes.getJSONObject(pushes.length() - 1);
        assertEquals("p2001", push.getString("patientId"));
        assertEquals("明天来复查", push.getString("content"));

        // Later the push history shows it first, at the time of day it was sent.
        run.launch();
        com.zenvator.doctor.YibaoHomeActivity home = AppRun.next(com.zenvator.doctor.YibaoHomeActivity.class);
        AppRun.homeTab(home, 4);
        AppRun.tap(home.findViewById(R.id.ll_push_msg));
        ListView history = (ListView) AppRun.next(com.zenvator.doctor.ui.center.MyPushActivity.class).findViewById(R.id.lv_my_push);
        // The history must hold three entries with the new push among them. Row 0 has to be the
        // newest.
        AppRun.waitFor("the pushes", () -> history.getAdapter().getCount() == 3);
        // For a createTime laid out as year-month-day then hours:minutes:seconds, characters 11 to
        // 15 are the hours and minutes. The row shows only that part.
        assertEquals(push.getString("createTime").substring(11, 16),
                ((TextView) AppRun.row(history, 0).findViewById(R.id.tv_push_time)).getText().toString());
    }
}
