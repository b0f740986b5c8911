/*
 * Turns an OkHttp response body into a list of PagedResult.Row items, for a callback whose
 * concrete subclass supplies the remaining Callback methods. parseNetworkResponse hands the
 * response straight to parseActivities, which reads the body, parses it as a JSON object and maps
 * each object in its "rows" array to one Row in array order.
 */
package com.zenvator.education.request;

import com.zhy.http.okhttp.callback.Callback;
import com.zenvator.education.model.PagedResult;
import com.zenvator.image.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;

/**
 * 功能描述：把响应中的 rows 解析为活动列表
 */
public abstract class ActivityListParser extends Callback<List<PagedResult.Row>> {
    @Override
    public List<PagedResult.Row> parseNetworkResponse(Response response, int id) throws Exception {
        return parseActivities(response, id);
    }

    /**
     * Returns null when the body is not a JSON object, an empty list when "rows" is absent or
     * yields no objects, and otherwise one Row per object entry; parseNetworkResponse returns this
     * value unchanged.
     */
    public List<PagedResult.Row> parseActivities(Response response, int id) throws IOException {
        // A response body can be read only once, so the string is taken here and reused for all
        // later parsing.
        String responseStr = response.body().string();
        List<PagedResult.Row> activityItems = null;
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            // The list is created only after the JSONObject constructor succeeds, so a malformed
            // body leaves the result null rather than empty.
            activityItems = new ArrayList<PagedResult.Row>();
            JSONArray ja = JsonUtils.getJsonArray(jsonObject, "rows");
            // The loop is skipped when the helper returns no array, and entries for which
            // getJsonObjectAt returns null are passed over.
            if (ja != null) {
                JSONObject jo;
                for (int i = 0; i < ja.length(); i++) {
                    jo = JsonUtils.getJsonObjectAt(ja, i);
                    if (jo != null) {
                        PagedResult.Row item = new PagedResult.Row();
                        // Each Row field takes the value of a differently named JSON key, for
                        // example type from needRecord and title from createTime. Numeric fields
                        // go through Integer.valueOf or Long.valueOf on the string, so a missing
                        // key gives "" and a NumberFormatException that the JSONException handler
                        // below does not catch.
                        item.setType(Integer.valueOf(jo.optString("needRecord")));
                        item.setTitle(jo.optString("createTime"));
                        item.setStatus(Integer.valueOf(jo.optString("needIpWhiteList")));
                        item.setSort(Integer.valueOf(jo.optString("pushUrlValidTime")));
                        item.setCount(Integer.valueOf(jo.optString("neededPushAuth")));
                        item.setTime(Long.valueOf(jo.optString("endTime")));
                        item.setImageUrl(jo.optString("activityId"));
                        item.setCreateTime(Long.valueOf(jo.optString("startTime")));
                        item.setContent(jo.optString("coverImgUrl"));
                        item.setAuthor(jo.optString("description"));
                        item.setLevel(Integer.valueOf(jo.optString("playMode")));
                        item.setFlag(Integer.valueOf(jo.optString("activityStatus")));
                        item.setRemark(jo.optString("activityCategory"));
                        item.setRank(Integer.valueOf(jo.optString("needTimeShift")));
                        item.setState(Integer.valueOf(jo.optString("liveNum")));
                        item.setLink(jo.optString("pushIpWhiteList"));
                        item.setDescription(jo.optString("activityName"));
                        item.setIndex(Integer.valueOf(jo.optString("needFullView")));
                        activityItems.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return activityItems;
    }
}
