/*
 * Runs one form-encoded POST to an API that answers with a JSON envelope, and hands the outcome to
 * subclass hooks and an optional callback. startRequest either queues the task behind a token
 * refresh in progress or runs it on the AsyncTask thread pool. onPreExecute checks the network and
 * context, snapshots the session and shows the dialog on the main thread. doRequest then builds
 * signed parameters and posts them with OkHttp on a worker thread. handleResponse maps the HTTP
 * code, and parseResponse routes the envelope's business code to success, token refresh, forced
 * logout, an upgrade prompt or failure. runSync drives the same steps from the calling thread.
 */
package com.zenvator.network;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.zenvator.area.VersionModel;
import com.zenvator.base.BaseApplication;
import com.zenvator.base.UpdateApkActivity;
import com.zenvator.base.UpdateApkAlertActivity;
import com.zenvator.config.UserConfig;
import com.zenvator.d.user.RefreshTokenRequest;
import com.zenvator.image.CipherUtils;
import com.zenvator.image.CipherUtils.KeyType;
import com.zenvator.image.DateUtils;
import com.zenvator.image.IntentActions;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.image.NetworkUtils2;
import com.zenvator.image.ValueHelper;
import com.zenvator.image.thread.ThreadUtils;
import com.zenvator.library.R;

import com.zenvator.net.version.VersionCheckRequest;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.zenvator.image.CipherUtils.KeyType.KEYBASE64;
import static com.zenvator.image.CipherUtils.KeyType.NONE;
import static com.zenvator.image.CipherUtils.KeyType.PASSWORD;

/**
 * 网络请求基类
 *
 * @param <Result> 请求结果类型
 */
public abstract class ApiRequest<Result> extends AsyncTask<Void, Void, ApiResponse> {

    //请求结果回调
    private ResultCallback<Result> callback;
    /**
     * Random per-request id used as a prefix on every log line, so the lines from one request can
     * be matched up.
     */
    private String logTag;
    /**
     * Config singleton that supplies base URLs, the session token and secret, the device headers
     * and the extra signed fields.
     */
    private UserConfig appInfo;
    //请求URL
    private String url;
    //请求业务参数
    private JSONObject params = new JSONObject();
    //请求前监听
    private OnPreRequestListener preRequestListener;
    //请求后监听
    private OnPostRequestListener postRequestListener;
    /**
     * Written only by executeWithProgress and read in onPreExecute; startRequest alone leaves it
     * false.
     */
    private boolean showProgress;

    private Context context;
    /**
     * Created lazily on first use and reused on later runs; dismissed in onCancelled.
     */
    private Dialog progressDialog;

    /**
     * Fixed at construction and sent as "t"; in PASSWORD mode its last three characters are the
     * key, so a value ending in 456 gives the password "456".
     */
    private String timestamp;
    /** The session as the request starts: a logout that clears it at once still sends it. */
    private String accessToken, sessionSecret;
    /**
     * When non-empty it replaces the JSON built by putParam as the business payload.
     */
    private String rawParams;
    /**
     * With NONE the payload is sent unencrypted as "pa".
     */
    private KeyType encryptMode = NONE;

    @Override
    protected ApiResponse doInBackground(Void... params) {
        // Runs on a pool thread; the request is built and sent here, blocking until the response
        // or a timeout.
        return doRequest(params);
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        // Main thread; AsyncTask calls this only when the task was not cancelled.
        handleResponse(response);
    }

    public interface ResultCallback<Result> {
        /**
         * 请求成功
         *
         * @param code   响应码
         * @param params 扩展参数
         * @param result 请求结果
         */
        void onSuccess(String code, String params, Result result);

        /**
         * 请求失败
         *
         * @param code   响应码
         * @param msg 错误信息
         * @param status 错误状态
         */
        void onError(String code, String msg, int status);
    }

    /**
     * 请求前监听
     */
    public interface OnPreRequestListener {
        /**
         * 准备请求
         */
        void onPreRequest();
    }

