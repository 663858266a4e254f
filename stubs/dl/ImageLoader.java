// Stand-in for the image library's ImageLoader (ProGuard package dl): hands each call on to universal-image-loader's ImageLoader.
package dl;

import android.widget.ImageView;

import dp.ImageLoadingListener;

public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void init(ImageLoaderConfiguration configuration) {
        loader.init(configuration.configuration);
    }

    /** The disk cache the configuration set. */
    public dg.c_2 f() {
        return (dg.c_2) loader.getDiskCache();
    }

    /** Clears the memory cache. */
    public void h() {
        loader.clearMemoryCache();
    }

    /** Clears the disk cache. */
    public void d() {
        loader.clearDiskCache();
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        loader.displayImage(uri, imageView, options.options);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        loader.displayImage(uri, imageView, options.options, listener);
    }

    public void loadImage(String uri, ImageLoadingListener listener) {
        loader.loadImage(uri, listener);
    }
}
