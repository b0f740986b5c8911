/*
 * Wraps Glide to show remote pictures in an ImageView or hand them to a BitmapCallback, and works
 * on local picture files: reading the EXIF angle, decoding them upright, compressing to JPEG,
 * reading raw bytes, making thumbnails, rounding corners and saving a bitmap. loadRotatedBitmap is
 * the shared step behind compressRotatedFile and getImageThumbnail2, and takes its angle from
 * readExifRotation. File failures are logged through Logger and become null, 0 or an empty path
 * instead of being thrown.
 */
package com.zenvator.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片加载(Glide)与处理
 */
public class BitmapUtils {

    /**
     * Receives a bitmap once Glide has loaded it.
     */
    public interface BitmapCallback {
        /**
         * transition is null when loadBitmapWithCallback hands over its default picture after a
         * failed load, so implementations must accept null.
         */
        void onLoaded(Bitmap resource, @Nullable Transition<? super Bitmap> transition);
    }

    public static void loadImageWithDefault(ImageView view, String url, int defaultRes) {
        // The same resource serves as placeholder and error, so the view shows the default while
        // the URL loads and keeps it when the load fails.
        Glide.with(view.getContext()).load(url)
                .apply(new RequestOptions().placeholder(defaultRes).error(defaultRes)).into(view);
    }

    public static void displayImage(ImageView view, String url, int defaultRes) {
        loadImageWithDefault(view, url, defaultRes);
    }

    /**
     * Loads the url, showing the local file at path meanwhile and when the url fails.
     */
    public static void loadImage(ImageView view, String url, String path) {
        // Three requests share the view's context: the main one for url, a thumbnail request for
        // the local path that shows until url arrives, and an error request that shows path again
        // when url fails.
        Glide.with(view.getContext()).load(url)
                .thumbnail(Glide.with(view.getContext()).load(path))
                .error(Glide.with(view.getContext()).load(path)).into(view);
    }

    public static void loadImageScaled(ImageView view, String url, int placeholderRes, int errorRes,
                                       int width, int height) {
        // override makes Glide decode at width by height pixels instead of the view's measured
        // size.
        Glide.with(view.getContext()).load(url).apply(new RequestOptions().placeholder(placeholderRes)
                .error(errorRes).override(width, height)).into(view);
    }

    /**
     * Loads the url scaled into the view, then tells the callback, when there is one.
     */
    public static void loadImageWithCallback(final ImageView view, String url, int placeholderRes, int errorRes,
                                             int width, int height, final BitmapCallback callback) {
        // Set by hand because a SimpleTarget is not bound to the view, so a Glide placeholder
        // would not reach it.
        view.setImageResource(placeholderRes);
        Glide.with(view.getContext()).asBitmap().load(url)
                .apply(new RequestOptions().error(errorRes).override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The view gets the bitmap before the callback runs, so the callback
                        // already sees it shown.
                        view.setImageBitmap(resource);
                        if (callback != null) {
                            callback.onLoaded(resource, transition);
                        }
                    }
                });
    }

    public static void loadBitmapWithCallback(final Context context, String url, final int defaultRes,
                                              final BitmapCallback callback) {
        // callback is called without a null check, so it must be given; it gets either the loaded
        // bitmap or, on failure, defaultRes decoded here.
        Glide.with(context).asBitmap().load(url).apply(new RequestOptions().error(defaultRes))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        callback.onLoaded(resource, transition);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        callback.onLoaded(BitmapFactory.decodeResource(context.getResources(), defaultRes), null);
                    }
                });
    }

    public static void loadBitmap(Context context, String url, int defaultRes, BitmapCallback callback) {
        loadBitmapWithCallback(context, url, defaultRes, callback);
    }

    /**
     * 读取图片的旋转角度
     */
    public static int readExifRotation(String path) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL; that and the mirrored orientations fall
            // to the default and give 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file counts as unrotated, so callers still show the picture as stored.
            Logger.logException(e);
            return 0;
        }
    }

    /**
     * The picture at path, turned upright; null when it can't be read.
     */
    public static Bitmap loadRotatedBitmap(String path) {
        // Decodes at full size; null when the file is missing or not a picture, and then no
        // rotation is applied.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int degree = readExifRotation(path);
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        // The rotation swaps the sides for 90 and 270: a 4000×3000 photo at 90 degrees comes back
        // 3000×4000; filtering smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The picture at path, upright, as JPEG bytes; null when it can't be read.
     */
    public static byte[] compressRotatedFile(String path) {
        Bitmap bitmap = loadRotatedBitmap(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80 of 100, the same value saveBitmap uses.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    public static byte[] readFileBytes(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1; any IOException, a missing file
            // included, gives null, and the stream is closed either way.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }
    }

    public static Bitmap getImageThumbnail2(Context context, String path, int kind) {
        Bitmap bitmap = loadRotatedBitmap(path);
        // Center-crops the upright picture to 320×320 pixels, cutting the longer side to keep the
        // aspect.
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, 320, 320);
    }

    public static Bitmap getVideoThumbnail2(Context context, String path, int kind) {
        // kind 1 asks for MINI_KIND, any other value for MICRO_KIND; the result is null when no
        // frame can be taken from the file.
        return ThumbnailUtils.createVideoThumbnail(path, kind == 1 ? MediaStore.Images.Thumbnails.MINI_KIND
                : MediaStore.Images.Thumbnails.MICRO_KIND);
    }

    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as a mask in an ARGB_8888 bitmap, whose alpha keeps
        // the cut corners transparent; radius is in pixels, and 0 gives a plain copy.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps source pixels only where the mask is already opaque, so the bitmap fills
        // just the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Saves the bitmap as a JPEG in the user's folder for the type; returns its path, or "".
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String mime) {
        // An empty string, never null, marks both a missing bitmap and a failed write, so callers
        // test isEmpty.
        if (bitmap == null) {
            return "";
        }
        // mime only picks the folder; the file always gets a time-based name ending in .jpg.
        File file = new File(FileUtils.getUserDirForType(context, mime), FileUtils.generateTimeId() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.logException(e);
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }
    }
}
