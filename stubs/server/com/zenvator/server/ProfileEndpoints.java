/*
 * Stand-in server: the doctor's own profile (each doctor's "profile": sex, birthday, e-mail,
 * introduction, titles (state.titles), practice place and the other places, good-at diseases,
 * practice certificates, and what waits for review), the hospitals with their rooms (state.hospitals), the rooms and diseases to pick
 * from (state.rooms, state.icds) and the images uploaded (served back under "files/").
 */
package com.zenvator.server;

import org.json.JSONArray;
import org.json.JSONObject;

class ProfileEndpoints {
    static final String[] TEACHER_TITLES = {"教授", "副教授", "讲师", "助教", "无"};

    static void register(final StandInServer server) {
        server.on("api-web/doctor/base/query", call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            JSONObject profile = doctor.getJSONObject("profile");
            JSONObject info = new JSONObject(profile.toString());
            info.remove("experts");
            info.remove("practice");
            int teacher = profile.optString("teacherTitle").isEmpty() ? -2 : Integer.parseInt(profile.getString("teacherTitle"));
            info.put("doctorId", doctor.getString("uid")).put("doctorName", doctor.getString("name"))
                    .put("avatar", doctor.getString("avatar")).put("status", doctor.getString("status"))
                    .put("hospitalName", profile.getString("hospitalId").isEmpty() ? "" : place(server, profile).getString("oneLevelName"))
                    .put("roomName", profile.getString("hospitalId").isEmpty() ? "" : place(server, profile).getString("secLevelName"))
                    .put("teacherTitleName", teacher < -1 ? "" : TEACHER_TITLES[teacher + 1])
                    .put("doctorTitleName", titleName(server, profile.getString("doctorTitle")));
            return new JSONObject().put("doctor", info).put("experts", profile.getJSONArray("experts"))
                    .put("practice", profile.getJSONObject("practice")).put("updateStatus", profile.optString("updateStatus"));
        });
        server.on("api-web/doctor/base/update", call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            if ("0".equals(doctor.getString("status")) || "8".equals(doctor.getString("status"))) {
                throw new StandInServer.ApiError("IC2103", "资料审核中，暂不能修改");
            }
            JSONObject changes = call.params.getJSONObject("doctor");
            JSONObject profile = doctor.getJSONObject("profile");
            for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                profile.put(key, changes.get(key));
            }
            if (call.params.has("experts")) {
                profile.put("experts", new JSONArray(call.param("experts")));
            }
            return null;
        });
        server.on("api-web/doctor/base/perfect", call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            JSONObject given = call.params.getJSONObject("doctor");
            place(server, given);
            JSONObject profile = doctor.getJSONObject("profile");
            for (String key : new String[]{"sex", "provinceId", "cityId", "hospitalId", "roomId", "doctorTitle", "doctorExports"}) {
                profile.put(key, given.getString(key));
            }
            profile.put("experts", call.params.getJSONArray("export"));
            doctor.put("name", given.getString("doctorName")).put("status", "3");
            return new JSONObject().put("status", "3");
        });
        server.onUpload("api-web/doctor/head/uploadV2", call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            String name = store(server, call, "File/DoctorDownLoad.do", "avatar");
            // The original is answered as the address that the app's preview loads.
            String original = server.baseUrl() + "File/DoctorDownLoad.do?fileName=" + name;
            doctor.put("avatar", name);
            doctor.getJSONObject("profile").put("originalAvatar", original);
            return new JSONObject().put("avatar", name).put("originalAvatar", original);
        });
        server.onUpload("api-web/doctor/qualifications/upload", call -> {
            StandInServer.uid(call);
            return new JSONObject().put("path", store(server, call, "File/DoctorDownLoad.do", "qualification"));
        });
        server.onUpload("api-web/doctor/practice/upload", call -> {
            StandInServer.uid(call);
            return new JSONObject().put("path", store(server, call, "File/DoctorPracticeDownLoad.do", "practice"));
        });
        server.on("api-web/doctor/practice/certification", call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            JSONObject profile = doctor.getJSONObject("profile");
            profile.put("practice", call.params.getJSONObject("authentication"));
            // A first certification puts the account under review; a later one, its change.
            if ("1".equals(doctor.getString("status")) || "3".equals(doctor.getString("status"))) {
                doctor.put("status", "0");
            } else {
                profile.put("updateStatus", "1");
            }
            call.msg = "提交成功，等待审核";
            return new JSONObject().put("status", doctor.getString("status"));
        });
        server.on("api-web/doctor/rooms/getSecondRooms", call -> {
            StandInServer.uid(call);
            return new JSONObject().put("list", server.state.getJSONArray("rooms"));
        });
        server.on("api-web/doctor/icd/findIcdListByRoomId", call -> {
            StandInServer.uid(call);
            JSONArray icds = server.state.getJSONArray("icds");
            JSONArray found = new JSONArray();
            int page = Integer.parseInt(call.param("page").isEmpty() ? "1" : call.param("page"));
            int skip = (page - 1) * 10;
            for (int i = 0; i < icds.length() && found.length() < 10; i++) {
                JSONObject icd = icds.getJSONObject(i);
                if ((call.param("roomId").isEmpty() || call.param("roomId").equals(icd.getString("roomId")))
                        && icd.getString("icdName").contains(call.param("icdName")) && skip-- <= 0) {
                    found.put(new JSONObject().put("icdId", icd.getString("icdId")).put("icdName", icd.getString("icdName")));
                }
            }
            return found;
        });
        server.on("api-web/doctor/myinfo/prainstitutions", call ->
                practices(server, AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call)), true));
        server.on("api-web/doctor/othersinfo/prainstitutions", call -> {
            StandInServer.uid(call);
            return practices(server, AccountEndpoints.findDoctorByUid(server, call.param("doctorId")), false);
        });
        server.on("api-web/doctor/search/findHospitalByCity", call -> {
            StandInServer.uid(call);
            return new JSONObject().put("list", hospitalsIn(server, call.param("cityId")));
        });
        server.on("api-web/doctor/find/hospitallist", call -> {
            StandInServer.uid(call);
            return hospitalsIn(server, call.param("cityId"));
        });
        server.on("api-web/doctor/search/findRoomByHospital", call -> {
            StandInServer.uid(call);
            return new JSONObject().put("list", hospital(server, call.param("hospitalId")).getJSONArray("rooms"));
        });
        server.on("api-web/doctor/practice/updatePractice", call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            JSONObject hospital = hospital(server, call.param("hospitalId"));
            room(hospital, call.param("roomId"));
            doctor.getJSONObject("profile").put("practiceInReview", new JSONObject().put("provinceId", call.param("province"))
                    .put("cityId", call.param("city")).put("hospitalId", call.param("hospitalId")).put("roomId", call.param("roomId")));
            call.msg = "提交成功，等待审核";
            return null;
        });
        server.on("api-web/v35/doctor/myinfo/selectTitle", call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            return new JSONObject().put("selectTitle", doctor.getJSONObject("profile").optString("titleInReview"));
        });
        server.on("api-web/doctor/title/updateTitle", call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            if (titleName(server, call.param("titleId")).isEmpty()) {
                throw new StandInServer.ApiError("IB0003", "职称不存在");
            }
            doctor.getJSONObject("profile").put("titleInReview", call.param("titleId"));
            call.msg = "提交成功，等待审核";
            return null;
        });
    }

    /** The first practice place, the change waiting for review (own view only) and the others. */
    static JSONObject practices(StandInServer server, JSONObject doctor, boolean own) throws Exception {
        JSONObject profile = doctor.getJSONObject("profile");
        JSONArray others = new JSONArray();
        for (int i = 0; i < profile.getJSONArray("otherPractice").length(); i++) {
            others.put(place(server, profile.getJSONArray("otherPractice").getJSONObject(i)));
        }
        JSONObject answer = new JSONObject().put("firstPractice", place(server, profile)).put("otherPractice", others);
        if (own && profile.has("practiceInReview")) {
            answer.put("inReview", place(server, profile.getJSONObject("practiceInReview")));
        }
        return answer;
    }

    static JSONObject place(StandInServer server, JSONObject where) throws Exception {
        JSONObject hospital = hospital(server, where.getString("hospitalId"));
        return new JSONObject().put("oneLevelId", hospital.getString("hospitalOrgId"))
                .put("oneLevelName", hospital.getString("hospitalOrgName")).put("secLevelId", where.getString("roomId"))
                .put("secLevelName", room(hospital, where.getString("roomId")).getString("roomOrgName"));
    }

    static JSONArray hospitalsIn(StandInServer server, String cityId) throws Exception {
        JSONArray hospitals = server.state.getJSONArray("hospitals");
        JSONArray found = new JSONArray();
        for (int i = 0; i < hospitals.length(); i++) {
            JSONObject hospital = hospitals.getJSONObject(i);
            if (hospital.getString("cityId").equals(cityId)) {
                found.put(new JSONObject().put("hospitalOrgId", hospital.getString("hospitalOrgId"))
                        .put("hospitalOrgName", hospital.getString("hospitalOrgName")));
            }
        }
        return found;
    }

    /** Keeps the uploaded file for download under its new name, and gives the name. */
    static String store(StandInServer server, StandInServer.Call call, String download, String kind) throws Exception {
        StandInServer.Upload upload = call.uploads.get("file");
        if (upload == null || upload.bytes.length == 0) {
            throw new StandInServer.ApiError("IB0004", "图片为空");
        }
        // The app wraps the picture in random digits: as many as the second last digit of its
        // header "t", in front, and behind as well when the last digit is even.
        String t = call.headers.getOrDefault("t", "00");
        int pad = t.charAt(t.length() - 2) - '0';
        boolean both = (t.charAt(t.length() - 1) - '0') % 2 == 0;
        byte[] picture = java.util.Arrays.copyOfRange(upload.bytes, pad, upload.bytes.length - (both ? pad : 0));
        String name = kind + "_" + server.files.size() + ".jpg";
        server.files.put(download + "?fileName=" + name, picture);
        return name;
    }

    static JSONObject hospital(StandInServer server, String hospitalId) throws Exception {
        JSONArray hospitals = server.state.getJSONArray("hospitals");
        for (int i = 0; i < hospitals.length(); i++) {
            if (hospitals.getJSONObject(i).getString("hospitalOrgId").equals(hospitalId)) {
                return hospitals.getJSONObject(i);
            }
        }
        throw new StandInServer.ApiError("IB0001", "医院不存在");
    }

    static JSONObject room(JSONObject hospital, String roomId) throws Exception {
        JSONArray rooms = hospital.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getString("roomOrgId").equals(roomId)) {
                return rooms.getJSONObject(i);
            }
        }
        throw new StandInServer.ApiError("IB0002", "科室不存在");
    }

    /** The name of a clinic or teaching title of state.titles (as the app's yb_01.db lists them). */
    static String titleName(StandInServer server, String titleId) throws Exception {
        JSONArray titles = server.state.getJSONArray("titles");
        for (int i = 0; i < titles.length(); i++) {
            if (titles.getJSONObject(i).getString("titleId").equals(titleId)) {
                return titles.getJSONObject(i).getString("titleName");
            }
        }
        return "";
    }
}
