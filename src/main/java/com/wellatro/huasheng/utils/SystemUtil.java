/*
 * Helpers for device identity, runtime permissions and the survey prompt. getDeviceCode returns a
 * fixed code in debug builds and otherwise the cached "deviceId". showSurveyDialog fetches survey
 * info on a new thread because getSurvey blocks, then goes back to the UI thread. There it marks
 * the given share and survey-push records as done in ACache, closes the optional dialog and shows
 * a SurveyDialog.
 */
package com.wellatro.huasheng.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.dialog.BaseDialog;
import com.wellatro.huasheng.dialog.SurveyDialog;
import com.wellatro.huasheng.models.ShareRecord;
import com.wellatro.huasheng.models.SurveyPushRecord;
import com.wellatro.huasheng.models.response.BaseResponse;
import com.wellatro.huasheng.models.response.Survey;

public class SystemUtil {
    private final static String TAG = SystemUtil.class.getSimpleName();

    public static String getDeviceCode() {
        // Debug builds always report this fixed code, so their server calls share a single device
        // identity.
        if (BaseApplication.isDebug) return "MDAwMDAwMDAwMIWlc58";
        return BaseApplication.aCache.getAsString("deviceId");
    }

    //检验是否有授权
    public static boolean hasPermission(Context context, String permission) {
        boolean isGranted;
        // 0 is PackageManager.PERMISSION_GRANTED; any other result counts as not granted.
        int granted = ContextCompat.checkSelfPermission(context, permission);
        isGranted = granted == 0 ? true : false;
        return isGranted;
    }


    /**
     * True when at least one of the permissions is granted, not all of them: CAMERA denied with
     * storage granted gives true. An empty argument list gives false.
     */
    public static boolean hasPermission(Context context, String... permission) {
        boolean isPermission = false;
        for (String per : permission) {
            if (hasPermission(context, per)) {
                isPermission = true;
            }
        }
        return isPermission;
    }

    public static void showSurveyDialog(final Activity activity, final FragmentManager manager,
                                        final SurveyPushRecord surveyPush, final long currentEpoch,
                                        final ShareRecord shareRecord, final BaseDialog dialog) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BaseResponse<Survey> res = HttpRequestUtil.getSurvey("/Stat/getSurveyInfo", getDeviceCode());
                // null means the request or the JSON parse failed, so the user gets a retry toast.
                if (res == null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util.showTextToast(activity, "服务器开小差了，请您稍后再试^_^");
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        SurveyDialog surveyDialog = new SurveyDialog();

                        @Override
                        public void run() {
                            // Without survey data nothing is shown and neither record is updated.
                            if (res.data != null) {
                                if (shareRecord != null) {
                                    // Stamps the share record with currentEpoch and saves it as
                                    // JSON under "sharing"; the survey record goes under "survey"
                                    // below.
                                    shareRecord.hasShared = true;
                                    shareRecord.today = currentEpoch;
                                    BaseApplication.aCache.put("sharing", JSON.toJSONString(shareRecord));
                                }
                                if (surveyPush != null) {
                                    surveyPush.hasPushed = true;
                                    surveyPush.today = currentEpoch;
                                    BaseApplication.aCache.put("survey", JSON.toJSONString(surveyPush));
                                }
                                // The caller's dialog is closed before the survey dialog opens.
                                if (dialog != null) dialog.dismiss();
                                surveyDialog.survey = res.data;
                                surveyDialog.showDialog(manager);
                            }
                        }
                    });
                }
            }
        }).start();
    }

}
