/*
 * Static fields shared across the app: string keys, request and mode codes, server endpoint paths,
 * and folders on external storage. Most are compile-time constants. The storage paths call
 * Environment when the class loads, so they are fixed from then on. A few fields are mutable
 * statics that code anywhere can read and change.
 */
package com.wellatro.huasheng.utils;

import android.os.Environment;

import java.util.List;

public class Constant {

    /**
     * Concatenated into FEEDBACK_PATH, UPLOAD_DEVICE_PATH and UPLOAD_SHARED_DOC_PATH_208, so
     * changing it changes those paths too.
     */
    public static final String APP_VERSION = "204";

    /**
     * The string values, not the field names, are what any lookup compares, so a key's spelling,
     * including "frist", must not change.
     */
    public static final String DEVICE_CODE_UM_KEY = "devicecodeUm";
    public static final String DEVICE_ID_CACHE_KEY = "deviceId";
    public static final String FIRST_SEAK = "fristSpeak";
    public static final String FIRST_DRAW = "fristDraw";
    public static final String FIRST_Share = "fristShare";
    public static final String ACCESS_TOKEN_KEY = "token";

    public static final String CACHE_USER_PHONE = "user_phone";

    public static final int  ANNOTATION_MODE = 24;
    public static final int TALK_MODE = 22;
    public static final String CACHE_CODE_TIMER_SECOND = "cache_code";
    public static final String IMAGE_GROUP = "image_group";
    public static final String IMAGE_GROUP_NAME = "image_group_name";
    public static final String NEW_WORK_PHOTO = "newWorkPhoto";
    public static final String IS_OPENWORK = "isOpenWork";
    public static final String CAMERA_PRE="camera_pre";
    public static final String LINK_TEXT_POSITION = "linkTextPosition";
    public static final String LINK_TEXT_CONTENT = "linkTextContent";
    public static final String WEBSITE_URL = "http://www.app-site.example/";
    public static final String ARGUMENTS_URL = "https://statics.app-site.example/index.html";
    public static final String HELP_URL = "https://api.app-site.example/Device/deviceUseHelp";
    public static final String MY_MONEY_URL = "https://api.app-site.example/UserList/income/userCode/";

    public static final String CACHE_QINIU_TOKEN = "qiniu_token";

    /**
     * The external storage directory is read once, when Constant loads. Every folder path here
     * ends with "/", so a file name can be appended directly: TAKE_PIC_FILE is ROOT +
     * "photo/temp/take_pic.jpg".
     */
    public static final String ROOT = Environment.getExternalStorageDirectory() + "/huasheng/";

    /**
     * A second root, separate from ROOT, for work photos.
     */
    public static final String WORK_ROOT = Environment.getExternalStorageDirectory()
            + "/huasheng_work/";

    public static final String WORK_PHOTO_PATH = WORK_ROOT + "photo/";

    public static final String TAKE_PIC_PATH = ROOT + "photo/";

    public static final String TAKE_PIC_ROOT = TAKE_PIC_PATH + "temp/";

    public static final String TAKE_PIC_FILE = TAKE_PIC_ROOT + "take_pic.jpg";

    public static final String SPEAK_PATH = ROOT + "speak/";

    public static final String BREAK_DIR = ROOT + "upload_cache/";
    public static final String DOWNLOAD_DIR = ROOT + "download/";
    public static final String UPLOAD_PIC_DIR = ROOT + "HSPhotos/";
    public static final String UPLOAD_SOUND_DIR = ROOT + "Sounds/";
    public static final String CROP_ROOT = ROOT + "crop/";
    /**
     * Not final, so code at run time can point it elsewhere, while CROP_ROOT stays fixed.
     */
    public static String CORP_PATH = CROP_ROOT + "crop_pic.jpg.drawsay";

    public static final String DB_PATH = ROOT + "db/";

    public static final String DB_VERSION = "1.0";

    public static final String APP_VERSION_212 = "212";

