/*
 * Shows a full-screen, centred permission prompt whose text, icon label sizes and image depend on
 * the Authorization value in the public authorization field, which the caller sets before showing.
 * The value survives re-creation: onSaveInstanceState writes it to the bundle and onCreateDialog
 * reads it back when the field is empty. Once the views are injected, init fills them through
 * setDialogShowContent and setDialogInfo. Confirming dismisses the dialog and, for notifications,
 * records a flag in the app cache and opens LeadActivity.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.LeadActivity;
import com.wellatro.huasheng.utils.Authorization;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_authorization)
public class AuthorizationDialog extends BaseDialog {
    private static final String TAG = AuthorizationDialog.class.getSimpleName();
    /**
     * Bundle key shared by onSaveInstanceState and onCreateDialog; both must use the same string.
     */
    private static final String KEY_AUTHORIZATION = "authorization";
    public Authorization authorization;

    @ViewInject(R.id.auth_prompt_info)
    private TextView auth_prompt_info;

    @ViewInject(R.id.auth_prompt_detail)
    private TextView auth_prompt_detail;

    @ViewInject(R.id.auth_icon_name)
    private TextView auth_icon_name;

    @ViewInject(R.id.auth_icon)
    private ImageView auth_icon;

    @Override
    protected void init(Bundle savedInstanceState) {
        setDialogShowContent();
    }

    /**
     * 根据创建弹框时传入的标示, 设置弹框的提示语和图标
     */
    private void setDialogShowContent() {
        // authorization must be non-null here, since a switch on a null enum throws
        // NullPointerException; any value without a case leaves the layout's default content.
        switch (authorization) {
            case ALBUM:
                setDialogInfo(R.string.auth_album_prompt_info, R.string.auth_album_prompt_detail, R.dimen.auth_album__detail_width, R.string.auth_album_icon, R.dimen.auth_album_icon_width, R.dimen.auth_album_icon_height,
                        R.mipmap.auth_album);
                break;
            case NOTIFICATION:
                setDialogInfo(R.string.auth_push_prompt_info, R.string.auth_push_prompt_detail, R.dimen.auth_push_detail_width, R.string.auth_push_icon, R.dimen.auth_push_icon_width, R.dimen.auth_push_icon_height,
                        R.mipmap.auth_push_notification);
                break;
            case AUDIO:
                setDialogInfo(R.string.auth_audio_prompt_info, R.string.auth_audio_prompt_detail, R.dimen.auth_audio_detail_width, R.string.auth_audio_icon, R.dimen.auth_audio_icon_width, R.dimen.auth_audio_icon_height,
                        R.mipmap.auth_microphone);
                break;
        }
    }

    @Event(R.id.auth_confirm)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.auth_confirm:
                // Only NOTIFICATION does more than close: it stores a marker in the shared cache
                // and then moves on to LeadActivity from the hosting activity's context.
                dismiss();
                if (authorization == Authorization.NOTIFICATION) {
                    BaseApplication.aCache.put("notification", "1");
                    Intent intent = new Intent(getActivity(), LeadActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onCreateDialog runs before the view is built and before init reads the field, so
        // restoring it here covers a dialog re-created by the system, when the field starts out
        // null.
        if (authorization == null && savedInstanceState != null) {
            authorization = (Authorization) savedInstanceState.getSerializable(KEY_AUTHORIZATION);
        }
        setStyle(STYLE_NORMAL, R.style.Authorization_Dialog_Style);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;
        // Outside taps do not close the prompt; the confirm button and the back key do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {


            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // FLAG_LAYOUT_IN_SCREEN together with MATCH_PARENT in both directions lets the window
        // cover the whole screen, including the status bar area.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written on every save so that onCreateDialog can restore the kind of prompt.
        outState.putSerializable(KEY_AUTHORIZATION, authorization);
    }

    public AuthorizationDialog showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
        return this;
    }

    /**
     * Takes string, dimen and drawable resource ids: info and detailInfo are texts,
     * dialogDetailWidth sizes the detail text, iconName is the label text sized by iconWidth and
     * iconHeight, and ImageResource is the picture.
     */
    private void setDialogInfo(int info, int detailInfo, int dialogDetailWidth, int iconName, int iconWidth, int iconHeight, int ImageResource) {
        auth_prompt_info.setText(info);
        auth_prompt_detail.setText(detailInfo);
        // 尺寸参数是 dimen 资源 id，需转换成像素
        auth_prompt_detail.getLayoutParams().width = getResources().getDimensionPixelSize(dialogDetailWidth);
        auth_prompt_detail.setGravity(Gravity.CENTER);
        auth_icon_name.setText(iconName);
        auth_icon_name.getLayoutParams().width = getResources().getDimensionPixelSize(iconWidth);
        auth_icon_name.getLayoutParams().height = getResources().getDimensionPixelSize(iconHeight);
        auth_icon_name.setGravity(Gravity.CENTER);
        auth_icon.setImageResource(ImageResource);
    }
}
