/*
 * Loads a doctor's main practice department, a pending one under review, and other practice
 * departments, either for the current user or for another doctor. The constructor picks the
 * endpoint from whether a doctorId is given. onSuccess reads the same field to decide whether the
 * inReview entry is parsed. The result is a map keyed "firstPractice", "inReview" and
 * "otherPractice", with DepartmentCategory values and a list for the last key.
 */
package com.zenvator.doctor.request;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.doctor.bean.DepartmentCategory;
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
 * 请求医生主要诊室和第二执业点列表
 *
 */
public class DoctorPracticeRequest extends ApiRequest<Map<String, Object>> {

    /**
     * A null or empty value means the caller's own info. It selects both the endpoint path and, in
     * onSuccess, whether inReview is read.
     */
    private String doctorId;

    /**
     * @param doctorId 医生编号，如果是获取自己的信息，则无需传
     */
    public DoctorPracticeRequest(Context context, String doctorId) {
        // The path has to be chosen inside the super call. A null or empty id selects myinfo; any
        // other id selects othersinfo and is also sent as doctorId.
        super(context, "ip_port", "api-web/", TextUtils.isEmpty(doctorId) ? "doctor/myinfo/prainstitutions" : "doctor/othersinfo/prainstitutions");
        this.doctorId = doctorId;

        if (!TextUtils.isEmpty(doctorId))
            putParam("doctorId", doctorId);
    }

    @Override
    protected void onSuccess(String code, String json, String msg, String response) {
        try {
            Map<String, Object> dataMap = new HashMap<>();
            // An empty json yields an empty map, so callers must handle every key being absent,
            // including "otherPractice".
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);

                JSONObject firstObject = JsonUtils.getJsonObject(jsonObject, "firstPractice");
                if (firstObject != null) {
                    DepartmentCategory department = new DepartmentCategory();
                    department.setSecLevelName(JsonUtils.getString(firstObject, "secLevelName"));
                    department.setOneLevelName(JsonUtils.getString(firstObject, "oneLevelName"));
                    department.setOneLevelId(JsonUtils.getString(firstObject, "oneLevelId"));
                    department.setSecLevelId(JsonUtils.getString(firstObject, "secLevelId"));

                    dataMap.put("firstPractice", department);
                }
                // inReview is read only for the caller's own info, and it is kept only when its
                // oneLevelId is non-empty, so an object without that id adds no key.
                if (TextUtils.isEmpty(doctorId)) {
                    JSONObject inObject = JsonUtils.getJsonObject(jsonObject, "inReview");
                    if (inObject != null) {
                        String onelevelId = JsonUtils.getString(inObject, "oneLevelId");
                        if (!TextUtils.isEmpty(onelevelId)) {
                            DepartmentCategory department = new DepartmentCategory();
                            department.setSecLevelName(JsonUtils.getString(inObject, "secLevelName"));
                            department.setOneLevelName(JsonUtils.getString(inObject, "oneLevelName"));
                            department.setOneLevelId(onelevelId);
                            department.setSecLevelId(JsonUtils.getString(inObject, "secLevelId"));
                            dataMap.put("inReview", department);
                        }
                    }
                }

                // Once json is non-empty, "otherPractice" is always put, holding an empty list
                // when the array is missing. Array entries that are not objects are skipped.
                List<DepartmentCategory> otherPracList = new ArrayList<>();
                JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "otherPractice");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = JsonUtils.getJsonObjectAt(jsonArray, i);
                        if (object != null) {
                            DepartmentCategory department = new DepartmentCategory();
                            department.setSecLevelName(JsonUtils.getString(object, "secLevelName"));
                            department.setOneLevelName(JsonUtils.getString(object, "oneLevelName"));
                            department.setOneLevelId(JsonUtils.getString(object, "oneLevelId"));
                            department.setSecLevelId(JsonUtils.getString(object, "secLevelId"));
                            otherPracList.add(department);

                        }
                    }
                }
                dataMap.put("otherPractice", otherPracList);
            }

            notifySuccess(msg, response, dataMap);

        } catch (JSONException e) {
            Logger.logException(e);
            notifyFailure(msg, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String json, String msg, String response) {
        notifyFailure(msg, response, 2001);
    }
}