    /**
     * 请求后监听
     */
    public interface OnPostRequestListener {
        /**
         * 完成请求
         */
        void onRequestFinished();
    }


    /**
     * 网络请求类 构造方法
     *
     * @param context
     */
    public ApiRequest(Context context) {
        this.context = context;
        this.logTag = ValueHelper.randomRequestId();
        this.timestamp = String.valueOf(System.currentTimeMillis());
        appInfo = UserConfig.getInstance();
    }

    /**
     * 网络请求类 构造方法
     *
     * @param context
     * @param url     完整的接口地址
     */
    public ApiRequest(Context context, String url) {
        this(context);
        setUrl(url);
    }

    /**
     * 网络请求类 构造方法
     *
     * @param context
     * @param interfaceName 接口配置文件名称
     * @param interfacePath 接口路径
     */
    public ApiRequest(Context context, String interfaceName, String interfacePath) {
        this(context);
        // An empty module name makes the URL simply the configured base followed by the path.
        buildUrl(interfaceName, "", interfacePath);
    }

    /**
     * 网络请求类 构造方法
     *
     * @param context
     * @param interfaceName 接口配置文件名称
     * @param moduleName    模块名称
     * @param interfacePath 接口路径
     */
    public ApiRequest(Context context, String interfaceName, String moduleName, String interfacePath) {
        this(context);
        buildUrl(interfaceName, moduleName, interfacePath);
    }

    /**
     * set接口完整路径
     *
     * @param url url
     */
    public void setUrl(String url) {
        this.url = url;
        Logger.logInfo("Request", logTag + "--url=" + this.url);
    }

    /**
     * 拼接接口完整路径
     *
     * @param interfaceName 接口配置文件名称
     * @param moduleName    模块名称
     * @param interfacePath 接口路径
     */
    protected void buildUrl(String interfaceName, String moduleName, String interfacePath) {
        // The pieces are joined with no separator, so any slash must already be in them: base
        // "X/", module "user/" and path "login" give "X/user/login".
        this.url = appInfo.getString(interfaceName) + moduleName + interfacePath;
        Logger.logInfo("Request", logTag + "--url=" + this.url);
    }

    /**
     * 设置请求结果回调
     *
     * @param callback 请求结果回调
     */
    public void setCallback(ResultCallback<Result> callback) {
        this.callback = callback;
    }

    public void notifySuccess(String code, String message, Result result) {
        // Results are dropped silently when the context is no longer valid or no callback is set.
        if (NetworkUtils2.isContextValid(context)) {
            if (callback != null) {
                callback.onSuccess(code, message, result);
            }
        }
    }

    public void notifyFailure(String code, String error, int status) {
        if (NetworkUtils2.isContextValid(context)) {
            if (callback != null) {
                callback.onError(code, error, status);
            }
        }
    }

    /**
     * 设置请求前操作
     *
     * @param preRequestListener 请求前操作 监听
     */
    public void setOnPreRequestListener(OnPreRequestListener preRequestListener) {
        this.preRequestListener = preRequestListener;
    }

