/*
 * Collects the string constants used as analytics event ids and attribute labels, grouped by the
 * screen or feature named in the inline comments, plus umengOnEvent, which reports one event
 * through Umeng's MobclickAgent using the application context. A caller passes an event id
 * constant, and optionally a key constant and a value constant. The helper wraps the key and value
 * into a one-entry attribute map. All fields are static final strings, so the class holds no
 * changing state.
 */
package com.wellatro.huasheng.utils;

import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.wellatro.huasheng.BaseApplication;

import java.util.HashMap;

public class UmengConstant {

    /**
     * Fields ending in EventId or EVENT_ID are meant as umengOnEvent's first argument, and the
     * other strings as its key or value. A call such as umengOnEvent(indexEventId, indexNormalKey,
     * normalKey_add_page) would report "DSIndex" with one attribute.
     */
    public final static  String indexEventId="DSIndex";//页面
    /**
     * indexNormalKey, NORMAL_EVENT, normalKey, modeNormalKey, systemNormalKey, drawNormalKey,
     * colorNormalKey, shareNormalKey and SOUND_NORMAL_KEY all hold the same text, so a report's
     * attribute key alone cannot tell them apart. Only the event id sent with the key separates
     * them.
     */
    public final static  String indexNormalKey="一般事件";
    public final static String NORMAL_EVENT = "一般事件";
    public static final String DRAW_NORMAL_KEY_CROP_FINISHED = "裁剪完成";
    public static final  String DRAW_NORMAL_KEY_COLOR_SIZE = "颜色和大小";
    public final static  String DRAW_NORMAL_KEY_BRUSH="画笔";

    /**
     * Values from different groups can coincide. SHARE_ACTION equals historyNormalKey_share,
     * SOUND_REMOVE equals historyNormalKey_delete, statusKey_start equals playKey_play, and
     * drawNormalKey_open equals shareNormalKey_open.
     */
    public static final String SHARE_ACTION ="分享";
    public static final String SHARE_NOTICE_AFTER_READ ="阅读后通知";
    public static final String SHARE_SET_PAYMENT_PRICE ="单价";
    public static final String SHARE_SET_TO_PAY ="设为付费阅读";
    public static final String SHARE_TITLE ="填写标题";
    public static final String SHARE_SELF_DESTRUCTIVE ="阅读后摧毁";
    public static final String SHARE_USER_AUTH ="用户认证";
    public static final String SHARE_USER_PHONE ="输入手机号";
    public final static String CLOSE_ACTION = "关闭";
    public final static String CANVAS_CLOSE = "关闭画布";
    public static final String SHARE_USER_COMPLETE_CERT = "完成认证";
    public static final String SHARE_USER_VERIFY = "填写验证码";
    public final static String UPLOAD_ACTION = "上传";


    /**
     * Two crop-page values, told apart by the screen the photo was taken from.
     */
    public final static String cropNormalKey_camera = "首页拍照";//裁剪页
    public final static String cropNormalKey_camera_dialog = "添加页拍照";//裁剪页


    public final static String   normalKey="一般事件";
    /**
     * Save and delete confirmations come as cancel/confirm pairs, one value for each dialog
     * outcome.
     */
    public final static String   normalKey_cancel_save="取消保存";
    public final static String   normalKey_sure_save="确定保存";
    public final static String   normalKey_cancel_delete="取消删除";
    public final static String   normalKey_sure_delete="确定删除";

    public final static String   normalKey_show="展示";
    public final static String   normalKey_click_delete="点击删除";
    public final static String   normalKey_click_save_local="点击保存到本地";

    public final static String   normalKey_cancel_delete_all="取消全删除";
    public final static String   normalKey_sure_delete_all="确定全删除";
    public final static String   normalKey_select_page="选页";

    public final static String normalKey_add_page="加页";


    //画布页

     public final static String   historyEventId="DSHistory";//画布历史页
     /**
      * History group: event id historyEventId with key historyNormalKey, whose text differs from
      * the shared general-event key used by most other groups.
      */
     public final static String   historyNormalKey="点击事件";
     public final static String   historyNormalKey_delete="删除";
     public final static String   historyNormalKey_share="分享";

     //画布模式选择页面
    public final static String   modeSelectEventId="DSModeSelection";
    /**
     * Mode selection is reported under modeSelectEventId with modeNormalKey and one of the two
     * mode values.
     */
    public final static String   modeNormalKey="一般事件";
    public final static String   modeNormalKey_speak="讲述模式";
    public final static String   modeNormalKey_draw="批注模式";

    //系统
     public final static String   systemEventId="System";
     /**
      * System group: systemEventId with systemNormalKey and one of four menu values.
      */
     public final static String   systemNormalKey="一般事件";
     public final static String   systemNormalKey_website="官方网站";
     public final static String   systemNormalKey_friends="推荐给朋友";
     public final static String   systemNormalKey_feedback="意见反馈";
     public final static String   systemNormalKey_commit="应用评分";
     //引导页
     public final static String   GUIDE_EVENT_ID="DSGuidePage";
      //文件列表
     public final static String  FILE_LIST_EVENT_ID="DSFileList";



    //批注模式画布
    public static  final  String  drawEventId="DSDrawMode";//页面
    /**
     * Drawing-mode screen: drawEventId paired with drawNormalKey.
     */
    public static  final  String  drawNormalKey="一般事件";//点击事件
    //进入动作
    public static  final  String  drawNormalKey_open= "打开";
    //工具使用
    public static  final  String  paintEventId="DSTool";//页面
    /**
     * Tool usage goes under paintEventId with paintKey and one of the seven paintKey_ values that
     * follow.
     */
    public static  final  String  paintKey="使用量";//点击事件
    public static  final  String  paintKey_paint="笔";
    public static  final  String  paintKey_arrow="箭头";
    public static  final  String  paintKey_mark="马克笔";
    public static  final  String  paintKey_line="直线";
    public static  final  String  paintKey_rect="方框";
    public static  final  String  paintKey_cricle="圆";
    public static  final  String  paintKey_mask="马赛克";



