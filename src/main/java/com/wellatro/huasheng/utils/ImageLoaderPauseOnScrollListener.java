/*
 * Keeps Universal Image Loader from loading while a RecyclerView moves, so images load only while
 * the list is still. It is attached to a list through RecyclerView.addOnScrollListener.
 */
package com.wellatro.huasheng.utils;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses Universal Image Loader while a RecyclerView is dragged or flung (as each flag asks) and
 * resumes it once the list comes to rest.
 */
public class ImageLoaderPauseOnScrollListener extends RecyclerView.OnScrollListener {

    private final ImageLoader imageLoader;
    /**
     * If true, loading pauses while the finger drags the list.
     */
    private final boolean pauseOnScroll;
    /**
     * If true, loading pauses while the list keeps moving after the finger lifts.
     */
    private final boolean pauseOnFling;

    public ImageLoaderPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // resume runs on every idle state, even when nothing was paused here. A pause
                // started elsewhere is therefore lifted too.
                imageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnScroll) {
                    imageLoader.pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling) {
                    imageLoader.pause();
                }
                break;
        }
    }
}
