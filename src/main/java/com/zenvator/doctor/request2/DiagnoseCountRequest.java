/*
 * Asks the server how many diagnoses are in progress and turns the reply into a total plus a
 * readable summary. The constructor sets every parameter, so an instance can be sent as built. The
 * response is read as a bare JSON array of entries with diagType and count. onSuccess sums the
 * counts of types 1, 2 and 3 and delivers a map with an Integer under "sum" and the composed text
 * under "tip".
 */
package com.zenvator.doctor.request2;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.doctor.R;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询进行中的诊断数量
 */
public class DiagnoseCountRequest extends ApiRequest<Map<String, Object>> {


    public DiagnoseCountRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");

        JSONObject params = new JSONObject();
        JSONObject destJson = new JSONObject();

        try {
            // JSONObject.put declares JSONException, so it is caught here; the data payload sent
            // is {"model": {}}.
            destJson.put("model", params);
        } catch (JSONException e) {
            Logger.logException(e);
        }

        putParam("servicecode", "IDiagnoseService_findMyCountDiagnoseGoing");
        putParam("plant", "ANDROID");
        putParam("data", destJson);
    }


    @Override
    protected void onSuccess(String richTxt, String resultJson, String extParams, String callBackFunName) {
        try {
            int sum = 0;
            String diagType;
            String count;

            String tip = getString(R.string.sheetcommon_content_head);

            JSONArray dataArray = new JSONArray(resultJson);

            JSONObject jsonObject;
            for (int i = 0; i < dataArray.length(); i++) {

                jsonObject = JsonUtils.getJsonObjectAt(dataArray, i);
                if (null == jsonObject) {
                    continue;
                }

                diagType = JsonUtils.getString(jsonObject, "diagType");
                count = JsonUtils.getString(jsonObject, "count");
                // Zero and empty counts are skipped before the type test, so they add nothing to
                // the sum and leave no phrase in the tip.
                if (TextUtils.isEmpty(count) || "0".equals(count)) {
                    continue;
                }
                if (!("1".equals(diagType) || "2".equals(diagType) || "3".equals(diagType))) {
                    continue;
                }
                // Example: [{diagType "1", count "2"}, {diagType "4", count "5"}, {diagType "3",
                // count "1"}] gives sum 3 and tip = head + "2" + type-1 text + "1" + type-3 text +
                // ending; the type 4 entry is dropped.
                sum += Integer.parseInt(count);

                if ("1".equals(diagType)) {
                    tip += count + getString(R.string.sheetcommon_diag_type_1_content);
                } else if ("2".equals(diagType)) {
                    tip += count + getString(R.string.sheetcommon_diag_type_2_content);
                } else if ("3".equals(diagType)) {
                    tip += count + getString(R.string.sheetcommon_diag_type_3_content);
                }

            }

            // The ending is appended even when nothing matched, so an empty array yields sum 0 and
            // a tip of head plus ending.
            tip += getString(R.string.sheetcommon_content_ending);
            Map<String, Object> result = new HashMap<>();
            result.put("sum", sum);
            result.put("tip", tip);

            notifySuccess(extParams, callBackFunName, result);
        } catch (JSONException e) {
            Logger.logException(e);
            notifyFailure(extParams, "服务器开小差了，请稍后再试", 2001);
        }

    }

    @Override
    protected void onFailure(String richTxt, String resultJson, String extParams, String callBackFunName) {
        notifyFailure(extParams, callBackFunName, 2001);
    }

}
