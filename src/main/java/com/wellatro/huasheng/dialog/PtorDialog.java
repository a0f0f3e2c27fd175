/*
 * Hosts, in a bottom sheet, one of three fragments, chosen at init from two ACache entries. With
 * no "ptor_usercode" it shows the personal fragment; with a user code but no "ptorLoginFinishKey"
 * it shows scan code; with both it shows pay set, which gets the file id as an argument. The
 * dialog registers with EventBus in init and unregisters in dismiss. Replace events swap the shown
 * fragment, a finish event forwards five values to the PtorFinishCallback, and an unfinish event
 * calls loginSuccess; the last two then close the dialog. Back and outside taps cannot close it.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseFragment;
import com.wellatro.huasheng.callback.LoginCallback;
import com.wellatro.huasheng.callback.PtorFinishCallback;
import com.wellatro.huasheng.dialog.base.BaseDialog;
import com.wellatro.huasheng.event.AddPhotoTypeEvent;
import com.wellatro.huasheng.event.PtorDialogFinishEvent;
import com.wellatro.huasheng.event.PtorDialogReplaceEvent;
import com.wellatro.huasheng.event.PtorDialogUnFinishEvent;
import com.wellatro.huasheng.fragment.PtorPaySetFragment;
import com.wellatro.huasheng.fragment.PtorPersonalFragment;
import com.wellatro.huasheng.fragment.PtorScanCodeFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.fragment_ptor)
public class PtorDialog extends BaseDialog {
    private static final String TAG = "PtorDialog";
    /**
     * Bundle key under which the pay-set fragment receives fileId.
     */
    public static final String FILED_ID_KEY = "filedKey";
    /**
     * The indexes are chained as 0, 1 and 2. These are the values init and replace events hand to
     * changeFragment.
     */
    public static final int FRAGMEN_PERSONAL_INDEX = 0;
    public static final int FRAGMEN_SCAN_CODE_INDEX = FRAGMEN_PERSONAL_INDEX + 1;
    public static final int FRAGMEN_PAY_SET_INDEX = FRAGMEN_SCAN_CODE_INDEX + 1;
    private PtorScanCodeFragment ptorScanCodeFragment;
    private PtorPaySetFragment ptorPaySetFragment;
    private PtorPersonalFragment ptorPersonalFragment;
    private int fileId;
    private PtorFinishCallback callback;
    private LoginCallback loginCallback;
    /**
     * It is static, so the value showDialog writes through this is shared by every PtorDialog.
     */
    public static boolean isLogin = false;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The registration is undone in dismiss, so each show must pass through dismiss to stop
        // receiving events.
        EventBus.getDefault().register(this);
        String userCode = BaseApplication.aCache.getAsString("ptor_usercode");
        String bindWeixin = BaseApplication.aCache.getAsString("ptorLoginFinishKey");
        // For example, a cached user code with an empty "ptorLoginFinishKey" selects index 1, the
        // scan-code fragment.
        if (!TextUtils.isEmpty(userCode)) {
            if (!TextUtils.isEmpty(bindWeixin)) {
                changeFragment(R.id.main_lead_frame, FRAGMEN_PAY_SET_INDEX);
            } else {
                changeFragment(R.id.main_lead_frame, FRAGMEN_SCAN_CODE_INDEX);
            }
        } else {
            changeFragment(R.id.main_lead_frame, FRAGMEN_PERSONAL_INDEX);
        }
    }

    @Override
    protected Fragment getInstanceByIndex(int groupId) {
        BaseFragment baseFragment = null;
        if (groupId != currentView) {
            currentView = groupId;
            switch (groupId) {
                case FRAGMEN_PAY_SET_INDEX:
                    if (ptorPaySetFragment == null) {
                        ptorPaySetFragment = new PtorPaySetFragment();
                    }
                    // Each switch to pay set builds a new Bundle, so the fragment gets the fileId
                    // from the latest showDialog.
                    Bundle bundle = new Bundle();
                    bundle.putInt(FILED_ID_KEY, fileId);
                    ptorPaySetFragment.setArguments(bundle);
                    baseFragment = ptorPaySetFragment;
                    break;
                case FRAGMEN_SCAN_CODE_INDEX:
                    if (ptorScanCodeFragment == null) {
                        ptorScanCodeFragment = new PtorScanCodeFragment();
                    }
                    baseFragment = ptorScanCodeFragment;
                    break;
                case FRAGMEN_PERSONAL_INDEX:
                    if (ptorPersonalFragment == null) {
                        ptorPersonalFragment = new PtorPersonalFragment();
                    }
                    baseFragment = ptorPersonalFragment;
                    break;
            }
        }
        return baseFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_prompt);
        dialog = super.onCreateDialog(savedInstanceState);
        // An outside tap does nothing here.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the back key, so the dialog stays open.
                    return true;
                }
                return false;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉dialog的标题，需要在setContentView()之前
        return dialog;
    }

    @Event({R.id.cancel_btn, R.id.confirm_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.confirm_btn:
                // The event is posted before dismiss, while this dialog is still registered.
                EventBus.getDefault().post(new AddPhotoTypeEvent(AddPhotoTypeEvent.MODE_GROYP));
                dismiss();
                break;
        }
    }

    /**
     * fileId and isLogin are stored before show because init, run during show, may build the
     * pay-set arguments from fileId.
     */
    public void showDialog(FragmentManager fragmentManager, int fileId, boolean isLogin) {
        this.fileId = fileId;
        this.isLogin = isLogin;
        show(fragmentManager, TAG);
    }

    /**
     * The two setters are overloads chosen by callback type. A bare null argument does not compile
     * because both match.
     */
    public void setOnClickCallback(PtorFinishCallback callback) {
        this.callback = callback;
    }

    public void setOnClickCallback(LoginCallback callback) {
        this.loginCallback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = dialog.getWindow();
        // The window sits at the bottom, spans the full width and takes its content's height.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Subscribe
    public void PtorDialogReplaceEvent(PtorDialogReplaceEvent event) {
        changeFragment(R.id.main_lead_frame, event.index);
    }

    @Subscribe
    public void PtorDialogFinishEvent(PtorDialogFinishEvent event) {
        if (callback != null) {
            callback.onDissmiss(event.price, event.isAddShare, event.commssion, event.freeNum, event.market);
        }
        dismiss();
    }

    @Subscribe
    public void PtorDialogUnFinishEvent(PtorDialogUnFinishEvent event) {
        if (loginCallback != null) {
            loginCallback.loginSuccess();
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        // Unregistering first stops events from reaching a closed dialog. Since back and outside
        // taps are blocked, the shown close paths all pass through here.
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

}
