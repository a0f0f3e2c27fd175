/*
 * Holds the app's shared constants: mode and tool codes, version strings, storage paths, string
 * keys, file type codes and server addresses. Every path is composed from ROOT or WORK_ROOT when
 * the class is initialized, so it stays fixed for the life of the process. Two static fields are
 * not final, and any caller can change them at runtime.
 */
package com.wellatro.huasheng.utils;

import android.os.Environment;

/**
 * 用于常量的定义
 */
public class Conts {
    public static final int DRAW_MODE_SPEAK = 22;
    public static final int DRAW_MODE_DRAW = 24;
    public static final int OPEN_PIC = 1100;
    public static final int TOOL_RECT = 1;
    public static final int TOOL_ARROW = 1;
    public static final int TOOL_SPEAK_PAINT = 8;
    public static final int TOOL_CRICLE = 3;
    public static final int TOOL_LINE = 4;
    public static final int TOOL_PAINT = 5;
    public static final int TOOL_MASK = 7;

    public static final int TEXT_LINK_REQUEST = 20;

    /**
     * Versions are kept as strings, so they can be concatenated or sent as text without
     * conversion.
     */
    public static final String SERVER_VERSION = "104";
    public static final String APP_VERSION = "204";
    public static final String DB_VERISON = "1.0";
    public static final String CLASS = "1";

    /**
     * Concatenation calls toString() on the File from getExternalStorageDirectory, which gives its
     * path followed by "/huasheng/". Each directory constant ends in a slash, so a file name can
     * be appended directly.
     */
    public static final String ROOT = Environment.getExternalStorageDirectory() + "/huasheng/";
    public static final String WORK_ROOT = Environment.getExternalStorageDirectory() + "/huasheng_work/";

    public static final String WORK_PHOTO_PATH = WORK_ROOT + "photo/";
    public static final String TAKE_PIC_PATH = ROOT + "photo/";
    public static final String TAKE_PIC_ROOT = TAKE_PIC_PATH + "temp/";
    /**
     * Traced, this resolves to ROOT + "photo/temp/take_pic.jpg", one fixed file name.
     */
    public static final String TAKE_PIC_FILE = TAKE_PIC_ROOT + "take_pic.jpg";
    public static final String CAMERA_PRE = "camera_pre";

    public static final String SPEAK_PATH = ROOT + "speak/";
    public static final String BREAK_DIR = ROOT + "upload_cache/";
    public static final String DOWNLOAD_DIR = ROOT + "download/";
    public static final String UPLOAD_PIC_DIR = ROOT + "HSPhotos/";
    public static final String UPLOAD_SOUND_DIR = ROOT + "Sounds/";
    public static final String CROP_ROOT = ROOT + "crop/";

    /**
     * Not final, so code can reassign this crop path at runtime and every later reader sees the
     * new value. Its default is ROOT + "crop/crop_pic.jpg.drawsay".
     */
    public static String CORP_PATH = CROP_ROOT + "crop_pic.jpg.drawsay";

    /**
     * Only the string matters for these keys, so changing one makes lookups miss entries written
     * under the old name.
     */
    public static final String DEVICEID_CACHE_KEY = "deviceId";
    public static final String FILECODE_KEY = "filecode";
    public static final String ACCESS_TOKEN_KEY = "token";
    public static final String UPLOAD_TOKEN_KEY = "uploadToken";
    public static final String IMAGE_GROUP = "image_group";
    public static final String IMAGE_GROUP_NAME = "image_group_name";
    public static final String IS_OPENWORK = "isOpenWork";
    public static final String OPEN_WORK_WORKID = "openWorkId";
    public static final String OPEN_WORK_FILEID = "openFileId";
    /**
     * Both names put ".drawsay" after ".jpg", as CORP_PATH does.
     */
    public static final String UPLOAD_FINISH_PIC = "workRawImage.jpg.drawsay";
    public static final String UPLOAD_COVER_PIC = "workCover.jpg.drawsay";
    public static final String NEW_WORK_PHOTO = "newWorkPhoto";
    public static final String CACHE_QINIU_TOKEN = "qiniu_token";
    public static final String CACHE_USER_PHONE = "user_phone";
    public static final String CACHE_CODE_TIMER_SECOND = "cache_code";
    public static final String FRIST_DRAW = "fristDraw";
    public static final String FRIST_SEAK = "fristSpeak";
    public static final String FRIST_Share = "fristShare";

    public static final String LINK_TEXT_CONTENT = "linkTextContent";
    public static final String LINK_TEXT_POSITION = "linkTextPosition";

    public static final String DEVICE_CODE_UM_KEY = "devicecodeUm";

    /**
     * Mutable flag that starts true and is shared by all code in the process.
     */
    public static boolean isFristScanFile = true;

    public static final String DB_PATH = ROOT + "db/";

    public static final String PTOR_Login_FINISH_KEY = "ptorLoginFinishKey";
    public static final String PTOR_PAY_STATUS_KEY = "ptorPayStatusKey";

    public static final String PTOR_USERCODE_KEY = "ptor_usercode";

    //官网
    public static final String WEBSITE_URL = "http://www.vendor.example/";
    //文件类型
    public static final int PDF_FILE_TYPE = 0;
    /**
     * The codes 0 to 2 form one group of file types, while FILE_PUSH_TYPE and READ_NOTICE_TYPE
     * reuse 1 and 0. A code therefore means something only within the group it came from.
     */
    public static final int PPT_FILE_TYPE = 1;
    public static final int PPTX_FILE_TYPE = 2;
    public static final int FILE_PUSH_TYPE = 1;
    public static final int READ_NOTICE_TYPE = 0;

    //上一个文件ID
    public static final String LAST_FILE_ID = "lasFileId";

    /**
     * Ends with a slash, so a value appended to it becomes the last path segment.
     */
    public static final String MY_MOENY_URL = "https://api.vendor.example/UserList/income/userCode/";

    public static final String HELP_URL = "https://api.vendor.example/Device/deviceUseHelp"; //使用帮助

    public static final String ARGUMENTS_URL = "https://statics.vendor.example/index.html"; //服务条款

    public static final String BANNER_URL = "http://vendor.example/Index/android_ad"; //广告链接

}
