package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.jalladex.custom.application.AppContext;

import java.io.File;

/**
 * Volley image loader with one request queue and a small memory cache.
 */
public class ImageLoader2 {
    /**
     * The budget is in bytes, via getByteCount. A 500x500 ARGB_8888 bitmap takes 1,000,000, so
     * about four fit.
     */
    private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    private static ImageLoader imageLoader;

    /**
     * Made on first use; one request queue serves every load.
     */
    private static ImageLoader getLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(Volley.newRequestQueue(AppContext.getInstance().getContext()),
                    new ImageLoader.ImageCache() {
                        @Override
                        public Bitmap getBitmap(String url) {
                            return cache.get(url);
                        }

                        @Override
                        public void putBitmap(String url, Bitmap bitmap) {
                            cache.put(url, bitmap);
                        }
                    });
        }
        return imageLoader;
    }

    /** Shows the image in the view; defaultRes while loading and on failure. */
    public static void load(String url, ImageView view, int defaultRes) {
        getLoader().get(url, ImageLoader.getImageListener(view, defaultRes, defaultRes));
    }

    /** Shows defaultRes in the view and hands the loaded image to the listener. */
    public static void load(String url, ImageView view, int defaultRes, ImageLoader.ImageListener listener) {
        // The view gets only defaultRes here; what happens with the loaded image is up to the
        // listener.
        view.setImageResource(defaultRes);
        getLoader().get(url, listener);
    }

    /**
     * True when the image of the url is in this loader's memory cache, or in the disk cache that
     * ImageLoaderUtil configured (where ImageLoaderUtil.displayImage puts it).
     */
    public static boolean isCached(String url) {
        File file = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(url);
        // Size 0, 0 matches the key that get(url, listener) uses, as it sets no size limit.
        return getLoader().isCached(url, 0, 0) || (file != null && file.exists());
    }
}
