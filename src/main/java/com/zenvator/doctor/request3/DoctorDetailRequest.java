/*
 * Loads one doctor's details: setParams supplies the doctor id, and onSuccess turns the raw JSON
 * into a DoctorInfo with profile fields, a two-entry service list and a weekly schedule map. The
 * schedule stores one character per day and period, taken from the low three bits of each day's
 * number by dayPeriods. A JSONException anywhere in parsing replaces the result with a failure
 * using code 2001 and a fixed Chinese message instead of responseData.
 */
package com.zenvator.doctor.request3;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenvator.doctor.bean.DoctorInfo;
import com.zenvator.network.ApiRequest;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;

public class DoctorDetailRequest extends ApiRequest<DoctorInfo> {

	public DoctorDetailRequest(Context context) {
		super(context, "ip_port", "", "v32/doctor/see/doctorDetail");
	}

	public void setParams(String docid) {
		putParam("doctorId", docid);
	}

	@Override
	protected void onSuccess(String code, String rawData, String tips, String responseData) {
		try {
			DoctorInfo result = new DoctorInfo();
			JSONObject jObj = new JSONObject(rawData);
			JSONObject jDoc = JsonUtils.getJsonObject(jObj, "doctor");
			// Without a doctor object the profile fields stay unset, but the service list and
			// schedule are still filled in.
			if (jDoc != null) {
				result.setDocName(JsonUtils.getString(jDoc, "doctorName"));
				result.setDocHospitalid(JsonUtils.getString(jDoc, "hospitalId"));
				result.setDocDescription(JsonUtils.getString(jDoc, "doctorDescription"));
				result.setAvatar(JsonUtils.getString(jDoc, "avatar"));
				result.setId(JsonUtils.getString(jDoc, "doctorId"));
				result.setDocHospital(JsonUtils.getString(jDoc, "hospitalName"));
				result.setDocRoomName(JsonUtils.getString(jDoc, "secondaryRoomName"));
				result.setDocTitle(JsonUtils.getString(jDoc, "doctorTitle"));
				result.setDocExports(JsonUtils.getString(jDoc, "doctorExports"));
				result.setImid(JsonUtils.getString(jDoc, "IMId"));
				result.setRelationType(JsonUtils.getString(jDoc, "relation"));
				result.setGoodPraise(JsonUtils.getString(jDoc, "positive"));
				result.setNormalPraise(JsonUtils.getString(jDoc, "moderate"));
				result.setBadPraise(JsonUtils.getString(jDoc, "negative"));
			}
			List<DoctorInfo.SingleService> singleServiceList = new ArrayList<>();
			JSONObject jService = JsonUtils.getJsonObject(jObj, "service");
			// Both entries are built only together; with no service object the list is empty
			// rather than null. Type 1 reads the sz keys and type 2 the ly keys.
			if (jService != null) {
				DoctorInfo.SingleService letter = new DoctorInfo.SingleService(1);
				// parseServiceValue folds "", "0" and "0.0" into "0", so a status of "0.0" is
				// stored as "0".
				letter.setStatus(parseServiceValue(jService, "szStatus"));
				letter.setPrice(JsonUtils.getString(jService, "szPrice"));
				singleServiceList.add(letter);
				DoctorInfo.SingleService video = new DoctorInfo.SingleService(2);
				video.setStatus(parseServiceValue(jService, "lyStatus"));
				video.setPrice(JsonUtils.getString(jService, "lyPrice"));
				singleServiceList.add(video);
			}
			result.setSingleServiceList(singleServiceList);
			result.setConsultCalendar(JsonUtils.getString(jObj, "consultationtime"));

			JSONObject jDepart = JsonUtils.getJsonObject(jObj, "depart");
			// Each day defaults to "0", so a missing depart object yields '0' for all 21 slots.
			String monday = "0", tuesday = "0", wednesday = "0", thursday = "0", friday = "0", saturday = "0", sunday = "0";
			if (jDepart != null) {
				monday = JsonUtils.getString(jDepart, "mon");
				tuesday = JsonUtils.getString(jDepart, "tue");
				wednesday = JsonUtils.getString(jDepart, "wed");
				thursday = JsonUtils.getString(jDepart, "thu");
				friday = JsonUtils.getString(jDepart, "fri");
				saturday = JsonUtils.getString(jDepart, "sat");
				sunday = JsonUtils.getString(jDepart, "sun");
			}
			Map<String, Character> departMap = new HashMap<>();
			// Index 0 is morning, 1 afternoon and 2 night, matching the lowest-bit-first order of
			// dayPeriods; dayPeriods is re-run for each index.
			departMap.put("mondayMorning", dayPeriods(monday)[0]);
			departMap.put("mondayAfternoon", dayPeriods(monday)[1]);
			departMap.put("mondayNight", dayPeriods(monday)[2]);
			departMap.put("tuesdayMorning", dayPeriods(tuesday)[0]);
			departMap.put("tuesdayAfternoon", dayPeriods(tuesday)[1]);
			departMap.put("tuesdayNight", dayPeriods(tuesday)[2]);
			departMap.put("wednesdayMorning", dayPeriods(wednesday)[0]);
			departMap.put("wednesdayAfternoon", dayPeriods(wednesday)[1]);
			departMap.put("wednesdayNight", dayPeriods(wednesday)[2]);
			departMap.put("thursdayMorning", dayPeriods(thursday)[0]);
			departMap.put("thursdayAfternoon", dayPeriods(thursday)[1]);
			departMap.put("thursdayNight", dayPeriods(thursday)[2]);
			departMap.put("fridayMorning", dayPeriods(friday)[0]);
			departMap.put("fridayAfternoon", dayPeriods(friday)[1]);
			departMap.put("fridayNight", dayPeriods(friday)[2]);
			departMap.put("saturdayMorning", dayPeriods(saturday)[0]);
			departMap.put("saturdayAfternoon", dayPeriods(saturday)[1]);
			departMap.put("saturdayNight", dayPeriods(saturday)[2]);
			departMap.put("sundayMorning", dayPeriods(sunday)[0]);
			departMap.put("sundayAfternoon", dayPeriods(sunday)[1]);
			departMap.put("sundayNight", dayPeriods(sunday)[2]);
			result.setDepartMap(departMap);
			notifySuccess(tips, responseData, result);
		} catch (JSONException e) {
			Logger.logException(e);
			notifyFailure(tips, "服务器开小差了，请稍后再试", 2001);
		}
	}

