/*
 * Uploads the file that FileUtils.saveEncryptedFile produces as a multipart form POST, and reports
 * the result to an UploadListener on the main thread. upload() checks connectivity, has the file
 * written under a time id, builds the URL and headers from UserConfig, and wraps the body so
 * upload progress drives a ProgressDialog. ResponseCallback brings OkHttp's result to the main
 * thread. There the saved file is deleted and the JSON reply is mapped to onSuccess or onFailure.
 * setCallback should be called before upload so that results reach a listener.
 */
package com.zenvator.net.upload;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvator.config.UserConfig;
import com.zenvator.image.FileUtils;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.image.NetworkUtils2;
import com.zenvator.library.R;
import com.zenvator.net.upload.progress.ProgressListener;
import com.zenvator.widget.ProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader {

    private Context context;
    private String directory;
    private UploadListener callback;
    private String apiPath = "";
    private ProgressDialog progressDialog;
    /**
     * Shared with the response callbacks, which delete the file once any outcome is known.
     */
    private File imageFile;

    /**
     * @param apiPath 地址路径
     */
    public ImageUploader(Context context, String apiPath, String directory) {
        this.context = context;
        this.apiPath = apiPath;
        this.directory = directory;
        // The dialog is created once per uploader and reused by every upload on it.
        progressDialog = new ProgressDialog(context, context.getString(R.string.yb_upload_wating),
                context.getString(R.string.yb_uploading), false);
    }

    public void setCallback(UploadListener callback) {
        this.callback = callback;
    }

    public void upload() {
        // Without a network only a toast is shown and no callback is invoked.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.yb_net_connect_failure_toast, Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The same time id is passed to saveEncryptedFile and sent as the "t" header,
                // which ties the request to the saved file.
                String timer = FileUtils.generateTimeId();
                imageFile = FileUtils.saveEncryptedFile(context, directory, timer);

                UserConfig userInfo = UserConfig.getInstance();
                // The query string carries the access token. The "?" is appended literally, so
                // indexOf in the log line never returns -1, and only the part before the query is
                // logged.
                String httpUrl = userInfo.getString("ip_port") + "api-web/" + apiPath + "?sep="
                        + userInfo.getSep() + "&token=" + userInfo.getString("accessToken")
                        + "&update=" + userInfo.getIgnoreVersions();
                //不记录带token的查询参数
                Logger.logInfo("ImageUploadRequest", "httpUrl=" + httpUrl.substring(0, httpUrl.indexOf('?')));


                //创建RequestBody
                RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), imageFile);

                //构建MultipartBody
                MultipartBody multipartBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", imageFile.getName(), body)
                        .build();
                Logger.logInfo("ImageUploadRequest", "add file====" + imageFile.getName());

                Request request = new Request.Builder()
                        .url(httpUrl)
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("X-Client-Id", userInfo.getDeviceIdHash())
                        .addHeader("X-Request-With", userInfo.getUserAgentTag())
                        .addHeader("User-Agent", userInfo.getUserAgent())
                        .addHeader("t", timer)
                        .post(HttpUtils.createProgressRequestBody(multipartBody, new ProgressListener() {
                            // ProgressListener delivers these calls on the main thread, so the
                            // dialog is updated directly.
                            @Override
                            public void onStart() {
                                progressDialog.show();
                            }

                            @Override
                            public void onProgress(long bytesWrite, long contentLength) {
                                // Multiplying in long before the cast keeps large sizes from
                                // overflowing: for 51200 of 204800 bytes this gives 5120000 /
                                // 204800 = 25.
                                int i = (int) (bytesWrite * 100 / contentLength);
                                progressDialog.setProgress(i);
                            }

                            @Override
                            public void onFinish() {
                                progressDialog.dismiss();
                            }
                        }))
                        .build();
                // A new client is built for each upload. retryOnConnectionFailure lets OkHttp send
                // the body again on a failed connection. Only the connect timeout is set (30
                // seconds), so read and write keep OkHttp's defaults. Two separate
                // SystemTrustManager instances are used, one inside the socket factory and one
                // given to OkHttp, and both defer to the system trust store.
                OkHttpClient client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .sslSocketFactory(HttpUtils.createSslSocketFactory(), new HttpUtils.SystemTrustManager())
                        .hostnameVerifier(new HttpUtils.SystemHostnameVerifier()) //设置https认证
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .build();
                client.newCall(request).enqueue(new ResponseCallback() {
                    @Override
                    public void onError() {
                        // A transport failure deletes the saved file and reports 400 with an empty
                        // message.
                        if (null != imageFile && imageFile.exists())
                            imageFile.delete();
                        if (null != callback)
                            callback.onFailure(400, "");
                    }

                    @Override
                    public void onResponse(int code, String body, String message) {
                        Logger.logInfo("ImageUploadRequest", "code=" + code + " body= " + body + " message=" + message);
                        // The file is deleted before the callback check, so it is removed even
                        // when no listener is set.
                        if (null != imageFile && imageFile.exists())
                            imageFile.delete();
                        if (null == callback) return;
                        // Success needs a JSON body whose "code" is "000000"; its "data" then goes
                        // to onSuccess. Any other code is parsed as an int, so "100023" gives
                        // onFailure(100023, msg). An empty body, bad JSON or a non-numeric code
                        // each give 400.
                        if (code == 200) {
                            if (TextUtils.isEmpty(body)) {
                                callback.onFailure(400, "服务器开小差了，请稍后再试");
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                JsonUtils.getString(jsonObject, "systime");
                                String data = JsonUtils.getString(jsonObject, "data");
                                String msgCode = JsonUtils.getString(jsonObject, "code");
                                String msg = JsonUtils.getString(jsonObject, "msg");
                                if ("000000".equals(msgCode)) {
                                    callback.onSuccess(data);
                                } else {
                                    callback.onFailure(Integer.parseInt(msgCode), msg);
                                }
                            } catch (JSONException e) {
                                callback.onFailure(400, "服务器开小差了，请稍后再试");
                                Logger.logException(e);
                            } catch (NumberFormatException e) {
                                callback.onFailure(400, "服务器开小差了，请稍后再试");
                            }
                        } else if (code == 408) {//连接超时
                            // A 408 keeps its status, while the else branch below reports every
                            // other HTTP status as 400.
                            callback.onFailure(code, "服务器开小差了，请稍后再试");
                        } else {
                            callback.onFailure(400, "服务器开小差了，请稍后再试");
                        }

                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                // An IOException thrown while preparing the upload is also reported as 400.
                callback.onFailure(400, "服务器开小差了，请稍后再试");
            }
        }
    }
}