    /**
     * 设置请求后操作
     *
     * @param postRequestListener 请求后操作 监听
     */
    public void setOnPostRequestListener(OnPostRequestListener postRequestListener) {
        this.postRequestListener = postRequestListener;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 获取请求的URL
     *
     * @return 请求URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * 获取请求的参数
     *
     * @return String 请求参数
     */
    protected String getParams() {
        // rawParams wins whenever it is non-empty, so any putParam values are then ignored.
        return TextUtils.isEmpty(rawParams) ? params.toString() : rawParams;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * 添加请求参数
     *
     * @param key   key值
     * @param value 相应参数
     */
    protected void putParam(String key, String value) {
        // A JSONException is only logged, so the key is just missing from the payload and the
        // request still goes out.
        try {
            params.put(key, value);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * 添加请求参数
     *
     * @param key   key值
     * @param value 相应参数
     */
    protected void putParam(String key, int value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * 添加请求参数
     *
     * @param key   key值
     * @param value 相应参数
     */
    protected void putParam(String key, JSONObject value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * 添加请求参数
     *
     * @param key   key值
     * @param value 相应参数
     */
    protected void putParam(String key, JSONArray value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * 添加请求参数
     *
     * @param key   key值
     * @param value 参数值
     */
    protected void putParam(String key, Object value) {
        // With org.json a null value removes the key instead of storing null.
        try {
            params.put(key, value);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    protected void setRawParams(String rawParams) {
        this.rawParams = rawParams;
    }

    protected void setTimestamp(String timestamp) {
        // Must be called before execution, because buildParams reads the timestamp for "t" and for
        // the PASSWORD key.
        this.timestamp = timestamp;
    }

    protected String getTimestamp() {
        return timestamp;
    }

    protected void setEncryptMode(KeyType encryptMode) {
        this.encryptMode = encryptMode;
    }

    protected KeyType getEncryptMode() {
        return encryptMode;
    }

    protected UserConfig getAppInfo() {
        return appInfo;
    }

    /**
     * 是否显示请求进度框
     *
     * @param showProgress 是否显示请求进度框
     */
    public void executeWithProgress(boolean showProgress) {
        // The flag is set before startRequest because onPreExecute reads it.
        this.showProgress = showProgress;
        startRequest();
    }

    /**
     * 发送请求
     */
    public void startRequest() {
        // An AsyncTask can run only once, so calls on a running or finished request do nothing.
        if (getStatus() != Status.PENDING) {
            return;
        }
        // While a token refresh is under way the request is handed to the refresh request's
        // pending list rather than sent now.
        if (RefreshTokenRequest.isRefreshing()) {
            RefreshTokenRequest.getInstance(context).addPending(this);
        } else {
            // Uses the parallel pool so separate requests do not queue behind one another on the
            // serial default executor.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 线程池方式开启请求
     */
    public void runSync() {
        // onPreExecute runs on the main thread before the request is built; a request it cancels
        // is not sent.
        FutureTask<Void> preExecute = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
            }
        }, null);
        // onPreExecute touches the UI and the dialog, so it is posted to the main thread.
        ThreadUtils.runOnUiThread(preExecute);
        try {
            // Blocks until onPreExecute has finished, so the session is captured before the
            // parameters are built; a failure there is only logged.
            preExecute.get();
        } catch (Exception e) {
            Logger.logException(e);
        }
        // True when onPreExecute called cancel because there was no network or the context was
        // invalid.
        if (isCancelled()) {
            return;
        }
        // Runs the network call on the calling thread.
        final ApiResponse response = doRequest();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Results are delivered on the main thread, as they would be on the AsyncTask
                // path.
                handleResponse(response);
            }
        });
    }

    private void captureSession() {
        // Read once per request, so the token and secret used for signing and encryption stay the
        // same for the whole build.
        accessToken = appInfo.getString("accessToken");
        sessionSecret = appInfo.getString("sessionSecret");
    }

    /**
     * 准备请求
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // With no network the failure goes through onFailure and the task is cancelled; on the
        // AsyncTask path that skips doInBackground and onPostExecute.
        if (!NetworkUtils2.isNetworkConnected(context)) {
            reportError(getString(R.string.yb_net_connect_failure_toast));
            cancel(true);
            return;
        } else if (!NetworkUtils2.isContextValid(context)) {
            cancel(true);
            return;
        }
        // The session is captured only after both checks pass, so a cancelled request never reads
        // it.
        captureSession();
        if (null != preRequestListener) {
            preRequestListener.onPreRequest();
        }
        if (showProgress) {
            // A dialog that is already showing is not shown twice.
            if (progressDialog == null) {
                progressDialog = createProgressDialog();
                progressDialog.show();
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * 发送请求
     *
     * @return ApiResponse 请求结果
     */
    protected ApiResponse doRequest(Void... params) {
        try {
            ApiResponse response = null;
            //包装请求参数
            Map<String, String> postParams = buildParams();

            //FormBody to post
            FormBody.Builder fb = new FormBody.Builder();
            // Every built parameter, including the signature "s", becomes one form field.
            Set<String> keys = postParams.keySet();
            for (String key : keys) {
                fb.add(key, postParams.get(key));
            }

            //Request
            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("X-Client-Id", appInfo.getDeviceIdHash())
                    .addHeader("X-Request-With", appInfo.getUserAgentTag())
                    .addHeader("User-Agent", appInfo.getUserAgent())
                    .post(fb.build())
                    .build();
            //send
            OkHttpClient client = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            // A new client with 30-second connect and read timeouts is built for each request;
            // execute blocks this thread.
            Response res = client.newCall(request).execute();
            int responseCode = res.code();
            Logger.logInfo("Request", logTag + "--responseCode--" + responseCode);
            // The body is read only for HTTP 200; any other code produces a response built from
            // the code alone.
            if (responseCode == 200) {
                String responseBody = res.body().string();
                Logger.logInfo("Request", logTag + "--onHttpSuccess---responseBody--" + responseBody);
                response = new ApiResponse(responseCode, responseBody);
            } else {
                response = new ApiResponse(responseCode);
            }
            return response;
        } catch (Exception e) {
            Logger.logException(e);
            // A timeout maps to 408, which handleResponse reports as a server-busy message; any
            // other exception, including one from buildParams, maps to 400.
            return new ApiResponse(e instanceof SocketTimeoutException ? 408 : 400);
        }
    }

    /**
     * 处理请求结果
     *
     * @param response 请求结果
     */
    protected void handleResponse(ApiResponse response) {
        // Cleanup always runs through onCancelled, whatever the code.
        super.onPostExecute(response);
        int responseCode = response.getCode();
        // The HTTP status decides first; only a 200 has its envelope parsed for a business code.
        switch (responseCode) {
            case 200: //请求成功
                parseResponse(response.getBody());
                break;
            case 408: //请求超时
                reportError("服务器开小差了，请稍后再试");
                break;
            default: //请求失败
                reportError(response.getBody());
                break;
        }
        // Called directly so the dialog is dismissed and the post listener fires after every
        // handled response, including a token refresh or an upgrade prompt.
        onCancelled();
    }

    /**
     * 解析响应体
     *
     * @param responseBody 响应体
     */
    private void parseResponse(String responseBody) {
        // An empty 200 body is treated as a failure, not a success.
        if (TextUtils.isEmpty(responseBody)) {
            reportError("服务器开小差了，请稍后再试");
            return;
        }
        try {
            JSONObject obj = new JSONObject(responseBody);
            String code = JsonUtils.getString(obj, "code");
            String data = JsonUtils.getString(obj, "data");
            // A missing "data" becomes "{}", so subclasses can always parse params as a JSON
            // object.
            data = TextUtils.isEmpty(data) ? new JSONObject().toString() : data;
            String systime = JsonUtils.getString(obj, "systime");
            // The server time is read from "systime", then "sysTime", and falls back to the local
            // current timestamp.
            systime = TextUtils.isEmpty(systime) ?
                    JsonUtils.getString(obj, "sysTime") : systime;
            systime = TextUtils.isEmpty(systime) ?
                    DateUtils.currentTimestamp() : systime;
            String message = JsonUtils.getString(obj, "msg");
            message = TextUtils.isEmpty(message) ?
                    JsonUtils.getString(obj, "message") : message;
            // Only the codes "000000" and "200" count as success.
            if ("000000".equals(code) || "200".equals(code)) {
                //成功回调
                onSuccess(code, data, systime, message);
            } else if (this instanceof RefreshTokenRequest) {
                // A failing refresh request goes straight to onFailure, so it never starts another
                // refresh for itself.
                onFailure(code, data, systime, message);
            } else if ("000001".equals(code) || "100003".equals(code)) {//token过期 重连
                // Token expired: this request is wrapped and queued on the shared refresh request,
                // which is then started; onFailure is not called.
                RefreshTokenRequest refreshTokenRequest = RefreshTokenRequest.getInstance(context);
                refreshTokenRequest.addPending(new ForwardingRequest(this));
                refreshTokenRequest.executeWithProgress(false);
            } else if ("100002".equals(code)) {//登录状态失效，请重新登录
                //Toast后跳转登录页
                Toast.makeText(context, R.string.yb_login_in_other_mobiel, Toast.LENGTH_SHORT).show();
                // The session is invalid: a toast is shown and the logout broadcast is sent; no
                // subclass hook is called.
                Intent intent = new Intent(IntentActions.Actions.outsideLoginAction);
                context.sendBroadcast(intent);
            } else if ("200001".equals(code) || "200002".equals(code)) {//版本升级提示
                // Parsed before the checks below, because both the upgrade screen and the hooks
                // use it.
                VersionModel versionModel = parseVersionInfo(data);
                // The alert is not started while the update screen is running; NEW_TASK lets a
                // non-activity context start it.
                if (!NetworkUtils2.isActivityRunning(context, UpdateApkActivity.class.getName())) {
                    Intent i = new Intent(context, UpdateApkAlertActivity.class);
                    i.putExtra("version_model", versionModel);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
                // A version-check request gets isImportant as its params instead of the data JSON.
                if (this instanceof VersionCheckRequest) {
                    onFailure(code, versionModel.getIsImportant(), systime, message);
                } else if (!"1".equals(versionModel.getIsImportant())) {//如果不是强制更新
                    // A non-forced upgrade queues a wrapper of this request on the app's resume
                    // callbacks; a forced one ("1") is dropped.
                    BaseApplication.getInstance().addResumeCallback(new ForwardingRequest(this));
                }
            } else {
                // Any other code, including an empty or missing one, is a business failure that
                // carries the server's data and message.
                onFailure(code, data, systime, message);
			}
        } catch (JSONException e) {
            Logger.logException(e);
            // Malformed JSON gets the same generic message as an empty body.
            reportError("服务器开小差了，请稍后再试");
        }
    }

    /**
     * Returns an empty model when "version" is missing; invalid data JSON is only logged.
     */
    private VersionModel parseVersionInfo(String data) {
        VersionModel model = new VersionModel();
        try {
            JSONObject obj = JsonUtils.getJsonObject(new JSONObject(data), "version");
            if (obj != null) {
                model.setDescription(JsonUtils.getString(obj, "description"));//升级描述
                model.setDownloadUrl(JsonUtils.getString(obj, "fileName"));//下载路径
                model.setIsImportant(JsonUtils.getString(obj, "isImportant"));//1:强制升级
                model.setVersionCode(JsonUtils.getString(obj, "innerVersion"));//升级版本
                model.setVersionName(JsonUtils.getString(obj, "versionNumber"));//升级版本名
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return model;
    }

    /**
     * params holds the envelope's "data" string, which is never empty.
     */
    protected abstract void onSuccess(String code, String params, String systime, String message);

    /**
     * Also reached through reportError with empty code, params and systime; an empty code marks a
     * local or HTTP-level failure.
     */
    protected abstract void onFailure(String code, String params, String systime, String message);

    /**
     * 请求完成
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Each step is guarded by a valid context so nothing touches a screen that has gone away.
        if (NetworkUtils2.isContextValid(context) && progressDialog != null) {
            progressDialog.dismiss();
        }
        if (NetworkUtils2.isContextValid(context) && null != postRequestListener) {
            postRequestListener.onRequestFinished();
        }
    }

    /**
     * 回调错误信息
     *
     * @param errMsg 错误信息
     */
    private void reportError(String errMsg) {
        // Local and HTTP failures have no envelope, so only the message is passed on.
        onFailure("", "", "", errMsg);
    }

    /**
     * 生成请求参数
     *
     * @return 请求参数
     * @throws Exception Exception
     */
    private Map<String, String> buildParams() throws Exception {
        // Fixed protocol fields come first, then the payload, then the session fields, and the
        // signature is added last.
        Map<String, String> allParams = new HashMap<String, String>();
        allParams.put("f", "json");
        allParams.put("v", "2.0");
        allParams.put("sm", "MD5");
        allParams.put("sep", appInfo.getSep());
        allParams.put("t", timestamp);

        // 业务参数
        String innerParams = this.getParams();
        Logger.logInfo("Request", logTag + "-pa--" + innerParams);

        if (encryptMode == PASSWORD) {
            // Needs a timestamp of at least three characters; a shorter one throws, and doRequest
            // turns that into a 400.
            String password = timestamp.substring(timestamp.length()-3);
            innerParams = CipherUtils.encrypt(innerParams, password, PASSWORD);
        } else if (encryptMode == KEYBASE64) {
            // Encrypts with the secret captured in onPreExecute.
            innerParams = CipherUtils.encrypt(innerParams, sessionSecret, KEYBASE64);
        }
        allParams.put("pa", innerParams);

        // The refresh request sends neither the ignored-versions list nor the old token.
        if (!(this instanceof RefreshTokenRequest)) {
            allParams.put("update", appInfo.getIgnoreVersions());
            if (!TextUtils.isEmpty(accessToken)) {//不等于空的时候才需要传token
                allParams.put("token", accessToken);
            }
        }

        // sign
        String sign = CipherUtils.sign(allParams, TextUtils.isEmpty(sessionSecret) ? null : sessionSecret);
        // The signature covers every field added before it but not "s" itself; it is keyed by the
        // session secret, or null when there is none.
        allParams.put("s", sign);
        // 日志中不输出token
        Map<String, String> loggedParams = new HashMap<String, String>(allParams);
        // Only the logged copy loses the token; the map returned and sent still has it.
        loggedParams.remove("token");
        Logger.logInfo("Request", logTag+"-getParams--"+loggedParams);
        return allParams;
    }

    /**
     * 创建请求小菊花对话框
     *
     * @return 请求对话框
     */
    protected Dialog createProgressDialog() {
        // Subclasses may override this to use a different dialog.
        return createRequestDialog(context);
    }

    /**
     * 创建请求小菊花对话框
     *
     * @param context 上下文
     * @return 请求对话框
     */
    public static Dialog createRequestDialog(Context context) {
        // Can still be closed with back, but not by touching outside it.
        Dialog dialog = new Dialog(context, R.style.YbDialogStyle);
        dialog.setContentView(R.layout.request_progress);
        dialog.setCanceledOnTouchOutside(false);
        // The window attributes are set to wrap their content.
        LayoutParams params = dialog.getWindow().getAttributes();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        return dialog;
    }

    /**
     * 创建登录小菊花对话框
     *
     * @param context 上下文
     * @return 请求对话框
     */
    public static Dialog createLoginDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.YbDialogStyle);
        dialog.setContentView(R.layout.login_progress);
        // Unlike the request dialog, this one cannot be closed with back.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        LayoutParams params = dialog.getWindow().getAttributes();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        return dialog;
    }

    protected static String generateNonce(final String origin) {
        // The nonce is the current time in whole seconds followed by the origin's hash modulo
        // 1000; with seconds S and remainder 42 it is S + "42". The remainder is not zero-padded,
        // so 7 gives S + "7" and the length varies.
        long rest = Math.abs(origin.hashCode()) % 1000;
        String sTime = String.valueOf(System.currentTimeMillis());
        sTime = sTime.substring(0, sTime.length() - 3);
        String nonce = sTime + String.valueOf(rest);
        return nonce;
    }
}
