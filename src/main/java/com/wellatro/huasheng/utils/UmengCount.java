/*
 * Defines analytics event ids and attribute key and value strings, and sends events through
 * MobclickAgent. Constants are grouped by a key, with values whose names extend that key's name,
 * such as playKey with playKey_play. A caller passes one event id, one key and one value to
 * umengOnEvent, which wraps the pair in a one-entry map. Several key constants share the same
 * text, so only the event id sent with them tells them apart.
 */
package com.wellatro.huasheng.utils;

import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.wellatro.huasheng.BaseApplication;

import java.util.HashMap;

public class UmengCount {
    /**
     * Event ids are passed as the eventId argument of umengOnEvent and become the reported event
     * name.
     */
    public static final String drawEventId = "DSDrawMode";//01 批注模式
    public static final String speakModeEventId = "DsSayMode";//02 讲述模式
    public static final String colorEventId = "DSColorAndSize";//03 字体颜色和画笔大小
    public static final String paintEventId = "DSTool";//04 工具使用统计
    public static final String pageEventId = "DSPages";//05 页面
    public static final String shareEventId = "work_share_page";//06 分享页
    public static final String modeSelectEventId = "DSModeSelection";//07 模式选择
    public static final String indexEventId = "DSIndex";//08 首页
    public static final String historyEventId = "DSHistory";//09 历史记录
    public static final String systemEventId = "System";//10 系统设置
    public static final String soundEventId = "work_sounds";//11 语音

    /**
     * The same text also backs modeNormalKey, drawNormalKey, colorNormalKey, shareNormalKey,
     * systemNormalKey and indexNormalKey. As map keys these are interchangeable, and only the
     * event id they are sent with separates them.
     */
    public static final String normalKey = "一般事件";

    public static final String modeNormalKey = "一般事件";
    public static final String modeNormalKey_speak = "讲述模式";
    public static final String modeNormalKey_draw = "批注模式";

    public static final String drawNormalKey = "一般事件";
    public static final String drawNormalKey_change_text="修改文字";
    public static final String drawNormalKey_add_text = "添加文字";
    /**
     * Same text as shareNormalKey_open.
     */
    public static final String drawNormalKey_open = "打开";//重复
    public static final String drawNormalKey_undo = "撤销";
    public static final String drawNormalKey_redo = "还原";
    public static final String drawNormalKey_corp = "剪裁";


    public static final String colorNormalKey = "一般事件";//重复
    public static final String colorNormalKey_dimclose = "隐藏全部弹出窗口";
    public static final String colorNormalKey_clickClose = "点击X关闭";

    /**
     * Twelve colour values follow, each a colour name sent as the value under colorKey.
     */
    public static final String colorKey = "颜色";
    public static final String colorKey_red = "红";
    public static final String colorKey_yellow = "黄";
    public static final String colorKey_orange = "橘黄";
    public static final String colorKey_green = "绿";
    public static final String colorKey_sky_blue = "天蓝";
    public static final String colorKey_sea_blue = "海蓝";
    public static final String colorKey_dark_blue = "深蓝";
    public static final String colorKey_light_blue = "淡蓝";
    public static final String colorKey_pink = "粉";
    public static final String colorKey_light_green = "淡绿";
    public static final String colorKey_brown = "棕";
    public static final String colorKey_black = "黑";

    /**
     * Brush size values: big, middle and small.
     */
    public static final String sizeKey = "大小";
    public static final String sizeKey_big = "大";
    public static final String sizeKey_middle = "中";
    public static final String sizeKey_small = "小";


    /**
     * Recording and playback status values that go with statusKey.
     */
    public static final String statusKey = "状态";
    public static final String statusKey_start = "开始";
    public static final String statusKey_replayStop = "回放被停止";
    public static final String statusKey_replay = "回放";
    public static final String statusKey_recordering = "录制中";
    public static final String statusKey_recorderFinish = "录制完成";
    public static final String statusKey_reRecorder = "重新录制";

    /**
     * recorderKey_recorderShort is only a label. This class holds no timing rule for it.
     */
    public static final String recorderKey = "录音";
    public static final String recorderKey_recorderStart = "录音开始";
    public static final String recorderKey_recorderFinishe = "录音完成";
    public static final String recorderKey_recorderCancel = "上滑取消";
    public static final String recorderKey_recorderShort = "不足1s";

