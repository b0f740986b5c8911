package com.zenvator.im.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zenvator.image.BitmapUtils;
import com.zenvator.image.FileUtils;
import com.zenvator.image.Logger;

import java.io.File;

public class ImCompressTask extends AsyncTask<String, String, String[]> {

    private Context context;
    private String filePath;
    private String mimeType;
    private CompressListener callback;

    /**
     * The first two callbacks are invoked inside doInBackground, so they run on the worker thread;
     * only onCompressed runs on the UI thread after the work ends.
     */
    public interface CompressListener {
        void onThumbnailSaved(String tPath);

        void onOriginalSaved(String oPath);

        void onCompressed(String tPath, String oPath);
    }

    public ImCompressTask(Context context, String filePath, String mimeType, CompressListener callback) {
        this.context = context;
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.callback = callback;
    }

    @Override
    protected String[] doInBackground(String... params) {
        // Every mimeType reaches one of the two later blocks, so oPath is always replaced; tPath
        // stays "" when no thumbnail was made.
        String oPath = filePath;
        String tPath = "";
        File file = new File(filePath);
        Bitmap thumbnail = null;
        // The comparison is literal, so a concrete type such as "image/png" gets no thumbnail and
        // is handled by the non-image copy block.
        if (mimeType.equals("image/*")) {
            thumbnail = BitmapUtils.getImageThumbnail2(context, filePath, 1);
        }
        if (mimeType.equals("video/*")) {
            thumbnail = BitmapUtils.getVideoThumbnail2(context, filePath, 1);
        }

        if (thumbnail != null) {
            tPath = BitmapUtils.saveBitmap(context, thumbnail, "image/thumbnail");
            Logger.logInfo("IMCompressTask", "zw=IMCompressTask=== save tPath =" + tPath);
            // The bitmap is recycled right after saving and must not be touched again.
            thumbnail.recycle();
            callback.onThumbnailSaved(tPath);
        }

        if (mimeType.equals("image/*")) {
            // 如果图片大于200k，压缩后保存；否则直接复制文件
            if (file.length() > 200 * 1024) {
                Bitmap bitmap = BitmapUtils.loadRotatedBitmap(filePath);
                oPath = BitmapUtils.saveBitmap(context, bitmap, "image/*");
                bitmap.recycle();
                Logger.logInfo("IMCompressTask", "zw=IMCompressTask=== save image 1111 oPath =" + oPath);
            } else {
                oPath = FileUtils.copyFileToCache(context, filePath, mimeType);
                Logger.logInfo("IMCompressTask", "zw=IMCompressTask=== save image 2222 oPath =" + oPath);
                // This logs the source file's size, using integer division, so 1500 bytes prints
                // as "1k".
                Logger.logInfo("IMCompressTask", "zw=IMCompressTask=== save image 2222 oPath.size =" + file.length() / 1024 + "k");
            }
        }

        // 非图片直接复制文件
        if (!mimeType.equals("image/*")) {
            oPath = FileUtils.copyFileToCache(context, filePath, mimeType);
            Logger.logInfo("IMCompressTask", "zw=IMCompressTask=== not image, save oPath =" + oPath);
            // The deletion happens only after the copy, and only for files under the per-type user
            // directory, so recordings elsewhere are kept.
            if (mimeType.equals("audio/3gp")) {
                File fileDir = FileUtils.getUserDirForType(context, mimeType);
                String audioDir = fileDir.getPath();
                if (filePath.startsWith(audioDir)) {
                    Logger.logInfo("IMCompressTask", "zw=IMCompressTask=== delete audio filePath =" + filePath);
                    // 删除源文件
                    FileUtils.deleteFile(filePath);
                }
            }
        }
        callback.onOriginalSaved(oPath);
        return new String[]{tPath, oPath};
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        // result[0] is the thumbnail path, possibly "", and result[1] the stored original path.
        callback.onCompressed(result[0], result[1]);
    }
}
