/*
 * Builds a small blurred copy of a rectangle of a bitmap: the rectangle is clipped to the bitmap,
 * drawn shrunk into a new bitmap, and that copy is blurred in place by repeated horizontal and
 * vertical box passes. Three box passes each way approach a Gaussian blur.
 */
package com.wellatro.huasheng.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * Blurs the part of a picture that lies behind a view (a dialog over a captured screen), for the
 * view's background: the part is cut out, shrunk and blurred with three box-blur passes each way.
 */
public class FastBlur {

    /**
     * The part is shrunk by this before blurring, which also widens the blur.
     */
    private static final float SCALE_FACTOR = 8f;
    private static final int PASSES = 3;

    /**
     * @param bkg    the whole picture (e.g. the screen captured under a dialog)
     * @param radius blur radius, in pixels of the shrunk part
     * @param view   the view the result is shown in (ImageView scales it to its size)
     * @param x      left of the part in bkg
     * @param y      top of the part in bkg
     * @param width  width of the part
     * @param height height of the part
     * @return a new, blurred bitmap of the part; bkg is left as it is
     */
    public Bitmap fastBlur(Bitmap bkg, int radius, ImageView view, int x, int y, int width, int height) {
        // The part is kept inside the picture; a part wholly outside it stands for the whole.
        int left = Math.max(0, x);
        int top = Math.max(0, y);
        // Example: x = -40 and width 200 clip to left 0 and right 160.
        int right = Math.min(bkg.getWidth(), x + width);
        int bottom = Math.min(bkg.getHeight(), y + height);
        if (right <= left || bottom <= top) {
            left = 0;
            top = 0;
            right = bkg.getWidth();
            bottom = bkg.getHeight();
        }
        // Example: an 800 x 600 part gives a 100 x 75 bitmap; at least one pixel is kept for very
        // small parts.
        int w = Math.max(1, (int) ((right - left) / SCALE_FACTOR));
        int h = Math.max(1, (int) ((bottom - top) / SCALE_FACTOR));
        Bitmap overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Scale and translate map the part's top-left corner to the origin and shrink the part to
        // fit, so drawing the whole picture leaves only the part in overlay.
        canvas.scale(w / (float) (right - left), h / (float) (bottom - top));
        canvas.translate(-left, -top);
        canvas.drawBitmap(bkg, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return blur(overlay, radius);
    }

    private static Bitmap blur(Bitmap bitmap, int radius) {
        if (radius < 1) {
            // A radius below 1 returns the shrunk copy unblurred.
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, buffer, w, h, 1, w, radius);
            // Rows go from pixels into buffer, then columns from buffer back into pixels, so each
            // pass ends with the result in pixels.
            boxBlur(buffer, pixels, h, w, w, 1, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One box-blur pass along lines of the picture: `lines` lines of `length` pixels, `step` apart
     * within a line and `lineStep` apart from line to line. Edge pixels are repeated; alpha is kept.
     */
    private static void boxBlur(int[] src, int[] dst, int length, int lines, int step, int lineStep, int radius) {
        int div = radius + radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + clamp(i, length) * step];
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                int index = start + i * step;
                // Alpha is copied from the centre pixel; colour channels are the window averages,
                // truncated.
                dst[index] = (src[index] & 0xff000000) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                // The window slides by adding the pixel that enters on the right and subtracting
                // the one leaving on the left, so each pixel costs the same whatever the radius.
                int in = src[start + clamp(i + radius + 1, length) * step];
                int out = src[start + clamp(i - radius, length) * step];
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        // Example: clamp(-2, 100) is 0 and clamp(105, 100) is 99.
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
