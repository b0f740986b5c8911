/*
 * Looks up a patient's brief profile by id and delivers it as one PatientInfo. setParams puts the
 * id to send, and onSuccess reads id, name, avatar, relation and reMark from the top level of the
 * response. Malformed JSON is logged and reported as failure 2001, and a transport failure is
 * forwarded with the same code.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.doctor.bean.PatientInfo;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询患者简要信息
 */
public class PatientInfoRequest extends ApiRequest<PatientInfo> {

	public PatientInfoRequest(Context context) {
		super(context, "ip_port", "api-web/", "doctor/patientSimpleInfo");
	}

	public void setParams(String patientId) {
		putParam("patientId", patientId);
	}

	@Override
	protected void onSuccess(String richTxt, String resultJson, String extParams, String callBackFunName) {
		try {
			PatientInfo patientInfo = new PatientInfo();
			JSONObject dataJson = new JSONObject(resultJson);
			patientInfo.setPatientid(JsonUtils.getString(dataJson, "id"));
			patientInfo.setPatientName(JsonUtils.getString(dataJson, "name"));
			patientInfo.setAvatar(JsonUtils.getString(dataJson, "avatar"));
			patientInfo.setRelationType(JsonUtils.getString(dataJson, "relation"));
			// The server key is "reMark" with a capital M, and the lookup matches that exact
			// casing.
			patientInfo.setRemark(JsonUtils.getString(dataJson, "reMark"));
			notifySuccess(extParams, callBackFunName, patientInfo);
		} catch (JSONException e) {
			Logger.logException(e);
			notifyFailure(extParams, "服务器开小差了，请稍后再试", 2001);
		}
	}

	@Override
	protected void onFailure(String richTxt, String resultJson, String extParams, String callBackFunName) {
		notifyFailure(extParams, callBackFunName, 2001);

	}
}
