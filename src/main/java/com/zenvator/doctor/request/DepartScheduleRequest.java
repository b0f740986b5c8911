/*
 * Loads a doctor's weekly clinic schedule from "depart/doctor/dtinfo" and expands it into a flat
 * map of 21 morning, afternoon and night flags. Each day in the "departinfo" object is a small
 * integer whose binary digits mark the periods. dayPeriods turns that integer into a
 * three-character array of '0' and '1'. onSuccess then stores one character per day and period
 * under keys such as "mondayMorning". The map is always fully populated, so consumers can read any
 * of the 21 keys without null checks.
 */
package com.zenvator.doctor.request;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取科室排班信息
 *
 */
public class DepartScheduleRequest extends ApiRequest<Map<String,Character>> {


    public DepartScheduleRequest(Context context) {
        super(context, "ip_port", "api-web/", "depart/doctor/dtinfo");
    }

    /**
     * The user id is sent under the parameter name "uid".
     */
    public void setParams(String userId) {
        putParam("uid", userId);
    }

    @Override
    protected void onSuccess(String returnCode, String data, String msgId, String msg) {
        try {
            // Each day starts at "0", so every period flag is '0' unless the server supplies a
            // value for that day.
            String monday = "0";
            String tuesday = "0";
            String wednesday = "0";
            String thursday = "0";
            String friday = "0";
            String saturday = "0";
            String sunday = "0";

            Map<String,Character> map = new HashMap<String, Character>();
            // The schedule is read only when data is non-null and the return code is "000000";
            // otherwise success is still reported, with all 21 flags set to '0'.
            if (data != null && "000000".equals(returnCode)) {
                JSONObject jo = new JSONObject(data);
                JSONObject jreg = JsonUtils.getJsonObject(jo, "departinfo");
                if (jreg != null) {
                    monday = JsonUtils.getString(jreg, "mon");
                    tuesday = JsonUtils.getString(jreg, "tue");
                    wednesday = JsonUtils.getString(jreg, "wed");
                    thursday = JsonUtils.getString(jreg, "thu");
                    friday = JsonUtils.getString(jreg, "fri");
                    saturday = JsonUtils.getString(jreg, "sat");
                    sunday = JsonUtils.getString(jreg, "sun");
                }
            }
            // dayPeriods is recomputed for each period; each call yields the same three characters
            // for the same day string.
            map.put("mondayMorning", dayPeriods(monday)[0]);
            map.put("mondayAfternoon", dayPeriods(monday)[1]);
            map.put("mondayNight", dayPeriods(monday)[2]);
            map.put("tuesdayMorning", dayPeriods(tuesday)[0]);
            map.put("tuesdayAfternoon", dayPeriods(tuesday)[1]);
            map.put("tuesdayNight", dayPeriods(tuesday)[2]);
            map.put("wednesdayMorning", dayPeriods(wednesday)[0]);
            map.put("wednesdayAfternoon", dayPeriods(wednesday)[1]);
            map.put("wednesdayNight", dayPeriods(wednesday)[2]);
            map.put("thursdayMorning", dayPeriods(thursday)[0]);
            map.put("thursdayAfternoon", dayPeriods(thursday)[1]);
            map.put("thursdayNight", dayPeriods(thursday)[2]);
            map.put("fridayMorning", dayPeriods(friday)[0]);
            map.put("fridayAfternoon", dayPeriods(friday)[1]);
            map.put("fridayNight", dayPeriods(friday)[2]);
            map.put("saturdayMorning", dayPeriods(saturday)[0]);
            map.put("saturdayAfternoon", dayPeriods(saturday)[1]);
            map.put("saturdayNight", dayPeriods(saturday)[2]);
            map.put("sundayMorning", dayPeriods(sunday)[0]);
            map.put("sundayAfternoon", dayPeriods(sunday)[1]);
            map.put("sundayNight", dayPeriods(sunday)[2]);
            notifySuccess(msgId, msg, map);
        } catch (JSONException e) {
            Logger.logException(e);
            notifyFailure(msgId, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String returnCode, String status, String msgId, String message) {
        // The status body is parsed only when it is present; a 500000 failure with a null status
        // falls through to the plain 2001 branch.
        if ("500000".equals(returnCode) && status != null) {
            String msg = "";
            try {
                JSONObject jsonObject = new JSONObject(status);
                msg = JsonUtils.getString(jsonObject, "status");
                if (!TextUtils.isEmpty(msg)) {
                    getAppInfo().setString("userStatus", msg);
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }
            notifyFailure(msgId, msg, 2007);
        } else
            notifyFailure(msgId, message, 2001);
    }

    // Bits of the day value, lowest first, give morning, afternoon and night
    private char[] dayPeriods(String dayBits){
        // A missing or empty day value is treated as 0, giving "000".
        if (TextUtils.isEmpty(dayBits)){
            dayBits = "0";
        }
        // The value is converted to binary, reversed so that the lowest bit comes first, and
        // right-padded with '0' to three characters. For example, 5 gives "101", so morning and
        // night are '1'; 6 gives "110", reversed to "011", so only afternoon and night are '1';
        // and 2 gives "10", reversed to "01" and padded to "010".
        return StringUtils.rightPad(new StringBuilder(
                Integer.toBinaryString(Integer.parseInt(dayBits))).reverse().toString(), 3, "0").toCharArray();
    }
}