	@Override
	protected void onFailure(String code, String rawData, String tips, String responseData) {
		notifyFailure(tips, responseData, 2001);
	}

	// 拆排班信息(将某天的数值按二进制位由低到高转化为上午、下午、晚上三个时段的坐诊信息)
	private char[] dayPeriods(String valueTemp) {
		// Null or empty text is treated as "0", giving "000".
		valueTemp = TextUtils.isEmpty(valueTemp) ? "0" : valueTemp;
		int nValue = Integer.parseInt(valueTemp);
		// Reversing puts the lowest bit first: 6 is "110", reversed "011", so morning '0',
		// afternoon '1', night '1'.
		String valueTemp2 = new StringBuilder(Integer.toBinaryString(nValue)).reverse().toString();
		// Padding on the right to three characters keeps indexes 0 to 2 valid for small values,
		// e.g. 1 gives "1" then "100"; bits above the third are returned but not read by callers.
		String valueBinary = StringUtils.rightPad(valueTemp2, 3, "0");
		return valueBinary.toCharArray();
	}

	private String parseServiceValue(JSONObject jItem, String name){
		String value = JsonUtils.getString(jItem, name);
		// Non-zero text such as "50" is returned unchanged.
		return ("".equals(value) || "0".equals(value) || "0.0".equals(value)) ? "0" : value;
	}

}
