/*
 * Records user actions into a disk cache as JSON, through a lazily created singleton. Construction
 * clears steps saved by an earlier instance, bumps a stored launch counter and puts a header map
 * of device id, start time, network type and launch count first in stepList. Each addAction call
 * then adds one entry to a single shared step map, keyed by the value argument, and rewrites the
 * whole list to the cache under STEP_KEY. Apart from STEP_KEY and the four header keys, the string
 * constants are not read inside this class.
 */
package com.wellatro.huasheng.Utils;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.utils.ACache;
import com.wellatro.huasheng.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 采集用户的操作步骤
 */
public class SaveUserStep {

    /**
     * Cache key for the serialized stepList; initData deletes it, so a new instance never sees
     * steps written before it, and addAction rewrites it on every call.
     */
    public static final String STEP_KEY = "step_key";
    //设备信息
    public static final String DEVICEID = "device";
    /**
     * DEVICEID, START_TIME, NETWORK_TYPE and START_TIMES key the header map built in initData;
     * START_TIMES is also the cache key of the launch counter.
     */
    public static final String START_TIME = "init_time";
    public static final String NETWORK_TYPE = "network_type";
    /**
     * Filled lazily by getInstance; construction has side effects on the cache, so a second
     * instance would clear the saved steps and count another launch.
     */
    public static SaveUserStep instance;
    // ---------------------------------左侧栏菜单--------------------
    public static final String START_TIMES = "init_num"; //应用的打开次数
    //展开左半边菜单栏
    public static final String MENU_LEFT_SIDE_BAR = "menu_left_side_bar";
    //菜单首页
    public static final String MENU_WORK = "menu_work";
    //菜单获取分数
    public static final String MENU_SCORE = "menu_score";
    //菜单获取作品
    public static final String MENU_GO_WORK = "menu_go_work";
    //菜单获取奖品
    public static final String MENU_PRIZE = "menu_prize";
    //菜单介绍页
    public static final String MENU_WEBSITE = "menu_website";
    //菜单教程页
    public static final String MENU_HELP = "menu_help";
    //菜单反馈页
    public static final String MENU_FEEDBACK = "menu_feedback";
    //用户专享二维码(分享)
    public static final String MENU_GO_SHARE = "menu_go_share";
    //菜单上传
    public static final String MENU_GO_UPLOAD = "menu_go_upload";
    //用户新建作品
    public static final String MENU_ADD_WORK = "menu_add_work";
    //---------------------------------全部画板--------------------
    //全部画板页面
    public static final String TAGS_PAGE = "tags_page";
    //进入删除模式
    public static final String TAGS_DELETE_MODE_ON = "tags_delete_mode_on";
    //退出删除模式
    public static final String TAGS_DELETE_MODE_OFF = "tags_delete_mode_off";
    //删除画板
    public static final String TAGS_DELETED = "tags_deleted";
    //退出全部画板
    public static final String TAGS_EXIT = "tags_exit";
    // 选中画板
    public static final String TAGS_SELECT_TAG = "tags_select_tag";
    // 反选画板
    public static final String TAGS_UNSELECT_TAG = "tags_unselect_tag";
    // 显示所有的画板
    public static final String MENU_SHOW_ALL = "menu_show_all_tag";
    //---------------------------------作品首页--------------------
    //菜单展开删除模式
    public static final String MENU_DELETE_CONFIRM = "menu_delete_confirm";
    //---------------------------------上传页面--------------------
    //上传页面的画板列表开关
    public static final String UPLOAD_TAGLIST_SWITCH = "upload_taglist_switch";
    // 上传页面的选中画板
    public static final String UPLOAD_SELECT_TAG = "upload_select_tag";
    // 上传页面的反选画板
    public static final String UPLOAD_UNSELECT_TAG = "upload_unselect_tag";
    // 上传页面的标题改变
    public static final String UPLOAD_SHARE_TITLE_CHANGE = "upload_share_title_changed";
    // 上传页面的描述改变
    public static final String UPLOAD_SHARE_SUBTITLE_CHANGE = "upload_share_subtitle_changed";
    // 上传页面的分享开关
    public static final String UPLOAD_SHARE_SWITCH = "upload_share_switch";
    //点击新增画版按钮
    public static final String UPLOAD_ADD_TAG = "upload_add_tag";
    //点击上传的按钮
    public static final String UPLOAD_SHARE = "upload_share";
    //点击暂停上传
    public static final String UPLOAD_PAUSE = "upload_pause";
    //继续上传
    public static final String UPLOAD_CONTINUE = "upload_continue";
    //画板分享到facebook
    public static final String SHARE_TO_FB = "upload_Facebook";
    //画板分享到微信
    public static final String SHARE_TO_WEIXIN = "upload_Wechart";
    //画板分享到朋友圈
    public static final String SHARE_TO_CIRCLE = "upload_Moment";
    //画板分享到新浪
    public static final String SHARE_TO_SINA = "upload_Sina";
    // 画板分享到QQ
    public static final String SHARE_TO_QQ = "upload_QQ";
    // 画板分享到QQZONE
    public static final String SHARE_TO_QZONE = "upload_Qzone";
    // 画板分享到邮件
    public static final String SHARE_TO_EMAIL = "upload_Email";
    // 画板分享到Copy
    public static final String SHARE_TO_COPY = "upload_Copylink";
    //从上传页面点击返回菜单
    public static final String UPLOAD_BACK_TO_MENU = "upload_back_to_menu";
    //从上传页面点击返回画板
    public static final String UPLOAD_BACK_TO_DRAW = "upload_back_to_menu";

