/*
 * Stand-in for the ResideMenu library (not served): a small working side menu. attachToActivity
 * lays the menu over the screen, hidden; openMenu shows its items on the left and shrinks the
 * screen's content to the scale value, closeMenu (or a touch beside the items) hides it again.
 * Touches reach the window as usual; swipes do not open the menu.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ResideMenu {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private final FrameLayout overlay;
    private final LinearLayout items;
    private Activity activity;
    private float scale = 1f;
    private boolean opened;
    private OnMenuListener menuListener;

    public ResideMenu(Context context) {
        overlay = new FrameLayout(context);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        overlay.addView(items, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setVisibility(View.GONE);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
    }

    public void setBackground(int colorRes) {
        overlay.setBackgroundResource(colorRes);
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScaleValue(float scale) {
        this.scale = scale;
    }

    /** Swipes never open this menu, in either direction. */
    public void setSwipeDirectionDisable(int direction) {
    }

    /**
     * The direction is ignored, so every item joins the single column on the left, while the
     * library keeps separate left and right menus.
     */
    public void addMenuItem(ResideMenuItem item, int direction) {
        items.addView(item);
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * The direction is ignored here as well, so the left column always shows, where the library
     * opens the menu on the side asked for.
     */
    public void openMenu(int direction) {
        show(true, scale);
        if (menuListener != null) {
            menuListener.openMenu();
        }
    }

    public void closeMenu() {
        show(false, 1f);
        if (menuListener != null) {
            menuListener.closeMenu();
        }
    }

    private void show(boolean open, float contentScale) {
        opened = open;
        overlay.setVisibility(open ? View.VISIBLE : View.GONE);
        overlay.bringToFront();
        View content = activity.findViewById(android.R.id.content);
        content.setScaleX(contentScale);
        content.setScaleY(contentScale);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return activity.getWindow().superDispatchTouchEvent(ev);
    }

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }
}
