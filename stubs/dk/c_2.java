// Stand-in for the image library's LRU memory cache (ProGuard name dk.c_2): universal-image-loader's LruMemoryCache.
package dk;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class c_2 extends LruMemoryCache {

    public c_2(int maxSize) {
        super(maxSize);
    }
}
