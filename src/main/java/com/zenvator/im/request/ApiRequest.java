/*
 * Builds one POST to a server path whose base URL is read from UserConfig, and reports the parsed
 * result to an UploadListener. The constructor resolves the URL and a log tag. Callers then add
 * parameters with putParam, set a listener and call send, which runs the request asynchronously
 * through OkHttp. The response is reduced to onSuccess with the body's data field, or to onFailure
 * with a code and a message.
 */
package com.zenvator.im.request;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.zenvator.config.UserConfig;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.image.NetworkUtils2;
import com.zenvator.image.ValueHelper;
import com.zenvator.library.R;
import com.zenvator.net.upload.ResponseCallback;
import com.zenvator.net.upload.UploadListener;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {
    private static final MediaType OCTET_STREAM_TYPE = MediaType.parse("application/octet-stream");
    private Context context;
    private UserConfig config;
    private String url;
    /**
     * Random tag put in front of both log lines, so a request and its response can be matched.
     */
    private String requestId;
    private JSONObject params = new JSONObject();
    private UploadListener callback;

    public ApiRequest(Context context, String baseUrlKey, String apiPath) {
        this.context = context;
        this.requestId = ValueHelper.randomRequestId();
        this.config = UserConfig.getInstance();
        // Passes an empty middle segment, so the URL is the configured base followed directly by
        // apiPath with no separator added. For example, base "B" and path "/x" give "B/x".
        buildUrl(baseUrlKey, "", apiPath);
    }

    public UserConfig getConfig() {
        return config;
    }

    /**
     * Joins the three parts as they are. It can be called again after construction to change the
     * target before send.
     */
    public void buildUrl(String serverUrlKey, String productBaseUrlKey, String apiPath) {
        String baseUrl = config.getString(serverUrlKey);
        url = baseUrl + productBaseUrlKey + apiPath;
    }

    /**
     * Stores the value under name in the JSON body. A later put with the same name replaces the
     * earlier value.
     */
    public void putParam(String name, String value){
        try {
            params.put(name, value);
        }catch (JSONException e){
            Logger.logException(e);
        }
    }

    public void setCallback(UploadListener callback) {
        this.callback = callback;
    }

    public void send() {
        // With no network, shows a toast and returns without calling the listener, so no onFailure
        // arrives.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.yb_net_connect_failure_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        // The whole parameter object goes out as one octet-stream form part named data, not as
        // separate form fields.
        RequestBody dataBody = RequestBody.create(OCTET_STREAM_TYPE, params.toString());
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("data", null, dataBody)
                .build();

        Logger.logInfo("IMRequest", requestId + " httpUrl=" + url);
        // Header t carries the current epoch milliseconds at the time the request is built.
        Request request = new Request.Builder().url(url)
                .header("Content-Type", "application/x-www-form-urlencoded").addHeader("X-Client-Id", config.getDeviceIdHash())
                .addHeader("X-Request-With", config.getUserAgentTag()).addHeader("User-Agent", config.getUserAgent())
                .addHeader("t", String.valueOf(System.currentTimeMillis())).post(requestBody)
                .build();
        // A new client is built for each send, with a 30-second connect timeout and retry on
        // connection failure.
        OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(true)
                .connectTimeout(30L, TimeUnit.SECONDS).build();
        client.newCall(request).enqueue(new ResponseCallback() {
            @Override
            public void onError() {
                // Transport errors are reported as code 400 with an empty message.
                if (callback != null) {
                    callback.onFailure(400, "");
                }
            }

            @Override
            public void onResponse(int code, String body, String message) {
                Logger.logInfo("IMRequest", requestId + " code=" + code + " body= " + body + " message=" + message);
                if (callback == null) {
                    return;
                }
                // HTTP 200 is only the first check. The body must parse as JSON whose code field
                // equals the string 200000 to reach onSuccess. Any other code is passed on as an
                // int, or as 0 when it is not numeric.
                if (code == 200) {
                    // An empty body counts as failure 400.
                    if (TextUtils.isEmpty(body)) {
                        callback.onFailure(400, "服务器开小差了，请稍后再试");
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        String systime = JsonUtils.getString(jsonObject, "systime");
                        String data = JsonUtils.getString(jsonObject, "data");
                        String serverCode = JsonUtils.getString(jsonObject, "code");
                        String msg = JsonUtils.getString(jsonObject, "msg");
                        if ("200000".equals(serverCode)) {
                            callback.onSuccess(data);
                        } else {
                            callback.onFailure(ValueHelper.parseIntOrDefault(serverCode, 0), msg);
                        }
                    } catch (JSONException e) {
                        callback.onFailure(400, "服务器开小差了，请稍后再试");
                        Logger.logException(e);
                    }
                } else if (code == 408) {
                    // The 408 branch and the branch for every other status both report the HTTP
                    // code with the same retry-later text.
                    callback.onFailure(code, "服务器开小差了，请稍后再试");
                } else {
                    callback.onFailure(code, "服务器开小差了，请稍后再试");
                }
            }
        });
    }
}
