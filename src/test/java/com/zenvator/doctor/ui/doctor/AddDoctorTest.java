/*
 * Tests for adding doctors. The add page is opened from the contacts fragment's right button, and
 * from there a doctor's card is reached. A card can send a friend request, or at once accept a
 * doctor who had already asked. A friend's card shows service, calendar and week schedule, opens
 * the chat, and can pin a shortcut that opens the chat from a cold start. The page also searches
 * doctors by name on the server. addDoctor and card wait for their loads. rows and find are view
 * helpers.
 */
package com.zenvator.doctor.ui.doctor;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.bean.DoctorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddDoctorTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();

    /**
     * This counts data rows without the header rows, and it needs the list's adapter to be set
     * already.
     */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** From the start, through the contacts tab, to the list of doctors to add. */
    static AddDoctorActivity addDoctor(AppRun run) {
        YibaoHomeActivity home = run.home();
        AppRun.homeTab(home, 2);
        AppRun.waitFor("the contacts tab", () -> home.findViewById(R.id.lv_my_hy) != null);
        // The button is looked up inside the contacts fragment's own view. Looking it up on the
        // activity would return the first view with that id, which could belong to another
        // fragment.
        AppRun.tap(home.getSupportFragmentManager().findFragmentById(R.id.f_home_contacts).getView().findViewById(R.id.tvRight));
        AddDoctorActivity add = AppRun.next(AddDoctorActivity.class);
        ListView doctors = (ListView) add.findViewById(R.id.lv_doctor);
        AppRun.waitFor("the other doctors", () -> rows(doctors) == 2);
        return add;
    }

    /** The card of the listed doctor at the position. */
    static com.zenvator.doctor.ui.contacts.DoctorInfoActivity card(AddDoctorActivity add, int position) {
        ListView doctors = (ListView) add.findViewById(R.id.lv_doctor);
        // Positions count from the first data row. For example, with one header, position 1 is row
        // 2.
        int row = doctors.getHeaderViewsCount() + position;
        doctors.performItemClick(AppRun.row(doctors, row), row, 0);
        com.zenvator.doctor.ui.contacts.DoctorInfoActivity card = AppRun.next(com.zenvator.doctor.ui.contacts.DoctorInfoActivity.class);
        // The card counts as loaded once its button shows either the add-friend or the
        // already-friend text.
        AppRun.waitFor("the card", () -> java.util.Arrays.asList(card.getString(R.string.add_friend), card.getString(R.string.added_friend))
                .contains(((android.widget.TextView) card.findViewById(R.id.tv_add_doctor)).getText().toString()));
        return card;
    }

    @Test
    public void aDoctorNotYetAFriendIsAskedToBeOne() throws Exception {
        AppRun run = new AppRun();
        // Marking the existing application ignored sends this doctor's card through the normal
        // request path. The next test, which leaves that application alone, becomes a friend at
        // once instead.
        run.server.state.getJSONArray("friendApplications").getJSONObject(0).put("state", "ignored");
        com.zenvator.doctor.ui.contacts.DoctorInfoActivity card = card(addDoctor(run), 1);
        assertEquals("第三人民医院", ((android.widget.TextView) card.findViewById(R.id.tv_hospital)).getText().toString());
        assertEquals("加为好友", ((android.widget.TextView) card.findViewById(R.id.tv_add_doctor)).getText().toString());
        AppRun.click(card, R.id.tv_add_doctor);
        com.zenvator.doctor.ui.contacts.AddFriendActivity ask = AppRun.next(com.zenvator.doctor.ui.contacts.AddFriendActivity.class);
        AppRun.click(ask, R.id.tvRight);
        AppRun.waitForToast(ask.getString(R.string.buddy_validation_success_toast));
        // The new request is appended after the existing one, so it sits at index 1 and must
        // address the listed doctor.
        org.json.JSONObject request = run.server.state.getJSONArray("friendApplications").getJSONObject(1);
        assertEquals("d1003", request.getString("toId"));
    }

    @Test
    public void aDoctorWhoAskedFirstBecomesAFriendAtOnce() throws Exception {
        AppRun run = new AppRun();
        AddDoctorActivity add = addDoctor(run);
        AppRun.startService(com.zenvator.im.service.IMService.class);
        com.zenvator.doctor.ui.contacts.DoctorInfoActivity card = card(add, 1);
        AppRun.click(card, R.id.tv_add_doctor);
        com.zenvator.doctor.ui.contacts.AddFriendActivity ask = AppRun.next(com.zenvator.doctor.ui.contacts.AddFriendActivity.class);
        AppRun.click(ask, R.id.tvRight);
        // No new request is made here. The page finishes with RESULT_OK, and the existing
        // application turns agreed.
        AppRun.waitFor("the page closed", ask::isFinishing);
        assertEquals("agreed", run.server.state.getJSONArray("friendApplications").getJSONObject(0).getString("state"));
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(ask).getResultCode());
    }

    @Test
    public void aFriendsCardOpensTheChat() throws Exception {
        AppRun run = new AppRun();
        com.zenvator.doctor.ui.contacts.DoctorInfoActivity card = card(addDoctor(run), 0);
        assertEquals("已是好友", ((android.widget.TextView) card.findViewById(R.id.tv_add_doctor)).getText().toString());
        assertEquals(85, ((android.widget.ProgressBar) card.findViewById(R.id.pb_good)).getProgress());
        assertEquals("内分泌科医生，从医二十年", ((android.widget.TextView) card.findViewById(R.id.tv_doctor_desc)).getText().toString());
        ListView services = (ListView) card.findViewById(R.id.lv_single_service);
        assertEquals("¥20" + card.getString(R.string.time_unit),
                ((android.widget.TextView) AppRun.row(services, 0).findViewById(R.id.tv_single_service_price)).getText().toString());
        assertEquals(1, ((ListView) card.findViewById(R.id.lv_consult_calendar)).getCount());
        AppRun.click(card, R.id.tv_doctor_shedule);
        android.widget.GridView week = (android.widget.GridView) card.findViewById(R.id.gv_doctor_shedule);
        assertEquals(android.view.View.VISIBLE, week.getVisibility());
        // Monday morning, Wednesday morning and afternoon.
        StringBuilder slots = new StringBuilder();
        for (int i = 0; i < week.getCount(); i++) {
            // Each grid item adds its text, so the whole week is compared as one string.
            slots.append(week.getAdapter().getItem(i));
        }
        assertEquals("101000000100000000000", slots.toString());
        AppRun.click(card, R.id.btn_send_message);
        com.zenvator.im.ui.IMActivity chat = AppRun.next(com.zenvator.im.ui.IMActivity.class);
        assertEquals("im1002", chat.getIntent().getStringExtra("imid"));
    }

    @Test
    public void aFriendsShortcutOpensTheChatFromTheStart() throws Exception {
        AppRun run = new AppRun();
        com.zenvator.doctor.ui.contacts.DoctorInfoActivity card = card(addDoctor(run), 0);
        AppRun.click(card, R.id.ivRight);
        // The popup is the latest one the shadow application recorded. find digs out its list,
        // whose first item pins the shortcut.
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(AppRun.app()).getLatestPopupWindow();
        ListView items = find(popup.getContentView());
        items.performItemClick(AppRun.row(items, 0), 0, 0);
        AppRun.waitForToast(card.getString(R.string.added));
        android.content.pm.ShortcutManager shortcuts = AppRun.app().getSystemService(android.content.pm.ShortcutManager.class);
        android.content.Intent shortcut = shortcuts.getPinnedShortcuts().get(0).getIntent();
        // All activities end, and the next start receives only the shortcut's intent.
        AppRun.closeApp();

        AppRun.show(org.robolectric.Robolectric.buildActivity(
                com.zenvator.doctor.ui.login.YibaoStartActivity.class, shortcut));
        // The start screen goes through home first and then on to the chat.
        AppRun.next(YibaoHomeActivity.class);
        com.zenvator.im.ui.IMActivity chat = AppRun.next(com.zenvator.im.ui.IMActivity.class);
        assertEquals("im1002", chat.getIntent().getStringExtra("imid"));
    }

    /**
     * This searches depth-first in child order and counts the view itself. It returns the first
     * ListView it meets, or null when the tree holds none.
     */
    static ListView find(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theDoctorsAreListedAndSearchedByName() throws Exception {
        AppRun run = new AppRun();
        AddDoctorActivity add = addDoctor(run);
        ListView doctors = (ListView) add.findViewById(R.id.lv_doctor);
        assertEquals("李医生", ((DoctorInfo) doctors.getAdapter().getItem(doctors.getHeaderViewsCount())).getDocName());

        EditText search = (EditText) add.findViewById(R.id.et_search);
        ListView found = (ListView) add.findViewById(R.id.lv_doctor_search);
        search.setText("孙");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait counts calls to the search endpoint first. Without it, the empty result could
        // pass before any search had run.
        AppRun.waitFor("the search", () -> run.server.count("api-web/v41/search/findDoctors") == 1);
        AppRun.waitFor("no such doctor", () -> rows(found) == 0);
        search.setText("李");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.waitFor("the doctor found", () -> rows(found) == 1);
    }
}
