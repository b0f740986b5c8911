/*
 * Shows the release notes of a new version and downloads its APK to external storage, then opens
 * the package installer. The VersionModel arrives as the serializable extra "versionModel", and
 * its description is split on "|" into list rows under a header. The update button builds an
 * OkHttpClient whose network interceptor wraps the body in ProgressResponseBody, and the
 * ResponseCallback copies the bytes to APK_PATH. downloadCall is the shared state: it is non-null
 * while a download runs and is cleared by resetDownloadState.
 */
package com.zenvator.base;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvator.area.VersionModel;
import com.zenvator.image.NetworkUtils2;
import com.zenvator.image.Logger;
import com.zenvator.library.R;
import com.zenvator.net.upload.ResponseCallback;
import com.zenvator.net.upload.progress.ProgressListener;
import com.zenvator.net.upload.progress.ProgressResponseBody;
import com.zenvator.widget.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 1.检查更新->2.显示更新窗口->3.下载新版本apk
 */
public class UpdateApkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fixed file at the root of external storage. Each download replaces it, and installApk opens
     * the same path.
     */
    private static final String APK_PATH = Environment.getExternalStorageDirectory() + File.separator + "doctor_app.apk";

    private ListView listView;
    private TextView titleView, descView;
    private Button updateButton;
    private ProgressBar progressBar;
    /**
     * Null when idle. It is set when a download starts and cleared by resetDownloadState.
     */
    private Call downloadCall;
    private VersionModel versionModel;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_updateapk;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.yb_updateapk_title, true);
        listView = (ListView) findViewById(R.id.list);
        // The header is inflated with listView for its layout params but not attached. It is then
        // added with addHeaderView so it scrolls together with the notes.
        View headerView = LayoutInflater.from(this).inflate(R.layout.updateapk_list_header, listView, false);
        listView.addHeaderView(headerView);
        titleView = (TextView) headerView.findViewById(R.id.tvTitle);
        updateButton = (Button) headerView.findViewById(R.id.btnUpdate);
        descView = (TextView) headerView.findViewById(R.id.tvDescLable);
        progressBar = (ProgressBar) headerView.findViewById(R.id.progress_horizontal);
        // A maximum of 100 matches the percentage computed in onProgress.
        progressBar.setMax(100);

        descView.setText(getString(R.string.yb_update_apk_update_content_lable, getString(R.string.app_name)));
    }

    @Override
    protected void initData() {
        versionModel = (VersionModel) getIntent().getSerializableExtra("versionModel");
        String title = getString(R.string.yb_update_apk_content, getString(R.string.app_name)) +
                versionModel.getVersionName();
        titleView.setText(title);

        // split takes a regex, so the pipe is escaped. For example, "A|B|C" gives three rows.
        String[] contents = versionModel.getDescription().split("\\|");
        UpdateApkAdapter adapter = new UpdateApkAdapter(this);
        adapter.addAll(contents);
        listView.setAdapter(adapter);

        // For an important version ("1") all other activities are closed. Leaving this screen then
        // ends in the app exit inside cancelUpdate.
        if ("1".equals(versionModel.getIsImportant())) {
            getBaseApplication().finishOtherActivities(this);
        }
    }

    @Override
    protected void initListeners() {
        updateButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // isExecuted is true once the call has been enqueued. While a download is running, the
        // user must confirm before it is cancelled; the negative button keeps it running.
        if (downloadCall != null && downloadCall.isExecuted()) {
            MessageDialog.showTwoButtons(this, getString(R.string.yb_tips), getString(R.string.yb_update_dialog_content), getString(R.string.yb_cancel),
                    getString(R.string.yb_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    cancelUpdate();
                                    break;
                            }
                        }
                    });
        } else {
            cancelUpdate();
        }
    }

    /**
     * Cancels the running download first. onError checks isCanceled, so this cancel does not show
     * a failure toast.
     */
    private void cancelUpdate() {
        if (downloadCall != null && downloadCall.isExecuted()) {
            downloadCall.cancel();
        }
        if ("1".equals(versionModel.getIsImportant())) {
//            强制更新的不能取消
            getBaseApplication().exitAppWithMessage(0, R.string.yb_version_low_toast);
        } else {
//            非强制更新的取消后再不提示
            getPrefs().setString("ignoreVersionKey", versionModel.getVersionCode());
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == updateButton) {
            // Only one download at a time: taps are ignored while downloadCall is set.
            if (downloadCall != null) {
                return;
            }
            if (!NetworkUtils2.isNetworkAvailable(this)) {
                showToast(R.string.yb_net_connect_failure_toast);
                return;
            }
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                showToast(R.string.yb_screen_contacts_edit_photo_noSDCARD);
                return;
            }
            String downloadUrl = versionModel.getDownloadUrl();
            // The URL must be non-empty and start with "http", a check that also accepts https
            // links.
            if (TextUtils.isEmpty(downloadUrl) || !downloadUrl.startsWith("http")) {
                showToast(R.string.yb_upload_apk_failed_toast);
                return;
            }
            Request request = new Request.Builder().url(downloadUrl).build();

            // A new client is built for each download. Because the interceptor wraps the response
            // body, the listener below is driven by reads of that body, which happen in the copy
            // loop of onResponse.
            downloadCall = new OkHttpClient.Builder().addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(),
                            new ProgressListener() {
                                @Override
                                public void onStart() {
                                    updateButton.setEnabled(false);
                                    updateButton.setText(R.string.yb_update_apk_btn_contenting);
                                }

                                @Override
                                public void onProgress(long bytesRead, long contentLength) {
                                    // Whole percent of bytes read. For example, 512 of 2048 bytes
                                    // gives 25.
                                    int progress = (int) (bytesRead * 100 / contentLength);
                                    progressBar.setProgress(progress);
                                }

                                @Override
                                public void onFinish() {
                                    // The state is reset before installing, and installApk then
                                    // finishes this activity.
                                    resetDownloadState();
                                    installApk();
                                }
                            })).build();
                }
            }).retryOnConnectionFailure(true)
                    .connectTimeout(5L, TimeUnit.SECONDS)
                    .build().newCall(request);
            downloadCall.enqueue(new ResponseCallback() {
                @Override
                public void onError() {
                    // A cancel from cancelUpdate also arrives here, and in that case the toast is
                    // skipped. The state is reset either way.
                    if (!downloadCall.isCanceled()) {
                        showToast(R.string.yb_upload_apk_failed_toast);
                    }
                    resetDownloadState();
                }

                @Override
                public void onResponse(int status, String str, String hintMessage) {
                    // A 2xx status is only logged. 408 gets the connection-failure toast and every
                    // other status gets the download-failure toast. All paths reset the state.
                    if (status >= 200 && status < 300) {
                        Log.i("UpdateApkActivity", "OkHttp response is successful. Code is: " + status);
                    } else {
                        Log.i("UpdateApkActivity", "OkHttp response is not successful. Code is: " + status);
                        if (status == 408) {
                            showToast(R.string.yb_net_connect_failure_toast);
                        } else {
                            showToast(R.string.yb_upload_apk_failed_toast);
                        }
                    }
                    resetDownloadState();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // On success the body is streamed to APK_PATH in 1 KB chunks. The full copy
                    // finishes before the response is handed to the base callback.
                    if (response.isSuccessful()) {
                        Log.v("UpdateApkActivity", "the request was successfully received, understood, and accepted.");
                        InputStream is = null;
                        FileOutputStream fos = null;
                        try {
                            File apkFile = new File(APK_PATH);
                            // Removes any copy left from an earlier download before writing the
                            // new file.
                            if (apkFile.exists()) {
                                apkFile.delete();
                            }
                            is = response.body().byteStream();
                            fos = new FileOutputStream(apkFile);
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            super.onResponse(call, response);
                        } catch (IOException e) {
                            Logger.logException(e);
                            // An IOException during the copy is logged and routed to onFailure.
                            // The finally block closes both streams in either case.
                            onFailure(call, e);
                        } finally {
                            if (fos != null) {
                                fos.close();
                            }
                            if (is != null) {
                                is.close();
                            }
                        }
                    } else {
                        super.onResponse(call, response);
                    }
                }
            });
        }
    }

    /**
     * Runs on every end path: finish, error and non-2xx status. Clearing downloadCall is what lets
     * the button start a new download.
     */
    private void resetDownloadState() {
        updateButton.setEnabled(true);
        updateButton.setText(R.string.yb_update_apk_btn_content);
        progressBar.setProgress(0);
        downloadCall = null;
    }

    /**
     * Opens the downloaded file with the package-archive MIME type in a new task, then closes this
     * screen.
     */
    private void installApk() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(APK_PATH));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
