/*
 * Stand-in server: the LeCloud open API's live activities (a fixed host in the code, reached
 * through the proxy settings): its form is signed with the MD5 of the parameters sorted by
 * name, each name followed by its value, then the account's secret (state.lecloud). The
 * activities are in state.liveActivities, where a created one joins them; the push screen's account (state.lecloudPush) asks for
 * an activity's machine positions. The push statistics' reports are kept in state.pushStats,
 * the log files uploaded with their fields in state.pushLogs. The player's statistics reports
 * (their query) are kept in state.playerStats.
 */
package com.zenvator.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

class LiveEndpoints {

    static void register(final StandInServer server) {
        server.onRaw("sdk/pl/", query -> {
            synchronized (server.state) {
                if (!server.state.has("playerStats")) {
                    server.state.put("playerStats", new JSONArray());
                }
                server.state.getJSONArray("playerStats").put(new JSONObject(query));
            }
            return "";
        });
        server.onRaw("sdk/tl/", query -> {
            synchronized (server.state) {
                if (!server.state.has("pushStats")) {
                    server.state.put("pushStats", new JSONArray());
                }
                server.state.getJSONArray("pushStats").put(new JSONObject(query));
            }
            return "";
        });
        server.onRaw("sdk/log/", form -> {
            synchronized (server.state) {
                if (!server.state.has("pushLogs")) {
                    server.state.put("pushLogs", new JSONArray());
                }
                server.state.getJSONArray("pushLogs").put(new JSONObject(form));
            }
            return "";
        });
        server.onRaw("live/execute", form -> {
            boolean push = "lecloud.cloudlive.activity.getPushUrl".equals(form.get("method"));
            JSONObject account = server.state.getJSONObject(push ? "lecloudPush" : "lecloud");
            if (!account.getString("userid").equals(form.get("userid")) || !sign(form, account.getString("secret")).equals(form.get("sign"))) {
                return new JSONObject().put("errCode", "10001").put("errMsg", "sign error").toString();
            }
            if (push) {
                return machines(server, form.get("activityId")).toString();
            }
            if ("lecloud.cloudlive.activity.create".equals(form.get("method"))) {
                return create(server, form).toString();
            }
            if (!"lecloud.cloudlive.activity.search".equals(form.get("method"))) {
                return new JSONObject().put("errCode", "10002").put("errMsg", "no such method").toString();
            }
            JSONArray activities = server.state.getJSONArray("liveActivities");
            JSONArray rows = new JSONArray();
            int size = Integer.parseInt(form.getOrDefault("fetchSize", "20"));
            for (int i = 0; i < activities.length() && rows.length() < size; i++) {
                rows.put(activities.getJSONObject(i));
            }
            return new JSONObject().put("total", activities.length()).put("rows", rows).toString();
        });
    }

    /** A new activity of the form's name, description, audience and start, an hour long, not yet begun. */
    static JSONObject create(StandInServer server, Map<String, String> form) throws Exception {
        JSONArray activities = server.state.getJSONArray("liveActivities");
        if (form.getOrDefault("activityName", "").isEmpty() || form.getOrDefault("startTime", "").isEmpty()) {
            return new JSONObject().put("errCode", "10003").put("errMsg", "activityName and startTime are required");
        }
        Date now = new Date();
        String id = "A" + new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%05d", activities.length() + 1);
        long start = Long.parseLong(form.get("startTime"));
        activities.put(new JSONObject().put("activityId", id).put("activityName", form.get("activityName"))
                .put("description", form.getOrDefault("description", "")).put("audience", form.getOrDefault("audience", ""))
                .put("coverImgUrl", "").put("startTime", String.valueOf(start)).put("endTime", String.valueOf(start + 3600000))
                .put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now)).put("activityStatus", "0")
                .put("playMode", "0").put("activityCategory", "999").put("needRecord", "0").put("needIpWhiteList", "0")
                .put("pushUrlValidTime", "3600").put("neededPushAuth", "0").put("needTimeShift", "0").put("liveNum", "1")
                .put("pushIpWhiteList", "").put("needFullView", "0"));
        return new JSONObject().put("activityId", id);
    }

    /**
     * The activity's machine positions, liveNum of them, each usable and pushing to
     * state.rtmpServer under the activity's id and its number.
     */
    static JSONObject machines(StandInServer server, String activityId) throws Exception {
        JSONArray activities = server.state.getJSONArray("liveActivities");
        JSONArray lives = new JSONArray();
        for (int i = 0; i < activities.length(); i++) {
            JSONObject activity = activities.getJSONObject(i);
            if (activity.getString("activityId").equals(activityId)) {
                for (int n = 1; n <= activity.getInt("liveNum"); n++) {
                    lives.put(new JSONObject().put("status", 0).put("pushUrl", server.state.getString("rtmpServer") + "/" + activityId + "_" + n));
                }
            }
        }
        return new JSONObject().put("lives", lives);
    }

    static String sign(Map<String, String> form, String secret) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(form).entrySet()) {
            if (!e.getKey().equals("sign")) {
                text.append(e.getKey()).append(e.getValue());
            }
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.append(secret).toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }
}
