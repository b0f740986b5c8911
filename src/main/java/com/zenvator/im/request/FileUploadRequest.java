/*
 * Uploads one file, plus an optional second file, to the uploadFile endpoint under the im_ftp base
 * as a multipart POST, and reports the server's JSON verdict to an UploadListener. The constructor
 * only stores the message details. upload builds a JSON description with
 * ImMessageUtils.buildVoiceContent, including both file sizes, and attaches it as the data part,
 * followed by the files as oFile and tFile. The body is wrapped by
 * HttpUtils.createProgressRequestBody and sent asynchronously through OkHttp. The response is
 * reduced to onSuccess with the data field, or to onFailure.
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
import com.zenvator.im.util.ImMessageUtils;
import com.zenvator.library.R;
import com.zenvator.net.upload.HttpUtils;
import com.zenvator.net.upload.ResponseCallback;
import com.zenvator.net.upload.UploadListener;
import com.zenvator.net.upload.progress.ProgressListener;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 文件上传
 */
public class FileUploadRequest {
    private static final MediaType OCTET_STREAM_TYPE = MediaType.parse("application/octet-stream");
    private Context context;
    private String sender;
    private String receiver;
    /**
     * Path of the optional second file, sent as part tFile. An empty or null value means no second
     * part is added.
     */
    private String localFilePath;
    /**
     * Path of the file that is always sent as part oFile. Its length also goes into the data JSON.
     */
    private String remoteFilePath;
    private int messageType;
    private int sessionType;
    private UploadListener callback;
    private ProgressListener uploadListener;

    public FileUploadRequest(Context context, String sender, String receiver, String localFilePath, String remoteFilePath, int messageType, int sessionType) {
        this.context = context;
        this.sender = sender;
        this.receiver = receiver;
        this.localFilePath = localFilePath;
        this.remoteFilePath = remoteFilePath;
        this.messageType = messageType;
        this.sessionType = sessionType;
    }

    public void setCallback(UploadListener callback) {
        this.callback = callback;
    }

    public void upload() {
        // With no network, shows a toast and returns without calling any listener.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.yb_net_connect_failure_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        UserConfig config = UserConfig.getInstance();
        // The endpoint is the im_ftp value from UserConfig with /file/uploadFile appended.
        // ServerInfoRequest is the code shown that stores that key.
        String url = config.getString("im_ftp") + "/file/uploadFile";

        Logger.logInfo("IMUploadRequest", "httpUrl=" + url);
        // File only wraps the path. length() reports 0 for a missing file, and that 0 is what goes
        // into the data JSON.
        File oFile = new File(remoteFilePath);
        File tFile = null;
        // Only a non-empty localFilePath adds the second file. Otherwise its size is sent as "0"
        // and no tFile part is added.
        if (!TextUtils.isEmpty(localFilePath)) {
            tFile = new File(localFilePath);
        }
        // Sizes are sent as decimal strings. For example, a 2048-byte oFile and no tFile give
        // "2048" and "0".
        JSONObject params = ImMessageUtils.buildVoiceContent(config, sender, receiver, "",
                String.valueOf(sessionType),
                "" + oFile.length(),
                tFile == null ? "0" : "" + tFile.length(),
                messageType, false);

        RequestBody dataBody = RequestBody.create(OCTET_STREAM_TYPE, params.toString());
        // File bodies read from disk when OkHttp writes the request, not at this point.
        RequestBody oFileBody = RequestBody.create(OCTET_STREAM_TYPE, oFile);

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("data", null, dataBody)
                .addFormDataPart("oFile", oFile.getName(), oFileBody);

        if (tFile != null) {
            RequestBody tFileBody = RequestBody.create(OCTET_STREAM_TYPE, tFile);
            multipartBuilder.addFormDataPart("tFile", tFile.getName(), tFileBody);
        }

        // The multipart body is wrapped for progress reporting before it is posted. The headers
        // are the same ones ApiRequest sends.
        Request request = new Request.Builder().url(url)
                .header("Content-Type", "application/x-www-form-urlencoded").addHeader("X-Client-Id", config.getDeviceIdHash())
                .addHeader("X-Request-With", config.getUserAgentTag()).addHeader("User-Agent", config.getUserAgent())
                .addHeader("t", String.valueOf(System.currentTimeMillis())).post(HttpUtils.createProgressRequestBody(multipartBuilder.build(), uploadListener))
                .build();
        // A new client is built for each upload, with a 30-second connect timeout and retry on
        // connection failure.
        OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(true)
                .connectTimeout(30L, TimeUnit.SECONDS).build();
        client.newCall(request).enqueue(new ResponseCallback() {
            @Override
            public void onError() {
                // Transport errors become code 400 with an empty message.
                if (callback != null) {
                    callback.onFailure(400, "");
                }
            }

            @Override
            public void onResponse(int code, String body, String message) {
                Logger.logInfo("IMUploadRequest", "code=" + code + " body= " + body + " message=" + message);
                if (callback == null) {
                    return;
                }
                // Success needs HTTP 200, a non-empty JSON body and a code field equal to the
                // string 200000. A non-numeric server code is reported as 0.
                if (code == 200) {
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
                    // A 408 status is passed on with its own code.
                    callback.onFailure(code, "服务器开小差了，请稍后再试");
                } else {
                    // Any other HTTP status is reported as 400 rather than as the status received.
                    callback.onFailure(400, "服务器开小差了，请稍后再试");
                }
            }
        });
    }

}
