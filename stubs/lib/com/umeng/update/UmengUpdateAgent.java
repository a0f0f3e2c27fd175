/*
 * Stand-in for Umeng's update service (a service, not rebuilt): it finds no newer version, so no
 * update is offered.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    /**
     * Does nothing in this stub, while Umeng's agent asks its server for a newer version and may
     * offer it.
     */
    public static void update(Context context) {
    }
}
