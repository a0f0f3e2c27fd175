/*
 * Stand-in for lidroid xUtils 2's image loader (not served): the oldest version only hands it to
 * PauseOnScrollListener; its pictures are loaded by Universal Image Loader.
 */
package com.lidroid.xutils;

public class BitmapUtils {
}
