/*
 * Configures the process-wide Universal Image Loader singleton and wraps its display, load and
 * cache calls in static helpers. init must run before any other helper, since each goes through
 * ImageLoader.getInstance(). The option presets and buildOptions supply per-request placeholders
 * and caching; the defaults set in init apply when loadImage passes none.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalladex.custom.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

import log.Logger;
import storage.CacheDirectory;

public class ImageLoaderUtil {
	
	public static final String TAG = "UniversalImageLoaderUtil";

	/**
	 * The 8 MiB LRU cache given to the loader in init; null until then.
	 */
	public static LruMemoryCache memoryCache;

    /**
     * Resource id 0 means no placeholder image. Like the other presets, it caches in memory and on
     * disk, decodes to the view's exact size and uses RGB_565, with two bytes per pixel and no
     * alpha.
     */
    public static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(0).showImageForEmptyUri(0).showImageOnFail(0).cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Same settings, with the poster drawable shown while loading, for a missing URL and on
     * failure; adOptions does the same with the ad drawable.
     */
    public static DisplayImageOptions posterOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_poster_image).showImageForEmptyUri(R.drawable.home_poster_image).showImageOnFail(R.drawable.home_poster_image).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    public static DisplayImageOptions adOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_ad_image).showImageForEmptyUri(R.drawable.home_ad_image).showImageOnFail(R.drawable.home_ad_image).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * 初始化UniversalImageLoader
	 * @param context
	 */
	public static void init(Context context) {
		// 8 * 1024 * 1024 = 8,388,608 bytes.
		memoryCache = new LruMemoryCache(8 * 1024 * 1024);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
		
		
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
		// Memory copies are capped at 480x720 and disk copies at 720x1280. Four threads at
		// priority 3, below Thread.NORM_PRIORITY of 5, take tasks in FIFO order. The disk cache
		// has no size limit.
		builder.memoryCache(memoryCache)
		.defaultDisplayImageOptions(options)
		.memoryCacheExtraOptions(480, 720)
		.diskCacheExtraOptions(720, 1280, null)
		.threadPoolSize(4)
		.threadPriority(3)
		.diskCache(new UnlimitedDiskCache(CacheDirectory.getCacheDirectory(context)))
		.tasksProcessingOrder(QueueProcessingType.FIFO);
		
		ImageLoaderConfiguration config = builder.build();
		
		ImageLoader.getInstance().init(config);
		
		// Silences the library's own logging; the lines below log both cache directories for
		// comparison.
		L.writeLogs(false);

		Logger.e(TAG, "default discache file  = " + ImageLoader.getInstance().getDiskCache().getDirectory().toString());
		Logger.e(TAG, "default discache file  = " + context.getCacheDir().getAbsolutePath());
	}

	/**
	 * 获取UniversalImageLoader的内存cache
	 * @return
	 */
	public static LruMemoryCache getMemoryCache() {
		return memoryCache;
	}
	
	/**
	 * 清除内存缓存和磁盘缓存
	 */
	public static void clearCache() {
		// Images displayed afterwards are fetched again.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
	
	/**
	 * 根据传入的默认图片的id，构建一个options
	 * @param defaultImageId 默认图片资源id
	 * @return
	 */
	public static DisplayImageOptions buildOptions(int defaultImageId) {
		// Builds a new object per call, using the given drawable for loading, missing URL and
		// failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultImageId)
		.showImageForEmptyUri(defaultImageId)
		.showImageOnFail(defaultImageId)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		return options;
	}
	
	public static DisplayImageOptions buildOptionsNoCache(int defaultImageId) {
		// With both caches off, every display downloads and decodes the image again.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultImageId)
		.showImageForEmptyUri(defaultImageId)
		.showImageOnFail(defaultImageId)
		.resetViewBeforeLoading(true)
		.cacheInMemory(false)
		.cacheOnDisk(false)
		.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		return options;
	}

	/**
	 * 显示imageview
	 * @param imageView
	 * @param url
	 * @param options
	 */
	public static void displayImage(ImageView imageView, String url, DisplayImageOptions options) {
		// Takes the view before the URL, the reverse of the library's order.
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
	
	/**
	 * 显示ImageView
	 * @param url 图片的Url地址
	 * @param imageView 要显示图片的ImageView
	 * @param options 显示图片的Options
	 * @param listener 图片显示的处理事件
	 */
	public static void displayImageWithListener(String url, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}
	
	/**
	 * 加载图片
	 * @param url
	 * @param imageLoadingListener
	 */
	public static void loadImage(String url, ImageLoadingListener imageLoadingListener) {
		// No target view: the listener receives the bitmap, with the display defaults from init.
		ImageLoader.getInstance().loadImage(url, imageLoadingListener);
	}
}