    /**
     * PlayAudioManager.play sends these with soundEventId: playKey_play for a new file,
     * playKey_replay on resume and playKey_pause on pause.
     */
    public static final String playKey = "播放";
    public static final String playKey_play = "开始";
    public static final String playKey_replay = "恢复";
    public static final String playKey_pause = "暂停";

    /**
     * These two values have no key constant of their own in this class, so the caller chooses
     * which key to pair them with.
     */
    public static final String cropNormalKey_camera = "首页拍照";
    public static final String cropNormalKey_camera_dialog = "添加页拍照";


    /**
     * Tool usage values sent under paintKey, one for each drawing tool.
     */
    public static final String paintKey = "使用量";
    public static final String paintKey_paint = "笔";
    public static final String paintKey_mark = "马克笔";
    public static final String paintKey_mask = "马赛克";
    public static final String paintKey_rect = "方框";
    public static final String paintKey_arrow = "箭头";
    public static final String paintKey_line = "直线";
    public static final String paintKey_cricle = "圆";

    /**
     * The save and delete values also have no key of their own here. The click, confirm and cancel
     * steps each get a separate value, so each step can be counted.
     */
    public static final String normalKey_click_save_local = "点击保存到本地";
    public static final String normalKey_sure_save = "确定保存";
    public static final String normalKey_cancel_save = "取消保存";

    public static final String normalKey_click_delete = "点击删除";
    public static final String normalKey_sure_delete = "确定删除";
    public static final String normalKey_cancel_delete = "取消删除";
    public static final String normalKey_sure_delete_all = "确定全删除";
    public static final String normalKey_cancel_delete_all = "取消全删除";

    public static final String normalKey_add_page = "加页";
    public static final String normalKey_show = "展示";
    public static final String normalKey_slect_page = "选页";


    public static final String shareNormalKey = "一般事件";//重复
    public static final String shareNormalKey_open = "打开";//重复
    public static final String shareNormalKey_readNotice = "阅读后通知";
    public static final String shareNormalKey_readDestory = "阅读后摧毁";
    public static final String shareNormalKey_title = "修改标题";

    /**
     * Share target values, sent under shareSendToKey.
     */
    public static final String shareSendToKey = "发送给";
    public static final String shareSendToKey_weixin = "微信";
    public static final String shareSendToKey_weixin_cricle = "微信朋友圈";
    public static final String shareSendToKey_WeiBo = "新浪微博";
    public static final String shareSendToKey_qq = "QQ";
    public static final String shareSendToKey_qqZone = "QQ空间";
    public static final String shareSendToKey_sms = "短信";
    public static final String shareSendToKey_email = "邮箱";
    public static final String shareSendToKey_copyLink = "复制链接";

    /**
     * historyNormalKey has different text from the other general keys.
     */
    public static final String historyNormalKey = "点击事件";
    public static final String historyNormalKey_delete = "删除";
    public static final String historyNormalKey_share = "分享";

    public static final String systemNormalKey = "一般事件";//重复
    public static final String systemNormalKey_feedback = "反馈页";
    public static final String systemNormalKey_commit = "应用评分";
    public static final String systemNormalKey_friends = "推荐给朋友";
    public static final String systemNormalKey_website = "官方网站";

    public static final String indexNormalKey = "一般事件";//重复

    /**
     * TextUtils.isEmpty is true for both null and "", so an empty key sends the event with no
     * attributes; otherwise a new one-entry map is built on each call. For example,
     * umengOnEvent(soundEventId, playKey, playKey_pause) reports event "work_sounds" with {"播放":
     * "暂停"}. The application object serves as the context, so callers need no Activity.
     */
    public static void umengOnEvent(String eventId, String key, String value){
        if(!TextUtils.isEmpty(key)){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(key, value);
            MobclickAgent.onEvent(BaseApplication.getApplication(), eventId, map);
        }else{
            MobclickAgent.onEvent(BaseApplication.getApplication(), eventId);
        }
    }

}
