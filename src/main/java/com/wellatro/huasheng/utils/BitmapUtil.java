/*
 * Decodes, scales, encodes and saves Android bitmaps, and builds derived images: tiled,
 * watermarked, blurred, mosaic and a stacked cover. A file path becomes a stream through
 * path2Input, and readStream turns the stream into a byte array. BitmapFactory then decodes the
 * array twice: once with inJustDecodeBounds for the size, then with a sample size for the pixels.
 * Saving goes through writeBitmapToFile, which encodes with mCompressFormat at quality 100.
 * Helpers that need resources reach them through BaseApplication.getApplication(). The blur
 * helpers pass the pixel work to FastBlur and show the result with Universal Image Loader
 * displayers.
 */
package com.wellatro.huasheng.utils;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtil {

    /**
     * 8 KiB buffer for the BufferedOutputStream in writeBitmapToFile.
     */
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    /**
     * Used only by writeBitmapToFile and never reassigned here, so every save through that method
     * is JPEG; compressBitmap takes its format as an argument instead.
     */
    private static Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Does nothing when the bitmap is null; the stream is only closed when compress and flush
     * succeed. The file's folder is made first.
     */
    public static void compressBitmap
            (File file, Bitmap mBitmap, Bitmap.CompressFormat format, int quality) throws IOException {
        if (mBitmap != null) {
            // The mkdirs result is ignored; if the folder still does not exist, the
            // FileOutputStream constructor throws.
            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            mBitmap.compress(format, quality, bos);
            bos.flush();
            bos.close();
        }
    }

    /**
     * Scales the whole of bm with a Matrix so that it becomes newWidth wide. A newHeight of 0
     * keeps the aspect ratio by reusing the width scale: for an 800x600 bitmap, zoomImg(bm, 400,
     * 0) scales both axes by 0.5 and gives 400x300. bm must not be null.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = scaleWidth;
        if (newHeight != 0) {
            scaleHeight = ((float) newHeight) / height;
        }
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;
    }

    /**
     * Reads the whole stream into memory, then picks one of two paths. An image at least width
     * wide is downsampled by a power of two until it fits width x height. A narrower image is
     * decoded at full size and stretched to width by zoomImg, keeping its aspect ratio. A non-null
     * mPath also saves the result. A null stream returns null. Exceptions and OutOfMemoryError are
     * printed, and whatever bitm1 holds at that point is returned.
     */
    public static Bitmap decodeFile(InputStream inputStream, String mPath, int width, int height) {
        if (inputStream == null) {
            return null;
        }
        Bitmap bitm = null;
        Bitmap bitm1 = null;
        byte[] bitmapBytes1 = readStream(inputStream);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: it fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            bitm = BitmapFactory.decodeByteArray(bitmapBytes1, 0, bitmapBytes1.length, options);

            int tepWidth = options.outWidth;
            int tepHeight = options.outHeight;
            // For example, a 500x400 image with width 1000 takes the else branch, and zoomImg
            // doubles it to 1000x800.
            if (tepWidth >= width) {
                int temp = 1;
                while (true) {
                    // The halving below truncates to int, so an odd side such as 1001 becomes 500.
                    if (tepWidth <= width && tepHeight <= height) {
                        break;
                    }
                    // Each pass halves both sides while the sample size doubles. For 4000x3000
                    // into 1000x1000: two passes give 1000x750 and temp=4, so the decode comes
                    // out at 1000x750.
                    tepWidth *= 0.5;
                    tepHeight *= 0.5;
                    temp *= 2;
                }
                BitmapFactory.Options options1 = new BitmapFactory.Options();
                options1.inSampleSize = temp;
                options1.inJustDecodeBounds = false;
                bitm1 = BitmapFactory.decodeByteArray(bitmapBytes1, 0, bitmapBytes1.length, options1);
                Log.e("util", "tepWidth:" + tepWidth + "height:" + tepHeight);
            } else {
                // The bounds options are reused with sampling off, so this decode is at full size.
                options.inSampleSize = 1;
                options.inJustDecodeBounds = false;
                Bitmap source = BitmapFactory.decodeByteArray(bitmapBytes1, 0, bitmapBytes1.length, options);
                bitm1 = zoomImg(source, width, 0);

            }

            // The save uses writeBitmapToFile, so the file is JPEG at quality 100 whatever the
            // source format was.
            if (mPath != null) {
                writeBitmapToFile(bitm1, mPath);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            if (bitm != null) {
                bitm.recycle();
            }
        }
        return bitm1;
    }

    /**
     * Opens the raw resource as a stream; readStream closes it after reading.
     */
    public static Bitmap decodeSampledBitmapFromStream(int resId, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromStream(BaseApplication.getApplication().getResources().openRawResource(resId),
                reqWidth, reqHeight);
    }

    /**
     * Decodes at the largest power-of-two sample size that keeps the image at least reqWidth x
     * reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromStream(InputStream inputStream, int reqWidth, int reqHeight) {
        // The bytes are read once so that both passes decode the same data, because a stream
        // cannot generally be read a second time.
        byte[] bytes = readStream(inputStream);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * @return the largest power-of-two sample size that keeps the image in the stream at least
     *         reqWidth x reqHeight
     */
    public static int calculateInSampleSize(InputStream inputStream, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        return sampleSize(options, reqWidth, reqHeight);
    }

    /**
     * Doubles the sample size while halving once more would still keep both sides at or above the
     * request. For 4000x3000 with a request of 1000x700: 2 gives 2000x1500, 4 gives 1000x750, and
     * 8 would give a width of 500, which is too small, so the result is 4. If the bounds pass
     * failed, outWidth is -1 and the result is 1.
     */
    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Decodes the file at full size. A mutable bitmap can be drawn into by a Canvas, which
     * PrintWatermark relies on. The result is null if the file cannot be decoded.
     */
    public static Bitmap changMutable(String path, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = mutable;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * @return a width x height bitmap tiled with tile
     */
    public static Bitmap createRepeater(int width, int height, Bitmap tile) {
        // ARGB_8888 keeps the tile's alpha, and REPEAT on both axes tiles from the origin across
        // the whole rectangle.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(bitmap).drawRect(0, 0, width, height, paint);
        return bitmap;
    }

    /**
     * @return the degrees a photo's EXIF orientation turns it by: 0, 90, 180 or 270
     */
    public static int getExifOrientation(String path) {
        // A missing tag, an unreadable file, or a flipped or transposed orientation all give 0
        // through the default branch or the catch.
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Draws the app's watermark into the bottom right corner of the picture at path.
     */
    public static void PrintWatermark(String path) {
        // The bitmap must be mutable, because a Canvas on an immutable bitmap throws
        // IllegalStateException.
        Bitmap bitmap = changMutable(path, true);
        if (bitmap == null) {
            return;
        }
        Bitmap watermark = BitmapFactory.decodeResource(BaseApplication.getApplication().getResources(),
                R.mipmap.watermark);
        // The mark's top left is placed so that its bottom right meets the picture's: a 1000x800
        // picture with a 200x50 mark draws it at (800, 750).
        new Canvas(bitmap).drawBitmap(watermark, bitmap.getWidth() - watermark.getWidth(),
                bitmap.getHeight() - watermark.getHeight(), null);
        try {
            // Overwrites the source file as JPEG at quality 100, whatever format it had before.
            writeBitmapToFile(bitmap, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {width, height}, or null when the file does not exist. Undecodable data gives -1 in
     * both slots. The whole file is read into memory just to get the bounds.
     */
    public static int[] getBitmapSize(String path) {
        InputStream mInputStream = path2Input(path);
        int[] bitmapSize = new int[2];
        if (mInputStream == null) {
            return null;
        }
        byte[] bitmapBytes1 = readStream(mInputStream);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bitmapBytes1, 0, bitmapBytes1.length, options);
        bitmapSize[0] = options.outWidth;
        bitmapSize[1] = options.outHeight;
        try {
            mInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmapSize;
    }

    public static Bitmap path2Bitmap(String path) {
        // A missing file gives a null stream, and the method then returns null.
        InputStream inputStream = path2Input(path);
        if (inputStream == null) {
            return null;
        }
        byte[] bytes = readStream(inputStream);
        return byteArray2Bitmap(bytes);
    }

    /**
     * A missing file gives a null stream, and decodeFile returns null for it; nothing is saved
     * because mPath is null.
     */
    public static Bitmap path2Bitmap(String path, int width, int height) {
        InputStream inputStream = path2Input(path);
        return decodeFile(inputStream, null, width, height);
    }

    /**
     * Returns null when the file does not exist or cannot be opened. The path itself must not be
     * null, because new File(null) throws NullPointerException.
     */
    public static InputStream path2Input(String path) {
        InputStream mInputStream = null;
        File file = new File(path);
        if (file.exists()) {
            try {
                mInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mInputStream;
    }

    public static Bitmap byteArray2Bitmap(byte[] bytes) {
        // Null or empty input gives null without decoding; BitmapFactory also returns null for
        // data it cannot decode.
        return bytes != null && bytes.length > 0 ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    }

    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static String bitmap2Base64(Bitmap bitmap) {
        // Base64.DEFAULT wraps the output with line breaks, and base642Bitmap decodes with the
        // same flag.
        return Base64.encodeToString(bitmap2Bytes(bitmap), Base64.DEFAULT);
    }


    public static Bitmap base642Bitmap(String base64Str) {
        return byteArray2Bitmap(Base64.decode(base64Str, Base64.DEFAULT));
    }

    /**
     * Reads to the end in 2 KiB chunks and closes the caller's stream. An IOException part way
     * through is printed, and the bytes read so far are returned. Closing a ByteArrayOutputStream
     * has no effect, so toByteArray still works after the finally block.
     */
    private static byte[] readStream(InputStream inStream) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int len;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (inStream != null)
                    inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outStream.toByteArray();
    }

    /**
     * Returns false for a null bitmap, otherwise the result of compress. Errors from opening the
     * file propagate, and the stream is closed in every case. Unlike compressBitmap, this method
     * does not create parent folders.
     */
    public static boolean writeBitmapToFile(Bitmap bitmap, String path) throws IOException {
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        boolean result;
        try {
            File file = new File(path);
            out = new BufferedOutputStream(new FileOutputStream(file), IO_BUFFER_SIZE);
            int mCompressQuality = 100;
            result = bitmap.compress(mCompressFormat, mCompressQuality, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return result;
    }

    /**
     * Blurs mBitmap through FastBlur using the view size and margins, then RoundedBitmapDisplayer
     * rounds the corners with radius round and no margin and sets the result on imageView.
     */
    public static void setBlurToImageView(ImageView imageView, Bitmap mBitmap, int blur, int round, int viewWidth, int viewHeight, int topMargin, int bottomMargin) {
        FastBlur mFastBlur = new FastBlur();
        RoundedBitmapDisplayer mRoundedBitmapDisplayer = new RoundedBitmapDisplayer(round, 0);
        Bitmap newBitmap = mFastBlur.fastBlur(mBitmap, blur, imageView, viewWidth, viewHeight, topMargin, bottomMargin);
        mRoundedBitmapDisplayer.display(newBitmap, new ImageViewAware(imageView), LoadedFrom.MEMORY_CACHE);
    }

    /**
     * Snapshots topView into a width x height RGB_565 bitmap, blurs it, and cross-fades the
     * blurred image into imageView.
     */
    public static void setBlurToImageView(Activity activity, ImageView imageView, ImageView maskImageView, View topView, int blur
            , int x, int y, int width, int height) {

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        FastBlur mFastBlur = new FastBlur();
        FadeInBitmapDisplayer mRoundedBitmapDisplayer = new FadeInBitmapDisplayer(300);
        Canvas canvas = new Canvas(bitmap);

        // View.draw and the view updates must run on the UI thread, so all the drawing is posted
        // there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topView.draw(canvas);
                Bitmap newBitmap = mFastBlur.fastBlur(bitmap
                        , blur, imageView, x, y, width, height);
                // The mask shows the current image above imageView. The blurred image is then set
                // underneath, fading in over 300 ms, while the mask fades out over 500 ms.
                maskImageView.setImageDrawable(imageView.getDrawable());
                maskImageView.setVisibility(View.VISIBLE);
                mRoundedBitmapDisplayer.display(newBitmap, new ImageViewAware(imageView), LoadedFrom.MEMORY_CACHE);
                fadeOutAnimation(maskImageView, 500);
                bitmap.recycle();
            }
        });

    }

    /**
     * Starts a decelerating alpha fade from opaque to transparent and sets the view to GONE in the
     * same call.
     */
    private static void fadeOutAnimation(ImageView imageView, long duration) {
        AlphaAnimation fadeImage = new AlphaAnimation(1.0f, 0.0f);
        fadeImage.setDuration(duration);
        fadeImage.setInterpolator(new DecelerateInterpolator());
        imageView.startAnimation(fadeImage);
        imageView.setVisibility(View.GONE);
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // The wrapped drawable is the one that carries the tint, so callers must use the returned
        // value rather than their argument.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);

        return wrappedDrawable;
    }

    /**
     * Stacks the bitmaps top to bottom with AutoUtils' height scaling of 10 as padding, then
     * stamps the watermark 10 dp from the right and 5 dp from the bottom. The canvas width comes
     * from the last bitmap. Every input is recycled, so callers must not use them afterwards. Two
     * 600x400 inputs with a padding of 20 give a 600x840 canvas with the bitmaps at y 20 and y
     * 420. An empty array asks for a 0x0 bitmap, which throws IllegalArgumentException.
     */
    public static Bitmap compositeFileCover(Bitmap[] bitmaps) {
        int allHeight = 0;
        int allWidth = 0;
        int padding = AutoUtils.getPercentHeightSize(10);
        for (Bitmap bitmap : bitmaps) {
            allHeight += bitmap.getHeight();
            allWidth = bitmap.getWidth();
        }
        Bitmap finishBitmap = Bitmap.createBitmap(allWidth, allHeight + bitmaps.length * padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finishBitmap);
        int index = 0;
        for (Bitmap bitmap : bitmaps) {
            canvas.drawBitmap(bitmap, 0, (padding + index * bitmap.getHeight()), null);
            bitmap.recycle();
            index++;
        }
        Bitmap watermark = BitmapFactory.decodeResource(BaseApplication.getApplication().getResources(), R.mipmap.watermark);
        float x = finishBitmap.getWidth() - watermark.getWidth() - Util.dip2px(BaseApplication.getApplication(), 10);
        float y = finishBitmap.getHeight() - watermark.getHeight() - Util.dip2px(BaseApplication.getApplication(), 5);
        canvas.drawBitmap(watermark, x, y, null);
        watermark.recycle();
        return finishBitmap;
    }

    /**
     * Pixelates by copying each unit x unit block's top-left pixel over the whole block. The block
     * size is unit = bmpW / (bmpW * precent). A 400-wide bitmap at 0.05 gives raw 20 and unit 20.
     * The RGB_565 output drops alpha.
     */
    public static Bitmap getMosaicsBitmaps(Bitmap bmp, double precent) {
        System.currentTimeMillis();

        int bmpW = bmp.getWidth();
        int bmpH = bmp.getHeight();
        int[] pixels = new int[bmpW * bmpH];
        // 将位图内的像素点存到数组中
        bmp.getPixels(pixels, 0, bmpW/*步长*/,
                0/*第一个像素点x*/, 0/*第一个像素点y*/,
                bmpW/*要转换的区域宽度*/, bmpH/*要转换的区域高度*/);
        int raw = (int) (bmpW * precent); // 模糊像素，1~原模糊度不确定
        int unit;
        // When precent is too small to give even one block, the block becomes the whole width.
        if (raw == 0)
            unit = bmpW;
        else
            unit = bmpW / raw;
        for (int i = 0; i < bmpH; i += unit) {
            for (int j = 0; j < bmpW; j += unit) {
                int leftTopPoint = i * bmpW + j;
                for (int k = 0; k < unit; k++) {
                    for (int m = 0; m < unit; m++) {
                        int point = (i + k) * bmpW + (j + m);
                        // Keeps the last rows' blocks from writing past the end of the array.
                        if (point < pixels.length)
                            pixels[point] = pixels[leftTopPoint];
                    }
                }
            }
        }
        System.currentTimeMillis();
        return Bitmap.createBitmap(pixels, bmpW, bmpH, Bitmap.Config.RGB_565);
    }


}
