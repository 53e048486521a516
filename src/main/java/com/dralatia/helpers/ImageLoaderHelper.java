package com.dralatia.helpers;

import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Set-up and display options of the Universal Image Loader that shows the hotel pictures.
 */
public class ImageLoaderHelper {

    private static final String LOG_TAG = ImageLoaderHelper.class.getSimpleName();

    /**
     * Must run once before any displayImage call. Calls that pass no options use the standard
     * ones.
     */
    public static void initializeImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(buildStandardDisplayImageOptions())
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Pictures are kept in memory and on disk.
     */
    public static DisplayImageOptions buildStandardDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * For the thumbnails in map info windows, which are drawn again once the picture has loaded:
     * the memory cache serves that second drawing at once, and the plain displayer shows the
     * picture without a fade.
     */
    public static DisplayImageOptions buildMapDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static void logFailure(FailReason failReason) {
        Log.e(LOG_TAG, "image loading failed: " + failReason.getType(), failReason.getCause());
    }
}