    // ---------------------------------画板首页--------------------
    //画板页面
    public static final String CANVAS_PAGE = "canvas_page";
    //画板删除文字
    public static final String CANVAS_DELETED_TEXT = "canvas_deleted_text";
    //---------------------------------画笔选择--------------------
    //点击画笔按钮
    public static final String CANVAS_PEN = "canvas_pen";
    //点击橡皮按钮
    public static final String CANVAS_ERASE = "canvas_erase";
    //点击黑笔（点击）
    public static final String CANVAS_SELECT_BLACK_CLICK = "canvas_select_black_click";
    //点击红笔（点击）
    public static final String CANVAS_SELECT_RED_CLICK = "canvas_select_red_click";
    //点击绿笔（点击）
    public static final String CANVAS_SELECT_GREEN_CLICK = "canvas_select_green_click";
    //点击黄笔（点击）
    public static final String CANVAS_SELECT_YELLOW_CLICK = "canvas_select_yellow_click";
    //点击铅笔（点击）
    public static final String CANVAS_SELECT_PENCIL_CLICK = "canvas_select_pencil_click";
    //点击清除笔（点击）
    public static final String CANVAS_SELECT_ERASE_CLICK = "canvas_select_erase_click";
    //点击黑笔（保持）
    public static final String CANVAS_SELECT_BLACK_HOLD = "canvas_select_black_hold";
    //点击红笔（保持）
    public static final String CANVAS_SELECT_RED_HOLD = "canvas_select_red_hold";
    //点击绿笔（保持）
    public static final String CANVAS_SELECT_GREEN_HOLD = "canvas_select_green_hold";
    //点击黄笔（保持）
    public static final String CANVAS_SELECT_YELLOW_HOLD = "canvas_select_yellow_hold";
    //点击铅笔（保持）
    public static final String CANVAS_SELECT_PENCIL_HOLD = "canvas_select_pencil_hold";
    //点击清除笔（保持）
    public static final String CANVAS_SELECT_ERASE_HOLD = "canvas_select_erase_hold";
    //---------------------------------栏目选择--------------------
    //图片按钮
    public static final String CANVAS_PHOTO = "canvas_photo";
    //声音按钮
    public static final String CANVAS_SOUND = "canvas_sound";
    //文字按钮
    public static final String CANVAS_TEXT = "canvas_text";
    //标记按钮
    public static final String CANVAS_MARK = "canvas_mark";
    //---------------------------------逆向按钮--------------------
    //扩展按钮
    public static final String CANVAS_EXPEND = "canvas_expend";
    //撤销按钮
    public static final String CANVAS_UNDO = "canvas_undo";
    //恢复按钮
    public static final String CANVAS_REDO = "canvas_redo";
    //粘贴按钮
    public static final String CANVAS_PASTE = "canvas_paste";
    //删除按钮
    public static final String CANVAS_DELETED = "canvas_deleted";
    //---------------------------------侧边栏菜单按钮--------------------
    //菜单反馈页
    public static final String CANVAS_MENU_TO_FEEDBACK = "canvas_menu_feedback";
    //教程按钮
    public static final String CANVAS_MENU_TO_GUID = "canvas_menu_guide";
    //使用说明按钮
    public static final String CANVAS_MENU_TO_DOCUMENTS = "canvas_menu_documents";
    //用户专享二维码（分享）
    public static final String CANVAS_MENU_TO_SHARE = "canvas_menu_share";
    //保存图片到相册菜单中点击
    public static final String CANVAS_SAVE_PHOTO = "canvas_menu_save_photo";

