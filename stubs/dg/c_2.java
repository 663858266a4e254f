// Stand-in for the image library's unlimited disk cache (ProGuard name dg.c_2): universal-image-loader's UnlimitedDiskCache.
package dg;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

public class c_2 extends UnlimitedDiskCache {

    public c_2(File cacheDir) {
        super(cacheDir);
    }

    /** The cache directory. */
    public File a() {
        return getDirectory();
    }
}
