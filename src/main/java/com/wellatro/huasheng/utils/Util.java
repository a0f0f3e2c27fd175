/*
 * Holds small static helpers used across the screens, most of them thin wrappers over Android
 * services. Several reach the application through BaseApplication.getApplication() instead of a
 * passed Context, so they only work once the application exists. showTextToast moves to the main
 * looper when called from a background thread. onBack does the reverse and sends its key event
 * from a new thread.
 */
package com.wellatro.huasheng.utils;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.wellatro.huasheng.BaseApplication;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: toasts, sizes, the network type, dates and numbers.
 */
public class Util {

    /**
     * Matches eleven digits: a 1, then a digit from 3 to 9, then nine more. 13812345678 matches;
     * 12812345678 and any ten-digit number do not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static void showTextToast(Context context, int resId) {
        showTextToast(context, context.getString(resId));
    }

    /**
     * Shows the toast on the main thread, from whatever thread calls.
     */
    public static void showTextToast(final Context context, final String text) {
        // A Toast needs a thread with a looper. Posting to the main looper keeps background
        // callers from failing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 2.75 is 27.5 + 0.5, which casts to 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, int pxValue) {
        // The same rounding in reverse: 28 px at density 2.75 is 10.18 + 0.5, which casts to 10
        // dp.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2sp(Context context, int pxValue) {
        // scaledDensity includes the user's font size setting, so the same pixel count gives fewer
        // sp when system text is larger.
        return (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Moves a file into dir, under name, making dir first.
     */
    public static boolean moveFile(String path, String dir, String name) {
        new File(dir).mkdirs();
        // renameTo returns false when the move fails, for example across file systems. No copy is
        // attempted as a fallback.
        return new File(path).renameTo(new File(dir, name));
    }

    public static void hideKeyBoard(EditText editText) {
        ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void setLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * @return "Offline" without a connected network, else its type: WIFI, MOBILE or OTHER
     */
    public static String getNetWorkType() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "Offline";
        }
        // Ethernet, Bluetooth, VPN and every other link type report OTHER.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI"
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "OTHER";
    }

    public static Animation getAnimation(Context context, int animRes) {
        return AnimationUtils.loadAnimation(context, animRes);
    }

    /**
     * Draws the view as it is laid out now into a new bitmap.
     */
    public static Bitmap convertViewToBitmap(View view) {
        // A view that has not been laid out has zero size, and createBitmap rejects zero. Each
        // side is therefore at least 1 pixel, so such a view draws into a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * A price: two decimal places.
     */
    public static BigDecimal toDecimal(double value) {
        // valueOf uses the double's shortest decimal text, so 2.675 rounds half up to 2.68. new
        // BigDecimal(2.675) would give 2.67 instead.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
    }

    public static String round(double value, int scale) {
        // toPlainString avoids exponent notation and keeps trailing zeros. round(1.5, 2) gives
        // "1.50".
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * @return true when both times (epoch ms) fall on the same day
     */
    public static boolean compareDate(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        // Year and day of year are compared in the default time zone. Two times only an hour apart
        // can therefore differ across local midnight.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A voice length in seconds as text: 12'' or 1'05''.
     */
    public static String formatVoiceSecond(int seconds) {
        if (seconds < 60) {
            return seconds + "''";
        }
        // 125 seconds is 2 minutes and 5 seconds and shows as 2'05''. A negative input takes the
        // first branch.
        return seconds / 60 + "'" + String.format("%02d", seconds % 60) + "''";
    }

    public static int booleanCastInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Opens the camera to take a picture into dir + fileName.
     */
    public static void startTakePic(Activity activity, int requestCode, String dir, String fileName) {
        File folder = new File(dir);
        folder.mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes straight to the file. A FileProvider content Uri is used because
        // recent Android versions forbid passing a file: Uri to another app. The authority must
        // match the provider declared as the package name + ".fileprovider".
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileprovider", new File(folder, fileName)));
        // Lets the camera app write through that Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The result arrives in onActivityResult with requestCode. The picture is then already in
        // the file, not in the returned Intent.
        activity.startActivityForResult(intent, requestCode);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(BaseApplication.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * @return {red, green, blue}
     */
    public static int[] castColor(int color) {
        // Alpha is dropped: 0x80FF8000 gives {255, 128, 0}.
        return new int[]{Color.red(color), Color.green(color), Color.blue(color)};
    }

    public static void umengOnEvent(String eventId, Map<String, String> map) {
        // A null map sends the event without attributes.
        if (map == null) {
            MobclickAgent.onEvent(BaseApplication.getApplication(), eventId);
        } else {
            MobclickAgent.onEvent(BaseApplication.getApplication(), eventId, map);
        }
    }

    /**
     * Sends a back key press, as if the user pressed back.
     */
    public static void onBack() {
        // sendKeyDownUpSync blocks until the event is handled and must not run on the main thread,
        // so it gets its own thread. The key goes to whatever window has focus.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
            }
        }).start();
    }
}
