/*
 * Lets the user share one saved work to social platforms, by e-mail or by copying a link. The work
 * id, a pure-work flag and a code arrive as intent extras; init copies the work's file and
 * restores any cached title and content. On a button click the activity first asks the server for
 * a share link whenever the typed text differs from the text used for the last link, then sends
 * the link and that text to the chosen platform through the shared controller in BaseApplication.
 * onPause caches the text per work, and onDestroy deletes the file copy.
 */
package com.wellatro.huasheng.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.facebook.controller.UMFacebookHandler;
import com.umeng.socialize.facebook.media.FaceBookShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.FileUtil;
import com.wellatro.huasheng.Utils.ProgressUtils;
import com.wellatro.huasheng.Utils.SaveUserStep;
import com.wellatro.huasheng.utils.ShareUtils;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.dbwork.DbManager;
import com.wellatro.huasheng.dbwork.WorkTable;
import com.wellatro.huasheng.netbase.DataManager;
import com.wellatro.huasheng.netbase.ResponseCastJsonLisitener;
import com.wellatro.huasheng.netbase.requestbean.GetShareLinkRequestBean;
import com.wellatro.huasheng.netbase.responsebean.GetShareLinkResponseBean;

import java.io.File;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private static final String TITLE_KEY = "title";
    private static final String CONTENT_KEY = "content";
    private EditText titleEdit;
    private EditText contentEdit;
    private View backIv;
    /**
     * Title and content sent with the last successful link request; both stay empty until a
     * request succeeds, and onClick reads "both empty" as "no link fetched yet".
     */
    private String saveEdit = "";
    private String saveContent = "";
    /**
     * Stays null until getShareLink succeeds; every share method and the copy-link case pass it on
     * as is.
     */
    private String shareLink;
    /**
     * When true, each platform method except QQ Zone calls the ShareUtils overload that takes no
     * url.
     */
    private boolean isPureWork;
    /**
     * -1 means the extra was absent; init then skips the database lookup, and the cache keys
     * become "title-1" and "content-1".
     */
    private int workId;
    /**
     * Copy of the work file made in init; onDestroy deletes it, and sendEmail attaches a file at
     * the same trimmed path.
     */
    private File saveFile;
    /**
     * Share buttons routed to onClick; the back icon is not in this array and gets its listener in
     * setListener.
     */
    private int ids[] = new int[]{R.id.copy_link,R.id.share_weixin_cricl,R.id.share_weixin,
            R.id.share_sina, R.id.share_mail,R.id.share_qq,R.id.share_qq_zone, R.id.share_facebook};

    /**
     * Sent as the first field of the share-link request; null if the intent carried no such extra.
     */
    private String onlyCode;
    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_share);
        // init and the cache keys in init and onPause depend on workId as read here.
        isPureWork = getIntent().getBooleanExtra("isPureWork", false);
        workId = getIntent().getIntExtra("workId", -1);
        onlyCode = getIntent().getStringExtra("onlyCode");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        for (int s : ids) {
            findViewById(s).setOnClickListener(this);
        }
        titleEdit = (EditText) findViewById(R.id.share_title_edit);
        contentEdit = (EditText) findViewById(R.id.share_content_edit);
        backIv = findViewById(R.id.menu_left_iv);
        if (workId != -1){
            WorkTable workTable = null;
            try {
                // findFirst gives null when no row matches; a DbException is only logged, which
                // also leaves workTable null, so no copy is made.
                workTable = DbManager.getInstance().dbUtils.findFirst(Selector.from(WorkTable.class).where("id", "=", workId));
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Copy the work file to a path without its last 9 characters; deleted again in onDestroy
            if (workTable != null) {
                File file = new File(workTable.getAllPath());
                // Requires the absolute path to be at least 9 characters long, or substring
                // throws; for a 30-character path the copy's path is its first 21 characters.
                String newPath = file.getAbsolutePath().substring(0,file.getAbsolutePath().length() - 9);
                FileUtil.copyFile(file.getPath(), newPath);
                saveFile = new File(newPath);
            }
        }
        // Keys join the constant and the id, so workId 12 reads "title12" and "content12", the
        // same keys onPause writes.
        String title = BaseApplication.aCache.getAsString(TITLE_KEY + workId);
        String content = BaseApplication.aCache.getAsString(CONTENT_KEY + workId);
        // A missing cache entry leaves the edit text as the layout defines it.
        if (title != null){
            titleEdit.setText(title);
        }
        if (content != null){
            contentEdit.setText(content);
        }
    }
