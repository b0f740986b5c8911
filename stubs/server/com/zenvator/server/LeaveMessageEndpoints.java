/*
 * Stand-in server: patients' leave messages to doctors (state.leaveMessages), each answered once
 * unless it has expired (isExpire "1").
 */
package com.zenvator.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class LeaveMessageEndpoints {

    static void register(final StandInServer server) {
        // The latest message of each patient, newest first.
        server.on("api-web/doctor/leavemessage/firstLevelList", call -> {
            List<JSONObject> mine = messages(server, StandInServer.uid(call), null);
            JSONArray list = new JSONArray();
            List<String> seen = new ArrayList<>();
            for (JSONObject m : mine) {
                if (!seen.contains(m.getString("patientId"))) {
                    seen.add(m.getString("patientId"));
                    list.put(withPatient(server, m));
                }
            }
            return new JSONObject().put("list", list);
        });
        // One patient's messages, newest first, ten a page below the id given.
        server.on("api-web/leavemessage/doctor/second-level-list", call -> {
            JSONArray list = new JSONArray();
            long below = call.params.optLong("id", Long.MAX_VALUE);
            for (JSONObject m : messages(server, StandInServer.uid(call), call.param("patientId"))) {
                if (m.getLong("id") < below && list.length() < 10) {
                    list.put(withPatient(server, m));
                }
            }
            return new JSONObject().put("list", list);
        });
        server.on("api-web/leavemessage/doctor/reply", call -> {
            String doctorId = StandInServer.uid(call);
            for (JSONObject m : messages(server, doctorId, call.param("patientId"))) {
                if (m.getLong("id") != call.params.getLong("id")) {
                    continue;
                }
                if ("1".equals(m.getString("isExpire"))) {
                    throw new StandInServer.ApiError("IB7912", "留言已过期");
                }
                if (!m.getString("replyContent").isEmpty()) {
                    throw new StandInServer.ApiError("IB7913", "留言已回复");
                }
                m.put("replyContent", call.param("content"))
                        .put("replyTime", StandInServer.now());
                return new JSONObject().put("replyContent", m.getString("replyContent"))
                        .put("replyTime", m.getString("replyTime")).put("leaveTime", m.getString("leaveTime"))
                        .put("isExpire", m.getString("isExpire"));
            }
            throw new StandInServer.ApiError("IB7913", "留言不存在");
        });
    }

    static List<JSONObject> messages(StandInServer server, String doctorId, String patientId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = server.state.getJSONArray("leaveMessages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.getString("doctorId").equals(doctorId) && (patientId == null || m.getString("patientId").equals(patientId))) {
                list.add(m);
            }
        }
        list.sort((a, b) -> b.optString("leaveTime").compareTo(a.optString("leaveTime")));
        return list;
    }

    static JSONObject withPatient(StandInServer server, JSONObject m) throws Exception {
        JSONObject patient = PatientEndpoints.patient(server, m.getString("patientId"));
        return new JSONObject(m.toString()).put("patientName", patient.getString("name"))
                .put("avatar", patient.getString("avatar"));
    }
}
