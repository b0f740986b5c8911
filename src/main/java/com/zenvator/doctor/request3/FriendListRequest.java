/*
 * Fetches the doctor's friend list, returns it as DoctorInfo objects and mirrors each friend into
 * the contact table behind IMDBProvider.bjxhContactUri. Each friend is looked up by customer_id
 * and inserted or updated in the same pass as parsing, so a JSONException midway leaves earlier
 * rows written but reports failure with code 2001.
 */
package com.zenvator.doctor.request3;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenvator.im.db.IMDBProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenvator.doctor.bean.DoctorInfo;
import com.zenvator.network.ApiRequest;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;

public class FriendListRequest extends ApiRequest<List<DoctorInfo>> {

	public FriendListRequest(Context context) {
		super(context, "ip_port", "api-web/", "doctor/myFriends/findFriendsList");
	}

	@Override
	protected void onSuccess(String code, String rawData, String tips, String responseData) {
		Cursor cursor = null;
		try {
			List<DoctorInfo> listItem = new ArrayList<>();
			// Empty raw data skips parsing and reports success with an empty list.
			if (!TextUtils.isEmpty(rawData)) {
				JSONObject jObj = new JSONObject(rawData);
                JSONArray jArray = JsonUtils.getJsonArray(jObj, "friendList");
                if (jArray != null) {
                	for (int i = 0; i < jArray.length(); i++) {
                		JSONObject jItem = JsonUtils.getJsonObjectAt(jArray, i);
                		if (jItem != null) {
                			DoctorInfo item = new DoctorInfo();
                			item.setDocName(JsonUtils.getString(jItem, "doctorName"));
                			item.setDocRoomName(JsonUtils.getString(jItem, "roomName"));
                			item.setDocHospital(JsonUtils.getString(jItem, "hospitalName"));
                			item.setId(JsonUtils.getString(jItem, "doctorId"));
                			item.setDocTitle(JsonUtils.getString(jItem, "title"));
                			item.setDocExports(JsonUtils.getString(jItem, "exportDescription"));
                			item.setAvatar(JsonUtils.getString(jItem, "avatar"));
                			item.setImid(JsonUtils.getString(jItem, "IMID"));
    						listItem.add(item);
    						Logger.logInfo("zw", "GetMyFriendListNewRequest ======== " + "uid=" + item.getId());
    						
    						// Only a non-empty name, avatar, id and IM id are written, so an
    						// update leaves those columns as they were when the response has them
    						// empty.
    						ContentValues values = new ContentValues();
    						if(!TextUtils.isEmpty(item.getDocName())){
    							values.put("name", item.getDocName());
    						}
    						values.put("type", 1);
    						values.put("rel", 0);
    						if(!TextUtils.isEmpty(item.getAvatar())){
    							values.put("img", item.getAvatar());
    						}
    						// apply_type is set to 0 on both insert and update.
    						values.put("apply_type", 0);
    						if(!TextUtils.isEmpty(item.getId())){
    							values.put("customer_id", item.getId());
    						}
    						if(!TextUtils.isEmpty(item.getImid())){
    							values.put("im_id", item.getImid());
    						}
    						
    						ContentResolver resolver = getContext().getContentResolver();
    						// Closing the previous item's cursor before the next query keeps at
    						// most one open; the finally block closes the last.
    						if (cursor != null) {
    							cursor.close();
    						}
    						cursor = resolver.query(IMDBProvider.bjxhContactUri, null," customer_id =?", new String[]{item.getId()}, null);
							if(cursor == null || cursor.getCount() == 0){
								// The insert sets no apply_state.
								resolver.insert(IMDBProvider.bjxhContactUri, values);
							}else{
								cursor.moveToFirst();
								// apply_state is read from the first matching row as text and
								// parsed as an integer.
								int apply_state = Integer.parseInt(cursor.getString(cursor.getColumnIndex("apply_state")));
								// A row in state 0 is moved to 1; any other state is left as it
								// was because the column is not included in values.
								if (apply_state == 0) {
									values.put("apply_state", 1);
								}
								resolver.update(IMDBProvider.bjxhContactUri, values," customer_id =?", new String[]{item.getId()});
							}
                		}
                	}
                }
			}
			// The list holds every parsed friend object, including ones whose fields came back
			// empty.
			notifySuccess(tips, responseData, listItem);
		} catch (JSONException e) {
			Logger.logException(e);
			notifyFailure(tips, "服务器开小差了，请稍后再试", 2001);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	@Override
	protected void onFailure(String code, String rawData, String tips, String responseData) {
		notifyFailure(tips, responseData, 2001);
	}

}
