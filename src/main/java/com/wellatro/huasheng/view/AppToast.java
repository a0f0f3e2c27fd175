/*
 * Shows a short text message as a custom view added to the WindowManager as an overlay window.
 * When overlay permission is missing, it falls back to a standard Toast. One shared instance holds
 * the layout params, the gravity and offsets, and the view currently on screen. makeToast inflates
 * the layout, setStyle fills in the params, and show replaces any visible message, adds the new
 * view and schedules a hide one second later. Calls need a thread with a Looper, because
 * startTimer creates a Handler on the calling thread.
 */
package com.wellatro.huasheng.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;

public class AppToast {
    private WindowManager windowManager;
    public static AppToast  instance = null;
    WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private View mNextView;
    private Context context;
    private Handler showTimer ;
    private View        mView;
    private int         mGravity;
    private int         mX, mY;
    private AppToast (Context context){
        this. context = context ;
        mGravity = Gravity.TOP;
    }

    /**
     * Created on first use. The Context passed on later calls is ignored, so the first caller's
     * context inflates every message.
     */
    public static AppToast getInstance (Context context) {
        if(instance == null) {
            instance = new AppToast(context);
        }

        return instance ;
    }
    public void makeToast (int resid) {
        makeToast(BaseApplication.getApplication().getString(resid));
    }

    public void makeToast (String mes) {
        // The layout is inflated with a null parent, so mParams alone sizes the window. The layout
        // needs a TextView with id android.R.id.message; otherwise textview is null on the next
        // line.
        mNextView = LayoutInflater.from(context).inflate(R.layout.toast_lyt, null);
        TextView textview = (TextView) mNextView.findViewById(android.R.id.message);
        textview.setText(mes);
        setStyle();
        show();
    }

    //修改悬浮窗液晶位置,可用于控制显示在中间,或者底部.
    public void setGravity (int gravity,int xOffset,int yOffset){
        // These are only stored here. They take effect on the next show, which copies them into
        // mParams.
        mGravity = gravity;
        mX = xOffset ;
        mY = yOffset ;
    }

    private void setStyle (){
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width =WindowManager.LayoutParams.MATCH_PARENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = R.style.toast_animation ;
        // These window types need the system-alert-window permission; without it show() shows a plain toast.
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        mParams.setTitle("Toast");
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }
    private void show () {
        // Removing the current message first keeps at most one toast window on screen.
        handleHide();
        mView = mNextView;

        // The application context's WindowManager is used so the window is not tied to an
        // activity. The view's own context is the fallback.
        Context context = mView.getContext().getApplicationContext();
        String packageName = mView.getContext().getPackageName();
        if (context == null) {
            context = mView.getContext();
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Configuration config = mView.getContext().getResources().getConfiguration();
        // Resolves START and END to LEFT and RIGHT for the current layout direction before the
        // gravity goes into mParams.
        final int gravity = Gravity.getAbsoluteGravity(mGravity, config.getLayoutDirection());
        mParams.gravity = gravity;
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            mParams.horizontalWeight = 1.0f;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            mParams.verticalWeight = 1.0f;
        }
        mParams.x = mX;
        mParams.y = mY;
        mParams.verticalMargin = 0;
        mParams.horizontalMargin = 0;
        mParams.packageName = packageName;
        if(mView.getParent() != null)
            windowManager.removeView(mView); //这里判断是否有父view,执行删除其子view操作,不然添加不上去
        // When overlay permission is missing, mView is cleared after the fallback toast, so the
        // next handleHide returns without touching the WindowManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Toast.makeText(context, ((TextView) mView.findViewById(android.R.id.message)).getText(), Toast.LENGTH_SHORT).show();
            mView = null;
            return;
        }
        windowManager.addView(mView, mParams);
        // The window stays for 1000 ms, after which the posted runnable calls handleHide.
        startTimer();
    }

    public void handleHide() {
        // Does nothing when no message is showing. Clearing mView makes a repeated call return at
        // once.
        if (mView != null) {
            // note: checking parent() just to make sure the view has
            // been added...  i have seen cases where we get here when
            // the view isn't yet added, so let's try not to crash.
            if (mView.getParent() != null) {
                windowManager.removeView(mView);
            }
            mView = null;
            showTimer = null;
        }
    }

    public void startTimer () {
        // The Handler binds to the calling thread's Looper, so the delayed hide runs on that
        // thread.
        showTimer = new Handler();
        showTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleHide();
            }
        }, 1000);
    }
}
