/*
 * Sends a doctor's weekly schedule, three time slots for each of seven days, to
 * depart/doctor/updatedeparttime. submitSchedule packs each day's three slot flags into one number
 * under the day's short name. On success the caller receives the app's saved-setting string rather
 * than server data.
 */
package com.zenvator.doctor.request;

import android.content.Context;

import com.zenvator.doctor.R;
import com.zenvator.network.ApiRequest;

/**
 * 提交每周各天三个时段的时间设置
 *
 */
public class DepartTimeRequest extends ApiRequest<Void> {

    public DepartTimeRequest(Context context) {
        super(context, "ip_port", "api-web/", "depart/doctor/updatedeparttime");
    }

    /**
     * For each day the arguments are ordered morning, afternoon, night. Only the character '1'
     * counts as selected.
     */
    public void submitSchedule(Character mon0, Character mon1, Character mon2, Character tue0, Character tue1, Character tue2,
                               Character wed0, Character wed1, Character wed2, Character thu0, Character thu1, Character thu2,
                               Character fri0, Character fri1, Character fri2, Character sat0, Character sat1, Character sat2,
                               Character sun0, Character sun1, Character sun2) {

        putParam("mon", encodeDay(mon0, mon1, mon2));
        putParam("tue", encodeDay(tue0, tue1, tue2));
        putParam("wed", encodeDay(wed0, wed1, wed2));
        putParam("thu", encodeDay(thu0, thu1, thu2));
        putParam("fri", encodeDay(fri0, fri1, fri2));
        putParam("sat", encodeDay(sat0, sat1, sat2));
        putParam("sun", encodeDay(sun0, sun1, sun2));
    }

    // 三个时段按位编码：1、2、4
    private String encodeDay(Character morning, Character afternoon, Character night) {
        // The bits sum to a value from 0 to 7. For example, morning '1', afternoon '0' and night
        // '1' give 1 + 4 = 5, which is sent as the string "5".
        int result = 0;
        if (morning.equals('1'))
            result += 1;
        if (afternoon.equals('1'))
            result += 2;
        if (night.equals('1'))
            result += 4;
        return result + "";
    }

    @Override
    protected void onSuccess(String code, String json, String msg, String response) {
        notifySuccess(msg, getString(R.string.setting_saved_toast), null);
    }

    @Override
    protected void onFailure(String code, String json, String msg, String response) {
        notifyFailure(msg, response, 2001);
    }
}
