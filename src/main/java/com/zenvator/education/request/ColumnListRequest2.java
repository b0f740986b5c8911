/*
 * Loads three groups of columns from one reply and fills the matching lists of a
 * ChannelListResponse. Each group is read from its own array key (myColumn, stationaryColumn,
 * moreColumn) with the same loop: take each object, copy columnId and columnName, and add it to
 * that group's list. The three blocks are independent, so a missing key leaves only that group
 * unset. The whole response is delivered on success, and any exception becomes failure code 2001.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.model.ChannelListResponse;
import com.zenvator.image.JsonUtils;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：栏目列表（我的栏目、固定栏目、更多栏目）
 */
public class ColumnListRequest2 extends ApiRequest<ChannelListResponse> {
    public ColumnListRequest2(Context ctx) {
        // No parameter setter is defined in this class.
        super(ctx, "ip_port","api-web/", "v33/doctor/article/getColumnList");
    }
    @Override
    protected void onSuccess(String cmd, String payload, String tag,
                             String flag) {
        try {
            JSONObject jsonObject = new JSONObject(payload);
            ChannelListResponse response=new ChannelListResponse();

            List<ChannelListResponse.MyColumnItem> list=new ArrayList<ChannelListResponse.MyColumnItem>();
            // The same jsonArray variable is reassigned for each of the three keys, so each block
            // must finish with it before the next lookup replaces it.
            JSONArray jsonArray= JsonUtils.getJsonArray(jsonObject, "myColumn");
            if(jsonArray!=null){
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject obj= JsonUtils.getJsonObjectAt(jsonArray,i);
                    if(obj!=null){
                        ChannelListResponse.MyColumnItem item=new ChannelListResponse.MyColumnItem();
                        // optInt gives 0 for a missing or non-numeric columnId, and optString
                        // gives an empty name, so incomplete entries are still added.
                        item.setColumnId(obj.optInt("columnId"));
                        item.setColumnName(obj.optString("columnName"));
                        list.add(item);
                    }
                }
                // setMyColumn runs only when the array exists, so an absent key leaves the
                // response's default for that group.
                response.setMyColumn(list);
            }

            List<ChannelListResponse.StationaryColumnItem> list1=new ArrayList<ChannelListResponse.StationaryColumnItem>();
            jsonArray= JsonUtils.getJsonArray(jsonObject, "stationaryColumn");
            if(jsonArray!=null){
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject obj= JsonUtils.getJsonObjectAt(jsonArray,i);
                    if(obj!=null){
                        ChannelListResponse.StationaryColumnItem item=new ChannelListResponse.StationaryColumnItem();
                        item.setColumnId(obj.optInt("columnId"));
                        item.setColumnName(obj.optString("columnName"));
                        list1.add(item);
                    }
                }
                // Same rule for the second group: its list is assigned only when
                // "stationaryColumn" is present.
                response.setStationaryColumn(list1);
            }

            List<ChannelListResponse.MoreColumnItem> list2=new ArrayList<ChannelListResponse.MoreColumnItem>();
            jsonArray= JsonUtils.getJsonArray(jsonObject,"moreColumn");
            if(jsonArray!=null){
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject obj= JsonUtils.getJsonObjectAt(jsonArray,i);
                    if(obj!=null){
                        ChannelListResponse.MoreColumnItem item=new ChannelListResponse.MoreColumnItem();
                        item.setColumnId(obj.optInt("columnId"));
                        item.setColumnName(obj.optString("columnName"));
                        list2.add(item);
                    }
                }
                // And for the third group, assigned only when "moreColumn" is present.
                response.setMoreColumn(list2);
            }
            notifySuccess(tag, flag, response);
        } catch (Exception e) {
            // Any exception from the three blocks, not just a JSON parse error, ends here, so one
            // bad group fails the whole response.
            e.printStackTrace();
            notifyFailure(tag, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String payload, String tag, String flag) {
        // Server failures map to 2001 whatever the error code.
        notifyFailure(tag, flag, 2001);
    }
}
