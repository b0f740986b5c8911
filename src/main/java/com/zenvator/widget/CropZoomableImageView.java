/*
 * Keeps one Matrix that maps the picture into the view. setImageBitmap resets it, one-finger drags
 * translate it, and pinches scale it about the pinch focus. onDraw outlines a square frame centred
 * in the view. getCutBitmap replays the same matrix onto a frame-sized bitmap, so its result
 * matches what the frame shows.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that can be moved and zoomed under a centred square frame; getCutBitmap gives what
 * lies inside the frame.
 */
public class CropZoomableImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    /**
     * The last pointer position seen, so each move adds only the distance travelled since the
     * previous event.
     */
    private float lastX;
    private float lastY;

    public CropZoomableImageView(Context context) {
        this(context, null);
    }

    public CropZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
                        detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    private int frameSize() {
        // Four fifths of the shorter side, in integer pixels: a 1000 by 1500 view gives an 800 px
        // frame.
        return Math.min(getWidth(), getHeight()) * 4 / 5;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new picture starts unscaled at the top-left corner, with no offset left over from the
        // previous picture.
        matrix.reset();
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Dragging is skipped while a pinch runs, but the last position is still updated, so
            // the picture does not jump when the pinch ends.
            if (!scaleDetector.isInProgress()) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                setImageMatrix(matrix);
            }
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // Takes its base from a pointer that stays down. When pointer 0 lifts, pointer 1
            // becomes pointer 0 in later events, so the base must come from it.
            int keep = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(keep);
            lastY = event.getY(keep);
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = frameSize();
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        canvas.drawRect(left, top, left + size, top + size, framePaint);
    }

    /**
     * What lies inside the frame, as a bitmap; null without a picture.
     */
    public Bitmap getCutBitmap() {
        Drawable drawable = getDrawable();
        // A zero width means the view has not been laid out, so there is no frame yet.
        if (!(drawable instanceof BitmapDrawable) || getWidth() == 0) {
            return null;
        }
        int size = frameSize();
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Moves the frame's top-left corner to the bitmap's origin: for the 1000 by 1500 view, by
        // -100 and -350.
        canvas.translate(-(getWidth() - size) / 2f, -(getHeight() - size) / 2f);
        canvas.concat(matrix);
        drawable.draw(canvas);
        return out;
    }
}
