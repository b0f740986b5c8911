/*
 * Adds or edits a conclusion on a medical record through the Control.do endpoint, with addDiagnose
 * building the body. Success answers with a fixed "edit complete" string instead of the server
 * info. Status "01" fails with code 2010 and every other failure with 2001.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.doctor.R;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 病历结论增加
 */

public class RecorderDiagnoseAddRequest extends ApiRequest<Void> {

    public RecorderDiagnoseAddRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    public void addDiagnose(String fileId, String content, int id, String docId) {
        JSONObject dataObj = new JSONObject();
        JSONObject modelObj = new JSONObject();
        JSONObject doctorObj = new JSONObject();

        try {
            // A positive id targets an existing conclusion and the file id is not sent. For
            // example, id 12 sends only the id, while id 0 or below sends only the file id.
            if (id > 0) {
                modelObj.put("id", id);
            } else {
                modelObj.put("fileId", fileId);
            }

            modelObj.put("content", content);

            doctorObj.put("id", docId);

            dataObj.put("model", modelObj);
            // The object holding docId is placed under the "patient" key of the data.
            dataObj.put("patient", doctorObj);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        putParam("servicecode", "IRecorderDiagnoseService_add");
        putParam("plant", "ANDROID");
        putParam("data", dataObj);
    }

    @Override
    protected void onSuccess(String status, String jsonData, String serverTime, String info) {
        notifySuccess(serverTime, getString(R.string.yb_edit_complete), null);
    }

    @Override
    protected void onFailure(String status, String jsonData, String serverTime, String info) {
        if ("01".equals(status)) {
            notifyFailure(serverTime, info, 2010);
        } else {
            notifyFailure(serverTime, info, 2001);
        }
    }
}
