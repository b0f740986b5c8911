/*
 * Stand-in server: the messages it sends doctors (state.messages: referrals 1, follow-up
 * applications 2, leave messages 5, system 8 ...; "sent" once the app confirmed them), the
 * follow-up applications they announce (state.applications) and the lists the push syncs read.
 */
package com.zenvator.server;

import org.json.JSONArray;
import org.json.JSONObject;

class MessageEndpoints {

    static void register(final StandInServer server) {
        // The messages not yet confirmed: notices and those that ask the doctor to act.
        server.on("message-controller-web/message/doctor/getUnSendMessageList", call -> {
            StandInServer.uid(call);
            JSONArray notices = new JSONArray();
            JSONArray operations = new JSONArray();
            JSONArray messages = server.state.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                if (m.getString("sendTo").equals(call.param("doctorId")) && !m.optBoolean("sent")) {
                    ("1".equals(m.getString("msgIsoperat")) ? operations : notices).put(m);
                }
            }
            return new JSONObject().put("noticeMsgs", notices).put("operMsgs", operations);
        });
        server.on("message-controller-web/message/doctor/messageReceived", call -> {
            StandInServer.uid(call);
            JSONArray ids = call.params.getJSONArray("msgIds");
            JSONArray messages = server.state.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                for (int j = 0; j < ids.length(); j++) {
                    if (messages.getJSONObject(i).getString("msgId").equals(ids.getString(j))) {
                        messages.getJSONObject(i).put("sent", true);
                    }
                }
            }
            return null;
        });
        // The latest message of each kind.
        server.on("api-web/doctor/home/msgHome", call -> {
            String doctorId = StandInServer.uid(call);
            JSONObject latest = new JSONObject();
            JSONArray messages = server.state.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                JSONObject before = latest.optJSONObject(m.getString("msgBiztype"));
                if (m.getString("sendTo").equals(doctorId)
                        && (before == null || before.getString("createTime").compareTo(m.getString("createTime")) < 0)) {
                    latest.put(m.getString("msgBiztype"), m);
                }
            }
            JSONArray list = new JSONArray();
            for (java.util.Iterator<String> types = latest.keys(); types.hasNext(); ) {
                list.put(latest.getJSONObject(types.next()));
            }
            return new JSONObject().put("list", list);
        });
        server.on("api-web/doctor/referralCommend/msgList", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject m : of(server, StandInServer.uid(call), "1")) {
                JSONObject content = m.getJSONObject("msgContent");
                list.put(new JSONObject(m.toString()).put("patientId", content.getString("patientId"))
                        .put("patientName", content.getString("patientName")));
            }
            return new JSONObject().put("list", list);
        });
        server.on("api-web/doctor/system/msgList", call ->
                new JSONObject().put("list", new JSONArray(of(server, StandInServer.uid(call), "8"))));
        server.on("api-web/doctor/followUp/msgList", call ->
                new JSONObject().put("list", new JSONArray(of(server, StandInServer.uid(call), "2"))));
        server.on("api-web/doctor/patient/simpleInfo", call -> {
            StandInServer.uid(call);
            JSONObject patient = PatientEndpoints.patient(server, call.param("patientId"));
            return new JSONObject().put("patient", new JSONObject(patient.toString())
                    .put("patientId", patient.getString("uid")).put("patientName", patient.getString("name"))
                    .put("reMark", patient.getString("remark")));
        });
        // Accepting opens the follow-up; an expired application answers 101, one already
        // handled 102.
        for (final String code : new String[]{"IFollowUpService_acceptFollowUp", "IFollowUpService_sendRefuseMsg"}) {
            server.onService("DoctorClient/Control.do", code, call -> {
                String doctorId = StandInServer.uid(call);
                JSONObject model = call.params.getJSONObject("data").getJSONObject("model");
                JSONArray applications = server.state.getJSONArray("applications");
                for (int i = 0; i < applications.length(); i++) {
                    JSONObject a = applications.getJSONObject(i);
                    if (!a.getString("szId").equals(model.getString("id")) || !a.getString("doctorId").equals(doctorId)) {
                        continue;
                    }
                    if ("expired".equals(a.getString("state"))) {
                        throw new StandInServer.ApiError("101", "随访申请已过期");
                    }
                    if (!"pending".equals(a.getString("state"))) {
                        throw new StandInServer.ApiError("102", "该申请已处理");
                    }
                    boolean accept = code.endsWith("acceptFollowUp");
                    a.put("state", accept ? "accepted" : "refused").put("reason",
                            call.params.getJSONObject("data").getJSONObject("doctorMessage").optString("messRefuse"));
                    if (accept) {
                        server.state.getJSONArray("consultations").put(new JSONObject().put("id", "f" + a.getString("szId"))
                                .put("patientId", a.getString("patientId")).put("doctorId", doctorId).put("type", "1")
                                .put("status", "1").put("tag", "").put("startTime", StandInServer.now())
                                .put("endTime", "").put("total", "0").put("suggestion", "")
                                .put("followupName", a.getString("followupName")).put("orgId", a.getString("orgId"))
                                .put("isCommitPrescription", a.getString("isCommitPrescription")));
                    }
                    return null;
                }
                throw new StandInServer.ApiError("IB7404", "随访申请不存在");
            });
        }
        // The doctor's friends among the doctors.
        server.on("api-web/doctor/myFriends/findFriendsList", call -> {
            String doctorId = StandInServer.uid(call);
            JSONArray list = new JSONArray();
            JSONArray friendships = server.state.getJSONArray("friendships");
            JSONArray doctors = server.state.getJSONArray("doctors");
            for (int i = 0; i < friendships.length(); i++) {
                for (int j = 0; j < doctors.length(); j++) {
                    JSONObject d = doctors.getJSONObject(j);
                    if (friendships.getJSONObject(i).getString("doctorId").equals(doctorId)
                            && friendships.getJSONObject(i).getString("friendId").equals(d.getString("uid"))) {
                        list.put(new JSONObject().put("doctorId", d.getString("uid")).put("doctorName", d.getString("name"))
                                .put("roomName", d.getString("room")).put("hospitalName", d.getString("hospital"))
                                .put("title", d.getString("title")).put("exportDescription", d.getString("expertise"))
                                .put("avatar", d.getString("avatar")).put("IMID", d.getString("imid")));
                    }
                }
            }
            return new JSONObject().put("friendList", list);
        });
        // Friend requests to the doctor (state.friendApplications), agreed ("0") or ignored ("1");
        // one already agreed answers IB4010, one already ignored IB4030.
        server.on("api-web/doctor/myFriends/findApplyList", call -> {
            String doctorId = StandInServer.uid(call);
            JSONArray list = new JSONArray();
            JSONArray applications = server.state.getJSONArray("friendApplications");
            for (int i = 0; i < applications.length(); i++) {
                JSONObject a = applications.getJSONObject(i);
                JSONObject from = doctor(server, a.getString("fromId"));
                if (a.getString("toId").equals(doctorId)) {
                    list.put(new JSONObject().put("doctorId", from.getString("uid")).put("doctorName", from.getString("name"))
                            .put("avatar", from.getString("avatar")).put("message", a.getString("message"))
                            .put("applyTime", a.getString("applyTime")).put("messId", a.getLong("messId"))
                            .put("IMID", from.getString("imid")));
                }
            }
            return new JSONObject().put("applyList", list);
        });
        server.on("api-web/doctor/myFriends/dealApply", call -> {
            String doctorId = StandInServer.uid(call);
            JSONArray applications = server.state.getJSONArray("friendApplications");
            for (int i = 0; i < applications.length(); i++) {
                JSONObject a = applications.getJSONObject(i);
                if (String.valueOf(a.getLong("messId")).equals(call.param("messId")) && a.getString("toId").equals(doctorId)) {
                    if ("agreed".equals(a.getString("state"))) {
                        throw new StandInServer.ApiError("IB4010", "已经是好友");
                    }
                    if ("ignored".equals(a.getString("state"))) {
                        throw new StandInServer.ApiError("IB4030", "申请已忽略");
                    }
                    boolean agree = "0".equals(call.param("isAgree"));
                    a.put("state", agree ? "agreed" : "ignored");
                    if (agree) {
                        server.state.getJSONArray("friendships").put(new JSONObject().put("doctorId", doctorId)
                                .put("friendId", a.getString("fromId")))
                                .put(new JSONObject().put("doctorId", a.getString("fromId")).put("friendId", doctorId));
                    }
                    return null;
                }
            }
            throw new StandInServer.ApiError("IB4040", "申请不存在");
        });
        // A doctor's card, from the doctor's profile and services; relation "1" when the two are
        // friends.
        server.on("v32/doctor/see/doctorDetail", call -> {
            String doctorId = StandInServer.uid(call);
            JSONObject d = doctor(server, call.param("doctorId"));
            JSONObject profile = d.getJSONObject("profile");
            return new JSONObject().put("doctor", new JSONObject().put("doctorId", d.getString("uid"))
                    .put("doctorName", d.getString("name")).put("hospitalId", profile.getString("hospitalId"))
                    .put("doctorDescription", profile.getString("doctorDescription"))
                    .put("avatar", d.getString("avatar")).put("hospitalName", d.getString("hospital"))
                    .put("secondaryRoomName", d.getString("room")).put("doctorTitle", d.getString("title"))
                    .put("doctorExports", d.getString("expertise")).put("IMId", d.getString("imid"))
                    .put("relation", friends(server, doctorId, d.getString("uid")) ? "1" : "0")
                    .put("positive", profile.getString("positive")).put("moderate", profile.getString("moderate"))
                    .put("negative", profile.getString("negative")))
                    .put("service", d.getJSONObject("service"))
                    .put("consultationtime", d.has("calendar") ? d.getJSONObject("calendar").toString() : "")
                    .put("depart", d.optJSONObject("depart") == null ? new JSONObject() : d.getJSONObject("depart"));
        });
        // A friend request; IB4010 between friends, IB4020 when the other had asked first (they
        // become friends).
        server.on("api-web/doctor/myFriends/addFriendApply", call -> {
            String doctorId = StandInServer.uid(call);
            String friendId = call.param("friendId");
            doctor(server, friendId);
            if (friends(server, doctorId, friendId)) {
                throw new StandInServer.ApiError("IB4010", "已经是好友");
            }
            JSONArray applications = server.state.getJSONArray("friendApplications");
            for (int i = 0; i < applications.length(); i++) {
                JSONObject a = applications.getJSONObject(i);
                if (a.getString("fromId").equals(friendId) && a.getString("toId").equals(doctorId)
                        && "pending".equals(a.getString("state"))) {
                    a.put("state", "agreed");
                    server.state.getJSONArray("friendships").put(new JSONObject().put("doctorId", doctorId).put("friendId", friendId))
                            .put(new JSONObject().put("doctorId", friendId).put("friendId", doctorId));
                    throw new StandInServer.ApiError("IB4020", "对方已申请添加您为好友");
                }
            }
            applications.put(new JSONObject().put("messId", System.currentTimeMillis() % 1000000).put("fromId", doctorId)
                    .put("toId", friendId).put("message", call.param("applyMessage")).put("applyTime", StandInServer.now())
                    .put("state", "pending"));
            call.msg = "好友申请已发送";
            return null;
        });
        server.on("api-web/doctor/otherSimpleInfo", call -> {
            StandInServer.uid(call);
            JSONObject d = doctor(server, call.param("uid"));
            return new JSONObject().put("name", d.getString("name")).put("uid", d.getString("uid"))
                    .put("imid", d.getString("imid")).put("utype", "1").put("avatar", d.getString("avatar"));
        });
        // The doctor's friends and the friend requests waiting for the doctor.
        server.on("api-web/friend/doctor/friends", call -> {
            String doctorId = StandInServer.uid(call);
            JSONArray friends = new JSONArray();
            JSONArray doctors = server.state.getJSONArray("doctors");
            for (int i = 0; i < doctors.length(); i++) {
                JSONObject d = doctors.getJSONObject(i);
                if (friends(server, doctorId, d.getString("uid"))) {
                    friends.put(new JSONObject().put("uid", d.getString("uid")).put("name", d.getString("name"))
                            .put("avatar", d.getString("avatar")).put("imId", d.getString("imid")));
                }
            }
            JSONArray applyTo = new JSONArray();
            JSONArray applications = server.state.getJSONArray("friendApplications");
            for (int i = 0; i < applications.length(); i++) {
                JSONObject a = applications.getJSONObject(i);
                if (a.getString("toId").equals(doctorId) && "pending".equals(a.getString("state"))) {
                    JSONObject from = doctor(server, a.getString("fromId"));
                    applyTo.put(new JSONObject().put("uid", from.getString("uid")).put("name", from.getString("name"))
                            .put("avatar", from.getString("avatar")).put("message", a.getString("message"))
                            .put("applyTime", a.getString("applyTime")).put("messId", a.getLong("messId"))
                            .put("imId", from.getString("imid")));
                }
            }
            return new JSONObject().put("friends", new JSONObject().put("friends", friends).put("applyTo", applyTo));
        });
        // Other doctors, ten a page; v41 by a part of the name.
        for (final String version : new String[]{"v36", "v41"}) {
            server.on("api-web/" + version + "/search/findDoctors", call -> {
                String doctorId = StandInServer.uid(call);
                JSONArray list = new JSONArray();
                JSONArray doctors = server.state.getJSONArray("doctors");
                int skip = (Math.max(call.params.optInt("curPage", 1), 1) - 1) * 10;
                for (int i = 0; i < doctors.length() && list.length() < 10; i++) {
                    JSONObject d = doctors.getJSONObject(i);
                    if (!d.getString("uid").equals(doctorId) && d.getString("name").contains(call.param("name")) && skip-- <= 0) {
                        list.put(new JSONObject().put("doctorId", d.getString("uid")).put("docName", d.getString("name"))
                                .put("avatar", d.getString("avatar")).put("hosName", d.getString("hospital"))
                                .put("roomName", d.getString("room")).put("docTitleName", d.getString("title"))
                                .put("exportDescription", d.getString("expertise")));
                    }
                }
                return new JSONObject().put("list", list);
            });
        }
        // The doctor's ongoing follow-ups (type 1), emergencies (6) and guides (5).
        String[][] syncs = {{"api-web/followup/doctor/followups", "1"},
                {"api-web/emergencyRelief/doctor/emergencyReliefs", "6"},
                {"api-web/triageImmunol/doctor/triageImmunols", "5"}};
        for (final String[] sync : syncs) {
            server.on(sync[0], call -> {
                String doctorId = StandInServer.uid(call);
                JSONArray list = new JSONArray();
                JSONArray consultations = server.state.getJSONArray("consultations");
                for (int i = 0; i < consultations.length(); i++) {
                    JSONObject c = consultations.getJSONObject(i);
                    if (c.getString("doctorId").equals(doctorId) && c.getString("type").equals(sync[1])
                            && "1".equals(c.getString("status"))) {
                        JSONObject patient = PatientEndpoints.patient(server, c.getString("patientId"));
                        list.put(new JSONObject().put("uid", patient.getString("uid")).put("name", patient.getString("name"))
                                .put("imId", patient.getString("imid")).put("relation", patient.getString("relation"))
                                .put("avatar", patient.getString("avatar")).put("status", c.getString("status")));
                    }
                }
                return new JSONObject().put("list", list);
            });
        }
    }

    static boolean friends(StandInServer server, String doctorId, String friendId) throws Exception {
        JSONArray friendships = server.state.getJSONArray("friendships");
        for (int i = 0; i < friendships.length(); i++) {
            if (friendships.getJSONObject(i).getString("doctorId").equals(doctorId)
                    && friendships.getJSONObject(i).getString("friendId").equals(friendId)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject doctor(StandInServer server, String uid) throws Exception {
        JSONArray doctors = server.state.getJSONArray("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            if (doctors.getJSONObject(i).getString("uid").equals(uid)) {
                return doctors.getJSONObject(i);
            }
        }
        throw new StandInServer.ApiError("IB4404", "医生不存在");
    }

    static java.util.List<JSONObject> of(StandInServer server, String doctorId, String bizType) throws Exception {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        JSONArray messages = server.state.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (m.getString("sendTo").equals(doctorId) && (m.getString("msgBiztype").equals(bizType)
                    || "8".equals(bizType) && "11".equals(m.getString("msgBiztype")))) {
                list.add(m);
            }
        }
        return list;
    }
}
