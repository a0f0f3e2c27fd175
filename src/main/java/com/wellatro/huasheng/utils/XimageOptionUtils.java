/*
 * Builds display settings for xUtils and Universal Image Loader, and loads images with Glide.
 * Every path uses R.mipmap.default_pic as its placeholder. Each option method builds a new object
 * on every call.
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

public class XimageOptionUtils {

    /**
     * The memory cache is off, so a shown image is not kept in memory for reuse. Images are
     * centre-cropped and fade in.
     */
    public static ImageOptions getDefaultPicOption() {
        return new ImageOptions.Builder()
                .setFadeIn(true)
                .setFailureDrawableId(R.mipmap.default_pic)
                .setLoadingDrawableId(R.mipmap.default_pic)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setUseMemCache(false)
                .build();
    }

    /**
     * With the application context, the load follows the application's lifecycle rather than a
     * screen's, so it is not cancelled when an Activity stops.
     */
    public static void setImg(ImageView imgview, String url) {
        Glide.with(BaseApplication.getApplication())
                .load(url)
                .placeholder(R.mipmap.default_pic)
                .into(imgview);
    }

    /**
     * Caches on disk only. IN_SAMPLE_INT decodes at a size reduced by an integer factor.
     */
    public static DisplayImageOptions getDefaultImageLoaderOption(){
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.default_pic)
                .showImageOnFail(R.mipmap.default_pic)
                .showImageOnLoading(R.mipmap.default_pic)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    public static DisplayImageOptions getNoCacheImageLoaderOption(){
        // The fade lasts 200 ms. ARGB_4444 uses 2 bytes per pixel instead of ARGB_8888's 4,
        // halving each bitmap's memory. resetViewBeforeLoading clears a reused view so its old
        // image does not show during loading.
        FadeInBitmapDisplayer fadeInBitmapDisplayer = new FadeInBitmapDisplayer(200);
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.default_pic)
                .showImageOnFail(R.mipmap.default_pic)
                .showImageOnLoading(R.mipmap.default_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(fadeInBitmapDisplayer)
                .build();
    }
}
