/*
 * Downloads the media of chat messages on four worker threads and reports each finished request
 * back on the main thread. enqueue wraps a message and its callback in a DownloadRequest and hands
 * a DownloadTask to the pool. The task parses the message body and marks the message as
 * downloading. It fetches the thumbnail (images and videos only) and the original file unless they
 * are already on disk, then saves the paths and status. Last, it posts the request to one shared
 * main-looper Handler, which calls the callback.
 */
package com.zenvator.im.ui.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenvator.im.bean.ChatMessage;
import com.zenvator.im.bean.ImMessage;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.im.util.ImMessageUtils;
import com.zenvator.im.util.ImMsgUtil;
import com.zenvator.image.FileUtils;
import com.zenvator.image.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {

    private Context context;

    private ExecutorService executor;

    public DownloadQueue(Context context) {
        this.context = context;
        // At most four downloads run at once; later tasks wait in the pool's queue and start in
        // the order they were submitted.
        executor = Executors.newFixedThreadPool(4);
    }

    public synchronized void enqueue(ChatMessage message, DownloadRequest.DownloadCallback callback) {
        DownloadRequest request = new DownloadRequest();
        request.setMessage(message);
        request.setCallback(callback);
        executor.execute(new DownloadTask(request));
    }

    /**
     * Created lazily under the class lock and shared by every DownloadQueue instance, so all
     * callbacks go through one main-thread handler.
     */
    private static DownloadHandler sHandler;

    private static Handler getHandler() {
        synchronized (DownloadQueue.class) {
            if (sHandler == null) {
                sHandler = new DownloadHandler();
            }
            return sHandler;
        }
    }

    private static class DownloadHandler extends Handler {

        public DownloadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // obj is the DownloadRequest posted at the end of DownloadTask.run; the callback gets
            // the updated ChatMessage, and a request with a null callback is simply dropped.
            DownloadRequest request = (DownloadRequest) msg.obj;
            if (request.getCallback() != null) {
                request.getCallback().onDownloaded(request.getMessage());
            }
        }

    }

    public class DownloadTask implements Runnable {

        private DownloadRequest request;

        public DownloadTask(DownloadRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            if (request == null) {
                return;
            }
            ChatMessage imMsg = request.getMessage();
            Logger.logInfo("IM-DownloadQueue", "zw====== ConnectionThread run ==");
            Logger.logInfo("IM-DownloadQueue", "zw====== ConnectionThread run ==request.imMsg.getBody()= " + imMsg.getBody());
            // When parsing yields null the task ends here, with no status change, no save and no
            // callback.
            ImMessage body = ImMessageUtils.parseImContent(imMsg.getBody());
            if (body == null) {
                return;
            }
            String contentType = body.getContentType();
            String tUrl = body.gettUrl();
            String oUrl = body.getoUrl();
            // The local file name is the last path segment, e.g. "files/2/a1.jpg" gives "a1.jpg";
            // a URL with no slash is used whole.
            String[] split = oUrl.split("/");
            String oFilename = split[split.length - 1];
            String tFilename = "";
            if (!TextUtils.isEmpty(tUrl)) {
                split = tUrl.split("/");
                tFilename = split[split.length - 1];
            }
            boolean ret = true;
            // 标记为下载中
            imMsg.setFileStatus(2);
            // Only a message that already has a database id gets the in-progress status written at
            // once; saveOrUpdateMsg at the end stores the outcome either way.
            if (imMsg.getId() > 0) {
                context.getContentResolver().update(IMDBProvider.messagesUri, imMsg.getContentValues(),
                        "id=?", new String[]{String.valueOf(imMsg.getId())});
            }

            // Files already on disk are reused, so a thumbnail or original found here is not
            // downloaded again.
            String tPath = FileUtils.getExistingFilePath(context, tFilename, "image/thumbnail");
            if (contentType.equals("image/*") || contentType.equals("video/*")) {
                if (TextUtils.isEmpty(tPath)) {
                    ret = ImMessageUtils.downloadFile(context, tUrl, tFilename, "image/thumbnail");
                    Logger.logInfo("IM-DownloadQueue", "zw======== ConnectionThread run downloadFile tUrl = " + ret);
                    if (ret) {
                        tPath = FileUtils.getExistingFilePath(context, tFilename, "image/thumbnail");
                    }
                }
                if (!TextUtils.isEmpty(tPath)) {
                    imMsg.setTPath(tPath);
                    Logger.logInfo("IM-DownloadQueue", "zw======ConnectionThread tPath=" + tPath);
                }
            }

            String oPath = FileUtils.getExistingFilePath(context, oFilename, contentType);
            if (TextUtils.isEmpty(oPath)) {
                // ret is overwritten only here, so if the original already exists locally ret
                // keeps the thumbnail result, and if nothing was downloaded it stays true.
                ret = ImMessageUtils.downloadFile(context, oUrl, oFilename, contentType);
                Logger.logInfo("IM-DownloadQueue", "zw======== ConnectionThread run downloadFile oUrl = " + ret);
                if (ret) {
                    oPath = FileUtils.getExistingFilePath(context, oFilename, contentType);
                }
            }

            if (!TextUtils.isEmpty(oPath)) {
                imMsg.setOPath(oPath);
                Logger.logInfo("IM-DownloadQueue", "zw======ConnectionThread oPath=" + oPath);
            }

            // A failed audio/3gp download returns before saving or posting, so its callback is
            // never called; on success no new status is set, and the message is saved with the
            // status assigned above.
            if (!ret) {
                if ("audio/3gp".equals(contentType)) {
                    return;
                }
                // 标记为下载失败
                imMsg.setFileStatus(4);
            }
            ImMsgUtil.saveOrUpdateMsg(context, imMsg);
            // The what value 0 is not read by the handler; obj carries the request so the handler
            // can reach both the message and its callback.
            Message.obtain(getHandler(), 0, request).sendToTarget();
        }
    }

}
