/*
 * Shows a short text message in its own window added through WindowManager, as a replacement for
 * the platform toast. A single shared instance keeps the current message view and its window
 * parameters. Each makeToast call inflates toast_lyt, puts the text in its android.R.id.message
 * view, sets the window style, and passes control to show. show removes any message that is still
 * visible, adds the new view at the configured gravity and offsets, and schedules its removal
 * after 1000 ms. Gravity defaults to TOP, and setGravity only affects messages shown after it is
 * called.
 */
package com.wellatro.huasheng.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;

public class MyToast {
    WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();   //提示框的参数
    private WindowManager windowManager;
    private View mView;
    private View mNextView;
    private Handler showTimer;

    private int mGravity;
    private int mX, mY;
    private Context context;
    /**
     * Created by the first getInstance call; the Context passed then is kept and used to inflate
     * every later message.
     */
    public static MyToast instance;

    private MyToast(Context context) {
        this.context = context;
        mGravity = Gravity.TOP;

    }

    public static MyToast getInstance(Context context) {
        if (instance == null) {
            instance = new MyToast(context);
        }
        return instance;
    }

    /**
     * 设置提示内容
     *
     * @param resid
     */


    public void makeToast(int resid) {
        String mes = BaseApplication.getApplication().getString(resid);
        makeToast(mes);
    }

    /**
     * 创建提示框view
     *
     * @param mes
     */
    public void makeToast(String mes) {
        // The view is inflated with a null root, so its size comes from the window parameters set
        // in setStyle.
        mNextView = LayoutInflater.from(context).inflate(R.layout.toast_lyt, null);

        // The layout must contain a TextView with id android.R.id.message, or setText fails on
        // null.
        TextView textView = (TextView) mNextView.findViewById(android.R.id.message);
        textView.setText(mes);
        setStyle();
        show();
    }


    /**
     * Set the location at which the notification should appear on the screen.
     * @see android.view.Gravity
     *
     * @param gravity
     * @param xOffset
     * @param yOffset
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        mGravity = gravity;
        mX = xOffset;
        mY = yOffset;
    }


    private void setStyle() {
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = R.style.toast_animation;//这里可以设置自己的动画样式
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        mParams.setTitle("Toast");
        // The window is not focusable and not touchable, so touches and key input go to the
        // windows beneath it while the message is shown.
        mParams.flags =  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                ;
    }

    private void show() {
        // Any message still on screen is removed first, so only one message view is attached at a
        // time.
        handleHide();
        mView = mNextView;

        // The WindowManager comes from the application context, or from the view's own context if
        // that is null.
        Context context = mView.getContext().getApplicationContext();
        String packageName = mView.getContext().getPackageName();
        if (context == null) {
            context = mView.getContext();
        }
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        final Configuration config = mView.getContext().getResources().getConfiguration();
        // Resolves relative START/END gravity to LEFT/RIGHT for the current layout direction.
        final int gravity = Gravity.getAbsoluteGravity(mGravity, config.getLayoutDirection());
        mParams.gravity = gravity;
        // FILL gravity along an axis only stretches the window when that axis has a weight of 1.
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

        // A view that is still attached is removed before it is added again.
        if (mView.getParent() != null) {
            windowManager.removeView(mView);
        }
        windowManager.addView(mView, mParams);
        startTimer();
    }

    /**
     * 控制hint框隐藏
     */


    public void  handleHide() {
        // Nothing happens when no message is showing; otherwise the view is detached only if it is
        // still attached, and the references are then cleared.
        if (mView != null) {
            if (mView.getParent() != null) {
                windowManager.removeView(mView);
            }
            mView = null;
            showTimer=null;
        }

    }

    public void startTimer(){
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        showTimer = new Handler();
       showTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleHide();
            }
        },1000);


    }



}
