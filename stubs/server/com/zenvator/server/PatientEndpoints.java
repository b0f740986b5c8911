/*
 * Stand-in server: a doctor's patients, their groups (state.tags, patients' tagIds), remarks,
 * push messages (state.pushes) and electronic health records (state.healthRecords: type 0
 * medical history, 1 check, 2 imaging, 3 other; each with its pictures and instructions).
 */
package com.zenvator.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PatientEndpoints {

    static final String[] RECORD_LISTS = {"recordList", "checkList", "hyList", "otherList"};
    static final String[] RECORD_KEYS = {"recordFilelist", "checkList", "hyList", "otherList"};

    static void register(final StandInServer server) {
        server.on("api-web/v36/doctor/tagList", call -> {
            String doctorId = StandInServer.uid(call);
            JSONArray list = new JSONArray();
            JSONArray tags = server.state.getJSONArray("tags");
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tag = tags.getJSONObject(i);
                if (tag.getString("doctorId").equals(doctorId)) {
                    list.put(new JSONObject().put("tagId", tag.getInt("tagId")).put("tagName", tag.getString("tagName"))
                            .put("number", patientsOf(server, tag.getInt("tagId"), "").length()));
                }
            }
            return new JSONObject().put("list", list);
        });
        server.on("api-web/v36/doctor/patList", call -> {
            StandInServer.uid(call);
            JSONArray patients = patientsOf(server, call.params.getInt("tagId"), call.param("patientName"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < patients.length(); i++) {
                JSONObject patient = patients.getJSONObject(i);
                list.put(new JSONObject().put("patientId", patient.getString("uid"))
                        .put("patientName", patient.getString("name")).put("avatar", patient.getString("avatar"))
                        .put("remark", patient.getString("remark")));
            }
            return new JSONObject().put("list", list);
        });
        server.on("mypatient/findPatientByPID", call -> {
            StandInServer.uid(call);
            JSONObject patient = patient(server, call.param("patientId"));
            JSONArray tagList = new JSONArray();
            JSONArray tags = server.state.getJSONArray("tags");
            for (int i = 0; i < tags.length(); i++) {
                if (hasTag(patient, tags.getJSONObject(i).getInt("tagId"))) {
                    tagList.put(tags.getJSONObject(i));
                }
            }
            return new JSONObject().put("patient", new JSONObject(patient.toString())
                    .put("patientId", patient.getString("uid")).put("IMID", patient.getString("imid"))
                    .put("patientName", patient.getString("name")).put("reMark", patient.getString("remark"))
                    .put("tagList", tagList));
        });
        server.onService("DoctorClient/Control.do", "IDoctorPatientService_addRenames", call -> {
            StandInServer.uid(call);
            JSONObject model = call.params.getJSONObject("data").getJSONObject("model");
            patient(server, model.getString("patientid")).put("remark", model.getString("renames"));
            return null;
        });
        server.on("api-web/doctor/patientSimpleInfo", call -> {
            StandInServer.uid(call);
            JSONObject patient = patient(server, call.param("patientId"));
            return new JSONObject().put("id", patient.getString("uid")).put("name", patient.getString("name"))
                    .put("avatar", patient.getString("avatar")).put("relation", patient.getString("relation"))
                    .put("reMark", patient.getString("remark"));
        });
        server.onService("DoctorClient/Control.do", "IPatientMessageService_pushMessageToPatient", call -> {
            String doctorId = StandInServer.uid(call);
            JSONObject data = call.params.getJSONObject("data");
            String patientId = data.getJSONObject("patient").getString("id");
            patient(server, patientId);
            server.state.getJSONArray("pushes").put(new JSONObject().put("doctorId", doctorId)
                    .put("patientId", patientId).put("createTime", StandInServer.now()).put("content", data.getJSONObject("model").getString("messContent")));
            return null;
        });
        server.on("doctor/check/patienthealth", call -> {
            String doctorId = StandInServer.uid(call);
            JSONObject patient = patient(server, call.param("patientId"));
            JSONArray followUps = new JSONArray();
            JSONArray consultations = server.state.getJSONArray("consultations");
            for (int i = 0; i < consultations.length(); i++) {
                JSONObject c = consultations.getJSONObject(i);
                if (c.getString("patientId").equals(patient.getString("uid")) && c.has("endTimeMillis")) {
                    followUps.put(new JSONObject().put("endTime", c.getLong("endTimeMillis"))
                            .put("doctorName", doctorName(server, c.getString("doctorId")))
                            .put("suggestion", c.getString("suggestion")).put("status", c.getString("status")));
                }
            }
            return new JSONObject().put("patient", new JSONObject(patient.toString())
                    .put("patientName", patient.getString("name"))).put("followUpList", followUps);
        });
        for (int t = 0; t < RECORD_LISTS.length; t++) {
            final int type = t;
            server.on("doctor/patient/" + RECORD_LISTS[t], call -> {
                StandInServer.uid(call);
                JSONArray list = new JSONArray();
                JSONArray records = server.state.getJSONArray("healthRecords");
                for (int i = 0; i < records.length(); i++) {
                    JSONObject r = records.getJSONObject(i);
                    if (r.getString("patientId").equals(call.param("patientId")) && r.getInt("type") == type) {
                        list.put(new JSONObject().put("recordId", r.getString("recordId"))
                                .put("filename", r.getString("filename")).put("hospitalName", r.getString("hospitalName"))
                                .put("checkTime", r.getString("checkTime")).put("type", String.valueOf(type)));
                    }
                }
                return new JSONObject().put(RECORD_KEYS[type], list);
            });
        }
        server.on("api-web/v34/doctor/healthInfo/findById", call -> {
            StandInServer.uid(call);
            JSONObject r = record(server, call.param("healthRecordId"), "IBA060");
            JSONArray pictures = new JSONArray();
            for (int i = 0; i < r.getJSONArray("pictures").length(); i++) {
                pictures.put(new JSONObject().put("id", r.getString("recordId") + "-" + i)
                        .put("medicalPicUrl", server.baseUrl() + r.getJSONArray("pictures").getString(i))
                        .put("sortCode", i));
            }
            JSONArray approvals = r.getJSONArray("approvals");
            JSONObject last = approvals.length() == 0 ? new JSONObject() : approvals.getJSONObject(approvals.length() - 1);
            return new JSONObject().put("medicalPicList", pictures).put("healthRecord", new JSONObject()
                    .put("healthRecordId", r.getString("recordId")).put("recorderType", r.getInt("type"))
                    .put("checkTime", r.getString("checkTime")).put("hospitalName", r.getString("hospitalName"))
                    .put("roomName", r.getString("roomName")).put("description", r.getString("description"))
                    .put("reportCount", String.valueOf(pictures.length())).put("healthRecordName", r.getString("filename"))
                    .put("approvaId", last.optInt("approvaId")).put("approvaContent", last.optString("approvaContent")));
        });
        // Newest first, ten a page; approvaId is the last one of the page before ("" for the first).
        server.on("api-web/v34/doctor/healthInfo/approvaList", call -> {
            StandInServer.uid(call);
            JSONArray approvals = record(server, call.param("healthRecordId"), "IBA060").getJSONArray("approvals");
            JSONArray list = new JSONArray();
            boolean started = call.param("approvaId").isEmpty();
            for (int i = approvals.length() - 1; i >= 0 && list.length() < 10; i--) {
                if (started) {
                    list.put(approvals.getJSONObject(i));
                }
                started |= String.valueOf(approvals.getJSONObject(i).getInt("approvaId")).equals(call.param("approvaId"));
            }
            return new JSONObject().put("approvalList", list);
        });
        // Changes the instruction model.id, or adds one to the record model.fileId.
        server.onService("DoctorClient/Control.do", "IRecorderDiagnoseService_add", call -> {
            String doctorId = StandInServer.uid(call);
            JSONObject model = call.params.getJSONObject("data").getJSONObject("model");
            JSONArray records = server.state.getJSONArray("healthRecords");
            for (int i = 0; i < records.length(); i++) {
                JSONArray approvals = records.getJSONObject(i).getJSONArray("approvals");
                for (int j = 0; j < approvals.length(); j++) {
                    if (approvals.getJSONObject(j).getInt("approvaId") == model.optInt("id", -1)) {
                        approvals.getJSONObject(j).put("approvaContent", model.getString("content"));
                        return null;
                    }
                }
            }
            // An instruction on a record deleted meanwhile answers "01", as the app reads it.
            JSONObject r = record(server, model.optString("fileId"), "01");
            r.getJSONArray("approvals").put(new JSONObject().put("approvaId", (int) (System.nanoTime() % 100000))
                    .put("approvaContent", model.getString("content")).put("doctorId", doctorId)
                    .put("doctorName", doctorName(server, doctorId)));
            return null;
        });
    }

    static JSONArray patientsOf(StandInServer server, int tagId, String name) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray patients = server.state.getJSONArray("patients");
        for (int i = 0; i < patients.length(); i++) {
            JSONObject patient = patients.getJSONObject(i);
            if (hasTag(patient, tagId) && patient.getString("name").contains(name)) {
                list.put(patient);
            }
        }
        return list;
    }

    static boolean hasTag(JSONObject patient, int tagId) throws JSONException {
        JSONArray tagIds = patient.optJSONArray("tagIds");
        for (int i = 0; tagIds != null && i < tagIds.length(); i++) {
            if (tagIds.getInt(i) == tagId) {
                return true;
            }
        }
        return false;
    }

    static JSONObject patient(StandInServer server, String uid) throws Exception {
        JSONObject patient = ConsultEndpoints.findPatient(server, "uid", uid);
        if (patient == null) {
            throw new StandInServer.ApiError("IB0404", "患者不存在");
        }
        return patient;
    }

    /** The health record; one that is not there answers the code given. */
    static JSONObject record(StandInServer server, String recordId, String deletedCode) throws Exception {
        JSONArray records = server.state.getJSONArray("healthRecords");
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).getString("recordId").equals(recordId)) {
                return records.getJSONObject(i);
            }
        }
        throw new StandInServer.ApiError(deletedCode, "病历已删除");
    }

    static String doctorName(StandInServer server, String doctorId) throws JSONException {
        JSONArray doctors = server.state.getJSONArray("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            if (doctors.getJSONObject(i).getString("uid").equals(doctorId)) {
                return doctors.getJSONObject(i).getString("name");
            }
        }
        return "";
    }
}
