/*
 * Changes a doctor's first practice place from start to end. The path runs through the practice
 * list, the province and city lists of FirstPracticeActivity, and the hospital and room lists of
 * SearchHosAndRoomActivity, and ends with a confirmed save. Each list fills asynchronously, so
 * every step waits for the expected row count before it clicks. The server state is then checked
 * for the pending change. The list must show the pending marker and hide the swipe action for that
 * place.
 */
package com.zenvator.doctor.ui.center;

import android.view.View;
import android.widget.ListView;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;
import com.zenvator.doctor.ui.doctor.SearchHosAndRoomActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();

    @Test
    public void theFirstPracticePlaceIsChangedByAreaHospitalAndRoomAndWaitsForReview() throws Exception {
        AppRun run = new AppRun();
        MyProfileActivity profile = ProfileTest.profile(run, "2");
        AppRun.click(profile, R.id.ll_practice_org);
        PracticeOrgActivity practices = AppRun.next(PracticeOrgActivity.class);
        ListView places = (ListView) practices.findViewById(R.id.lv_practice_org);
        // Two places load: the first place, read through the activity, and another at list row 1.
        AppRun.waitFor("the first practice place and the other", () -> places.getAdapter().getCount() == 2
                && ProfileTest.text(practices, R.id.tvOneLevelName).equals("第一人民医院"));
        assertEquals("东城中医院", ((android.widget.TextView) AppRun.row(places, 1).findViewById(R.id.tvOneLevelName)).getText().toString());
        // swipe opens row 0's hidden actions, and its first child is the action that leads to
        // FirstPracticeActivity.
        AppRun.swipe(places, 0).getChildAt(0).performClick();
        FirstPracticeActivity first = AppRun.next(FirstPracticeActivity.class);
        ListView provinces = (ListView) first.findViewById(R.id.lv_area);
        AppRun.waitFor("the provinces", () -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 2);
        // Row 1 is picked in each list, the second province and then its second city, which opens
        // the hospital search.
        provinces.performItemClick(AppRun.row(provinces, 1), 1, 1);
        ListView cities = (ListView) first.findViewById(R.id.lv_search_city);
        AppRun.waitFor("the cities", () -> cities.getAdapter().getCount() == 2);
        cities.performItemClick(AppRun.row(cities, 1), 1, 1);
        SearchHosAndRoomActivity search = AppRun.next(SearchHosAndRoomActivity.class);
        ListView hospitals = (ListView) search.findViewById(R.id.lv_search_hos_result);
        AppRun.waitFor("the city's hospitals", () -> hospitals.getAdapter().getCount() == 1);
        // The city has one hospital, and picking it loads that hospital's single room.
        hospitals.performItemClick(AppRun.row(hospitals, 0), 0, 0);
        ListView rooms = (ListView) search.findViewById(R.id.lv_search_room_result);
        AppRun.waitFor("the hospital's rooms", () -> rooms.getAdapter().getCount() == 1);
        rooms.performItemClick(AppRun.row(rooms, 0), 0, 0);
        // returnTo delivers the search result to FirstPracticeActivity, which then shows the
        // picked hospital's name.
        AppRun.returnTo(first, search);
        assertEquals("徐汇中心医院", ProfileTest.text(first, R.id.tvOneLevelName));
        AppRun.click(first, R.id.tvRight);
        // Saving asks for confirmation, and after b_positive the first-practice screen goes back
        // to the list.
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.b_positive));
        AppRun.returnTo(practices, first);
        JSONObject review = ProfileTest.stored(run).getJSONObject("practiceInReview");
        assertEquals("h03", review.getString("hospitalId"));
        // The pending change stores hospital h03 and city 3102, which come from the rows picked
        // above.
        assertEquals("3102", review.getString("cityId"));
        AppRun.waitFor("the change under review", () -> practices.findViewById(R.id.tvInReView) != null
                && practices.findViewById(R.id.tvInReView).getVisibility() == View.VISIBLE);
        assertEquals("徐汇中心医院", ProfileTest.text(practices, R.id.tvOneLevelName));
        // While a change waits for review the place cannot be changed again.
        assertFalse(AppRun.swipe(places, places.getHeaderViewsCount()).getVisibility() == View.VISIBLE);
    }
}