    public static final String SERVER_VERSION="104";

    public static final int TEXT_LINK_REQUEST = 20;

    public static final String PAYMENT_Login_FINISH_KEY="ptorLoginFinishKey";
    public static final String PAYMENT_USER_CODE_KEY="ptor_usercode";
    public static final String PAYMENT_PAY_STATUS_KEY="ptorPayStatusKey";


    /**
     * Relative endpoint paths that begin with "/". Adding the version gives, for example,
     * "/Device/feedback/version/204".
     */
    public static final String FEEDBACK_PATH="/Device/feedback/version/" + APP_VERSION;
    public static final String UPLOAD_STATUS = "/DocPage/saveDocStatus";
    public static final String SURVEY_SHARES_PATH = "/Stat/subSurveyShare";
    public static final String SURVEY_CLICKS_PATH = "/Stat/subSurveyClick";
    public static final String NETWORK_ERROR_PATH = "/Stat/statNetworkError";
    public static final String POSTER_SHARING_PATH = "/DocPage/subDocPosterInfo";
    public static final String UPLOAD_DEVICE_PATH = "/DocPage/uploadDeviceInfoGetToken/version/" + APP_VERSION;
    public static final String UPLOAD_TOKEN_KEY = "uploadToken";
    public static final String FILE_CODE_KEY = "filecode";
    public static final String UPLOAD_SHARED_DOC_PATH_208 = "/DocPage/uploadDocInfoToShare/version/" + APP_VERSION;
    /**
     * Uses APP_VERSION_212 rather than APP_VERSION, so this path carries "212".
     */
    public static final String UPLOAD_SHARED_DOC_PATH_212 = "/DocPage/uploadDocDetails/version/" + APP_VERSION_212;
    /**
     * Bare file names with no folder; a caller must join them to a directory.
     */
    public static final String UPLOAD_COVER_PIC = "workCover.webp.drawsay";
    public static final String UPLOAD_FINISH_PIC = "workRawImage.webp.drawsay";
    public static final String USER_SURVEY_PATH = "/Stat/getSurveyInfo";
    public static final String LAST_FILE_ID = "lasFileId";
    public static final String OPEN_WORK_FILEID = "openFileId";
    public static final String OPEN_WORK_WORKID = "openWorkId";

    public static final int TOOL_ARROW = 0x0001;
    public static final int TOOL_RECT = 0x0001;
    public static final int TOOL_CIRCLE = 0x0003;
    public static final int TOOL_LINE = 0x0004;
    public static final int TOOL_PAINT = 0x0005;
    public static final int TOOL_MASK = 0x0007;
    public static final int TOOL_SPEAK_PAINT = 0x0008;

    public static final int READ_NOTICE_TYPE = 0;
    public static final int OPEN_PIC = 1100;

    public static final String BANNER_URL = "http://app-site.example/Index/android_ad";
    public static final String CLASS = "1";

    /*
    * The types of files user can open
     */
    public static final int PDF_FILE_TYPE = 0;
    public static final int PPT_FILE_TYPE = 1;
    public static final int PPTX_FILE_TYPE = 2;

    public static final int FILE_PUSH_TYPE = 1;

    /**
     * Starts true and can be changed by any code. It is neither volatile nor synchronized, so it
     * is meant to be touched from one thread.
     */
    public static boolean isFirstScanFile = true;

    // The oldest version's screens: where a help or web page was opened from, a new work on the
    // way, and the menu's last position and tag filter.
    public static String FROM_WHICH = "";
    public static boolean IS_ADDWORK;
    public static int LAST_MENU_SCORLL;
    public static int LAST_ADAPTER_SCORLL;
    public static int LAST_MENU_TARGET;
    public static List<String> fillterTag;


    /**
     * Index positions 0 and 1, grouped in their own nested class.
     */
    public static class ResIds {
        public static final int POSTER_COVER_INDEX = 0;
        public static final int POSTER_TEMPLATE_INDEX = 1;
    }

}
