/*
 * Stand-in server: patients and consultations. state.patients are the patients (uid, imid, name,
 * avatar ...); state.consultations are their consultations with doctors (type 1 follow-up, 2
 * referral, 3 consultation, 5 guide, 6 emergency; status "1" open).
 */
package com.zenvator.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ConsultEndpoints {

    static void register(final StandInServer server) {
        // The open consultation of the doctor with the patient (data.model.uid).
        server.onService("BaseClient/Control.do", "IIMService_getDiagnose", call -> {
            String doctorId = StandInServer.uid(call);
            String patientId = call.params.getJSONObject("data").getJSONObject("model").optString("uid");
            JSONObject patient = findPatient(server, "uid", patientId);
            JSONObject consultation = null;
            JSONArray consultations = server.state.getJSONArray("consultations");
            for (int i = 0; i < consultations.length(); i++) {
                JSONObject c = consultations.getJSONObject(i);
                if (c.getString("doctorId").equals(doctorId) && c.getString("patientId").equals(patientId)
                        && "1".equals(c.getString("status"))) {
                    consultation = c;
                }
            }
            if (consultation == null) {
                return new JSONObject().put("type", "0").put("status", "").put("tag", "")
                        .put("message", new JSONObject().put("name", patient == null ? "" : patient.getString("name")));
            }
            Object message;
            if ("1".equals(consultation.getString("type"))) {
                message = new JSONArray().put(new JSONObject(consultation.toString())
                        .put("patName", patient.getString("name")).put("docname", doctorId));
            } else {
                message = new JSONObject().put("name", patient.getString("name"));
            }
            return new JSONObject().put("type", consultation.getString("type"))
                    .put("status", consultation.getString("status")).put("tag", consultation.optString("tag"))
                    .put("message", message);
        });
        // "11" while a referral of the follow-up goes on, "21" while a consultation does.
        server.onService("DoctorClient/Control.do", "IFollowUpService_validFollowUp", call -> {
            JSONObject model = call.params.getJSONObject("data").getJSONObject("model");
            JSONObject c = consultation(server, model.getString("id"), StandInServer.uid(call));
            return new JSONObject().put("type", c.optString("going", "0"));
        });
        // The open follow-up of the patient, with what other doctors suggested for them.
        server.on("api-web/v34/doctor/followup/initComplete", call -> {
            String doctorId = StandInServer.uid(call);
            JSONObject patient = PatientEndpoints.patient(server, call.param("patientId"));
            JSONObject followUp = null;
            JSONArray others = new JSONArray();
            JSONArray consultations = server.state.getJSONArray("consultations");
            for (int i = 0; i < consultations.length(); i++) {
                JSONObject c = consultations.getJSONObject(i);
                if (!c.getString("patientId").equals(patient.getString("uid"))) {
                    continue;
                }
                if (c.getString("doctorId").equals(doctorId) && "1".equals(c.getString("status"))) {
                    followUp = c;
                } else if (!c.getString("doctorId").equals(doctorId) && !c.getString("suggestion").isEmpty()) {
                    others.put(new JSONObject().put("doctorName", PatientEndpoints.doctorName(server, c.getString("doctorId")))
                            .put("suggestion", c.getString("suggestion")));
                }
            }
            if (followUp == null) {
                throw new StandInServer.ApiError("IB7404", "没有进行中的随访");
            }
            return new JSONObject().put("patient", new JSONObject().put("id", patient.getString("uid"))
                    .put("name", patient.getString("name")).put("avatar", patient.getString("avatar"))
                    .put("relation", patient.getString("relation")).put("attention", patient.getString("attention")))
                    .put("followup", new JSONObject().put("followupName", followUp.getString("followupName"))
                            .put("followupTime", followUp.getString("startTime")).put("orgId", followUp.getString("orgId"))
                            .put("isCommitPrescription", followUp.getString("isCommitPrescription")))
                    .put("consulationList", others);
        });
        server.on("api-web/v35/doctor/followup/doComplete", call -> {
            JSONObject model = call.params.getJSONObject("model");
            JSONObject c = consultation(server, model.getString("id"), StandInServer.uid(call));
            if (!"1".equals(c.getString("status"))) {
                throw new StandInServer.ApiError("IB7405", "随访已结束");
            }
            c.put("status", "2").put("suggestion", model.getString("suggestion"))
                    .put("patientEva", model.getInt("patientEva")).put("endTimeMillis", System.currentTimeMillis());
            return null;
        });
        // The doctor's ongoing consultations of every type, with their patients.
        server.on("api-web/followup/doctor/consultingList", call -> {
            String doctorId = StandInServer.uid(call);
            JSONArray list = new JSONArray();
            JSONArray consultations = server.state.getJSONArray("consultations");
            for (int i = 0; i < consultations.length(); i++) {
                JSONObject c = consultations.getJSONObject(i);
                if (c.getString("doctorId").equals(doctorId) && "1".equals(c.getString("status"))) {
                    JSONObject patient = PatientEndpoints.patient(server, c.getString("patientId"));
                    list.put(new JSONObject().put("uid", patient.getString("uid")).put("name", patient.getString("name"))
                            .put("imId", patient.getString("imid")).put("relation", patient.getString("relation"))
                            .put("avatar", patient.getString("avatar")).put("type", c.getString("type"))
                            .put("status", c.getString("status")));
                }
            }
            return new JSONObject().put("list", list);
        });
        // The doctor's face-to-face bookings (state.faceDiagnoses: date, slot 1 morning, 2 noon,
        // 3 afternoon), as "morning,noon,afternoon" counts by date.
        server.on("api-web/facediagnose/doctor/calendar", call -> {
            String doctorId = StandInServer.uid(call);
            JSONObject calendar = new JSONObject();
            JSONArray bookings = server.state.getJSONArray("faceDiagnoses");
            for (int i = 0; i < bookings.length(); i++) {
                JSONObject b = bookings.getJSONObject(i);
                if (b.getString("doctorId").equals(doctorId)) {
                    String[] counts = calendar.optString(b.getString("date"), "0,0,0").split(",");
                    int slot = b.getInt("slot") - 1;
                    counts[slot] = String.valueOf(Integer.parseInt(counts[slot]) + 1);
                    calendar.put(b.getString("date"), String.join(",", counts));
                }
            }
            return new JSONObject().put("calendar", calendar);
        });
        // Ends the open guide (type 5) or emergency (type 6) consultation with the patient.
        String[][] ends = {{"api-web/v34/doctor/triageGuide/complete", "5", "IB7520"},
                {"api-web/v34/doctor/help/complete", "6", "IB7620"}};
        for (final String[] end : ends) {
            server.on(end[0], call -> {
                String doctorId = StandInServer.uid(call);
                JSONArray consultations = server.state.getJSONArray("consultations");
                for (int i = 0; i < consultations.length(); i++) {
                    JSONObject c = consultations.getJSONObject(i);
                    if (c.getString("doctorId").equals(doctorId) && c.getString("patientId").equals(call.param("patientId"))
                            && c.getString("type").equals(end[1]) && "1".equals(c.getString("status"))) {
                        c.put("status", "2");
                        return null;
                    }
                }
                throw new StandInServer.ApiError(end[2], "会诊已结束");
            });
        }
        // The users (patients utype 0, doctors 1) behind IM ids.
        server.onService("BaseClient/Control.do", "IUsercodeService_getUserList", call -> {
            StandInServer.uid(call);
            JSONArray asked = call.params.getJSONObject("data").getJSONArray("list");
            JSONArray users = new JSONArray();
            for (int i = 0; i < asked.length(); i++) {
                String imid = asked.getJSONObject(i).getString("imid");
                JSONObject patient = findPatient(server, "imid", imid);
                JSONObject user = patient;
                JSONArray doctors = server.state.getJSONArray("doctors");
                for (int j = 0; user == null && j < doctors.length(); j++) {
                    if (doctors.getJSONObject(j).getString("imid").equals(imid)) {
                        user = doctors.getJSONObject(j);
                    }
                }
                if (user != null) {
                    users.put(new JSONObject().put("name", user.getString("name")).put("utype", patient != null ? "0" : "1")
                            .put("avatar", user.getString("avatar")).put("uid", user.getString("uid")).put("imid", imid));
                }
            }
            return users;
        });
        // The doctor recommends another doctor to the patient (state.recommendations).
        server.on("api-web/doctor/transfer/recommendDoctor", call -> {
            String doctorId = StandInServer.uid(call);
            PatientEndpoints.patient(server, call.param("patientId"));
            MessageEndpoints.doctor(server, call.param("doctorId"));
            if (!server.state.has("recommendations")) {
                server.state.put("recommendations", new JSONArray());
            }
            server.state.getJSONArray("recommendations").put(new JSONObject().put("by", doctorId)
                    .put("doctorId", call.param("doctorId")).put("patientId", call.param("patientId")));
            return null;
        });
        // The doctor's templates and the common ones (no doctorId), by group.
        server.onService("DoctorClient/Control.do", "ITemplateService_getAlltemplate", call -> {
            String doctorId = StandInServer.uid(call);
            JSONObject groups = new JSONObject().put("YuYue", new JSONArray()).put("BingQing", new JSONArray())
                    .put("ZiXun", new JSONArray());
            JSONArray templates = server.state.getJSONArray("templates");
            for (int i = 0; i < templates.length(); i++) {
                JSONObject t = templates.getJSONObject(i);
                if (t.getString("doctorId").isEmpty() || t.getString("doctorId").equals(doctorId)) {
                    groups.getJSONArray(t.getString("group")).put(t);
                }
            }
            return groups;
        });
    }

    /** The follow-up with the id; it must be the doctor's. */
    static JSONObject consultation(StandInServer server, String id, String doctorId) throws Exception {
        JSONArray consultations = server.state.getJSONArray("consultations");
        for (int i = 0; i < consultations.length(); i++) {
            JSONObject c = consultations.getJSONObject(i);
            if (c.getString("id").equals(id) && c.getString("doctorId").equals(doctorId)) {
                return c;
            }
        }
        throw new StandInServer.ApiError("IB7404", "随访不存在");
    }

    static JSONObject findPatient(StandInServer server, String key, String value) throws JSONException {
        JSONArray patients = server.state.getJSONArray("patients");
        for (int i = 0; i < patients.length(); i++) {
            if (patients.getJSONObject(i).getString(key).equals(value)) {
                return patients.getJSONObject(i);
            }
        }
        return null;
    }
}
