/*
 * Pairs a poster layout view with a path. Both fields are final, so they are fixed at
 * construction.
 */
package com.wellatro.huasheng.models;

import com.zhy.autolayout.AutoRelativeLayout;

public class PosterTemplate {
    public final AutoRelativeLayout mLayout;
    public final String mPath;

    public PosterTemplate(AutoRelativeLayout layout, String path) {
        mLayout = layout;
        mPath = path;
    }
}
