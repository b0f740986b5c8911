/*
 * Syncs incoming friend applications into the IM contact table behind IMDBProvider.bjxhContactUri
 * instead of returning them: onSuccess hands non-empty raw data to parseResponse, which inserts or
 * updates one contact row per application keyed by customer_id and then notifies observers of the
 * URI. Neither callback calls notifySuccess or notifyFailure, so callers see results only through
 * the content provider.
 */
package com.zenvator.doctor.request3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenvator.im.db.IMDBProvider;
import com.zenvator.network.ApiRequest;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendApplyListRequest extends ApiRequest {

	public FriendApplyListRequest(Context context) {
		super(context, "ip_port", "api-web/", "doctor/myFriends/findApplyList");
	}

	@Override
	protected void onSuccess(String code, String rawData, String tips, String responseData) {
		if (!TextUtils.isEmpty(rawData)) {
			parseResponse(rawData);
		}
	}
	
	@Override
	protected void onFailure(String code, String rawData, String tips, String responseData) {
	}

	/**
	 * synchronized keeps two responses handled by this same instance from interleaving their
	 * query-then-write steps for a contact.
	 */
	private synchronized void parseResponse(String rawData){
    	
    	if(rawData == null || (!TextUtils.isEmpty(rawData))){
    		
    		Cursor cursor = null;
    		try {
    			JSONObject jObj = new JSONObject(rawData);
                JSONArray jArray = JsonUtils.getJsonArray(jObj, "applyList");
                if (jArray != null) {
                	// Each application looks up an existing row by doctorId; the insert and update
                	// write the same values, so the row ends up identical either way, with type 1,
                	// rel 0 and apply_state 0.
                	for (int i = 0; i < jArray.length(); i++) {
                		JSONObject jItem = JsonUtils.getJsonObjectAt(jArray, i);
                		if (jItem != null) {
                			String uid = JsonUtils.getString(jItem, "doctorId");
                			Logger.logInfo("zw", "getApplyMyFriendList ======== " + "uid=" + uid);
    						// The previous item's cursor is closed before it is replaced; the
    						// finally block closes the last one.
    						if (cursor != null) {
    							cursor.close();
    						}
    						cursor = getContext().getContentResolver().query(IMDBProvider.bjxhContactUri, null," customer_id =?", new String[]{uid}, null);
                			
    						// A null cursor is treated as no match and leads to an insert.
    						if(cursor == null || cursor.getCount() == 0){
    							ContentValues values = new ContentValues();
        						values.put("name", JsonUtils.getString(jItem, "doctorName"));
        						values.put("type", 1);
        						values.put("rel", 0);
        						values.put("img", JsonUtils.getString(jItem, "avatar"));
        						values.put("apply_message", JsonUtils.getString(jItem, "message"));
        						values.put("apply_time", JsonUtils.getString(jItem, "applyTime"));
        						// apply_type takes the messId value from the response.
        						values.put("apply_type", JsonUtils.getString(jItem, "messId"));
        						values.put("apply_state", 0);
        						values.put("customer_id", JsonUtils.getString(jItem, "doctorId"));
        						values.put("im_id", JsonUtils.getString(jItem, "IMID"));
        						getContext().getContentResolver().insert(IMDBProvider.bjxhContactUri, values);
    						}else{
    							ContentValues values = new ContentValues();
        						values.put("name", JsonUtils.getString(jItem, "doctorName"));
        						values.put("type", 1);
        						values.put("rel", 0);
        						values.put("img", JsonUtils.getString(jItem, "avatar"));
        						values.put("apply_message", JsonUtils.getString(jItem, "message"));
        						values.put("apply_time", JsonUtils.getString(jItem, "applyTime"));
        						values.put("apply_type", JsonUtils.getString(jItem, "messId"));
        						values.put("apply_state", 0);
        						values.put("customer_id", JsonUtils.getString(jItem, "doctorId"));
        						values.put("im_id", JsonUtils.getString(jItem, "IMID"));
        						getContext().getContentResolver().update(IMDBProvider.bjxhContactUri, values," customer_id =?", new String[]{uid});
    						}
                		}
                	}
                }
            } catch (JSONException e) {
    			// A JSONException stops the loop, keeping the rows already written.
    			Logger.logException(e);
    		}finally{
    			if (cursor != null) {
    				cursor.close();
    			}
    		}
    		// Runs after the finally block even when parsing stopped early, so observers reload
    		// whatever was written.
    		getContext().getContentResolver().notifyChange(IMDBProvider.bjxhContactUri, null);
    	}
    	
    }
}
