/*
 * Drives the doctor's settings screens on the "me" tab end to end under Robolectric, using the
 * fake server held by AppRun, and checks both the screens and the server's JSON state afterwards.
 * Each test builds a fresh AppRun, opens the me tab through CenterTest.meTab, taps into one
 * settings screen, edits it, and then reads run.server.state to see what was saved. The helpers
 * doctor, cell, window, pickHour and find read the seeded doctor record, grid cells, list rows,
 * the time dialog and a template by id, and ProfileTest.text is reused for plain text views.
 * Screens are reached in sequence with AppRun.next, so each tap must open the activity that the
 * following call expects.
 */
package com.zenvator.doctor.ui.center;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.ui.center.cash.AddBankActivity;
import com.zenvator.doctor.ui.center.cash.CashActivity;
import com.zenvator.widget.TimePickerDialog;
import com.zenvator.widget.WheelPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();

    /**
     * Returns the first entry of the server's "doctors" array, whose saved settings the tests
     * inspect. It reads live state, so it should be called only after the screen has finished
     * saving.
     */
    static JSONObject doctor(AppRun run) throws Exception {
        return run.server.state.getJSONArray("doctors").getJSONObject(0);
    }

    /**
     * Reads the schedule label in the grid child at the given position. getChildAt counts only
     * laid-out children, so a position is valid only once the grid has drawn its cells, which is
     * why callers first wait for 21 children.
     */
    static String cell(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.tv_schedule)).getText().toString();
    }

    @Test
    public void theDutyWeekIsSetSavedAndReadBack() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = CenterTest.meTab(run, "2");
        AppRun.tap(home.findViewById(R.id.ll_schedule));
        ScheduleSettingActivity week = AppRun.next(ScheduleSettingActivity.class);
        GridView grid = (GridView) week.findViewById(R.id.gv_schedule);
        // The grid fills asynchronously. Waiting for 21 children, with the first labelled 上午,
        // makes sure cells 7 and 8 exist before they are asserted.
        AppRun.waitFor("the week", () -> grid.getChildCount() == 21 && cell(grid, 0).equals("上午"));
        assertEquals("下午", cell(grid, 7));
        assertEquals("晚上", cell(grid, 8));
        // Two cells change state. After reopening, cell 0 goes from 上午 to empty and cell 4 reads
        // 下午.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        // Waiting for isFinishing before reading the server's depart object keeps the check after
        // the save. The expected stored values are 0, 2 and 6 under the mon, tue and wed keys.
        AppRun.click(week, R.id.tvRight);
        AppRun.waitFor("the week saved", week::isFinishing);
        JSONObject depart = doctor(run).getJSONObject("depart");
        assertEquals("0", depart.getString("mon"));
        assertEquals("2", depart.getString("tue"));
        assertEquals("6", depart.getString("wed"));

        // A new ScheduleSettingActivity instance is opened, so the grid it shows is rebuilt from
        // what was saved rather than from the first screen's state.
        AppRun.tap(home.findViewById(R.id.ll_schedule));
        ScheduleSettingActivity again = AppRun.next(ScheduleSettingActivity.class);
        GridView saved = (GridView) again.findViewById(R.id.gv_schedule);
        AppRun.waitFor("the saved week", () -> saved.getChildCount() == 21 && cell(saved, 4).equals("下午"));
        assertEquals("", cell(saved, 0));
    }

    /** Picks the hour at the wheel position in the time dialog and confirms it. */
    static void pickHour(int position) {
        // Takes the most recent dialog, so it must run right after the tap that opened the time
        // picker. onItemSelected sets the hour directly, without simulating a wheel scroll.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.onItemSelected((WheelPicker) dialog.findViewById(R.id.wheel_date_picker_hour), position);
        AppRun.tap(dialog.findViewById(R.id.b_positive));
    }

    /**
     * Finds the view with the given id inside the list row for the day. Each row carries the
     * windows tv_calendar_1 to tv_calendar_3.
     */
    static TextView window(ListView days, int day, int id) {
        return (TextView) AppRun.row(days, day).findViewById(id);
    }

    @Test
    public void consultationWindowsAreAddedChangedAndSavedWhenLeaving() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = CenterTest.meTab(run, "2");
        AppRun.tap(home.findViewById(R.id.ll_consulte_time));
        ConsultCalendarSettingActivity calendar = AppRun.next(ConsultCalendarSettingActivity.class);
        ListView days = (ListView) calendar.findViewById(R.id.lv_main);
        // Day 0's seeded first window reads 8:30-11:00. Waiting for it makes sure the rows are
        // bound before any are clicked.
        AppRun.waitFor("the windows", () -> window(days, 0, R.id.tv_calendar_1).getText().toString().equals("8:30-11:00"));

        window(days, 1, R.id.tv_calendar_2).performClick();
        ConsultCalendarTimeSettingActivity time = AppRun.next(ConsultCalendarTimeSettingActivity.class);
        // Confirming before any time is picked shows the tips toast and keeps the screen open, so
        // the same activity is used afterwards.
        AppRun.click(time, R.id.tvRight);
        AppRun.waitForToast(time.getString(R.string.hint_calendar_setting_time_consult_tips));
        // As traced by the assertions, start position 2 gives 14:00, while end positions 1 and 4
        // give 13:59 and 16:59, so an end time is its hour plus 59 minutes.
        AppRun.click(time, R.id.rlayout_start);
        pickHour(2);
        AppRun.click(time, R.id.rlayout_end);
        pickHour(1);
        AppRun.waitFor("both times", () -> ProfileTest.text(time, R.id.tv_end).equals("13:59"));
        assertEquals("14:00", ProfileTest.text(time, R.id.tv_start));
        // An end of 13:59 before a start of 14:00 is refused with the compare toast. Moving the
        // end to 16:59 lets the save close the screen, and day 1's second window then reads
        // 14:00-16:59.
        AppRun.click(time, R.id.tvRight);
        AppRun.waitForToast(time.getString(R.string.toast_calendar_setting_time_compare_tips));
        AppRun.click(time, R.id.rlayout_end);
        pickHour(4);
        AppRun.waitFor("the end time", () -> ProfileTest.text(time, R.id.tv_end).equals("16:59"));
        AppRun.click(time, R.id.tvRight);
        AppRun.returnTo(calendar, time);
        assertEquals("14:00-16:59", window(days, 1, R.id.tv_calendar_2).getText().toString());

        // btn_clear on the time screen empties the window it was opened for, here day 0's first
        // window.
        window(days, 0, R.id.tv_calendar_1).performClick();
        ConsultCalendarTimeSettingActivity morning = AppRun.next(ConsultCalendarTimeSettingActivity.class);
        AppRun.click(morning, R.id.btn_clear);
        AppRun.returnTo(calendar, morning);
        assertEquals("", window(days, 0, R.id.tv_calendar_1).getText().toString());

        // Edits are only saved on leaving: back shows a dialog, and its positive button saves. The
        // server keys the week by one-based day and window number, so day 1's second window lands
        // under "2"/"2" and day 0's first under "1"/"1".
        calendar.onBackPressed();
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.b_positive));
        AppRun.waitFor("the windows saved", calendar::isFinishing);
        JSONObject week = doctor(run).getJSONObject("onlineCalendar").getJSONObject("weekendInfo");
        assertEquals("14:00", week.getJSONObject("2").getJSONObject("2").getString("beginTime"));
        assertEquals("", week.getJSONObject("1").getJSONObject("1").getString("beginTime"));
    }

    @Test
    public void clearingEveryWindowAsksBeforeLeavingWithoutSaving() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = CenterTest.meTab(run, "2");
        AppRun.tap(home.findViewById(R.id.ll_consulte_time));
        ConsultCalendarSettingActivity calendar = AppRun.next(ConsultCalendarSettingActivity.class);
        ListView days = (ListView) calendar.findViewById(R.id.lv_main);
        AppRun.waitFor("the windows", () -> window(days, 2, R.id.tv_calendar_3).getText().toString().equals("19:00-21:00"));
        // The calendar screen's own clear button empties every window at once, checked here on day
        // 2's third window.
        AppRun.click(calendar, R.id.btn_clear);
        assertEquals("", window(days, 2, R.id.tv_calendar_3).getText().toString());
        // The negative button leaves without saving, so the server still holds 19:00 under day
        // "3", window "3".
        calendar.onBackPressed();
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.b_negative));
        AppRun.waitFor("left", calendar::isFinishing);
        assertEquals("19:00", doctor(run).getJSONObject("onlineCalendar").getJSONObject("weekendInfo")
                .getJSONObject("3").getJSONObject("3").getString("beginTime"));
    }

    @Test
    public void thePushHistoryListsTheNewestFirst() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = CenterTest.meTab(run, "2");
        AppRun.tap(home.findViewById(R.id.ll_push_msg));
        MyPushActivity pushes = AppRun.next(MyPushActivity.class);
        ListView list = (ListView) pushes.findViewById(R.id.lv_my_push);
        // Waits until both seeded pushes are in the adapter. Order is then checked by content: the
        // blood-pressure recheck reminder is in row 0 and the take-your-medicine reminder is in
        // row 1.
        AppRun.waitFor("the pushes", () -> list.getAdapter().getCount() == 2);
        assertEquals("李患者", ((TextView) AppRun.row(list, 0).findViewById(R.id.tv_push_name)).getText().toString());
        assertEquals("下周一复查血压", ((TextView) AppRun.row(list, 0).findViewById(R.id.tv_push_content)).getText().toString());
        assertEquals("请按时服药", ((TextView) AppRun.row(list, 1).findViewById(R.id.tv_push_content)).getText().toString());
    }

    @Test
    public void replyTemplatesAreChangedAddedAndDeleted() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = CenterTest.meTab(run, "2");
        AppRun.tap(home.findViewById(R.id.ll_template));
        TemplatSettingActicity templates = AppRun.next(TemplatSettingActicity.class);
        // Waits for the first seeded appointment template, after which each edit field holds the
        // server's template for its slot.
        AppRun.waitFor("the templates", () -> ProfileTest.text(templates, R.id.etOrderTemplat1).equals("请按时来院复诊"));
        assertEquals("请预约门诊", ProfileTest.text(templates, R.id.etOrderTemplat2));
        assertEquals("注意休息，按时服药", ProfileTest.text(templates, R.id.advisoryOpinionTemplat1));
        // Emptying a filled slot removes that template on save. The first illness slot's text is
        // saved into the entry with id t3. Text in the second advice slot is stored with type "2"
        // and group "ZiXun".
        AppRun.type(templates, R.id.etOrderTemplat1, "");
        AppRun.type(templates, R.id.etIllnessTemplat1, "哪里不舒服？多久了？");
        AppRun.type(templates, R.id.advisoryOpinionTemplat2, "少盐少油，适量运动");
        AppRun.click(templates, R.id.tvRight);
        AppRun.waitFor("the templates saved", templates::isFinishing);
        JSONArray stored = run.server.state.getJSONArray("templates");
        String all = stored.toString();
        assertFalse(all.contains("请按时来院复诊"));
        assertEquals("哪里不舒服？多久了？", find(stored, "t3").getString("content"));
        // The exact substring also fixes the key order content, type, group as the server writes
        // it.
        assertEquals(true, all.contains("\"content\":\"少盐少油，适量运动\",\"type\":\"2\",\"group\":\"ZiXun\""));
    }

    /**
     * Linear search on the "id" field. It returns null when no entry matches, which makes the
     * caller's getString throw and fail the test.
     */
    static JSONObject find(JSONArray templates, String id) throws Exception {
        for (int i = 0; i < templates.length(); i++) {
            if (templates.getJSONObject(i).getString("id").equals(id)) {
                return templates.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void incomeAndExpensesWithAnEntrysDetailThenCashToABankCard() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = CenterTest.meTab(run, "2");
        // The "me" tab hides its row; the screen opens by the intent the row would send.
        home.startActivity(new Intent(home, PaymentHistoryActivity.class));
        // Opened directly by intent, as the existing comment explains; the income list and the
        // balance load asynchronously.
        PaymentHistoryActivity history = AppRun.next(PaymentHistoryActivity.class);
        ListView income = (ListView) history.findViewById(R.id.lv_pay_income);
        // 1280.50 is the seeded balance. The 200 withdrawal later brings it to 1080.50.
        AppRun.waitFor("the income", () -> income.getAdapter().getCount() == 2);
        assertEquals("1280.50", ProfileTest.text(history, R.id.iv_pay_amount));
        // Opens the second income entry through its inner ll_pay layout. Both fee percentages
        // match a base of 60.00: 4.00 / 60 = 6.67% and 6.00 / 60 = 10.00%.
        AppRun.tap(AppRun.row(income, 1).findViewById(R.id.ll_pay));
        PaymentHistoryDetailActicity detail = AppRun.next(PaymentHistoryDetailActicity.class);
        assertEquals("4.00（6.67%）", ProfileTest.text(detail, R.id.tv_org_amount));
        assertEquals("6.00（10.00%）", ProfileTest.text(detail, R.id.tv_plant_amount));
        AppRun.close(detail);
        // The expense tab has its own list, seeded with one entry, which grows to two after the
        // withdrawal.
        AppRun.click(history, R.id.tv_pay_out_tab);
        ListView expense = (ListView) history.findViewById(R.id.lv_pay_out);
        AppRun.waitFor("the expenses", () -> expense.getAdapter().getCount() == 1);

        AppRun.click(history, R.id.tv_pay_cash);
        CashActivity cash = AppRun.next(CashActivity.class);
        // This card number fails validation on confirm. The accepted one typed later differs only
        // in its last digit.
        AppRun.type(cash, R.id.et_card, "6222021234567890127");
        AppRun.type(cash, R.id.et_name, "张医生");
        AppRun.type(cash, R.id.et_money, "200");
        AppRun.click(cash, R.id.ll_bank);
        AddBankActivity banks = AppRun.next(AddBankActivity.class);
        ListView bankList = (ListView) banks.findViewById(R.id.lv_addbank);
        AppRun.waitFor("the banks", () -> bankList.getAdapter().getCount() == 3);
        AutoCompleteTextView search = (AutoCompleteTextView) banks.findViewById(R.id.et_addbank);
        // Search runs on the IME search action rather than on typing, yet clearing the text brings
        // all three banks back at once, with no action needed.
        search.setText("招商");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.waitFor("the bank found", () -> bankList.getAdapter().getCount() == 1);
        search.setText("");
        assertEquals(3, bankList.getAdapter().getCount());
        search.setText("招商");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.waitFor("the bank found", () -> bankList.getAdapter().getCount() == 1);
        // Picking the single match returns to the cash screen with the bank name filled in. The
        // stored withdrawal later carries that bank's id, 308.
        bankList.performItemClick(AppRun.row(bankList, 0), 0, 0);
        AppRun.returnTo(cash, banks);
        assertEquals("招商银行", ProfileTest.text(cash, R.id.tv_bank));

        AppRun.click(cash, R.id.btn_ok);
        AppRun.waitForToast(cash.getString(R.string.cash_card_invalid_toast));
        AppRun.type(cash, R.id.et_card, "");
        AppRun.type(cash, R.id.et_card, "6222021234567890128");
        // The card field regroups the digits in fours as they are typed: 19 digits become four
        // groups of four plus 128.
        assertEquals("6222 0212 3456 7890 128", ProfileTest.text(cash, R.id.et_card));
        // 5200.50 is refused with the limit toast before any dialog appears. 200 passes, and it
        // still needs the confirm dialog's positive button.
        AppRun.type(cash, R.id.et_money, "5200.50");
        AppRun.click(cash, R.id.btn_ok);
        AppRun.waitForToast(cash.getString(R.string.cash_money_limit));
        AppRun.type(cash, R.id.et_money, "200");
        AppRun.click(cash, R.id.btn_ok);
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.b_positive));
        AppRun.returnTo(history, cash);
        // 1280.50 − 200 = 1080.50 on the server's account record. The withdrawal itself is the
        // first entry of "withdrawals".
        assertEquals("1080.50", doctor(run).getJSONObject("account").getString("docAccount"));
        assertEquals("308", run.server.state.getJSONArray("withdrawals").getJSONObject(0).get("bankId").toString());
        AppRun.waitFor("the withdrawal listed", () -> expense.getAdapter().getCount() == 2);
        // The new withdrawal is the first expense row, dated today in yyyy-MM-dd.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                ((TextView) AppRun.row(expense, 0).findViewById(R.id.tv_pay_date)).getText().toString());
    }
}
