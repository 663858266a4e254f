package storage;

import android.content.Context;

import java.io.File;

/**
 * The image disk cache directory, as ImageLoaderUtil configures it.
 */
public class CacheDirectory {

    /**
     * Returns a new File each call for the "image" folder; the directory itself is not created
     * here.
     */
    public static File getCacheDirectory(Context context) {
        return new File(context.getExternalCacheDir(), "image");
    }
}
