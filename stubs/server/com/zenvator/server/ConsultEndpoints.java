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
