/*
 * Deletes an article identified by the caller's parameters; the reply body is ignored and success
 * is signalled with a null result, while server error codes are mapped to 2002, 2003 or 2001.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.model.EmptyBean;
import com.zenvator.network.ApiRequest;

import java.util.Map;

/**
 * 描述：文章删除
 */
public class DeleteArticleRequest extends ApiRequest<EmptyBean> {
    /**
     * @param ctx 上下文
     */
    public DeleteArticleRequest(Context ctx) {
        super(ctx, "ip_port", "api-web/", "v33/doctor/article/article/delete");
    }
    /**
     * Copies each map entry into the request parameters; an empty map adds none.
     */
    public void requestAll(Map<String,String> map) {
        for (String key : map.keySet()) {
            putParam(key, map.get(key));
        }
    }
    @Override
    protected void onSuccess(String cmd, String payload, String tag, String flag) {
        // No EmptyBean is ever built, so callers must expect null as the success value.
        notifySuccess(tag,flag,null);
    }

    @Override
    protected void onFailure(String code, String payload, String tag, String flag) {
        // ef1000 becomes 2002, ef1001 becomes 2003, anything else 2001.
        if(code.equals("ef1000")) {
            notifyFailure(tag, flag, 2002);
        } else if(code.equals("ef1001")){
            notifyFailure(tag, flag, 2003);
        } else {
            notifyFailure(tag, flag, 2001);
        }
    }
}
