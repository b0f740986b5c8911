/*
 * Fetches a doctor's income orders from "v34/doctor/order/findDocIncomeOrder" and returns a map
 * with the order list and two doctor fields. Each object in "orderList" becomes an IncomeRecord
 * that includes the payment, extraction and organization-share figures. The doctor's
 * "headSculpture" and "docAccount" values are copied from the "doctor" section into the same map.
 * Parse errors produce code 2001 with a generic message, and server failures produce 2001 with the
 * server's message.
 */
package com.zenvator.doctor.request;

import android.content.Context;

import com.zenvator.doctor.bean.IncomeRecord;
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
 * 获取收费单
 * 
 */
public class IncomeOrderRequest extends ApiRequest<Map<String,Object>> {

	public IncomeOrderRequest(Context context) {
		super(context, "ip_port","api-web/", "v34/doctor/order/findDocIncomeOrder");
	}

	public void setParams(String userId){
		// The user id is sent under the parameter name "id".
		putParam("id", userId);
	}

	@Override
	protected void onSuccess(String returnCode, String data, String msgId, String msg) {
		try{

			Map<String,Object> map = new HashMap<String,Object>();
			JSONObject jo = new JSONObject(data);
			// A missing "orderList" gives an empty list, not an error.
			JSONArray ja = JsonUtils.getJsonArray(jo,"orderList");
			List<IncomeRecord> list = new ArrayList<IncomeRecord>();
			if(null != ja)
			{
				for (int i=0;i<ja.length();i++)
				{
					JSONObject job = JsonUtils.getJsonObjectAt(ja,i);
					// Non-object entries in the array are skipped.
					if(job != null)
					{
						IncomeRecord browse = new IncomeRecord();
						browse.setId(JsonUtils.getString(job,"id"));
						browse.setCreateTime(JsonUtils.getString(job,"createTime"));
						browse.setTotalView(JsonUtils.getString(job,"totalView"));
						browse.setBalanceStatusName(JsonUtils.getString(job,"balanceStatusName"));
						browse.setServiceTypeName(JsonUtils.getString(job,"serviceTypeName"));
						browse.setServiceName(JsonUtils.getString(job,"serviceName"));
						browse.setIsDetail(JsonUtils.getString(job,"isDetail"));
						browse.setPaidAmount(JsonUtils.getString(job,"paidAmount"));
						// The extraction fields use snake_case keys in the JSON, unlike the
						// camelCase keys above; the key strings must match the server exactly.
						browse.setExtractAmount(JsonUtils.getString(job,"extract_amount"));
						browse.setExtractRatio(JsonUtils.getString(job,"extract_ratio"));
						browse.setOrgExtractAmount(JsonUtils.getString(job,"org_extract_amount"));
						browse.setOrgExtractRatio(JsonUtils.getString(job,"org_extract_ratio"));
						list.add(browse);
					}
				}
			}
			// The list is stored before the doctor section is read, under the key "orderList" that
			// the consuming screen reads.
			map.put("orderList",list);
			JSONObject jInfo = JsonUtils.getJsonObject(jo,"doctor");
			// Both doctor values sit at the top level of the result map, next to "orderList",
			// rather than in a nested bean.
			map.put("headSculpture",JsonUtils.getString(jInfo,"headSculpture"));
			map.put("docAccount",JsonUtils.getString(jInfo,"docAccount"));
			notifySuccess(msgId, msg, map);
		}catch (JSONException e){
			Logger.logException(e);
			notifyFailure(msgId, "服务器开小差了，请稍后再试", 2001);
		}
	}

	@Override
	protected void onFailure(String returnCode, String status, String msgId, String message) {
		notifyFailure(msgId, message, 2001);
	}
}
