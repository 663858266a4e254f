package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalladex.custom.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import dl.DisplayImageOptions;
import dl.ImageLoader;
import dl.ImageLoaderConfiguration;
import dp.ImageLoadingListener;
import log.Logger;

import java.io.File;

public class ImageLoaderUtil {
	
	public static final String TAG = "UniversalImageLoaderUtil";

	public static dk.c_2 memoryCache;

    /**
     * This uses no placeholder images, RGB_565 bitmaps, EXACTLY scaling and caching enabled.
     */
    public static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().c(0).d(0).b(0).b(true).d(true).a(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).d();
    public static DisplayImageOptions posterOptions = new DisplayImageOptions.Builder().c(R.drawable.home_poster_image).d(R.drawable.home_poster_image).b(R.drawable.home_poster_image).a(true).b(true).d(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).d();
    public static DisplayImageOptions adOptions = new DisplayImageOptions.Builder().c(R.drawable.home_ad_image).d(R.drawable.home_ad_image).b(R.drawable.home_ad_image).a(true).b(true).d(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).d();
	/**
	 * 初始化UniversalImageLoader
	 * @param context
	 */
	public static void init(Context context) {
		// The memory cache is 8 MiB, which is 8388608 bytes.
		memoryCache = new dk.c_2(8 * 1024 * 1024);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.b(true)
			.d(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.d();
		
		
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
		// Memory-cached bitmaps are capped at 480x720, and disk files are stored under the
		// external cache dir at "image".
		builder.a(memoryCache)
		.defaultDisplayImageOptions(options)
		.memoryCacheExtraOptions(480, 720)
		.b(720, 1280, null)
		.b(4)
		.a(3)
		.b(new dg.c_2(new File(context.getExternalCacheDir(), "image")))
		.tasksProcessingOrder(QueueProcessingType.FIFO);
		
		ImageLoaderConfiguration config = builder.c();
		
		// init must run before any displayImage or loadImage call, because every helper below uses
		// the singleton.
		ImageLoader.getInstance().init(config);
		
		dr.d_2.b(false);

		Logger.e(TAG, "default discache file  = " + ImageLoader.getInstance().f().a().toString());
		Logger.e(TAG, "default discache file  = " + context.getCacheDir().getAbsolutePath());
	}

	/**
	 * 获取UniversalImageLoader的内存cache
	 * @return
	 */
	public static dk.c_2 getMemoryCache() {
		return memoryCache;
	}
	
	/**
	 * 清除内存缓存和磁盘缓存
	 */
	public static void clearCache() {
		ImageLoader.getInstance().h();
		ImageLoader.getInstance().d();
	}
	
	/**
	 * 根据传入的默认图片的id，构建一个options
	 * @param defaultImageId 默认图片资源id
	 * @return
	 */
	public static DisplayImageOptions buildOptions(int defaultImageId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.c(defaultImageId)
		.d(defaultImageId)
		.b(defaultImageId)
		.a(true)
		.b(true)
		.d(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.d();
		return options;
	}
	
	/**
	 * This is the same as buildOptions, except both cache flags are false, so nothing is cached.
	 */
	public static DisplayImageOptions buildOptionsNoCache(int defaultImageId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.c(defaultImageId)
		.d(defaultImageId)
		.b(defaultImageId)
		.a(true)
		.b(false)
		.d(false)
		.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
		.d();
		return options;
	}

	/**
	 * 显示imageview
	 * @param imageView
	 * @param url
	 * @param options
	 */
	public static void displayImage(ImageView imageView, String url, DisplayImageOptions options) {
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
		ImageLoader.getInstance().loadImage(url, imageLoadingListener);
	}
}
