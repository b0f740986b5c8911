/*
 * Fetches the logged-in doctor's profile from "doctor/base/query" and turns the JSON reply into a
 * map of four entries for the caller. The "experts" entry holds a list of IcdBean, "doctor" a
 * DoctorInfo2, "practiceBean" a PracticeInfo, and "updateStatus" a string. Every entry is put into
 * the map even when its JSON section is missing, so consumers get empty beans or an empty list
 * rather than absent keys. Parse errors are reported as code 2001 with a generic message. A 500000
 * failure instead records the user status in app info and reports code 2007.
 */
package com.zenvator.doctor.request;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.doctor.bean.DoctorInfo2;
import com.zenvator.doctor.bean.IcdBean;
import com.zenvator.doctor.bean.PracticeInfo;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取医生基本信息
 * 
 */
public class BaseInfoRequest extends ApiRequest<Map<String,Object>> {

	public BaseInfoRequest(Context context) {
		super(context, "ip_port","api-web/", "doctor/base/query");
	}

	/**
	 * Each bean is created up front and filled only when its JSON section exists, so a missing
	 * section yields a default-constructed object.
	 */
	@Override
	protected void onSuccess(String returnCode, String data, String msgId, String msg) {
		try {
			List<IcdBean> listIcd = new ArrayList<IcdBean>();
			DoctorInfo2 doctor = new DoctorInfo2();
			PracticeInfo practice = new PracticeInfo();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject jo = new JSONObject(data);
			// Entries in "experts" that are not JSON objects are skipped; for example, an array of
			// three with one null element gives a list of two.
			JSONArray ja = JsonUtils.getJsonArray(jo, "experts");
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject job = JsonUtils.getJsonObjectAt(ja, i);
					if (job != null) {
						IcdBean icd = new IcdBean();
						icd.setIcdId(JsonUtils.getString(job, "icdId"));
						icd.setIcdName(JsonUtils.getString(job, "icdName"));
						listIcd.add(icd);
					}
				}
			}
			JSONObject jdoc = JsonUtils.getJsonObject(jo, "doctor");
			// An empty "doctor" object (length 0) is treated the same as a missing one and leaves
			// every DoctorInfo2 field unset.
			if (jdoc != null && jdoc.length() > 0) {
				doctor.setProvinceId(JsonUtils.getString(jdoc, "provinceId"));
				doctor.setBirthday(JsonUtils.getString(jdoc, "birthday"));
				doctor.setSex(JsonUtils.getString(jdoc,"sex"));
				doctor.setCityId(JsonUtils.getString(jdoc, "cityId"));
				doctor.setCityName(JsonUtils.getString(jdoc, "cityName"));
				doctor.setTeacherTitle(JsonUtils.getString(jdoc,"teacherTitle"));
				doctor.setHospitalId(JsonUtils.getString(jdoc, "hospitalId"));
				doctor.setTeacherTitleName(JsonUtils.getString(jdoc,"teacherTitleName"));
				doctor.setRoomId(JsonUtils.getString(jdoc, "roomId"));
				doctor.setDoctorTitleName(JsonUtils.getString(jdoc,"doctorTitleName"));
				doctor.setBinaryPicture(JsonUtils.getString(jdoc, "binaryPicture"));
				doctor.setRoomName(JsonUtils.getString(jdoc, "roomName"));
				doctor.setDoctorDescription(JsonUtils.getString(jdoc,"doctorDescription"));
				doctor.setAge(JsonUtils.getString(jdoc, "age"));
				doctor.setDoctorName(JsonUtils.getString(jdoc, "doctorName"));
				doctor.setDoctorEmail(JsonUtils.getString(jdoc,"doctorEmail"));
				doctor.setOriginalAvatar(JsonUtils.getString(jdoc,"originalAvatar"));
				doctor.setDoctorTitle(JsonUtils.getString(jdoc,"doctorTitle"));
				doctor.setStatus(JsonUtils.getString(jdoc,"status"));
				// The JSON key "doctorExports" is read as it stands into setDoctorExports.
				doctor.setDoctorExports(JsonUtils.getString(jdoc,"doctorExports"));
				doctor.setAvatar(JsonUtils.getString(jdoc, "avatar"));
				doctor.setDoctorId(JsonUtils.getString(jdoc, "doctorId"));
				doctor.setHospitalName(JsonUtils.getString(jdoc,"hospitalName"));
				doctor.setNegative(JsonUtils.getString(jdoc,"negative"));
				doctor.setPositive(JsonUtils.getString(jdoc,"positive"));
				doctor.setModerate(JsonUtils.getString(jdoc,"moderate"));
			}
			// The same rule applies here: a practice section with no keys leaves PracticeInfo at
			// its defaults.
			JSONObject jPractice = JsonUtils.getJsonObject(jo,"practice");
			if (jPractice != null && jPractice.length() > 0){
				practice.setPracticeCode(JsonUtils.getString(jPractice,"practiceCode"));
				practice.setQualificationCode(JsonUtils.getString(jPractice,"qualificationCode"));
				practice.setQualificationCertificate(JsonUtils.getString(jPractice,"qualificationCertificate"));
				practice.setPracticeCertificate(JsonUtils.getString(jPractice,"practiceCertificate"));
				practice.setCerCode(JsonUtils.getString(jPractice,"cerCode"));
				practice.setCerType(JsonUtils.getString(jPractice,"cerType"));
			}
			String jUpdate = JsonUtils.getString(jo,"updateStatus");
			// The key names here are the contract with the screens that read this map; note that
			// practice data is stored under "practiceBean", not "practice".
			map.put("experts", listIcd);
			map.put("doctor", doctor);
			map.put("practiceBean",practice);
			map.put("updateStatus",jUpdate);
			notifySuccess(msgId, msg, map);
		} catch (Exception e) {
			Logger.logException(e);
			notifyFailure(msgId, "服务器开小差了，请稍后再试", 2001);
		}

	}

	@Override
	protected void onFailure(String returnCode, String status, String msgId, String message) {
		// Unlike some sibling requests, status is not null-checked here before parsing; any
		// JSONException leaves msg empty.
		if ("500000".equals(returnCode)) {
			String msg = "";
			try {
				JSONObject jsonObject = new JSONObject(status);
				msg = JsonUtils.getString(jsonObject, "status");
				if (!TextUtils.isEmpty(msg)) {
					// The parsed status is kept in app info under "userStatus" before the 2007
					// failure is delivered.
					getAppInfo().setString("userStatus", msg);
				}
			} catch (JSONException e) {
				Logger.logException(e);
			}
			notifyFailure(msgId, msg, 2007);
		} else
			notifyFailure(msgId, message, 2001);
	}
}
