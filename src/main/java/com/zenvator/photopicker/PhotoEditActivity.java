/*
 * Lets the user crop an image given by a file path, then either returns the cropped file or
 * uploads it. initData reads the "path" extra and decodes that file into the cropping view. The
 * decode is downsampled until neither side exceeds the screen height, capped at 2048, and rotated
 * upright by its EXIF angle. The done button saves the cut bitmap under image/avatar. With no
 * "url" extra the saved path is returned at once; otherwise the file is uploaded to that url, and
 * the result also carries the server's avatar fields.
 */
package com.zenvator.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.base.BaseActivity;
import com.zenvator.image.BitmapUtils;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.library.R;
import com.zenvator.net.upload.ImageUploader;
import com.zenvator.net.upload.UploadListener;
import com.zenvator.widget.CropZoomableImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoEditActivity extends BaseActivity {

    private CropZoomableImageView imageView;

    private TextView rightView;

    /**
     * url chooses between upload and local return; path is the source image and is not changed by
     * cropping.
     */
    private String url, path;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_photoedit;
    }

    @Override
    protected void initViews() {
        setTitleWithBack("", true);
        rightView = (TextView) findViewById(R.id.tvRight);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(R.string.yb_done);
        imageView = (CropZoomableImageView) findViewById(R.id.mImageView);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        path = intent.getStringExtra("path");
        // With no path extra nothing is loaded and the cropping view stays empty.
        if (!TextUtils.isEmpty(path)) {
            loadBitmap(path);
        }
    }

    private void loadBitmap(String path) {
        final Uri imgUri = Uri.fromFile(new File(path));
        InputStream stream = null;
        try {
            // A bounds-only pass picks the sample size first; the stream is then reopened for the
            // real decode, because the first stream was read and closed.
            int beScale = calculateSampleSize(imgUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = beScale;

            stream = getContentResolver().openInputStream(imgUri);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);

            //判断原始图是否有旋转角度，并旋转回正常方向。
            int degree = BitmapUtils.readExifRotation(path);
            // Only a positive angle rotates; the rotated copy replaces the sampled bitmap, whose
            // memory is freed with recycle.
            if (degree > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree);
                Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (dstbmp != null) {
                    bitmap.recycle();
                    bitmap = dstbmp;
                }
            }
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }
    }

    private int calculateSampleSize(Uri imgUri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        InputStream stream = getContentResolver().openInputStream(imgUri);
        BitmapFactory.decodeStream(stream, null, options);
        if (stream != null) stream.close();
        int hight = getMaxImageSide();
        int beScale = 1;// 每经过一次2的X次方缩减，图片就会缩减为上一次的1/2
        // Doubles until both sides fit, using integer division; e.g. 4000x3000 with a limit of
        // 1920: 1 gives 4000, 2 gives 2000, 4 gives 1000 and 750, so 4 is returned. An image
        // already within the limit gets 1.
        while (options.outHeight / beScale > hight || options.outWidth / beScale > hight) {
            beScale <<= 1;// 进行2的X次方的缩减
        }
        Log.e("Crop", "SampleSize" + beScale);
        return beScale;
    }

    /**
     * The screen height sets the limit, capped at 2048; e.g. 1920 gives 1920, 2560 gives 2048, and
     * a height of 0 falls back to 2048.
     */
    private int getMaxImageSide() {
        int screenHeight = getDisplayHeight();
        if (screenHeight == 0) {
            return 1024 * 2;
        }
        return Math.min(screenHeight, 1024 * 2);
    }

    /**
     * The full display height in pixels, from the display metrics.
     */
    private int getDisplayHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    @Override
    protected void initListeners() {
        rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bitmap bitmap = imageView.getCutBitmap();
                if (bitmap == null) return;
                final String savedPath = BitmapUtils.saveBitmap(v.getContext(), bitmap, "image/avatar");
                if (TextUtils.isEmpty(url)) {
                    Logger.logInfo("PhotoEditActivity", "zw========path=" + path);
                    Intent intent = new Intent();
                    // The returned "path" is the saved crop, not the source image.
                    intent.putExtra("path", savedPath);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    upload(savedPath);
                }
            }
        });
    }

    /**
     * The activity finishes only when the response parses as JSON; a parse error is just logged,
     * and an upload failure shows errMsg as a toast, so in both cases the user stays on this
     * screen.
     */
    private void upload(final String imagePath) {
        ImageUploader uploader = new ImageUploader(this, url, imagePath);
        uploader.setCallback(new UploadListener() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    Intent intent = new Intent();
                    // Each avatar field is read from the response by key; the returned path is the
                    // saved crop that was uploaded.
                    intent.putExtra("originalAvatar", JsonUtils.getString(json, "originalAvatar"));
                    intent.putExtra("avatar", JsonUtils.getString(json, "avatar"));
                    intent.putExtra("path", imagePath);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onFailure(int httpCode, String errMsg) {
                Toast.makeText(PhotoEditActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        });
        uploader.upload();
    }

}