;
    @Override
    protected void setData(Bundle savedInstanceState) {
        super.setData(savedInstanceState);
    }

    @Override
    protected void setListener(Bundle savedInstanceState) {
        super.setListener(savedInstanceState);
        // The back icon shares onClick with the share buttons, but onClick sends it straight to
        // shareOnlick, so going back never triggers a network request.
        backIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Decides whether a new link is needed. On the first click both saved strings are empty,
        // so a link is fetched. After a fetch with title "A" and content "B", a second click with
        // the same text shares at once. Changing either field fetches a new link.
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        if (v.getId() == R.id.menu_left_iv) {
            shareOnlick(v);
        } else {
            if (saveContent.equals("") && saveEdit.equals("")) {
                getShareLink(v);
            } else {
                if (!saveContent.equals(content)) {
                    getShareLink(v);
                } else {
                    if (!saveEdit.equals(title)) {
                        getShareLink(v);
                    } else {
                        shareOnlick(v);
                    }
                }
            }
        }

    }

    private void getShareLink(final View v) {
        // The progress HUD opened here is dismissed in both onSuccess and onFailur.
        ProgressUtils.getInstance().showProgressHUD(mActivity, getString(R.string.get_share_link), mActivity.getPackageName());
        // Empty fields are replaced by string resources in the request only. The saved snapshot
        // stores the raw edit text, so after a fetch with both fields empty the snapshot stays
        // empty and the next click fetches again.
        DataManager.getinstance().postData(new GetShareLinkRequestBean(onlyCode
                , titleEdit.getText().toString().equals("") ? getString(R.string.weixin_title) : titleEdit.getText().toString()
                , contentEdit.getText().toString().equals("") ? getString(R.string.weixin_content) : contentEdit.getText().toString())
         , GetShareLinkResponseBean.class, new ResponseCastJsonLisitener() {
                    @Override
                    public void onSuccess(Object bean) {
                        ProgressUtils.getInstance().dismissHud();
                        if (bean != null) {
                            GetShareLinkResponseBean responseBean = (GetShareLinkResponseBean) bean;
                            // Only errcode "0" stores a link. Any other code shows the server's
                            // info text, and a null bean shows the network-failure message.
                            if (responseBean.errcode.equals("0")) {
                                shareLink = responseBean.link;
                                // The snapshot is read from the edits when the response arrives,
                                // not when the request was sent, so text typed during the request
                                // is what gets saved.
                                saveEdit = titleEdit.getText().toString();
                                saveContent = contentEdit.getText().toString();
                                // The clicked view is carried through so the button that started
                                // the fetch still performs its share once the link exists.
                                shareOnlick(v);
                            } else {
                                Util.showTextToast(mActivity, "" + responseBean.info);
                            }
                        } else {
                            Util.showTextToast(mActivity, R.string.network_failed);
                        }
                    }

                    @Override
                    public void onFailur(String msg) {
                        ProgressUtils.getInstance().dismissHud();
                    }
                });
    }

    private void shareOnlick(View v) {
        // Each share case logs an action name with the current time in milliseconds, then passes
        // shareLink and the saved snapshot rather than the live edit text. On paths through
        // onClick the two match, because onClick has either just refetched or found the text
        // unchanged.
        switch (v.getId()) {
            case R.id.menu_left_iv:
                finish();
                break;
            case R.id.share_qq:
                SaveUserStep.getInstance().addAction("upload_QQ", System.currentTimeMillis() + "");
                shareToQQ(shareLink,saveEdit, saveContent);
                break;
            case R.id.share_weixin:
                SaveUserStep.getInstance().addAction("upload_Wechart", System.currentTimeMillis() + "");
                shareToWeixin(shareLink, saveEdit, saveContent);
                break;
            case R.id.share_qq_zone:
                SaveUserStep.getInstance().addAction("upload_Qzone", System.currentTimeMillis() + "");
                shareToQQZone(shareLink, saveEdit, saveContent);
                break;
            case R.id.share_sina:
                SaveUserStep.getInstance().addAction("upload_Sina", System.currentTimeMillis() + "");
                shareToSina(shareLink, saveEdit, saveContent);
                break;
            case R.id.share_weixin_cricl:
                SaveUserStep.getInstance().addAction("upload_Moment", System.currentTimeMillis() + "");
                shareToWinxinCircl(shareLink, saveEdit, saveContent);
                break;
            case R.id.share_mail:
                SaveUserStep.getInstance().addAction("upload_Email", System.currentTimeMillis() + "");
                sendEmail();
                break;
            case R.id.share_facebook:
                SaveUserStep.getInstance().addAction("upload_Facebook", System.currentTimeMillis() + "");
                shareToFb(shareLink, saveEdit, saveContent);
                break;
            case R.id.copy_link:
                SaveUserStep.getInstance().addAction("upload_Copylink", System.currentTimeMillis() + "");
                // Puts shareLink on the clipboard with an empty label; if no fetch has succeeded,
                // shareLink is still null.
                ClipboardManager clip = (ClipboardManager) getSystemService(Context
                        .CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("", shareLink);
                clip.setPrimaryClip(clipData);
                Util.showTextToast(mContext,R.string.share_link_ok);
                break;
        }
    }

    /**
     * Shares the work by e-mail.
     */
    private void sendEmail() {
        // Reads the work row again instead of using saveFile; a failed or empty lookup only leaves
        // the attachment out.
        WorkTable workTable = null;
        try {
            workTable = DbManager.getInstance().dbUtils.findFirst(Selector.from(WorkTable.class).where("id", "=", workId));
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Each empty field is replaced by a string resource before the body is built as content,
        // newline, title, newline, link.
        String content;
        if (contentEdit.getText().toString().equals("")){
            content = getString(R.string.weixin_title);
        }else{
            content = contentEdit.getText().toString();
        }

        String s = titleEdit.getText().toString().equals("")?getString(R.string.weixin_content):titleEdit.getText().toString();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content + "\n" + s + "\n" + shareLink);
        if (workTable != null) {
            // Trims the path the same way init does, so this URI points at the copy init made. The
            // authority must match a FileProvider declared as the package name plus
            // ".fileprovider", and the read-grant flag lets the receiving app open the URI.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(workTable.getAllPath().substring(0, workTable.getAllPath().length() - 9))));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setType("image/*");

        // The second setType replaces the first, so the intent goes out as message/rfc822.
        intent.setType("message/rfc822");

        Intent.createChooser(intent, "Choose Email Client");

        // Starts the intent itself, so the system picks or asks for a handler of that type.
        startActivity(intent);

    }

    /**
     * Shares to WeChat.
     */
    private void shareToWeixin(String url,final String title, String content) {
        WeiXinShareContent weixinContent;
        // A pure work builds WeChat content from the id and text alone; otherwise the link is
        // included as well.
        if (isPureWork){
            weixinContent = ShareUtils.getWeixin(workId, title, content);
        }else{
            weixinContent = ShareUtils.getWeixin(url, workId, title, content);
        }

        // The content is set on the application-wide controller right before postShare, so
        // whatever was set most recently is what gets posted.
        BaseApplication.mController.setShareMedia(weixinContent);
        BaseApplication.mController.postShare(mActivity, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                Util.showTextToast(BaseApplication.getApplication(), "\u5f00\u59cb\u5206\u4eab");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // 200 counts as success; -101 adds an extra message to the failure toast, and any
                // other code shows only the code.
                if (eCode == 200) {
                    Util.showTextToast(BaseApplication.getApplication(), "\u5206\u4eab\u6210\u529f");
                } else {
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "\u6ca1\u6709\u6388\u6743";
                    }
                    Util.showTextToast(BaseApplication.getApplication(), "\u5206\u4eab\u5931\u8d25" + eCode + "] " + eMsg);
                }
            }
        });
    }

    /**
     * Shares to WeChat Moments.
     */
    private void shareToWinxinCircl(String url,String title, String content) {
        CircleShareContent circleShareContent ;
        // Same choice as in shareToWeixin: the url is left out only for a pure work.
        if (isPureWork){
            circleShareContent = ShareUtils.getWeixinCircl(workId, title, content);
        }else{
            circleShareContent = ShareUtils.getWeixinCircl(url, workId, title, content);
        }
        // Uses the same shared controller as the other platforms, so the content must be set again
        // before each post.
        BaseApplication.mController.setShareMedia(circleShareContent);
        BaseApplication.mController.postShare(mActivity, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                Util.showTextToast(BaseApplication.getApplication(), "\u5f00\u59cb\u5206\u4eab");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (eCode == 200) {
                    Util.showTextToast(BaseApplication.getApplication(), "\u5206\u4eab\u6210\u529f");
                } else {
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "\u6ca1\u6709\u6388\u6743";
                    }
                    Util.showTextToast(BaseApplication.getApplication(), "\u5206\u4eab\u5931\u8d25" + eCode + "] " + eMsg);
                }
            }
        });
    }

    /**
     * Shares to Sina Weibo.
     */
    private void shareToSina(String url,String title, String content) {
        SinaShareContent sinaShareContent;
        // The pure-work flag picks the url-less builder, as for the other platforms.
        if (isPureWork){
            sinaShareContent = ShareUtils.getSina(workId, title, content);
        }else{
            sinaShareContent = ShareUtils.getSina(url, workId, title, content);
        }

        // The Sina SSO handler is put in the shared config before posting so onActivityResult can
        // later find it by request code.
        BaseApplication.mController.getConfig().setSsoHandler(new SinaSsoHandler());
        BaseApplication.mController.setShareMedia(sinaShareContent);
        BaseApplication.mController.postShare(mActivity, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                Util.showTextToast(BaseApplication.getApplication(), "\u5f00\u59cb\u5206\u4eab");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (eCode == 200) {
                    Util.showTextToast(BaseApplication.getApplication(), "\u5206\u4eab\u6210\u529f");
                } else {
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "\u6ca1\u6709\u6388\u6743";
                    }
                    Util.showTextToast(BaseApplication.getApplication(), "\u5206\u4eab\u5931\u8d25" + eCode + "] " + eMsg);
                }
            }
        });
    }

    /**
     * Shares to QQ.
     */
    private void shareToQQ(String url,String title, String content) {
        QQShareContent qqShareContent;
        // QQ builders also take the activity, unlike the WeChat and Sina builders.
        if (isPureWork){
            qqShareContent = ShareUtils.getQQ(mActivity, workId, title, content);
        }else{
            qqShareContent = ShareUtils.getQQ(mActivity, url, workId, title, content);
        }

        BaseApplication.mController.setShareMedia(qqShareContent);
        BaseApplication.mController.postShare(mActivity, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                Util.showTextToast(BaseApplication.getApplication(), "\u5f00\u59cb\u5206\u4eab");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (eCode == 200) {
                    Util.showTextToast(BaseApplication.getApplication(), "\u5206\u4eab\u6210\u529f");
                } else {
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "\u6ca1\u6709\u6388\u6743";
                    }
                    Util.showTextToast(BaseApplication.getApplication(), "\u5206\u4eab\u5931\u8d25" + eCode + "] " + eMsg);
                }
            }
        });
    }

    /**
     * Shares to QQ Zone.
     */
    private void shareToQQZone(String url,String title, String content) {
        // QQ Zone ignores isPureWork and always uses the url overload, so the link is passed even
        // for a pure work.
        QZoneShareContent qqZoneShareContent = ShareUtils.getQQZone(mActivity, url, workId, title, content);
        // Set right before postShare because the controller is shared by every platform method.
        BaseApplication.mController.setShareMedia(qqZoneShareContent);
        BaseApplication.mController.postShare(mActivity, SHARE_MEDIA.QZONE, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                Util.showTextToast(BaseApplication.getApplication(), "\u5f00\u59cb\u5206\u4eab");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (eCode == 200) {
                    Util.showTextToast(BaseApplication.getApplication(), "\u5206\u4eab\u6210\u529f");
                } else {
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "\u6ca1\u6709\u6388\u6743";
                    }
                    Util.showTextToast(BaseApplication.getApplication(), "\u5206\u4eab\u5931\u8d25" + eCode + "] " + eMsg);
                }
            }
        });
    }

    /**
     * Shares to Facebook.
     */
    private void shareToFb(String url,String title, String content) {
        // A new Facebook handler is made and added to the SDK on every call. It is also set as the
        // SSO handler, so onActivityResult can route Facebook's reply to it.
        UMFacebookHandler mFacebookHandler = new UMFacebookHandler(mActivity);
        mFacebookHandler.addToSocialSDK();
        // The pure-work flag picks the builder without the link, as in the other platforms except
        // QQ Zone.
        FaceBookShareContent faceBookShareContent;
        if (isPureWork){
             faceBookShareContent = ShareUtils.getFb(workId, title, content);
        }else{
             faceBookShareContent = ShareUtils.getFb(url, workId, title, content);
        }

        BaseApplication.mController.getConfig().setSsoHandler(mFacebookHandler);
        BaseApplication.mController.setShareMedia(faceBookShareContent);
        BaseApplication.mController.postShare(mActivity, SHARE_MEDIA.FACEBOOK, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                Util.showTextToast(BaseApplication.getApplication(), "\u5f00\u59cb\u5206\u4eab");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (eCode == 200) {
                    Util.showTextToast(BaseApplication.getApplication(), "\u5206\u4eab\u6210\u529f");
                } else {
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "\u6ca1\u6709\u6388\u6743";
                    }
                    Util.showTextToast(BaseApplication.getApplication(), "\u5206\u4eab\u5931\u8d25" + eCode + "] " + eMsg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gives the result to whichever SSO handler the shared config holds for this request code;
        // null means none matches, and the result is ignored.
        UMSsoHandler ssoHandler = BaseApplication.mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        // Saves the current text, empty strings included, under the per-work keys that init reads
        // back. It runs on every pause, not only on exit.
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        BaseApplication.aCache.put(TITLE_KEY+workId,title);
        BaseApplication.aCache.put(CONTENT_KEY+workId,content);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Deletes the copy made in init, which sendEmail may have attached; it stays null when no
        // work row was found.
        if (saveFile!=null){
            saveFile.delete();
        }
        super.onDestroy();
    }
}
