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
     * This only adds the given id as request parameter "uid".
     */
    public void setParams(String userId) {
        putParam("uid", userId);
    }

    @Override
    protected void onSuccess(String returnCode, String data, String msgId, String msg) {
        try {
            // Every day defaults to "0", so a missing "departinfo" yields '0' for all three slots.
            String mondayVersionInfo = "0";
            String tuesdayVersionInfo = "0";
            String wednesdayVersionInfo = "0";
            String thursdayVersionInfo = "0";
            String fridayVersionInfo = "0";
            String saturdayVersionInfo = "0";
            String sundayVersionInfo = "0";

            Map<String,Character> map = new HashMap<String, Character>();
            // Parsing happens only when returnCode is "000000" and data is non-null. Otherwise
            // success is still reported, with an all-'0' map.
            if (data != null && "000000".equals(returnCode)) {
                JSONObject jo = new JSONObject(data);
                JSONObject jreg = JsonUtils.getJsonObject(jo, "departinfo");
                if (jreg != null) {
                    mondayVersionInfo = JsonUtils.getString(jreg, "mon");
                    tuesdayVersionInfo = JsonUtils.getString(jreg, "tue");
                    wednesdayVersionInfo = JsonUtils.getString(jreg, "wed");
                    thursdayVersionInfo = JsonUtils.getString(jreg, "thu");
                    fridayVersionInfo = JsonUtils.getString(jreg, "fri");
                    saturdayVersionInfo = JsonUtils.getString(jreg, "sat");
                    sundayVersionInfo = JsonUtils.getString(jreg, "sun");
                }
            }
            // The map always has 21 entries, keyed as day name plus Morning, Afternoon or Night.
            // Each value is the char '0' or '1'.
            map.put("mondayMorning", parseVersionInfo(mondayVersionInfo)[0]);
            map.put("mondayAfternoon", parseVersionInfo(mondayVersionInfo)[1]);
            map.put("mondayNight", parseVersionInfo(mondayVersionInfo)[2]);
            map.put("tuesdayMorning", parseVersionInfo(tuesdayVersionInfo)[0]);
            map.put("tuesdayAfternoon", parseVersionInfo(tuesdayVersionInfo)[1]);
            map.put("tuesdayNight", parseVersionInfo(tuesdayVersionInfo)[2]);
            map.put("wednesdayMorning", parseVersionInfo(wednesdayVersionInfo)[0]);
            map.put("wednesdayAfternoon", parseVersionInfo(wednesdayVersionInfo)[1]);
            map.put("wednesdayNight", parseVersionInfo(wednesdayVersionInfo)[2]);
            map.put("thursdayMorning", parseVersionInfo(thursdayVersionInfo)[0]);
            map.put("thursdayAfternoon", parseVersionInfo(thursdayVersionInfo)[1]);
            map.put("thursdayNight", parseVersionInfo(thursdayVersionInfo)[2]);
            map.put("fridayMorning", parseVersionInfo(fridayVersionInfo)[0]);
            map.put("fridayAfternoon", parseVersionInfo(fridayVersionInfo)[1]);
            map.put("fridayNight", parseVersionInfo(fridayVersionInfo)[2]);
            map.put("saturdayMorning", parseVersionInfo(saturdayVersionInfo)[0]);
            map.put("saturdayAfternoon", parseVersionInfo(saturdayVersionInfo)[1]);
            map.put("saturdayNight", parseVersionInfo(saturdayVersionInfo)[2]);
            map.put("sundayMorning", parseVersionInfo(sundayVersionInfo)[0]);
            map.put("sundayAfternoon", parseVersionInfo(sundayVersionInfo)[1]);
            map.put("sundayNight", parseVersionInfo(sundayVersionInfo)[2]);
            notifySuccess(msgId, msg, map);
        } catch (JSONException e) {
            // A non-numeric day value throws NumberFormatException, which this handler does not
            // catch.
            Logger.logException(e);
            notifyFailure(msgId, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String returnCode, String status, String msgId, String message) {
        // The null check on status sends a 500000 without status to the generic 2001 path.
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
    private char[] parseVersionInfo(String versionInfo){
        // An empty or missing value counts as "0", giving '0','0','0'.
        if (TextUtils.isEmpty(versionInfo)){
            versionInfo = "0";
        }
        // Padding to three ensures indexes 0 to 2 exist for small values. For example, "2" gives
        // binary "10", reversed "01", padded "010": afternoon only. "5" gives "101": morning and
        // night. Values above 7 give longer arrays, of which only the first three are read.
        return StringUtils.rightPad(new StringBuilder(
                Integer.toBinaryString(Integer.parseInt(versionInfo))).reverse().toString(), 3, "0").toCharArray();
    }
}