    //---------------------------------语音操作--------------------
    //开始录音
    public static final String CANVAS_START_RECORD = "canvas_start_record";
    //结束录音
    public static final String CANVAS_STOP_RECORD = "canvas_stop_record";
    //取消录音(手势操作)
    public static final String CANVAS_CANCEL_RECORD = "canvas_cancel_record";
    //取消录音(录音时间小于一秒)
    public static final String CANVAS_CANCEL_LESS_THAN_ONE_SECOND = "canvas_cancel_less_than_one_second";
    //语音进入删除模式
    public static final String CANVAS_SOUND_DELETE_MODE = "canvas_sound_delete_mode";

    //---------------------------------图片操作--------------------
    //取消添加文字
    public static final String CANVAS_CANCEL_ADD_TEXT = "canvas_cancel_add_text";
    //将要添加图片
    public static final String CANVAS_WILL_ADD_PHOTO = "canvas_will_add_photo";
    //图库
    public static final String CANVAS_CAMERA_ROLL = "canvas_camera_roll";
    //相机
    public static final String CANVAS_CAMERA = "canvas_camera";
    //取消添加图片
    public static final String CANVAS_ADD_PHOTO_CANCEL = "canvas_add_photo_cancel";
    // 手势保存作品
    public static final String CANVAS_SAVE_WORK_WITH_GESTURE = "canvas_save_work_with_gesture";
    //---------------------------------文字操作--------------------
    //将要添加文字
    public static final String CANVAS_WILL_ADD_TEXT = "canvas_will_add_text";
    //区域移动
    public static final String CANVAS_MOVED = "canvas_moved";
    //保存文字和图片
    public static final String CANVAS_SAVE_WORK_AND_EXIT = "canvas_save_work_and_exit";

    //--------------------------------。。》网站--------------------
    public static final String WEBSITE_BACK_TO_MENU = "website_back_to_menu";
    //--------------------------------...反馈--------------------
    public static final String FEEDBACK_BACK_TO_MENU = "feedback_back_to_menu";
    public static final String FEEDBACK_BACK_TO_DRAW = "feedback_back_to_menu";
    //--------------------------------...获奖--------------------
    public static final String PRIZE_BACK_TO_MENU = "prize_back_to_menu";
    public static final String PRIZE_BACK_TO_DRAW = "prize_back_to_menu";
    //--------------------------------...帮助教程--------------------
    public static final String HELP_BACK_TO_MENU = "help_back_to_menu";
    public static final String HELP_BACK_TO_DRAW = "help_back_to_menu";
    //--------------------------------...相机切图--------------------
    public static final String CROP_PAGE = "crop_page";
    /**
     * These constants are only string values; addAction does not check that its arguments are one
     * of them.
     */
    public static final String CROP_IMAGE_ROTATION = "crop_image_rotation"; // 图片旋转
    public static final String CROP_IMAGE_CROPPED = "crop_image_cropped"; // 图片裁剪

    //-----教程-------------------------------
    public static final String GUIDE_PAGE = "guide_page";
    public static final String LEAD_1 = "lead_1";
    public static final String LEAD_2 = "lead_2";
    public static final String LEAD_3 = "lead_3";
    public static final String LEAD_4 = "lead_4";

