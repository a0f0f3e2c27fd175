/*
 * Uploads one file while showing its progress, then lets the user set paid reading,
 * read-then-destroy and read-then-notify options and share a link to the document. showDialog must
 * run first: it sets fileId and restores that file's saved settings from BaseApplication.aCache
 * under "ptorPayStatusKey" plus the id. When the dialog is shown, it prefills the title from the
 * database and starts UploadManager, which reports back through progressHandler. Every settings
 * change is written back to the same cache entry. A share click asks the server for a link, stores
 * it in the file's row and then hands it to the chosen target.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.PosterPictureActivity;
import com.wellatro.huasheng.callback.PaidFinishCallback;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.FileTable;
import com.wellatro.huasheng.models.DocumentSharing;
import com.wellatro.huasheng.models.ShareRecord;
import com.wellatro.huasheng.network.HttpManager;
import com.wellatro.huasheng.network.request.ShareLinkRequest;
import com.wellatro.huasheng.network.response.ShareLinkResponse;
import com.wellatro.huasheng.utils.HttpRequestUtil;
import com.wellatro.huasheng.utils.ShareUtils;
import com.wellatro.huasheng.utils.SystemUtil;
import com.wellatro.huasheng.utils.UmengConstant;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.view.huashengview.UploadManager;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description：分享对话框
 */
@ContentView(R.layout.dialog_upload)
public class ShareDialog extends BaseDialog {
    /**
     * Serves both as the log tag and as the fragment tag passed to show().
     */
    private static final String TAG = ShareDialog.class.getSimpleName();
    private static final int SHARE_FRAGMENT = 1;

    /**
     * Hidden until upload message 2 arrives, so its visibility also marks the upload as finished
     * in onDestroyView and onResume.
     */
    @ViewInject(R.id.bottom_lyt)
    private AutoRelativeLayout relativeLayout;
    @ViewInject(R.id.middle_lyt)
    private View middleLyt;
    @ViewInject(R.id.alert_title)
    private TextView titleTv;
    @ViewInject(R.id.share_join_msg)
    private TextView mSharePlanTip;

    @ViewInject(R.id.title_edit)
    private EditText titleEdit;
    @ViewInject(R.id.share_poster)
    private Button poster;

    @ViewInject(R.id.share_sb)
    private SwitchButton mShareSwitchBtn;

    //增加阅读后摧毁和阅读后通知的转换
    @ViewInject(R.id.read_destroy_lyt)
    private AutoRelativeLayout readDestroyLyt;
    @ViewInject(R.id.read_destroy_ck)
    private CheckBox readDestroyCk;
    @ViewInject(R.id.read_notice_lyt)
    private AutoRelativeLayout readNoticeLyt;
    @ViewInject(R.id.read_notice_ck)
    private CheckBox readNoticeCk;
    @ViewInject(R.id.share_join_plan)
    private AutoRelativeLayout mSharingPlan;

    @ViewInject(R.id.progress)
    private ProgressBar progressBar;
    /**
     * percent is the whole-number upload percentage. mIsPaid, mBurn and mNotice are 0/1 flags,
     * cached as "PAID", "BURN" and "NOTICE".
     */
    private int percent, mIsPaid, mBurn, mNotice;

    /**
     * Stays empty until a link comes back from the server in doShare.
     */
    private String shareLink = "";
    private String qrLink = "";
    private UMShareListener umShareListener;
    /**
     * Passed to UploadManager on show and nulled in onDestroyView.
     */
    private Handler progressHandler;
    /**
     * Set by onClick just before doShare. startSharing treats LINE as copy-link and SMS as
     * show-QR-code, not as real platforms.
     */
    private SHARE_MEDIA shareMedia;
    /**
     * The price and plan strings come from the cache in showDialog or from the PaymentDialog
     * callback. They are sent unchanged in ShareLinkRequest and DocumentSharing.
     */
    private String title, priceStr, isAddShare, commission, freeNum;
    private Bitmap finishBitmap;
    /**
     * Stays -1 until showDialog runs, and both the cache key and every database lookup depend on
     * it.
     */
    private int fileId = -1;
    private boolean isHaveAudio = false;
    private String payRead = "2";   //是否设为付费阅读   1-是  2-否
    /**
     * Uses the same "1"/"2" coding as payRead; paymentSettings logs an extra event when it is "1".
     */
    private String market = "2";


