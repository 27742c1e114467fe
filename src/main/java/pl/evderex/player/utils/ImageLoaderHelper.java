package pl.evderex.player.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import pl.evderex.player.R;

/**
 * Helper to load images by ImageLoader from Universal Image Loader library.
 * 
 */
public class ImageLoaderHelper {

    private static ImageLoader         imageLoader                = null;
    private static final String        CACHE_DIR                  = "UniversalImageLoader/Cache";
    /**
     * 2 * 1024 * 1024 = 2097152 bytes, the size limit passed to the memory cache.
     */
    private static final int           CACHE_SIZE                 = 2 * 1024 * 1024; //2MiBs.
    private static DisplayImageOptions options                    = null;
    private static DisplayImageOptions fadeBlurryOptions          = null;

    /**
     * Creates configuration for {@link ImageLoader} and initializes the instance.
     * 
     * @param context
     *            {@link Context} to use.
     * @return initialized {@link ImageLoader}.
     */
    public static ImageLoader getImageLoaderInstance(Context context) {
        // Not synchronized: two threads calling this at the same time while it is still null could
        // both run the initialization.
        if (imageLoader == null) {
            initializeImageLoader(context);
        }
        return imageLoader;
    }

    /**
     * @return {@link DisplayImageOptions} for image loading.
     */
    public static DisplayImageOptions getDisplayImageOptions() {
        // Built lazily once and shared by all callers; showImageForEmptyUri shows the empty
        // drawable when no URI is given.
        if (options == null) {
            options = new DisplayImageOptions.Builder().cacheOnDisc()
                    .showImageForEmptyUri(R.drawable.empty).cacheInMemory().build();
        }
        return options;
    }

    /**
     * @return {@link DisplayImageOptions} like {@link #getDisplayImageOptions()}, shown with a fade-in.
     */
    public static DisplayImageOptions getFadeBlurryOptions() {
        if (fadeBlurryOptions == null) {
            fadeBlurryOptions = new DisplayImageOptions.Builder().cloneFrom(getDisplayImageOptions())
                    .displayer(new FadeInBitmapDisplayer(500)).build();
        }
        return fadeBlurryOptions;
    }

    /**
     * Creates configuration for {@link ImageLoader} and initializes the instance.
     * 
     * @param context
     *            {@link Context} to use.
     */
    private static void initializeImageLoader(Context context) {
        // The directory name is relative; StorageUtils resolves it under the device's storage for
        // this context.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                CACHE_DIR);
        // Memory entries are capped at 480x800 and only one size per image is kept in memory,
        // while the disc cache has no size bound and grows until cleared.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .memoryCacheExtraOptions(480, 800)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(CACHE_SIZE))
                .discCache(new UnlimitedDiskCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();

        // ImageLoader is a library singleton, so this init configures it for the whole process.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

}
