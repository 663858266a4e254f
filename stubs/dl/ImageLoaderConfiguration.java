// Stand-in for the image library's ImageLoaderConfiguration (ProGuard package dl): wraps universal-image-loader's configuration and builder.
package dl;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class ImageLoaderConfiguration {

    final com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration;

    ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class Builder {
        private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;

        public Builder(Context context) {
            builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
        }

        /** Memory cache. */
        public Builder a(dk.c_2 memoryCache) {
            builder.memoryCache(memoryCache);
            return this;
        }

        public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        public Builder memoryCacheExtraOptions(int maxWidth, int maxHeight) {
            builder.memoryCacheExtraOptions(maxWidth, maxHeight);
            return this;
        }

        /** Largest size of the images saved to the disk cache. */
        public Builder b(int maxWidth, int maxHeight, BitmapProcessor processor) {
            builder.diskCacheExtraOptions(maxWidth, maxHeight, processor);
            return this;
        }

        /** Number of loading threads. */
        public Builder b(int threadPoolSize) {
            builder.threadPoolSize(threadPoolSize);
            return this;
        }

        /** Priority of the loading threads. */
        public Builder a(int threadPriority) {
            builder.threadPriority(threadPriority);
            return this;
        }

        /** Disk cache. */
        public Builder b(dg.c_2 diskCache) {
            builder.diskCache(diskCache);
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType type) {
            builder.tasksProcessingOrder(type);
            return this;
        }

        public ImageLoaderConfiguration c() {
            return new ImageLoaderConfiguration(builder.build());
        }
    }
}
