/*
 * Loads the column lists and splits them into doctor and patient ColumnList entries. The request
 * sets no parameters of its own, so whatever ApiRequest adds by default is sent. A JSON error ends
 * as failure 2001, and every server failure also maps to 2001.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.model.ColumnList;
import com.zenvator.image.JsonUtils;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取专栏列表
 */
public class ColumnListRequest extends ApiRequest<ColumnList> {

    public ColumnListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/article/column/list");
    }

    @Override
    protected void onSuccess(String tag, String msg, String attach, String resultInfo) {
        try {
            ColumnList columnlist = new ColumnList();
            JSONObject obj = new JSONObject(msg);
            List<ColumnList.ColumnItem> colMaintainList = new ArrayList<>();
            // The doctor list is set only when "doctorList" is an array, and entries that are not
            // objects are skipped.
            JSONArray array = JsonUtils.getJsonArray(obj, "doctorList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = JsonUtils.getJsonObjectAt(array, i);
                    if (object != null) {
                        ColumnList.ColumnItem item = new ColumnList.ColumnItem();
                        item.setColumnName(object.optString("columnName"));
                        item.setColumnId(object.optString("columnId"));
                        // Every item starts unclicked, whatever the server sends.
                        item.setClicked(false);
                        colMaintainList.add(item);
                    }
                }
                columnlist.setDoctorList(colMaintainList);
            }

            List<ColumnList.PatientColumnItem> colMaintainPatientList = new ArrayList<>();
            // The patient list follows the same rules as the doctor list, read from "patientList".
            JSONArray patientArray = JsonUtils.getJsonArray(obj, "patientList");
            if (patientArray != null) {
                for (int i = 0; i < patientArray.length(); i++) {
                    JSONObject object = JsonUtils.getJsonObjectAt(patientArray, i);
                    if (object != null) {
                        ColumnList.PatientColumnItem patientItem = new ColumnList.PatientColumnItem();
                        patientItem.setColumnName(object.optString("columnName"));
                        patientItem.setColumnId(object.optString("columnId"));
                        // Patient items also start with clicked set to false.
                        patientItem.setClicked(false);
                        colMaintainPatientList.add(patientItem);
                    }
                }
                columnlist.setPatientList(colMaintainPatientList);
            }
            notifySuccess(attach, resultInfo, columnlist);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure(attach, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String statusCode, String msg, String attach, String resultInfo) {
        // No status code is checked here; any failure gives 2001.
        notifyFailure(attach, resultInfo, 2001);
    }
}
