/*
 * Feeds every touch to a GestureDetector and, on a confirmed single tap, maps the drawable's
 * bounds through the image matrix into view coordinates to report where in the picture the tap
 * fell. Nothing is reported without both a listener and a drawable, or for taps outside the drawn
 * image.
 */
package com.jalladex.custom.ui.widget.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/** ImageView that reports a single tap inside the drawn image. */
public class PhotoView extends ImageView {

    private PhotoGestures.OnPhotoTapListener photoTapListener;
    private final GestureDetector detector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return onTap(e.getX(), e.getY());
            }
        });
    }

    public void setOnPhotoTapListener(PhotoGestures.OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    private boolean onTap(float x, float y) {
        Drawable d = getDrawable();
        if (photoTapListener == null || d == null) {
            return false;
        }
        // Example: bounds 100 wide, a matrix scale of 2 and left padding 10 give 10..210, so a tap
        // at x 110 reports 0.5.
        RectF rect = new RectF(d.getBounds());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        // The size check keeps a zero width or height out of the divisions below.
        if (!rect.contains(x, y) || rect.width() <= 0 || rect.height() <= 0) {
            return false;
        }
        photoTapListener.onPhotoTap(this, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning true keeps the whole gesture coming here, which the detector needs to confirm
        // a tap; the ImageView's own touch handling is not run.
        return true;
    }
}
