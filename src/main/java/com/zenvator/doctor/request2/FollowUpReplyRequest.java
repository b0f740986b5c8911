/*
 * Accepts or refuses a follow-up task for the doctor through the shared Control.do endpoint, then
 * rewrites the locally stored chat message to show the outcome. sendReply must run first: it keeps
 * the message, the choice and the reason in fields and builds the "data" body. Both callbacks rely
 * on those fields to update the message through MessageManager.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.ConsultMsgContent;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message2.MessageManager;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复随访任务
 */

public class FollowUpReplyRequest extends ApiRequest<Void> {

    private MessageManager db;
    private MsgBean msg;
    private boolean refused;
    private String refuseReason;
    private ConsultMsgContent content;

    public FollowUpReplyRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");

        db = MessageManager.getInstance();
    }

    /**
     * The message must carry a ConsultMsgContent, since its content is cast to that type and read
     * for the patient id and follow-up id.
     */
    public void sendReply(MsgBean msg, boolean refuse, String refuseReason) {
        this.msg = msg;
        this.refused = refuse;
        this.refuseReason = refuseReason;

        content = (ConsultMsgContent) msg.getMsgContentObj();

        JSONObject dataObj = new JSONObject();
        JSONObject modelObj = new JSONObject();
        JSONObject doctorObj = new JSONObject();

        try {
            doctorObj.put("id", msg.getMsgId());// 消息id
            // The reason is only sent on a refusal; on acceptance the doctor object carries just
            // the message id and the patient uid.
            if (refuse) {
                doctorObj.put("messRefuse", refuseReason);// 拒绝原因
            }
            doctorObj.put("uid", content.getPatientId());

            modelObj.put("id", content.getSzId());
            modelObj.put("patientId", content.getPatientId());

            dataObj.put("model", modelObj);
            dataObj.put("doctorMessage", doctorObj);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        String functionName = refuse ? "IFollowUpService_sendRefuseMsg" : "IFollowUpService_acceptFollowUp";
        putParam("servicecode", functionName);
        putParam("plant", "ANDROID");
        putParam("data", dataObj);
    }

    @Override
    protected void onSuccess(String status, String jsonData, String serverTime, String info) {
        // On a refusal the reason goes both into the parsed content and into the message's stored
        // content under "messRefuse", so the two stay in step.
        if (refused) {
            content.setRefuse(refuseReason);
            msg.updateMsgContent("messRefuse", refuseReason);
        }
        // The text and code follow the outcome: a refusal stores code "0000001" with the
        // refused-state text formatted with the patient name, and an acceptance stores "0000002".
        int descriptionRes = refused ? R.string.sz_msg_doctor_desc_state_5 : R.string.sz_msg_doctor_desc_state_2;
        String desc = String.format(getString(descriptionRes), content.getPatientName());
        String code = refused ? "0000001" : "0000002";
        db.updateMessageContent(msg, serverTime, code, desc);

        int successInfoRes = refused ? R.string.doctor_refuse_sz_success_toast : R.string.doctor_accept_sz_success_toast;
        notifySuccess(serverTime, getString(successInfoRes), null);
    }

    @Override
    protected void onFailure(String status, String jsonData, String serverTime, String info) {
        // Statuses 101 and 102 still update the local message and are reported as success rather
        // than errors: 101 stores "0000006" with a patient-named text, and 102 stores "0000005"
        // with the already-processed reminder.
        if ("101".equals(status)) {
            String reason = String.format(getString(R.string.sz_msg_doctor_desc_state_3), content.getPatientName());
            db.updateMessageContent(msg, serverTime, "0000006", reason);
            notifySuccess(serverTime, info, null);
        } else if ("102".equals(status)) {
            db.updateMessageContent(msg, serverTime, "0000005", getString(R.string.msg_processed_remind_content));
            notifySuccess(serverTime, info, null);
        } else {
            notifyFailure(serverTime, info, 2001);
        }
    }
}
