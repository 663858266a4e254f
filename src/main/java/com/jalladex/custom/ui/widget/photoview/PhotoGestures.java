package com.jalladex.custom.ui.widget.photoview;

import android.view.View;

/** Holder of the PhotoView gesture listeners. */
public final class PhotoGestures {

    /** A tap inside the image; x and y are fractions (0..1) of the displayed image. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * This class only holds the listener type and is never instantiated.
     */
    private PhotoGestures() {
    }
}
