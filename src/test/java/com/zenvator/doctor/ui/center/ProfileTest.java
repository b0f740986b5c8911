/*
 * Tests editing the doctor's profile, opened through the "me" tab. profile() waits until the
 * seeded hospital shows, text() reads a TextView, and stored() returns the first doctor's profile
 * object from the server state. Each test compares that object with the screen after saving. The
 * edits covered are the teacher title, the introduction and e-mail, the birthday, the good-at
 * diseases and a clinic title that must wait for approval. A doctor with status "0" can change
 * nothing.
 */
package com.zenvator.doctor.ui.center;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.ui.register.AddSpecialityActivity;
import com.zenvator.doctor.ui.register.SearchSpecialityActivity;
import com.zenvator.widget.DateWheelDialog;
import com.zenvator.widget.WheelPicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();

    /** From the start, through the "me" tab, to my profile once it has loaded. */
    public static MyProfileActivity profile(AppRun run, String status) throws Exception {
        YibaoHomeActivity home = CenterTest.meTab(run, status);
        AppRun.tap(home.findViewById(R.id.ll_info));
        MyProfileActivity profile = AppRun.next(MyProfileActivity.class);
        // The profile loads asynchronously, and the seeded hospital name appearing shows it is
        // filled, so callers can read every field straight away.
        AppRun.waitFor("the profile", () -> text(profile, R.id.tv_hospital).equals("第一人民医院"));
        return profile;
    }

    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static JSONObject stored(AppRun run) throws Exception {
        return run.server.state.getJSONArray("doctors").getJSONObject(0).getJSONObject("profile");
    }

    @Test
    public void theProfileShowsTheDoctorAndTakesATeacherTitle() throws Exception {
        AppRun run = new AppRun();
        MyProfileActivity profile = profile(run, "2");
        assertEquals("心内科", text(profile, R.id.tv_room));
        assertEquals("主任医师", text(profile, R.id.tv_clinic_position));
        // Each disease name is followed by a space, the same format that doctorExports stores.
        assertEquals("高血压 ", text(profile, R.id.tv_good_disease));
        assertEquals(90, ((ProgressBar) profile.findViewById(R.id.pb_good)).getProgress());
        AppRun.click(profile, R.id.ll_edu_position);
        ListView titles = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_listview);
        // Item 1 is picked by position with no view. The screen shows 副教授 while the server stores
        // the code "0".
        titles.performItemClick(null, 1, 1);
        AppRun.waitFor("the title saved", () -> text(profile, R.id.tv_edu_position).equals("副教授"));
        assertEquals("0", stored(run).getString("teacherTitle"));
    }

    @Test
    public void aProfileUnderReviewRefusesChangesAndCloses() throws Exception {
        AppRun run = new AppRun();
        MyProfileActivity profile = profile(run, "0");
        // With status "0" the disease row is disabled.
        assertFalse(profile.findViewById(R.id.ll_good_disease).isEnabled());
        AppRun.click(profile, R.id.ll_edu_position);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_listview)).performItemClick(null, 1, 1);
        // Picking a title closes the screen instead of saving, so teacherTitle stays empty on the
        // server.
        AppRun.waitFor("the screen closed", profile::isFinishing);
        assertEquals("", stored(run).getString("teacherTitle"));
    }

    @Test
    public void theIntroductionAndTheEmailAreEdited() throws Exception {
        AppRun run = new AppRun();
        MyProfileActivity profile = profile(run, "2");
        AppRun.click(profile, R.id.ll_introduction);
        CommonEditInfoActivity intro = AppRun.next(CommonEditInfoActivity.class);
        AppRun.type(intro, R.id.et_common_edit_content, "擅长高血压与冠心病");
        AppRun.click(intro, R.id.tvRight);
        // returnTo passes the editor's result back, and the profile then updates its introduction.
        AppRun.returnTo(profile, intro);
        AppRun.waitFor("the introduction shown", () -> text(profile, R.id.tv_introduction).equals("擅长高血压与冠心病"));
        assertEquals("擅长高血压与冠心病", stored(run).getString("doctorDescription"));

        AppRun.click(profile, R.id.ll_basic_info);
        BasicInfoActivity basic = AppRun.next(BasicInfoActivity.class);
        assertEquals("张医生", text(basic, R.id.tv_name));
        AppRun.click(basic, R.id.ll_email);
        CommonEditInfoActivity email = AppRun.next(CommonEditInfoActivity.class);
        // An address with nothing after @ is refused with emailaddress_error_toast, and the editor
        // stays open for a second try.
        AppRun.type(email, R.id.et_common_edit_content, "zhang@");
        AppRun.click(email, R.id.tvRight);
        AppRun.waitForToast(email.getString(R.string.emailaddress_error_toast));
        AppRun.type(email, R.id.et_common_edit_content, "zhang@example.com");
        AppRun.click(email, R.id.tvRight);
        AppRun.returnTo(basic, email);
        AppRun.waitFor("the e-mail shown", () -> text(basic, R.id.tv_email).equals("zhang@example.com"));
        assertEquals("zhang@example.com", stored(run).getString("doctorEmail"));
    }

    @Test
    public void theBirthdayIsPickedAndThenFixed() throws Exception {
        AppRun run = new AppRun();
        MyProfileActivity profile = profile(run, "2");
        AppRun.click(profile, R.id.ll_basic_info);
        BasicInfoActivity basic = AppRun.next(BasicInfoActivity.class);
        AppRun.click(basic, R.id.ll_birthday);
        EditBirthdayInfoActivity birthday = AppRun.next(EditBirthdayInfoActivity.class);
        // Saving before a date is picked only shows the birth hint toast.
        AppRun.click(birthday, R.id.tvRight);
        AppRun.waitForToast(birthday.getString(R.string.personal_info_birth_hint));
        AppRun.click(birthday, R.id.btn_birthday_edit_content);
        DateWheelDialog wheel = (DateWheelDialog) ShadowDialog.getLatestDialog();
        // Position 80 on the year wheel produces a 1980 date, as the wait below checks. Month and
        // day keep the wheel's defaults, so the full text is read back rather than assumed.
        wheel.onItemSelected((WheelPicker) wheel.findViewById(R.id.wheel_date_picker_year), 80);
        AppRun.tap(wheel.findViewById(R.id.b_positive));
        AppRun.waitFor("the date picked", () -> ((Button) birthday.findViewById(R.id.btn_birthday_edit_content)).getText().toString().startsWith("1980-"));
        String picked = ((Button) birthday.findViewById(R.id.btn_birthday_edit_content)).getText().toString();
        AppRun.click(birthday, R.id.tvRight);
        AppRun.returnTo(basic, birthday);
        AppRun.waitFor("the birthday shown", () -> text(basic, R.id.tv_birthday).equals(picked));
        assertEquals(picked, stored(run).getString("birthday"));
        // Once the birthday is saved its row is disabled, so it can be set only once.
        assertFalse(basic.findViewById(R.id.ll_birthday).isEnabled());
    }

    @Test
    public void goodAtDiseasesArePickedByRoomAndNameAndOneIsDeleted() throws Exception {
        AppRun run = new AppRun();
        MyProfileActivity profile = profile(run, "2");
        AppRun.click(profile, R.id.ll_good_disease);
        AddSpecialityActivity added = AppRun.next(AddSpecialityActivity.class);
        ListView chosen = (ListView) added.findViewById(R.id.lvSpecialiyList);
        // One disease, 高血压, is chosen at the start.
        assertEquals(1, chosen.getAdapter().getCount());
        AppRun.click(added, R.id.ivRight);
        SearchSpecialityActivity search = AppRun.next(SearchSpecialityActivity.class);
        ListView all = (ListView) search.findViewById(R.id.lv_sp);
        // The search shows all five diseases, and row 0 is already checked.
        AppRun.waitFor("every disease", () -> all.getAdapter().getCount() == 5 && all.isItemChecked(0));
        AppRun.click(search, R.id.tvTitle);
        ListView rooms = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.room_listview);
        // Room position 2 narrows the list to that room's two diseases, the first being 偏头痛, which
        // is then checked.
        rooms.performItemClick(null, 2, 2);
        AppRun.waitFor("the room's diseases", () -> all.getAdapter().getCount() == 2
                && "偏头痛".equals(((com.zenvator.doctor.bean.IcdBean) all.getAdapter().getItem(0)).getIcdName()));
        all.performItemClick(AppRun.row(all, 0), 0, 0);
        AppRun.type(search, R.id.etSearchSpeciality, "心");
        // Enter starts the search by name, and its results go to a second list, lv_search_sp.
        search.findViewById(R.id.etSearchSpeciality).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView found = (ListView) search.findViewById(R.id.lv_search_sp);
        AppRun.waitFor("the diseases by name", () -> found.getAdapter().getCount() == 2);
        found.performItemClick(AppRun.row(found, 1), 1, 1);
        AppRun.click(search, R.id.tvRight);
        AppRun.returnTo(added, search);
        // The three chosen diseases are saved both as the experts array and as space-joined text,
        // in the order they were picked.
        assertEquals(3, chosen.getAdapter().getCount());
        assertEquals(3, stored(run).getJSONArray("experts").length());
        assertEquals("高血压 偏头痛 心肌梗死 ", stored(run).getString("doctorExports"));

        // A long click opens a menu whose item 0 deletes that row's disease, 高血压.
        AppRun.row(chosen, 0).performLongClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_listview)).performItemClick(null, 0, 0);
        AppRun.waitFor("the disease deleted", () -> chosen.getAdapter().getCount() == 2);
        assertEquals("偏头痛 心肌梗死 ", stored(run).getString("doctorExports"));
        AppRun.close(added);
        AppRun.returnTo(profile, added);
        // After closing the list, the profile shows the two diseases that remain.
        assertEquals("偏头痛 心肌梗死 ", text(profile, R.id.tv_good_disease));
    }

    @Test
    public void aTeachingTitleWaitsForReview() throws Exception {
        AppRun run = new AppRun();
        MyProfileActivity profile = profile(run, "2");
        AppRun.click(profile, R.id.ll_clinic_position);
        MyPositionActivity titles = AppRun.next(MyPositionActivity.class);
        ListView list = (ListView) titles.findViewById(R.id.lv_position);
        // tvRight becomes visible only once the titles have loaded, so the test uses it as the
        // sign the list is ready.
        AppRun.waitFor("the titles to pick", () -> titles.findViewById(R.id.tvRight).getVisibility() == android.view.View.VISIBLE);
        // Row 4's ll_item picks that title, and saving it asks for confirmation.
        AppRun.tap(AppRun.row(list, 4).findViewById(R.id.ll_item));
        AppRun.click(titles, R.id.tvRight);
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.b_positive));
        AppRun.waitFor("the title under review", () -> titles.findViewById(R.id.tvRight).getVisibility() == android.view.View.GONE);
        // The server holds "11" as the pending title, and tvRight is hidden while it waits.
        assertEquals("11", stored(run).getString("titleInReview"));
        assertEquals(android.view.View.VISIBLE, AppRun.row(list, 4).findViewById(R.id.tv_audit).getVisibility());
        // Row 4 shows its pending marker, and other rows such as row 1 are disabled.
        assertFalse(AppRun.row(list, 1).findViewById(R.id.ll_item).isEnabled());
    }
}
