/*
 * Picks a writable app directory: a subfolder of external storage when that storage is mounted and
 * the app holds write permission, otherwise the app's cache directory.
 */
package com.zenvator.image;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public final class StorageUtils {

    public static File getAppStorageDir(Context context, String subDir) {
        File extStorageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasWritePermission(context)) {
            extStorageDir = new File(Environment.getExternalStorageDirectory(), subDir);
        }
        // Also falls back to the cache directory when the external folder is missing and cannot be
        // created.
        if (extStorageDir == null || (!extStorageDir.exists() && !extStorageDir.mkdirs())) {
            // 外部存储不可用，切换到内部存储
            return context.getCacheDir();
        }
        return extStorageDir;
    }

    /**
     * 判断是否有写SDCARD权限
     */
    private static boolean hasWritePermission(Context context) {
        // checkCallingOrSelfPermission succeeds if either the calling process or this app holds
        // the permission.
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

}
