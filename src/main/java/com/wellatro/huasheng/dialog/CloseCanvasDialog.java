/*
 * Asks what to do with the open canvas when it is closed: save it under a typed title or delete
 * it. showDialog receives the document ID and a Handler. The buttons report back by sending SAVED
 * with the title string as obj, or by sending DELETED after removing the document's record through
 * DbManager. The dialog is centred, keeps the soft keyboard visible for the title field, and
 * ignores taps outside it.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.utils.Util;
import com.zhy.autolayout.AutoRelativeLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_canvas_close_alert)
public class CloseCanvasDialog extends BaseDialog {
    private static final String TAG = CloseCanvasDialog.class.getSimpleName();

    /**
     * The "what" codes sent to the handler passed to showDialog; whoever receives the messages
     * tells the outcome apart by these values.
     */
    public static final int DELETED = 0xe3;
    public static final int SAVED = 0x17c;

    /**
     * Set by showDialog and used only by the delete button.
     */
    private int documentId;

    @ViewInject(R.id.mode_save_btn)
    private Button save_btn;

    @ViewInject(R.id.mode_delete_btn)
    private Button delete_btn;

    @ViewInject(R.id.mode_edit_title)
    private EditText edit_title;

    @ViewInject(R.id.mode_operation)
    private AutoRelativeLayout operation;

    @ViewInject(R.id.mode_progress)
    private ProgressBar progressBar;

    /**
     * Set only in showDialog; a dialog re-created without it closes on the first button tap.
     */
    private Handler mCloseCanvasHandler;
    private int percent;

    @Override
    public void onStart() {
        super.onStart();
        Window window = dialog.getWindow();
        assert window != null;
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.share_animation);

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.paint_dialog_share);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;
        // Outside taps do not close the dialog, so the user has to pick a button; the key listener
        // returns false, which leaves back-key handling to the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the keyboard up as soon as the dialog shows, so the title can be typed directly.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    @Event({R.id.mode_save_btn, R.id.mode_delete_btn})
    private void onClick(View view) {
        if (mCloseCanvasHandler == null) {
            dismiss();
            return;
        }
        switch (view.getId()) {
            case R.id.mode_save_btn:
                // An empty title shows a toast and sends nothing, which keeps the dialog open for
                // another try.
                if (TextUtils.isEmpty(edit_title.getText())) {
                    Util.showTextToast(getContext(), "请输入标题");
                    break;
                }
                Message message = new Message();
                message.what = SAVED;
                message.obj = edit_title.getText().toString();
                mCloseCanvasHandler.sendMessage(message);
                break;
            case R.id.mode_delete_btn:
                // The record is deleted before DELETED is queued; neither branch dismisses the
                // dialog itself.
                DbManager.getInstance().deleteFileTable(documentId);
                mCloseCanvasHandler.sendEmptyMessage(DELETED);
                break;
        }
    }

    @Event(type = View.OnTouchListener.class,
            value = {R.id.mode_delete_btn, R.id.mode_save_btn})
    private boolean onTouch(View v, MotionEvent event) {
        // Highlights the pressed button and clears the colour on release; returning false lets the
        // click handler still run.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(getResources().getColor(R.color.theme_yellow));
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                break;
            default:
        }
        return false;
    }

    /**
     * documentId and the handler are stored before show, so they are in place when the buttons are
     * bound.
     */
    public void showDialog(FragmentManager fragmentManager, Handler handler, int documentId) {
        this.documentId = documentId;
        mCloseCanvasHandler = handler;
        show(fragmentManager, TAG);
    }
}