    //颜色
    public static  final  String  colorEventId="DSColorAndSize";//页面
    public static  final  String  colorNormalKey="一般事件";//点击事件
    /**
     * Twelve colour values are meant for colorKey. The two values at the end of this block are
     * named for colorNormalKey.
     */
    public  static  final  String colorKey="颜色";
    public  static  final  String  colorKey_red="红";
    public  static  final  String  colorKey_orange="橘黄";
    public  static  final  String  colorKey_yellow="黄";
    public  static  final  String  colorKey_green="绿";
    public  static  final  String  colorKey_sky_blue="天蓝";
    public  static  final  String  colorKey_sea_blue="海蓝";
    public  static  final  String  colorKey_dark_blue="深蓝";
    public  static  final  String  colorKey_black="黑";
    public  static  final  String  colorKey_brown="棕";
    public  static  final  String  colorKey_pink="粉";
    public  static  final  String  colorKey_light_blue="淡蓝";
    public  static  final  String  colorKey_light_green="淡绿";
    public  static  final  String  colorNormalKey_dimclose="隐藏全部弹出窗口";
    public  static  final  String  colorNormalKey_clickClose="点击X关闭";

    //大小
    public static  final  String  sizeKey="大小";
    /**
     * Three size values, meant for sizeKey.
     */
    public  static  final  String  sizeKey_small="小";
    public  static  final  String  sizeKey_middle="中";
    public  static  final  String  sizeKey_big="大";


    //播放操作
    public  static  final  String  playKey="播放";
    /**
     * Playback values for playKey: start, pause and resume.
     */
    public  static  final  String  playKey_play="开始";
    public  static  final  String  playKey_pause="暂停";
    public  static  final  String  playKey_replay="恢复";

    //一般操作
    public  static  final  String  drawNormalKey_undo="撤销";
    public  static  final  String  drawNormalKey_redo="还原";
    public  static  final  String  drawNormalKey_add_text="添加文字";
    public  static  final  String  drawNormalKey_change_text="修改文字";
    public  static  final  String  drawNormalKey_corp="剪裁";



    //讲述模式
    public static final String  speakModeEventId="DsSayMode";
    //录制 统计
    public final static String   statusKey_recording="录制中";
    /**
     * Recording status values. Their key, statusKey, is declared further down.
     */
    public final static String   statusKey_reRecorder="重新录制";
    public final static String   statusKey_start="开始";
    public final static String   statusKey_replay="回放";
    public final static String   statusKey_record="录制";
    public final static String   statusKey_recorderFinish="录制完成";
    public final static String   statusKey_replayStop="回放被停止";
    public final static String   recorderKey="录音";
    /**
     * Voice-recording values for recorderKey, including a too-short (under 1 s) case and a
     * swipe-up cancel.
     */
    public static final String   recorderKey_recorderStart="录音开始";
    public static final String   recorderKey_recorderShort="不足1s";
    public static final String   recorderKey_recorderCancel="上滑取消";
    public static final String   recorderKey_recorderFinished="录音完成";


    public final static String   statusKey="状态";


    //分享统计
    public final static String shareEventId="work_share_page";
    public final static String  shareNormalKey="一般事件";//点击事件
    //进入动作
    public static  final  String  shareNormalKey_open= "打开";
    //标题修改
    public static  final  String  shareNormalKey_title= "修改标题";
    /**
     * Eight send-to destinations. Their key, shareSendToKey, is declared after the list.
     */
    public static  final  String  shareSendToKey_wechat= "微信";
    public static  final  String  shareSendToKey_wechat_timeline= "微信朋友圈";
    public static  final  String  shareSendToKey_qq= "QQ";
    public static  final  String  shareSendToKey_qqZone= "QQ空间";
    public static  final  String  shareSendToKey_WeiBo= "新浪微博";
    public static  final  String  shareSendToKey_email= "邮箱";
    public static  final  String  shareSendToKey_sms= "短信";
    public static  final  String  shareSendToKey_copyLink= "复制链接";
    public final static  String  shareSendToKey="发送给";//点击事件

    //语音文件
    public final static String   soundEventId="work_sounds";

    public final static String   SOUND_NORMAL_KEY="一般事件";
    public final static String   SOUND_REMOVE="删除";

    //页面操作
    public final static String   pageEventId="DSPages";



    /**
     * Sends one event to MobclickAgent, attaching at most one attribute.
     */
    public static void umengOnEvent(String eventId, String key, String value) {
        // A null or empty key sends the bare event and drops value. For example,
        // umengOnEvent(GUIDE_EVENT_ID, null, null) reports "DSGuidePage" with no attributes.
        if (!TextUtils.isEmpty(key)) {
            // A fresh map per call carries exactly one entry, so one call cannot send several
            // attributes. For example, (paintEventId, paintKey, paintKey_arrow) sends "DSTool"
            // with 使用量 mapped to 箭头.
            HashMap<String, String> map = new HashMap<>();
            map.put(key, value);
            MobclickAgent.onEvent(BaseApplication.getApplication(), eventId, map);
        } else {
            MobclickAgent.onEvent(BaseApplication.getApplication(), eventId);
        }
    }
}
