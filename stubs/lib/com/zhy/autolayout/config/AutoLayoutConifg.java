/*
 * Stand-in for the AutoLayout library (not served): the design size, read from the manifest's
 * application meta-data design_width_in_px / design_height_in_px, and the screen size.
 */
package com.zhy.autolayout.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class AutoLayoutConifg {

    private static final AutoLayoutConifg INSTANCE = new AutoLayoutConifg();

    private int designWidth = 750;
    private int designHeight = 1334;
    private int screenWidth;
    private int screenHeight;

    public static AutoLayoutConifg getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // Without these entries this stub keeps 750 by 1334, whereas AutoLayout throws
                // when the design size is not set in the manifest.
                designWidth = metaData.getInt("design_width_in_px", designWidth);
                designHeight = metaData.getInt("design_height_in_px", designHeight);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public int getDesignWidth() {
        return designWidth;
    }

    public int getDesignHeight() {
        return designHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
