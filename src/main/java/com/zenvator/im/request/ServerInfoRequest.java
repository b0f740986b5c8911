/*
 * Asks the server at the ip_port base for this user's IM connection details and writes them into
 * UserConfig. The request carries the stored extcode, userCode and password. On success, IMID,
 * IMIP and FileUrl are saved as userImid, im_ip and im_ftp, the keys the other requests read, and
 * the ServerInfoCallback gets true. A parse error or a failed request gives false.
 */
package com.zenvator.im.request;

import android.content.Context;

import com.zenvator.image.JsonUtils;
import com.zenvator.net.upload.UploadListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 重新获取ImId
 */
public class ServerInfoRequest extends ApiRequest {

    //回调
    private ServerInfoCallback callback3;

    public ServerInfoRequest(Context context) {
        // The path has no leading slash, so it is appended directly to the ip_port value.
        super(context, "ip_port", "addr/getinfo");
        putParam("type", "0");
        putParam("iCode", getConfig().getString("extcode"));
        putParam("user", getConfig().getString("userCode"));
        putParam("password", getConfig().getString("password"));
        setCallback(new UploadListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String mobileCode = JsonUtils.getString(jsonObject, "mobileCode");
                    String email = JsonUtils.getString(jsonObject, "email");
                    String imId = JsonUtils.getString(jsonObject, "IMID");
                    String imIp = JsonUtils.getString(jsonObject, "IMIP");
                    String imPort = JsonUtils.getString(jsonObject, "IMport");
                    String ftpIp = JsonUtils.getString(jsonObject, "FileUrl");
                    // Config is updated before notifyResult runs, so a callback can read the new
                    // im_ftp right away.
                    getConfig().setString("userImid", imId);
                    getConfig().setString("im_ip", imIp);
                    getConfig().setString("im_ftp", ftpIp);
                    notifyResult(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyResult(false);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyResult(false);
            }
        });
    }

    /**
     * Does nothing when no callback is set.
     */
    private void notifyResult(boolean isSuccess) {
        if (callback3 != null) {
            callback3.onResult(isSuccess);
        }
    }

    /**
     * This is an overload, separate from the parent's setCallback(UploadListener), which the
     * constructor already uses.
     */
    public void setCallback(ServerInfoCallback callback) {
        callback3 = callback;
    }

    public interface ServerInfoCallback {
        void onResult(boolean isSuccess);
    }
}
