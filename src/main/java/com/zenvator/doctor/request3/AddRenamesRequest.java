/*
 * Builds and sends one add-renames call: requestRenames nests the patient id and renames text in a
 * model object under data and sets the service code and plant parameters, and the callbacks
 * forward the server outcome.
 */
package com.zenvator.doctor.request3;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenvator.network.ApiRequest;
import com.zenvator.image.Logger;

public class AddRenamesRequest extends ApiRequest<Void> {
	
	public AddRenamesRequest(Context context){
		super(context, "ip_port", "DoctorClient/Control.do");
	}
	
	public void requestRenames(String patientID, String renames) {
		JSONObject model = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			model.put("patientid", patientID);
			model.put("renames", renames);
			data.put("model", model);
		} catch (JSONException e) {
			// If a put fails, the exception is only logged, and data is still sent with whatever
			// keys were written.
			Logger.logException(e);
		}
		putParam("servicecode", "IDoctorPatientService_addRenames");
		putParam("plant", "ANDROID");
		putParam("data", data);
	}

	@Override
	protected void onSuccess(String code, String rawData, String tips,
			String responseData) {
		notifySuccess(tips, responseData, null);
	}

	@Override
	protected void onFailure(String code, String rawData, String tips,
			String responseData) {
		notifyFailure(tips, responseData, 2001);
	}

}
