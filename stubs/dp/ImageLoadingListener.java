// Stand-in for the image library's loading listener (ProGuard package dp): universal-image-loader's ImageLoadingListener.
package dp;

public interface ImageLoadingListener extends com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
}
