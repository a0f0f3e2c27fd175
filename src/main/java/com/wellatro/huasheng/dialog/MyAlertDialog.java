/*
 * Shows a small centred confirmation dialog whose message and two button labels are set through
 * chained setters before showDialog. When the dialog appears, showInit reveals the bottom bar and
 * copies in each label that was set; null labels keep their text from the layout. A click on sure
 * reports 0 and a click on cancel reports 1 to the listener, then the dialog closes. The back key
 * and taps outside close it without reporting anything.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.dialog.base.BaseDialog;
import com.zhy.autolayout.AutoRelativeLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_my_alert)
public class MyAlertDialog extends BaseDialog {
    private static final String TAG = "SelectPaintDialog";
    private MyDilogDismissLisitener lisitener;
    @ViewInject(R.id.alert_bottom)
    private AutoRelativeLayout relativeLayout;
    private String content;
    private String cancelText;
    private String sureText;
    @ViewInject(R.id.alert_content_tv)
    private TextView contentTv;
    @ViewInject(R.id.alert_sure_btn)
    private TextView sureBtn;
    @ViewInject(R.id.alert_cancel_btn)
    private TextView cancelBtn;

    /**
     * Left empty because texts are applied on show, so setters called after construction still
     * take effect.
     */
    @Override
    protected void init(Bundle savedInstanceState) {


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.paint_dialog_prompt);
        dialog = super.onCreateDialog(savedInstanceState);
        // An outside tap cancels the dialog without calling the listener, because the listener is
        // called only from onClick.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                MyAlertDialog.this.showInit();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key closes the dialog without calling the listener.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    MyAlertDialog.this.dismiss();
                }
                return false;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉dialog的标题，需要在setContentView()之前
        return dialog;
    }

    /**
     * The text is read only in showInit, so these setters must run before the dialog is shown. A
     * later call does not update the view.
     */
    public MyAlertDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public MyAlertDialog setSureText(String sureText) {
        this.sureText = sureText;
        return this;
    }

    public MyAlertDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public MyAlertDialog showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
        return this;
    }

    /**
     * The bottom bar is made visible here on every show. Each text is copied only when set, so a
     * null value keeps the label from the layout.
     */
    private void showInit() {
        relativeLayout.setVisibility(View.VISIBLE);
        if (content != null) {
            contentTv.setText(content);
        }
        if (sureText != null) {
            sureBtn.setText(sureText);
        }
        if (cancelText != null) {
            cancelBtn.setText(cancelText);
        }
    }


    /**
     * Pressed buttons turn theme yellow and return to transparent on release. Returning false lets
     * the click still fire.
     */
    @Event(value = {R.id.alert_sure_btn, R.id.alert_cancel_btn}, type = View.OnTouchListener.class)
    private boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(getResources().getColor(R.color.theme_yellow));
                break;
            case MotionEvent.ACTION_UP:
                view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                break;
        }
        return false;
    }

    /**
     * The listener hears 0 for sure and 1 for cancel before the dialog closes. A missing listener
     * is tolerated and the dialog still closes.
     */
    @Event({R.id.alert_cancel_btn, R.id.alert_sure_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.alert_sure_btn:
                if (lisitener != null) {
                    lisitener.dismiss(0);
                }
                break;
            case R.id.alert_cancel_btn:
                if (lisitener != null) {
                    lisitener.dismiss(1);
                }
                break;
        }
        dismiss();

    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // The window is centred with a pop animation and sized to its content rather than the full
        // screen.
        dialogWindow.setWindowAnimations(R.style.more_menu_pop_animation);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Stores the listener and returns this so calls can be chained.
     */
    public MyAlertDialog setMyDilaogDismissListener(MyDilogDismissLisitener lisitener) {
        this.lisitener = lisitener;
        return this;
    }

    public interface MyDilogDismissLisitener {
        void dismiss(int index);
    }
}
