/*
 * Gathers preset display settings for the three image libraries the app uses: xUtils ImageOptions,
 * a direct Glide load, and two Universal Image Loader option sets. Every preset shows
 * R.mipmap.default_pic while loading, and the xUtils and Universal Image Loader presets also show
 * it on failure.
 */
package com.wellatro.huasheng.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;

import org.xutils.image.ImageOptions;

public class ImageLoaderUtils {
    /**
     * Fades in, crops to fill the view, and turns the memory cache off, so each display loads the
     * image again rather than reusing a decoded bitmap.
     */
    public static ImageOptions getDefaultPicOption() {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setFadeIn(true)
                .setFailureDrawableId(R.mipmap.default_pic)
                .setLoadingDrawableId(R.mipmap.default_pic)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setUseMemCache(false)
                .build();
        return imageOptions;
    }

    public static void setImg(ImageView imageView, String path) {
        // Loads with the application context, so the request isn't tied to any activity's
        // lifecycle; only a placeholder is set, with no error image.
        Glide.with(BaseApplication.getApplication()).load(path).placeholder(R.mipmap.default_pic).into(imageView);
    }

    /**
     * Caches on disk only; IN_SAMPLE_INT shrinks large images by whole-number sample factors to
     * save memory.
     */
    public static DisplayImageOptions getDefaultImageLoaderOption() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.default_pic)          // resource or drawable
                .showImageOnFail(R.mipmap.default_pic)              // resource or drawable
                .showImageOnLoading(R.mipmap.default_pic)           // resource or drawable
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    /**
     * Caches in memory as well as on disk. ARGB_4444 uses 2 bytes per pixel instead of 4, the view
     * is cleared before each load, and the image fades in over 200 ms.
     */
    public static DisplayImageOptions getNoCacheImageLoaderOption() {
        FadeInBitmapDisplayer fadeInBitmapDisplayer
                = new FadeInBitmapDisplayer(200);
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.default_pic)          // resource or drawable
                .showImageOnFail(R.mipmap.default_pic)              // resource or drawable
                .showImageOnLoading(R.mipmap.default_pic)           // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(fadeInBitmapDisplayer)
                .build();
    }


}