    //----作品-------------------------------
    public static final String DOCUMENTS_PAGE = "documents_page"; //作品
    public static final String DOCUMENTS_DELETE_MODE_ON = "documents_delete_mode_on"; //开启删除
    public static final String DOCUMENTS_DELETE_MODE_OFF = "documents_delete_mode_off"; // 关闭删除
    public static final String DOCUMENTS_DELETE_MODE_SELECT = "documents_delete_mode_select"; //选中
    public static final String DOCUMENTS_DELETE_MODE_UNSELECT = "documents_delete_mode_unselect";//反选
    public static final String DOCUMENTS_DELETE_MODE_SELECT_MULTIPLE = "document_delete_mode_select_multiple"; //多选
    public static final String DOCUMENTS_DELETE_MODE_UNSELECT_MULTIPLE = "document_delete_mode_select_multiple";//反选

    //重置画板画笔
    public final static String CANVAS_RESET_3 = "canvas_reset_3";


    /**
     * Cache for the application context, obtained in initData; all reads and writes of the step
     * list and launch count go through it.
     */
    private ACache aCache;
    /**
     * Element 0 is the header map from initData; addAction keeps the shared stepMap after it.
     */
    private List<HashMap<String, Object>> stepList; // 用户的操作步骤
    /**
     * One map reused by every addAction call, so all actions end up in this single entry of
     * stepList; a HashMap keeps no insertion order, so the sequence of actions is not recorded.
     */
    private HashMap<String, Object> stepMap; // 一个操作步骤

    /**
     * 单例
     * 获取用户步骤的对象
     */
    public static SaveUserStep getInstance() {
        // The first call constructs the instance, which touches the cache and reads device and
        // network information through Util.
        if (instance == null) {
            instance = new SaveUserStep();
        }
        return instance;
    }

    private SaveUserStep() {
        initData();
    }

    /**
     * Runs once per instance: sets up the cache and collections, then builds the header map; the
     * cache holds no step data until the first addAction.
     */
    private void initData() {
        // Takes the context from BaseApplication, so no caller context is needed.
        aCache = ACache.get(BaseApplication.getApplication());
        stepList = new ArrayList<HashMap<String, Object>>();
        stepMap = new HashMap<String, Object>();
        //清除上次的操作步骤
        if (aCache.getAsString(STEP_KEY) != null) {
            // Deletes the JSON left by an earlier instance, such as one from a previous launch, so
            // the list starts with only this launch's header.
            aCache.remove(STEP_KEY);
        }
        // Network type, start time and device id are all collected as strings, so the header map
        // holds only text.
        String network = Util.getNetWorkType();
        String time = System.currentTimeMillis() + "";
        String deviceId = Util.getDeviceId();
        String times;
        // First launch: no counter is stored yet, so both the header and the cache start at "1".
        if (aCache.getAsString(START_TIMES) == null) {
            times = "1";
            aCache.put(START_TIMES, "1");
        } else {
            // Later launches add one to the stored text, so "4" becomes "5"; a non-numeric stored
            // value makes parseInt throw NumberFormatException out of the constructor.
            int count = Integer.parseInt(aCache.getAsString(START_TIMES));
            times = (count + 1) + "";
            aCache.put(START_TIMES, times);
        }
        // The header map's four entries record device, time, network and launch count.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(DEVICEID, deviceId);
        map.put(START_TIME, time);
        map.put(NETWORK_TYPE, network);
        map.put(START_TIMES, times);
        // Added before any step, so it is serialized as the first JSON object.
        stepList.add(map);
    }

    /**
     * 保存并逆向key
     */
    public void addAction(String key, String value) {
        //  保存用户的操作步骤
        Log.e("addAction", "key:" + key + " value:" + value);
        // Stores the value argument as the map key and the action key as its value, so a repeated
        // value replaces the earlier action: addAction("canvas_pen", "1") then
        // addAction("canvas_undo", "1") leaves {"1": "canvas_undo"}.
        stepMap.put(value, key);
        // ArrayList.remove compares with HashMap equality, which matches stepMap itself once it
        // has been added, so the list normally keeps one copy of stepMap rather than one per call.
        stepList.remove(stepMap); // 如果存在就删除
        // Appending after the remove keeps stepMap as the last element.
        stepList.add(stepMap);// 添加
        // The whole list, header included, is reserialized with fastjson and overwrites the cache
        // entry on each call, so the cost grows with the number of recorded actions.
        aCache.put(STEP_KEY, JSONArray.toJSONString(stepList));
    }

}
