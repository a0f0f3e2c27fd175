/*
 * Shares content through Umeng ShareAction, through older Umeng share-content objects, and through
 * plain Android intents. The ShareAction methods attach an image taken from a file path or a
 * Bitmap, then place the title, text and link differently for each platform. Email and other apps
 * go through system send intents, and copyLink uses the clipboard. The older share-content
 * builders fill in the title, text and link and attach a work's thumbnail, looked up by id in the
 * dbwork WorkTable. isPureWork checks whether a work has any audio or link-text rows.
 */
package com.wellatro.huasheng.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.facebook.media.FaceBookShareContent;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.dbwork.AudioTable;
import com.wellatro.huasheng.dbwork.LinkTextTable;
import com.wellatro.huasheng.dbwork.WorkTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
    private static final String TAG = ShareUtils.class.getSimpleName();

    /**
     * A non-empty imgPath always wins over the Bitmap. If that file is missing, no image is
     * attached even when a Bitmap is passed.
     */
    public static void shareToPlatform(Activity activity, SHARE_MEDIA platform, UMShareListener share, String title, String text, String targetUrl, String imgPath, Bitmap Bitmap) {
        UMImage umImage;
        if (!TextUtils.isEmpty(imgPath)) {
            umImage = getUMImage(activity, imgPath);
        } else {
            umImage = getUMImage(activity, Bitmap);
        }
        ShareAction shareAction = new ShareAction(activity).
                setPlatform(platform).withMedia(umImage)
                .setCallback(share);

        // SINA and EMAIL put the link into the body, so text "Look" with targetUrl "u" becomes
        // "Look u", plus the title. SMS gets the same body with no title. Every other platform
        // gets title, text and target URL as separate fields.
        if (platform == SHARE_MEDIA.SINA || platform == SHARE_MEDIA.EMAIL) {
            shareAction.withText(text + " " + targetUrl);//sina和email分享的正文为text+link
            shareAction.withTitle(title);
        } else if (platform == SHARE_MEDIA.SMS) {
            shareAction.withText(text + " " + targetUrl);
        } else {
            shareAction.withTitle(title);
            shareAction.withText(text);
            shareAction.withTargetUrl(targetUrl);
        }

        shareAction.share();
    }


    public static void shareToFriendsPlatform(Activity activity, SHARE_MEDIA platform, UMShareListener share, String title, String text, String targetUrl, int resid) {
        // The image comes from a drawable resource. If decodeResource returns null, getUMImage
        // returns null.
        Bitmap Bitmap = BitmapFactory.decodeResource(BaseApplication.getApplication().getResources(), resid);
        ShareAction shareAction = new ShareAction(activity).
                setPlatform(platform).withMedia(getUMImage(activity, Bitmap))

                .setCallback(share);
        // Same per-platform layout of title, text and link as in the first shareToPlatform.
        if (platform == SHARE_MEDIA.SINA || platform == SHARE_MEDIA.EMAIL) {
            shareAction.withText(text + " " + targetUrl);//sina和email分享的正文为text+link
            shareAction.withTitle(title);
        } else if (platform == SHARE_MEDIA.SMS) {
            shareAction.withText(text + " " + targetUrl);
        } else {
            shareAction.withTitle(title);
            shareAction.withText(text);
            shareAction.withTargetUrl(targetUrl);
        }
        shareAction.share();
    }

    public static void copyLink(String shareLink) {
        ClipboardManager clip =
                (ClipboardManager) BaseApplication.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has an empty label; a toast confirms the copy.
        ClipData clipData = ClipData.newPlainText("", shareLink);
        clip.setPrimaryClip(clipData);
        Util.showTextToast(BaseApplication.getApplication(), R.string.share_link_ok);
    }

    /**
     * Shares only the image, with no title, text or link.
     */
    public static void shareToPlatform(Activity activity, SHARE_MEDIA platform, UMShareListener share, Bitmap image) {
        new ShareAction(activity).setPlatform(platform).setCallback(share)
                .withMedia(getUMImage(activity, image))
                .share();
    }

    public static void shareToSms() {
    }

    public static void shareToEmail(Activity activity, String title, String content, String link, String path) {
        // The path is parsed as a URI string as it stands; it is not turned into a file Uri.
        Uri uri = Uri.parse(path);
        shareToEmail(activity, title, content, link, uri);
    }

    public static void shareToEmail(Activity activity, String title, String content, String link, Bitmap Bitmap) {
        // insertImage saves the Bitmap to the media store and returns its content URI string, or
        // null when saving fails. EXTRA_STREAM is then null.
        String inserted = MediaStore.Images.Media.insertImage(BaseApplication.getApplication().getContentResolver(), Bitmap, null, null);
        Uri uri = inserted != null ? Uri.parse(inserted) : null;
        shareToEmail(activity, title, content, link, uri);
    }

    public static void shareToEmail(Activity activity, String title, String content, String link, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The body is title, content and link on three separate lines.
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + content + "\n" + link);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        // Replaces the type set on the line above, so the intent goes out as message/rfc822.
        intent.setType("message/rfc822");
        Intent.createChooser(intent, "Choose Email Client");
        // startActivity throws ActivityNotFoundException when no app handles message/rfc822.
        activity.startActivity(intent);
    }

    /**
     * Builds one explicit text/plain send intent for each installed app that accepts one, skipping
     * any package name that contains "tencent", "sina" or "android". The substring test also drops
     * any other package with those words in its name. Each intent carries "[title] link", so title
     * "Cat" and link "x" give "[Cat] x".
     */
    public static void shareToMore(Activity activity, String title, String link) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Intent targeted = new Intent(Intent.ACTION_SEND);
                targeted.setType("text/plain");
                String packageName = info.activityInfo.packageName;
                if (packageName.contains("tencent") || packageName.contains("sina") || packageName.contains("android")) {
                    continue;//过滤掉微信qq、新浪等已集成的应用及系统应用
                }
                targeted.setComponent(new ComponentName(packageName, info.activityInfo.name));
                targeted.setType("text/plain");
                targeted.putExtra(Intent.EXTRA_TEXT, "[" + title + "] " + link);
                targeted.setPackage(packageName);
                targetedShareIntents.add(targeted);
            }
        }
        // A toast is shown when every app was filtered out or none accepts text/plain.
        if (targetedShareIntents.isEmpty()) {
            Util.showTextToast(activity.getApplication(), "未找到可其他可分享的应用");
        } else {
            // The first intent becomes the chooser's base and is removed from the list, so it
            // doesn't show up again among the initial intents.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), activity.getResources().getString(R.string.share_to));
            Intent[] targetedArray = targetedShareIntents.toArray(new Intent[targetedShareIntents.size()]);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedArray);
            activity.startActivity(chooserIntent);
        }

    }


    private static UMImage getUMImage(Activity activity, String path) {
        // Returns null when the path is null or the file doesn't exist. decodeFile may still
        // return null for a file it can't read as an image.
        if (path != null && new File(path).exists()) {
            return new UMImage(activity, BitmapFactory.decodeFile(path));
        }
        return null;
    }

    private static UMImage getUMImage(Activity activity, Bitmap Bitmap) {
        // A null Bitmap gives a null image.
        if (Bitmap != null) {
            return new UMImage(activity, Bitmap);
        }
        return null;
    }

    /**
     * The oldest version's share contents: the title, text and link (none for a plain work) with
     * the work's thumbnail.
     */
    private static <T extends BaseShareContent> T oldShareContent(T shareContent, String url, int workId,
                                                                 String title, String content) {
        shareContent.setTitle(title);
        shareContent.setShareContent(content);
        shareContent.setTargetUrl(url);
        try {
            // Reads the dbwork WorkTable, not the db DocumentTable. On DbException the content is
            // returned without an image.
            WorkTable work = com.wellatro.huasheng.dbwork.DbManager.getInstance().dbUtils
                    .findFirst(Selector.from(WorkTable.class).where("id", "=", workId));
            // A thumbnail is attached only when the work row exists and has a thumbnail path.
            if (work != null && work.getThumbStr() != null) {
                shareContent.setShareImage(new UMImage(BaseApplication.getApplication(),
                        BitmapFactory.decodeFile(work.getThumbStr())));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return shareContent;
    }

    public static WeiXinShareContent getWeixin(int workId, String title, String content) {
        // A null url leaves the content with no target link; the other overloads without a url do
        // the same.
        return getWeixin(null, workId, title, content);
    }

    public static WeiXinShareContent getWeixin(String url, int workId, String title, String content) {
        return oldShareContent(new WeiXinShareContent(), url, workId, title, content);
    }

    public static CircleShareContent getWeixinCircl(int workId, String title, String content) {
        return getWeixinCircl(null, workId, title, content);
    }

    public static CircleShareContent getWeixinCircl(String url, int workId, String title, String content) {
        return oldShareContent(new CircleShareContent(), url, workId, title, content);
    }

    public static SinaShareContent getSina(int workId, String title, String content) {
        return getSina(null, workId, title, content);
    }

    public static SinaShareContent getSina(String url, int workId, String title, String content) {
        return oldShareContent(new SinaShareContent(), url, workId, title, content);
    }

    public static QQShareContent getQQ(Activity activity, int workId, String title, String content) {
        return getQQ(activity, null, workId, title, content);
    }

    public static QQShareContent getQQ(Activity activity, String url, int workId, String title, String content) {
        // Builds a QQ share by the same steps as the other builders.
        return oldShareContent(new QQShareContent(), url, workId, title, content);
    }

    public static QZoneShareContent getQQZone(Activity activity, String url, int workId, String title,
                                              String content) {
        // QZone has only this overload, so its url is always passed in.
        return oldShareContent(new QZoneShareContent(), url, workId, title, content);
    }

    public static FaceBookShareContent getFb(int workId, String title, String content) {
        return getFb(null, workId, title, content);
    }

    public static FaceBookShareContent getFb(String url, int workId, String title, String content) {
        return oldShareContent(new FaceBookShareContent(), url, workId, title, content);
    }

    /**
     * @return whether the oldest version's work is a plain picture: no sound and no link text
     */
    public static boolean isPureWork(String workId) {
        try {
            DbUtils db = com.wellatro.huasheng.dbwork.DbManager.getInstance().dbUtils;
            // && stops early: the link-text query runs only when no audio row is found.
            return db.findFirst(Selector.from(AudioTable.class).where("wid", "=", workId)) == null
                    && db.findFirst(Selector.from(LinkTextTable.class).where("wid", "=", workId)) == null;
        } catch (DbException e) {
            // A database error counts as a plain work.
            return true;
        }
    }
}
