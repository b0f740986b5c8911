/*
 * Seeds three face-diagnosis bookings for tomorrow on the fake server, opens the booking calendar
 * for a result with clicks allowed, and checks the per-slot counts it shows. It then checks the
 * slot and the date handed back in the result intent when a slot is tapped. Bookings are matched
 * by doctor id, date string and slot number.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoHomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();


    @Test
    public void theCalendarShowsTheBookingsAndASlotTapReturnsIt() throws Exception {
        AppRun run = new AppRun();
        // Tomorrow is now plus 24 hours, formatted with the same pattern and locale as the result
        // check, so both sides agree on the date string.
        long tomorrow = System.currentTimeMillis() + 24 * 3600 * 1000L;
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(tomorrow);
        // Two bookings in slot 1 and one in slot 3 show as 2人 under morning and 1人 under
        // afternoon, with the noon cell left empty.
        for (int slot : new int[]{1, 1, 3}) {
            run.server.state.getJSONArray("faceDiagnoses").put(new JSONObject().put("doctorId", "d1001")
                    .put("date", date).put("slot", slot));
        }
        YibaoHomeActivity home = run.home();
        // Nothing in the app opens the calendar yet; it is opened the way its extras say.
        home.startActivityForResult(new Intent(home, MZCalendarActivity.class).putExtra("canClick", true)
                .putExtra("title", "面诊日历"), 1);
        MZCalendarActivity calendar = AppRun.next(MZCalendarActivity.class);
        ListView days = (ListView) calendar.findViewById(R.id.lvCalendar);
        // Scrolls to the top so that row 1, which carries tomorrow, is laid out for AppRun.row.
        calendar.runOnUiThread(() -> days.setSelection(0));
        AppRun.waitFor("the bookings", () -> "2人".equals(((TextView) AppRun.row(days, 1).findViewById(R.id.tvMorning)).getText().toString()));
        assertEquals("", ((TextView) AppRun.row(days, 1).findViewById(R.id.tvNoon)).getText().toString());
        assertEquals("1人", ((TextView) AppRun.row(days, 1).findViewById(R.id.tvAfternoon)).getText().toString());

        // Tapping the empty noon cell still picks it. The result carries timeLimit "2" for the
        // middle slot, and timeMillis formats back to tomorrow's date.
        AppRun.tap(AppRun.row(days, 1).findViewById(R.id.tvNoon));
        AppRun.waitFor("the slot picked", calendar::isFinishing);
        Intent result = shadowOf(calendar).getResultIntent();
        assertEquals("2", result.getStringExtra("timeLimit"));
        assertEquals(date, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(result.getLongExtra("timeMillis", 0)));
    }
}