    /**
     * Runs with the fields showDialog filled before show(). The handler is created here because
     * onShow passes it to UploadManager.
     */
    @Override
    protected void init(Bundle bundle) {
        mActivity = getActivity();
        progressHandler = doHandleProgress();
        umListener();
        //监听标题输入行为
        onTextEditChanged();
        setSharingPlanContent();
        // The listener is attached after setSharingPlanContent, so its initial setChecked call
        // does not flip the paid state or rewrite the cache.
        mShareSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeSharePlanState(isChecked);
                savePayStatus();
            }
        });
    }

    /**
     * Only the cancel callback does anything: a cancelled share may open the survey.
     */
    private void umListener() {
        umShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                //分享取消
                showSurvey();
            }
        };
    }

    /**
     * afterTextChanged fires on every edit, so one analytics event is sent per keystroke, not once
     * per title.
     */
    private void onTextEditChanged() {
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //填写文档标题
                UmengConstant.umengOnEvent("work_share_page", "一般事件", "填写标题");
            }
        });
    }

    /**
     * An empty isAddShare means no payment settings exist yet, so the tip prompts the user to set
     * a price and the switch is hidden. Otherwise mIsPaid picks the look. With 1, isAddShare "1"
     * and price "3", the switch is on, the background is yellow and the tip is formatted with "已"
     * and "3". Any other value disables the plan row and turns it gray. Both option checkboxes
     * then follow the restored flags.
     */
    private void setSharingPlanContent() {
        if (!TextUtils.isEmpty(isAddShare)) {
            if (mIsPaid == 1) {
                mShareSwitchBtn.setChecked(true);
                mSharingPlan.setBackgroundColor(getResources().getColor(R.color.theme_yellow));
                mSharePlanTip.setText(String.format(getString(R.string.payment_share_plan_tip),
                        "1".equals(isAddShare) ? "已" : "未", priceStr));
                mShareSwitchBtn.setVisibility(View.VISIBLE);
            } else {
                mSharingPlan.setEnabled(false);
                mShareSwitchBtn.setChecked(false);
                mSharingPlan.setBackgroundColor(getResources().getColor(R.color.background_light_gray));
            }
        } else {
            mSharePlanTip.setText(getString(R.string.payment_set_to_pay));
            mShareSwitchBtn.setVisibility(View.GONE);
        }
        setCheckboxState(readDestroyLyt, readDestroyCk, "BURN");
        setCheckboxState(readNoticeLyt, readNoticeCk, "NOTICE");
    }

    /**
     * Serves both options even though the parameter names mention destroy. key picks mBurn or
     * mNotice. A flag of 0 gives an unchecked box on the enable color; any other value gives a
     * checked box on yellow.
     */
    private void setCheckboxState(AutoRelativeLayout readDestroyLyt, CheckBox readDestroyCk, String key) {
        int layoutColor = getResources().getColor(R.color.enable);
        int layoutPressColor = getResources().getColor(R.color.theme_yellow);

        if (key == "BURN") {
            if (mBurn == 0) {
                readDestroyCk.setChecked(false);
                readDestroyLyt.setBackgroundColor(layoutColor);
            } else {
                readDestroyCk.setChecked(true);
                readDestroyLyt.setBackgroundColor(layoutPressColor);
            }
        } else {
            if (mNotice == 0) {
                readDestroyCk.setChecked(false);
                readDestroyLyt.setBackgroundColor(layoutColor);
            } else {
                readDestroyCk.setChecked(true);
                readDestroyLyt.setBackgroundColor(layoutPressColor);
            }
        }
    }

    /**
     * Both branches set the same tip text. Only the background and the paid flags differ: on gives
     * mIsPaid 1 and payRead "1", off gives 0 and "2".
     */
    private void changeSharePlanState(boolean state) {
        mSharingPlan.setEnabled(state);
        if (state) {
            mSharePlanTip.setText(String.format(getString(R.string.payment_share_plan_tip),
                    "1".equals(isAddShare) ? "已" : "未", priceStr));
            mSharingPlan.setBackgroundColor(getResources().getColor(R.color.theme_yellow));
            mIsPaid = 1;
            payRead = "1";
        } else {
            mSharingPlan.setBackgroundColor(getResources().getColor(R.color.background_light_gray));
            mSharePlanTip.setText(String.format(getString(R.string.payment_share_plan_tip),
                    "1".equals(isAddShare) ? "已" : "未", priceStr));
            mIsPaid = 0;
            payRead = "2";
        }
    }

    /**
     * Message codes: 1 carries an upload fraction as a Double in obj, 2 means finished, 3 means
     * cancelled. Messages arriving after the fragment manager is destroyed are dropped before any
     * view is touched.
     */
    @NonNull
    private Handler doHandleProgress() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (getFragmentManager() != null && getFragmentManager().isDestroyed())
                    return;
                switch (msg.what) {
                    case 1:
                        if (msg.obj != null) {
                            // Scales the fraction to a percentage and keeps the text before the
                            // decimal point. If the rounded text is "45.7", percent becomes 45,
                            // while the title shows the full "45.7".
                            String s = "" + Util.round((double) msg.obj * 100, 1);
                            percent = Integer.parseInt(s.split("\\.")[0]);
                            progressBar.setProgress(percent);

                            titleTv.setText(String.format(getString(R.string.upload_progress_tip),
                                    "" + Util.round(((double) msg.obj) * 100, 1)));
                        }
                        break;

                    // Showing the bottom layout unlocks the share buttons and also records that
                    // the upload completed.
                    case 2:
                        titleTv.setText(getString(R.string.finish_upload));
                        relativeLayout.setVisibility(View.VISIBLE);
                        progressBar.setProgress(100);

                        //文档上传成功
                        UmengConstant.umengOnEvent("work_share_page", "一般事件", "上传");
                        break;

                    case 3:
                        titleTv.setText(getString(R.string.cancel_upload));
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Recycling frees the bitmap's pixel memory. Nulling the field keeps a second call from
     * touching a recycled bitmap.
     */
    private void clearFinishBitmap() {
        if (finishBitmap != null) {
            finishBitmap.recycle();
            finishBitmap = null;
        }
    }


    /**
     * The style has to be set before super.onCreateDialog builds the dialog. The dialog is also
     * kept in the field that onStart uses for the window.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.paint_dialog_share);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // On every show, the saved title is put in the edit field with the cursor at its
                // end, and then the upload starts.
                FileTable fileTable = DbManager.getInstance().getModel(FileTable.class, "id", "=", fileId);
                if (fileTable != null && fileTable.title != null) {
                    titleEdit.setText(fileTable.title);
                    titleEdit.setSelection(fileTable.title.length());
                }
                UploadManager.getInstance().uploadFile(fileId, progressHandler);
                middleLyt.setVisibility(View.VISIBLE);

                //  设置付费阅读的样式
                paymentSettings();
            }
        });
        // Only the key-up of Back closes the dialog, and returning true consumes it. Key-down and
        // all other keys fall through to default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // Window features must be requested before the dialog's content is set, so this stays
        // inside onCreateDialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }


    /**
     * Cached settings come in two shapes. A HashMap is read by key. A List is read by position (0
     * price, 1 plan, 2 commission, 3 free count, 4 payRead, then the PAID, BURN and NOTICE flags
     * at 5 to 7) and is then re-saved as a map. Empty flag strings are not parsed, so those flags
     * stay 0. With no cache entry, the dialog opens with defaults.
     */
    public void showDialog(FragmentManager fm, int file_id) {
        fileId = file_id;
        Object object = BaseApplication.aCache.getAsObject("ptorPayStatusKey" + fileId);
        if (object == null) {
            show(fm, TAG);
        } else {
            if (object instanceof HashMap) {
                HashMap<String, String> hashMap = (HashMap<String, String>) object;
                priceStr = hashMap.get("priceKey");
                isAddShare = hashMap.get("sharePlanKey");
                commission = hashMap.get("commssionKey");
                freeNum = hashMap.get("freeNumKey");
                payRead = hashMap.get("payReadKey");
                market = hashMap.get("marketKey");
                if (!TextUtils.isEmpty(hashMap.get("PAID"))) {
                    mIsPaid = Integer.parseInt(hashMap.get("PAID"));
                }
                if (!TextUtils.isEmpty(hashMap.get("BURN"))) {
                    mBurn = Integer.parseInt(hashMap.get("BURN"));
                }
                if (!TextUtils.isEmpty(hashMap.get("NOTICE"))) {
                    mNotice = Integer.parseInt(hashMap.get("NOTICE"));
                }
            } else if (object instanceof List) {
                // A non-empty list is expected to hold all eight entries in that order.
                List<String> list = (List<String>) BaseApplication.aCache.getAsObject("ptorPayStatusKey" + fileId);
                if (list != null && list.size() > 0) {
                    priceStr = list.get(0);
                    isAddShare = list.get(1);
                    commission = list.get(2);
                    freeNum = list.get(3);
                    payRead = list.get(4);
                    if (!TextUtils.isEmpty(list.get(5))) {
                        mIsPaid = Integer.parseInt(list.get(5));
                    }
                    if (!TextUtils.isEmpty(list.get(6))) {
                        mBurn = Integer.parseInt(list.get(6));
                    }
                    if (!TextUtils.isEmpty(list.get(7))) {
                        mNotice = Integer.parseInt(list.get(7));
                    }
                }
                // Rewrites this file's entry in the HashMap form that putDataToMap produces.
                savePayStatus();
            }

            show(fm, TAG);
        }
    }

    /**
     * xUtils binds clicks on every listed view id to this method.
     */
    @Event({R.id.share_close_iv, R.id.share_join_plan, R.id.read_destroy_lyt,
            R.id.read_notice_lyt, R.id.weixin_lyt, R.id.weixin_cricle_lyt, R.id.qq_lyt, R.id.qq_zone_lyt,
            R.id.weibo_lyt, R.id.qr_lyt, R.id.link_lyt, R.id.share_more, R.id.share_poster})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_close_iv:
                dismiss();
                //点击关闭按钮
                UmengConstant.umengOnEvent("work_share_page", "一般事件", "关闭");
                break;
            case R.id.share_join_plan:
                showPaymentDialog();
                break;
            case R.id.read_destroy_lyt:
                choiceMode(readDestroyLyt, readDestroyCk, "BURN");
                //点击阅读后摧毁
                UmengConstant.umengOnEvent("work_share_page", "一般事件", "阅读后摧毁");
                break;
            case R.id.read_notice_lyt:
                choiceMode(readNoticeLyt, readNoticeCk, "NOTICE");
                //点击阅读后通知
                UmengConstant.umengOnEvent("work_share_page", "一般事件", "阅读后通知");
                break;
            // Each platform button records its target and then requests a fresh link. The QR and
            // link buttons reuse SMS and LINE as markers for startSharing.
            case R.id.weixin_lyt:
                shareMedia = SHARE_MEDIA.WEIXIN;
                doShare(false);
                break;
            case R.id.weixin_cricle_lyt:
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                doShare(false);
                break;
            case R.id.qq_lyt:
                shareMedia = SHARE_MEDIA.QQ;
                doShare(false);
                break;
            case R.id.qq_zone_lyt:
                shareMedia = SHARE_MEDIA.QZONE;
                doShare(false);
                break;
            case R.id.weibo_lyt:
                shareMedia = SHARE_MEDIA.SINA;
                doShare(false);
                break;
            case R.id.qr_lyt:
                shareMedia = SHARE_MEDIA.SMS;
                doShare(false);
                break;
            case R.id.link_lyt:
                shareMedia = SHARE_MEDIA.LINE;
                doShare(false);
                break;
            // The dialog is dismissed before the request. The request callback then shares through
            // mActivity with the system chooser via ShareUtils.
            case R.id.share_more:
                dismiss();
                doShare(true);
                break;
            case R.id.share_poster:
                openPosterActivity();
        }
    }

    /**
     * Copies the current settings into DocumentSharing for PosterPictureActivity. The burn and
     * notice values come from the checkboxes, not from the int flags.
     */
    private void openPosterActivity() {
        Intent intent = new Intent(mActivity, PosterPictureActivity.class);
        DocumentSharing documentSharing = new DocumentSharing();
        documentSharing.documentId = fileId;
        documentSharing.title = titleEdit.getText().toString();
        documentSharing.isBurn = readDestroyCk.isChecked();
        documentSharing.isNotice = readNoticeCk.isChecked();
        documentSharing.paidReading = payRead;
        documentSharing.commission = commission;
        documentSharing.isAddShare = isAddShare;
        documentSharing.freeReadCount = freeNum;
        documentSharing.price = priceStr;
        documentSharing.market = market;
        intent.putExtra("document_sharing", documentSharing);
        startActivity(intent);
    }

    /**
     * Values from PaymentDialog overwrite price, commission and free count. Plan and market change
     * only when non-empty, so an empty value keeps the old one. The file is then marked paid, the
     * cache is saved and the payment UI is refreshed.
     */
    private void showPaymentDialog() {
        PaymentDialog paymentDialog = new PaymentDialog();
        paymentDialog.setOnClickCallback(new PaidFinishCallback() {
            @Override
            public void onDismiss(String price, String addShare, String commission1, String freeNum1, String market1) {
                priceStr = price + "";
                if (!TextUtils.isEmpty(addShare)) {
                    isAddShare = addShare;
                }
                commission = commission1;
                freeNum = freeNum1;
                payRead = "1";
                if (!TextUtils.isEmpty(market1)) {
                    market = market1;
                }
                mIsPaid = 1;
                savePayStatus();
                paymentSettings();
            }
        });
        paymentDialog.showDialog(fragmentManager, fileId, false);
    }

    /**
     * The key includes fileId, so each file keeps its own settings. It is rewritten after every
     * change.
     */
    private void savePayStatus() {
        BaseApplication.aCache.put("ptorPayStatusKey" + fileId, putDataToMap());
    }

    /**
     * These keys, including the spelling "commssionKey", must match the ones showDialog reads
     * back. Flags are stored as the strings "0" and "1".
     */
    private HashMap<String, String> putDataToMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("priceKey", priceStr);
        map.put("freeNumKey", freeNum);
        map.put("sharePlanKey", isAddShare);
        map.put("commssionKey", commission);
        map.put("payReadKey", payRead);
        map.put("marketKey", market);
        map.put("PAID", String.valueOf(mIsPaid));
        map.put("BURN", String.valueOf(mBurn));
        map.put("NOTICE", String.valueOf(mNotice));
        return map;
    }

    /**
     * Sends analytics events and, when a price exists, sets the switch: checked with the plan
     * enabled for mIsPaid 1, unchecked with the plan disabled otherwise. The switch is visible
     * either way. With no price, nothing but the first event happens.
     */
    private void paymentSettings() {
        //设为付费阅读
        UmengConstant.umengOnEvent("work_share_page", "一般事件", "设为付费阅读");
        if (!TextUtils.isEmpty(priceStr)) {
            //单价
            UmengConstant.umengOnEvent("work_share_page", "一般事件", "单价");

            if (mIsPaid == 1) {
                mShareSwitchBtn.setChecked(true);
                mShareSwitchBtn.setVisibility(View.VISIBLE);
                mSharingPlan.setEnabled(true);
            } else {
                mShareSwitchBtn.setChecked(false);
                mShareSwitchBtn.setVisibility(View.VISIBLE);
                mSharingPlan.setEnabled(false);
            }

            if (!TextUtils.isEmpty(isAddShare)) {
                mSharePlanTip.setText(String.format(getString(R.string.payment_share_plan_tip),
                        "1".equals(isAddShare) ? "已" : "未", priceStr));

                //加入分享计划
                UmengConstant.umengOnEvent("work_share_page", "一般事件",
                        "1".equals(isAddShare) ? "放入市场" : "未放入市场");
            }

            //放入市场
            if (market.equals("1")) {
                UmengConstant.umengOnEvent("work_share_page", "一般事件", "放入市场");
            }
        }
    }

    /**
     * Toggles whichever box is passed in and records the result in the flag chosen by key, then
     * saves. Tapping an unchecked destroy row checks it, turns it yellow and sets mBurn to 1,
     * which is cached as "1".
     */
    public void choiceMode(AutoRelativeLayout readDestroyLyt, CheckBox readDestroyCk, String key) {
        int layoutColor = getResources().getColor(R.color.enable);
        int layoutPressColor = getResources().getColor(R.color.theme_yellow);

        if (readDestroyCk.isChecked()) {
            readDestroyCk.setChecked(false);
            readDestroyLyt.setBackgroundColor(layoutColor);
            if (key == "BURN") {
                mBurn = 0;
            }
            if (key == "NOTICE") {
                mNotice = 0;
            }
        } else {
            readDestroyCk.setChecked(true);
            readDestroyLyt.setBackgroundColor(layoutPressColor);

            if (key == "BURN") {
                mBurn = 1;
            }
            if (key == "NOTICE") {
                mNotice = 1;
            }
        }
        savePayStatus();
    }

    /**
     * An empty title only shows a toast, and so does a missing document code. Otherwise all
     * current settings are posted, and on success the returned links drive either the chooser
     * share (isShareMore) or startSharing.
     */
    private void doShare(final boolean isShareMore) {
        String title_ = titleEdit.getText().toString();
        if (TextUtils.isEmpty(title_)) {
            shareFailed("给文档起个名字吧");
        } else {
            String code = getDocCode();
            if (code == null) {
                shareFailed("分享失败");
                return;
            }
            title = titleEdit.getText().toString();
            final ShareLinkRequest shareLinkRequest = new ShareLinkRequest(code, title,
                    readDestroyCk.isChecked(), readNoticeCk.isChecked(), payRead, commission, isAddShare, freeNum, priceStr, market);
            HttpManager.getInstance().postData(shareLinkRequest, new Callback.CommonCallback<ShareLinkResponse>() {
                @Override
                public void onSuccess(ShareLinkResponse result) {
                    // Links from this response replace any earlier ones, so the QR dialog and the
                    // copied link always use the newest link.
                    if (result != null) {
                        shareLink = result.data.link;
                        qrLink = result.data.qr_link;
                        if (isShareMore) {
                            ShareUtils.shareToMore(mActivity, title, shareLink);
                        } else {
                            startSharing(title);
                        }
                        //点击分享的图标
                        UmengConstant.umengOnEvent("work_share_page", "一般事件", "分享");

                        Log.d(TAG, "link:" + shareLink);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Reports the failure with device code, network type, error message and
                    // request URI, then shows a toast.
                    HttpRequestUtil.postNetworkErrorAsync("/Stat/statNetworkError", SystemUtil.getDeviceCode(),
                            Util.getNetWorkType(), ex.getMessage(), shareLinkRequest.getUri());
                    shareFailed("标题字数太多啦");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * The link, QR link and title are written to the file's row before dispatch. LINE copies the
     * link and clears shareMedia. SMS opens the QR dialog. Any other target shares with the file's
     * cover, and a DbException from loading that cover is only printed.
     */
    private void startSharing(String title) {
        DbManager.getInstance().changeFileWorkUpload(true, shareLink, fileId, qrLink);
        DbManager.getInstance().updateFileTitle(title, fileId);
        if (shareMedia != null) {
            if (shareMedia == SHARE_MEDIA.LINE) {
                ShareUtils.copyLink(shareLink);
                shareMedia = null;
                return;
            }
            try {
                if (shareMedia == SHARE_MEDIA.SMS) {
                    showScanCode();
                } else {
                    ShareUtils.shareToPlatform(getActivity(), shareMedia, umShareListener, title,
                            "如图所示，请阅览！", shareLink, DbManager.getInstance().getFileTableCover(fileId), null);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the ShareRecord from the "sharing" cache JSON, or uses a fresh one. When
     * Util.compareDate matches the current time against the record's today field, no survey is
     * shown.
     */
    private void showSurvey() {
        long date = System.currentTimeMillis();
        ShareRecord shareRecord;
        String shareJson = BaseApplication.aCache.getAsString("sharing");
        if (shareJson != null) {
            shareRecord = JSON.parseObject(shareJson, new TypeReference<ShareRecord>() {
            });
        } else {
            shareRecord = new ShareRecord();
        }
        if (Util.compareDate(date, shareRecord.today)) {
            return;
        }
        SystemUtil.showSurveyDialog(mActivity, getFragmentManager(), null, date, shareRecord, this);
    }

    /**
     * Returns true and loads both links into the fields only when the file's row holds a non-empty
     * shareLInk.
     */
    private boolean isHaveShareLink() {
        FileTable fileTable = DbManager.getInstance().getModel(FileTable.class, "id", "=", fileId);
        if (fileTable != null) {
            if (fileTable.shareLInk != null && !fileTable.shareLInk.equals("")) {
                shareLink = fileTable.shareLInk;
                qrLink = fileTable.qrLink;
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the QR link saved from the latest server response.
     */
    private void showScanCode() {
        QrCodeDialog qrCodeDialog = new QrCodeDialog();
        qrCodeDialog.showDialog(fragmentManager, qrLink);
    }

    /**
     * Uses the application context, so the toast can still show after the dialog is dismissed.
     */
    private void shareFailed(String error_des) {
        Util.showTextToast(BaseApplication.getApplication(), error_des);
    }

    /**
     * doShare treats a null result as a failed share.
     */
    private String getDocCode() {
        return DbManager.getInstance().getDocCodeToFileTable(fileId);
    }

    /**
     * Window layout is applied here, after the dialog's window exists: centered, animated and
     * sized to its content.
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window = dialog.getWindow();
        assert window != null;
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.share_animation);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Saves the edited title. A hidden bottom layout means the upload never finished, so it is
     * cancelled. The listener, if any, is always told 0.
     */
    @Override
    public void onDestroyView() {
        clearFinishBitmap();
        progressHandler = null;
        DbManager.getInstance().updateFileTitle(titleEdit.getText().toString(), fileId);
        if (relativeLayout.getVisibility() != View.VISIBLE) {
            UploadManager.getInstance().cancelUpload();
        }
        if (listener != null)
            listener.dismiss(0);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // && binds tighter than ||. Reaching 100 percent, or a visible bottom layout whose title
        // is not yet the finished text, restores the finished state on return.
        if (percent == 100 || relativeLayout.getVisibility() == View.VISIBLE && !titleTv.getText().equals(getString(R.string.finish_upload))) {
            titleTv.setText(getString(R.string.finish_upload));
            relativeLayout.setVisibility(View.VISIBLE);
            progressBar.setProgress(100);
        }
    }

    /**
     * Optional; onDestroyView skips it when null.
     */
    private DialogDismissListener listener;

    public void setDialogDismissListener(DialogDismissListener listener) {
        this.listener = listener;
    }

    /**
     * The shown code only ever passes 0 as progress.
     */
    public interface DialogDismissListener {
        void dismiss(int progress);
    }
}
