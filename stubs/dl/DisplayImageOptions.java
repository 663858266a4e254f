// Stand-in for the image library's DisplayImageOptions (ProGuard package dl): wraps universal-image-loader's options and builder.
package dl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class DisplayImageOptions {

    final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }

    public static class Builder {
        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        /** Image shown while loading. */
        public Builder c(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        /** Image shown for an empty URL. */
        public Builder d(int imageRes) {
            builder.showImageForEmptyUri(imageRes);
            return this;
        }

        /** Image shown when loading fails. */
        public Builder b(int imageRes) {
            builder.showImageOnFail(imageRes);
            return this;
        }

        /** Memory caching. */
        public Builder b(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        /** Disk caching. */
        public Builder d(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        /** Reset the view to the loading image before loading. */
        public Builder a(boolean reset) {
            builder.resetViewBeforeLoading(reset);
            return this;
        }

        public Builder imageScaleType(ImageScaleType type) {
            builder.imageScaleType(type);
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public DisplayImageOptions d() {
            return new DisplayImageOptions(builder.build());
        }
    }
}
