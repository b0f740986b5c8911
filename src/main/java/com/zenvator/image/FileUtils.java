/*
 * Manages the app's on-disk file layout. There is a storage root on external storage or an app
 * fallback, shared per-type folders under it, and per-user folders named by a digest of the stored
 * user id. Hashed files are further split into two folder levels taken from the first four
 * characters of their hash. copyFileToCache stores files by content digest and getExistingFilePath
 * finds them again by name, and both rely on getHashedDir for the same folder rule.
 * saveEncryptedFile wraps an image in random digit padding whose length and placement come from
 * the last two digits of a time id such as generateTimeId produces. Most path getters create
 * missing directories as a side effect.
 */
package com.zenvator.image;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zenvator.config.UserConfig;
import com.zenvator.e.digest.DigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Shared generator for the padding digits produced by randomDigits.
     */
    private static Random random = new Random();

    /**
     * Returns the current millisecond count as text, with its second-to-last digit kept nonzero,
     * because saveEncryptedFile reads that digit as the length of its random padding.
     */
    public static String generateTimeId() {
        char[] chars = String.valueOf(System.currentTimeMillis()).toCharArray();
        if (chars[chars.length - 2] == '0') {
            int tmpNum = new Random().nextInt(8) + 1;
            // Adding 48 turns a value from 1 to 8 into the ASCII digit '1' to '8'; for example, a
            // value ending in 05 becomes one ending in 35 when the draw is 3.
            chars[chars.length - 2] = (char) (tmpNum + 48);
        }
        return String.valueOf(chars);
    }

    /**
     * 保存加密文件
     *
     * @param timeValue  标记值
     */
    public static File saveEncryptedFile(Context context, String sourcePath, String timeValue) throws IOException {
        // The output goes to the user's images folder under the source file name plus .jpg. If the
        // compressed bytes are null or empty, nothing is written and the returned File may not
        // exist.
        Logger.logInfo(TAG, "timeValue==" + timeValue);
        File fileDir = new File(sourcePath);
        String name = fileDir.getName();
        //路径+文件名称
        String filePath = getUserDirForType(context, "image/*") + File.separator + name + ".jpg";
        File encodedFile = new File(filePath);
        byte bytes[] = BitmapUtils.compressRotatedFile(sourcePath);

        // timeValue needs at least two characters, and the last two must be digits, or substring
        // and parseInt throw.
        String timeEndValue = timeValue.substring(timeValue.length() - 1);
        Logger.logInfo(TAG, "timeEndValue==" + timeEndValue);//末位为双数时，随机数前后各写一次
        String timeEecondLastValue = String.valueOf(timeValue.charAt(timeValue.length() - 2));
        Logger.logInfo(TAG, "timeEecondLastValue==" + timeEecondLastValue);//随机数位数
        /**
         * 有bytes判断，是为了防止此文件为空文件，那就不需要加密了
         */
        if (bytes != null && bytes.length != 0) {
            boolean isEvenNum = (Integer.parseInt(timeEndValue) % 2 == 0) ? true : false;
            // Example: an id ending in 38 gives a three-digit padding string, and the even 8
            // places it both before and after the image, for 3 + len2 + 3 bytes. An id ending in
            // 47 gives four digits at the front only, for 4 + len2 bytes.
            String roomNum = randomDigits(Integer.parseInt(timeEecondLastValue));

            // In an ASCII-compatible default charset each digit is one byte, so len1 equals the
            // digit count.
            byte[] roomNumBytes = roomNum.getBytes();
            int len1 = roomNumBytes.length;
            int len2 = bytes.length;
            Logger.logInfo(TAG, "timeEndValue=" + timeEndValue + ", timeEecondLastValue=" + timeEecondLastValue
                    + ", isEvenNum=" + isEvenNum + ", roomNum===" + roomNum + ", len1=" + len1 + ", len2=" + len2);
            //保存新图片
            byte finalBytes[] = isEvenNum ? new byte[len1 * 2 + len2] : new byte[len1 + len2];
            // The layout is padding, then image bytes, then the same padding again only for an
            // even last digit. A reader must strip len1 bytes from the front, and also from the
            // end when the digit is even.
            System.arraycopy(roomNumBytes, 0, finalBytes, 0, len1);
            System.arraycopy(bytes, 0, finalBytes, len1, len2);
            if (isEvenNum) {
                System.arraycopy(roomNumBytes, 0, finalBytes, len1 + len2, len1);
            }

            if (!encodedFile.exists()) {
                encodedFile.createNewFile();
            }
            // FileOutputStream truncates any existing file at this path, so saving the same source
            // again replaces the earlier output.
            FileOutputStream outputStream = new FileOutputStream(encodedFile);
            outputStream.write(finalBytes, 0, finalBytes.length);
            outputStream.flush();
            outputStream.close();
        }

        return encodedFile;
    }

    private static String randomDigits(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(9) gives 0 to 8, so the digit 9 never appears; a length of 0 returns an
            // empty string.
            builder.append(random.nextInt(9));
        }
        return builder.toString();
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Returns false both when the file is absent and when deletion fails.
        return file.exists() && file.delete();
    }

    /**
     * 获取uri对应的本地文件路径
     */
    public static String getPathFromUri(Context context, @NonNull Uri uri) {
        String path = null;
        // A file URI gives its path directly. Any other scheme is resolved through the content
        // resolver's _data column, leaving path null when no row comes back.
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{"_data"},
                        null, null, null);
                if (null != cursor && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }

                Logger.logInfo(TAG, "queryPathFromMediaDB()-filePath="
                        + path);
            } finally {
                if (cursor != null) {
                    // Closing in finally releases the cursor even if the query or the read throws.
                    cursor.close();
                }
            }
        }
        return path;
    }

    public static String createTempImagePath(Context context) {
        // Creates images/temp under the shared storage root; only the directory is created here,
        // not the file itself.
        File saveDir = new File(FileUtils.getDirForType(context, "images").getAbsolutePath() + File.separator + "temp");
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        Date date = new Date(System.currentTimeMillis());
        String format = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        String filename = "File-IMG_" + dateFormat.format(date) + ".jpg";
        String filepath = saveDir.getAbsolutePath() + File.separator + filename;
        return filepath;
    }

    /**
     * 拷贝文件到缓存对应目录
     *
     * @return 拷贝成功返回文件路径，否则返回""
     */
    public static String copyFileToCache(Context context, String sourcePath, String mime) {
        // A missing source returns an empty string, the same value returned for a failed copy.
        if (!new File(sourcePath).exists()) {
            return "";
        }
        byte[] data;
        // mime must not be null. Images are hashed after compressRotatedFile and other types on
        // their raw bytes.
        if (mime.equals("image/*")) {
            data = BitmapUtils.compressRotatedFile(sourcePath);
        } else {
            data = BitmapUtils.readFileBytes(sourcePath);
        }
        // The hex string from DigestUtils.digestHex serves as both the folder key and the file
        // name.
        String md5 = DigestUtils.digestHex(data);

        // false selects the user-private type folder, and the first four hex characters choose two
        // nested subfolders.
        File file = new File(getHashedDir(context, md5, mime, false));
        if (!file.exists()) {
            file.mkdirs();
        }

        File outFile = new File(file.getPath() + File.separator + md5);
        String destPath;
        // An existing file with this digest name is returned as it is, with no second copy.
        if (outFile.exists()) {
            //文件已经存在
            destPath = outFile.getAbsolutePath();
        } else {
            //文件需要拷贝
            FileInputStream fis = null;
            FileOutputStream fos = null;
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                outFile.createNewFile();
                fis = new FileInputStream(sourcePath);
                fos = new FileOutputStream(outFile);
                inChannel = fis.getChannel();
                outChannel = fos.getChannel();
                // Copies the source file over file channels, starting at offset 0 and covering the
                // file's full size.
                inChannel.transferTo(0, inChannel.size(), outChannel);
                destPath = outFile.getAbsolutePath();
            } catch (IOException e) {
                Logger.logException(e);
                // Any IOException while creating the file or copying returns an empty path.
                destPath = "";
            } finally {
                // Each stream and channel is closed if it was opened; a failure while closing is
                // only logged.
                try {
                    if (fis != null) fis.close();
                    if (inChannel != null) inChannel.close();
                    if (fos != null) fos.close();
                    if (outChannel != null) outChannel.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }
        return destPath;
    }

    /**
     * 存储根路径
     */
    public static String getStorageRoot(Context context) {
        File file = Environment.getExternalStorageDirectory();
        File targetFile;
        //无写权限
        if (!file.canWrite()) {
            // If the external root is not writable, the package name becomes the subfolder of
            // StorageUtils.getAppStorageDir, which can itself fall back to the cache directory.
            targetFile = StorageUtils.getAppStorageDir(context, context.getPackageName());
        } else {
            // The empty segment leaves a doubled separator that java.io.File collapses, giving
            // <external root>/<client type>.
            targetFile = new File(file.getAbsolutePath() + File.separator + ""
                    + File.separator + UserConfig.getInstance().getClientType());
        }
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }
        return targetFile.getAbsolutePath();
    }

    private static File getRootSubDir(Context context, String subDirName) {
        File file = new File(getStorageRoot(context)
                + File.separator + subDirName);
        if (!file.exists()) file.mkdirs();
        return file;
    }

    /**
     * Maps a mime string to a shared subfolder. The application types go to docs, and so does any
     * value not listed, null included.
     */
    public static File getDirForType(Context context, String mime) {
        if ("image/avatar".equals(mime)) {
            return getRootSubDir(context, "avatar");
        } else if ("image/*".equals(mime) || "image/*".equals(mime)) {
            return getRootSubDir(context, "images");
        } else if ("image/thumbnail".equals(mime) || "image/thumbnail".equals(mime)) {
            return  getRootSubDir(context, "Thumbnails");
        } else if ("video/*".equals(mime) || "video/*".equals(mime)) {
            return getRootSubDir(context, "videos");
        } else if ("audio/amr".equals(mime) || "audio/3gp".equals(mime)
                || "audios/*".equals(mime)) {
            return getRootSubDir(context, "audios");
        } else if ("application/pdf".equals(mime) || "application/msword".equals(mime)
                || "application/*".equals(mime)) {
            return getRootSubDir(context, "docs");
        } else {
            return getRootSubDir(context, "docs");
        }
    }

    private static String getUserRootPath(Context context) {
        UserConfig userMgr = UserConfig.getInstance();
        // The folder name is the hex digest of the stored userId, so each user gets a separate
        // tree under the storage root.
        String userKey = DigestUtils.digestStringHex(userMgr.getString("userId"));
        File dir = new File(getStorageRoot(context)
                + File.separator + userKey);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static File getUserSubDir(Context context, String subType) {
        File dir = new File(getUserRootPath(context)
                + File.separator + subType);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Uses the same mime-to-folder mapping as getDirForType, but places the folders under the
     * current user's directory.
     */
    public static File getUserDirForType(Context context, String mime) {
        if ("image/avatar".equals(mime)) {
            return getUserSubDir(context, "avatar");
        } else if ("image/*".equals(mime) || "image/*".equals(mime)) {
            return getUserSubDir(context, "images");
        } else if ("image/thumbnail".equals(mime) || "image/thumbnail".equals(mime)) {
            return getUserSubDir(context, "Thumbnails");
        } else if ("video/*".equals(mime) || "video/*".equals(mime)) {
            return getUserSubDir(context, "videos");
        } else if ("audio/amr".equals(mime) || "audio/3gp".equals(mime)
                || "audios/*".equals(mime)) {
            return getUserSubDir(context, "audios");
        } else if ("application/pdf".equals(mime) || "application/msword".equals(mime)
                || "application/*".equals(mime)) {
            return getUserSubDir(context, "docs");
        } else {
            return getUserSubDir(context, "docs");
        }
    }

    /**
     * 根据文件名，类型获取文件绝对路径
     */
    public static String getExistingFilePath(Context context, String fileName, String mime) {
        // A null or empty name returns an empty string at once.
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        File file;
        if ("image/*".equals(mime)
                || "image/thumbnail".equals(mime)
                || "audio/3gp".equals(mime)
                || "audio/amr".equals(mime)
                || "video/*".equals(mime)
                || "image/*".equals(mime)
                || "image/avatar".equals(mime)
                || "image/thumbnail".equals(mime)
                || "audios/*".equals(mime)
                || "video/*".equals(mime)) {
            //共用存储目录
            file = new File(getHashedDir(context, fileName, mime, true) + File.separator + fileName);
            if (file.exists() && file.length() > 0) {
                return file.getAbsolutePath();
            }
            //用户私有目录
            file = new File(getHashedDir(context, fileName, mime, false) + File.separator + fileName);
            if (file.exists() && file.length() > 0) {
                return file.getAbsolutePath();
            }
        } else {
            // Other types are stored flat in the user's type folder, with no hashed subfolders.
            file = getUserDirForType(context, mime);
            file = new File(file.getAbsolutePath() + File.separator + fileName);
            if (file.exists() && file.length() > 0) {
                return file.getAbsolutePath();
            }
        }

        // A file found nowhere returns an empty string, though the hashed lookups will already
        // have created their folders.
        return "";
    }

    public static String getHashedDir(Context context, String md5, String mime, boolean isShareDir) {
        if (TextUtils.isEmpty(md5)) {
            return "";
        }
        String firstLevel = md5.substring(0, 2);
        String secondLevel = md5.substring(2, 4);
        //公用目录
        File typeDir = getDirForType(context, mime);
        if (!isShareDir) {
            //用户私有目录
            typeDir = getUserDirForType(context, mime);
        }
        File md5Dir = new File(typeDir.getAbsolutePath() + File.separator + firstLevel + File.separator + secondLevel);
        if (!md5Dir.exists()) {
            md5Dir.mkdirs();
        }
        return md5Dir.getAbsolutePath();
    }

}
