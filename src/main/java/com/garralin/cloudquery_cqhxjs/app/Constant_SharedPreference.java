/*
 * Gathers string key constants in blocks headed by the comments above them, so callers share one
 * literal per key. These static final String fields are compile-time constants that Java copies
 * into each class using them, so a changed value only reaches classes recompiled afterwards.
 */
package com.garralin.cloudquery_cqhxjs.app;

public class Constant_SharedPreference {
    // 文件管理模块
    public static final String SP_FILE_TASK_REGION = "file_task_region";
    public static final String SP_FILE_TASK_BH_JC = "file_task_bh_jc";
    public static final String SP_FILE_TASK_BH_JB = "file_task_bh_jb";
    public static final String SP_FILE_TASK_BACK_UP_DATA = "file_task_back_up_data";
    public static final String SP_FILE_TASK_CHOSEN_REGION = "file_task_chosen_region";

    // 个人信息
    public static final String SP_USERNAME = "username";
    /**
     * Keys are case-sensitive and mix styles, camel case such as userId and snake case such as
     * pwd_out_of_date, so use the constant rather than retyping the literal.
     */
    public static final String SP_USERID = "userId";
    public static final String SP_PASSWORD = "password";
    public static final String SP_PWD_TIP = "password_tip";
    public static final String SP_PWD_OUTOFDATE = "pwd_out_of_date";
    public static final String SP_SERVER_URL = "serverurl";
    public static final String SP_TASK_P = "task_permission";
    public static final String SP_TASK_VISIBLE_ALL = "task_visible_all";
    public static final String SP_LOGINNAME = "loginname";
    /**
     * This string carries a suffix beyond the constant's name; matching is by the exact string, so
     * anything recorded under another string is not found through this constant.
     */
    public static final String SP_LOGINMODE = "loginmode_2.13";
    public static final String SP_RNAME = "rname";
    public static final String SP_QQ = "qq";
    public static final String SP_TEL = "login_tel";
    public static final String SP_ROLEIDS = "roleids";
    public static final String SP_dept = "dept";
    /**
     * Names and strings do not always match: this holds userLevel and SP_PHOEN_NUM holds
     * phone_num, so search by value when tracing an entry.
     */
    public static final String SP_USERLEVER = "userLevel";
    public static final String SP_PRODUCTID = "productid";
    public static final String SP_ZWZC = "zwzc";
    public static final String SP_BZ = "bz";
    public static final String SP_XQFW = "xqfw";
    public static final String SP_YWLY = "ywly";
    public static final String SP_LON = "lon";
    public static final String SP_LAT = "lat";
    public static final String SP_TOKEN = "login_token";

    public static final String SP_OSS_ENDPOINT = "oss_endPoint";
    public static final String SP_OSS_BUCKET = "oss_bucket";

    public static final String SP_USER_URL_TIME = "user_url_time";
    public static final String SP_FULL_USER_IMG_URL = "full_user_imgurl";
    public static final String SP_USER_IMG_URL = "user_imgurl";

    public static final String SP_PHOEN_NUM = "phone_num";

    // 是否已绑定alias
    public static final String SP_IS_BIND_ALIAS = "isBindAlias";

    // 是否是微信登录
    public static final String SP_IS_WX_LOGIN = "isWxLogin";

    public static final String SP_ANALYSE_ITEMS = "analyseItems";
    public static final String SP_CLOUD_ITEMS = "cloudItems";

    // 个人文件夹权限
    public static final String SP_HAVE_PERSON_DISK = "havePersonDisk";

    // 拍照配置
    public static final String SP_PHOTO_CONFIGS = "photoConfigs";

    // 是否用基站扫描定位
    public static final String SP_IS_LOC_BY_CELL = "isLocByCell";

    // 底图选择
    public static final String SP_MAP_TYPE = "map_type";

    /**
     * Every string in this class is distinct; a new constant reusing one would make two names
     * address the same entry.
     */
    public static final String SP_APP_CODES = "AppCodesJson";

    // 自动加载数量
    public static final String SP_AUTO_LOAD_NUM = "auto_load_num";

    // 是否弹出过对话框
    public static final String SP_DCZF_DLG_SHOWED = "dczf_dialog_showed";
}
