/*
 * Fetches the review comments for one health record and turns the JSON reply into a list of
 * DoctorApproval objects. A caller sets the three query values with putParams before the request
 * goes out. The base ApiRequest then calls onSuccess or onFailure with the raw reply. The parsed
 * list, or a failure tagged with a numeric code, is handed back through notifySuccess or
 * notifyFailure.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.doctor.bean.DoctorApproval;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 审核意见
 */
public class ApprovalListRequest extends ApiRequest<List<DoctorApproval>> {

    public ApprovalListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/doctor/healthInfo/approvaList");
    }

    /**
     * The keys are sent exactly as spelled here, including "approvaId".
     */
    public void putParams(String healthRecordId, String patientId, String approvaId) {
        putParam("healthRecordId", healthRecordId);
        putParam("patientId", patientId);
        putParam("approvaId", approvaId);
    }

    @Override
    protected void onSuccess(String resultCode, String resultMsg, String method, String desc) {
        try {
            List<DoctorApproval> approvals = new ArrayList<>();
            JSONObject json = new JSONObject(resultMsg);
            // An empty reply object gives an empty list and still counts as success.
            if (json.length() > 0) {
                JSONArray array = JsonUtils.getJsonArray(json, "approvalList");
                // A missing "approvalList" array counts as zero entries.
                int size = array != null ? array.length() : 0;
                for (int i = 0; i < size; i++) {
                    JSONObject recordObject = JsonUtils.getJsonObjectAt(array,i);
                    // Entries for which no object comes back are skipped, so the list can be
                    // shorter than the array.
                    if (recordObject == null) {
                        continue;
                    }
                    DoctorApproval approval = new DoctorApproval();
                    approval.setApprovaContent(JsonUtils.getString(recordObject,"approvaContent"));
                    approval.setApprovaId(JsonUtils.getString(recordObject,"approvaId"));
                    approval.setDoctorName(JsonUtils.getString(recordObject,"doctorName"));
                    approval.setDoctorId(JsonUtils.getString(recordObject,"doctorId"));
                    approvals.add(approval);
                }
            }
            notifySuccess(method, desc, approvals);
        } catch (Exception e) {
            Logger.logException(e);
            notifyFailure(method, "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", 2001);
        }
    }

    @Override
    protected void onFailure(String resultCode, String resultMsg, String method, String desc) {
        // Result code IBA060 is reported as 2010 and every other code as 2001; both pass on the
        // server's desc.
        if ("IBA060".equals(resultCode)) {
            notifyFailure(method, desc, 2010);
        } else {
            notifyFailure(method, desc, 2001);
        }
    }
}
