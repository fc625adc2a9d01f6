/*
 * Holds app-wide constants and stateless helpers: broadcast action names, media count limits, time
 * intervals, map tile URL templates, and formats. It also maps draw-index codes and land-type
 * names to drawables and colors. Two color caches, nameToColor and colors, are built on the first
 * call from the Context passed in and reused after that. User flags are read from shared
 * preferences on each call. Three static MissionMedia slots let one caller store media that a
 * later caller reads back. Nothing clears those slots, so values stay until overwritten.
 */
package com.garralin.cloudquery_cqhxjs.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.mobile.core.MapPos;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class Common {

    /**
     * Compile-time switches: since they are final literals, code branching on them is fixed when
     * the app is built rather than at run time.
     */
    public static final boolean IS_WGS84 = false;// 项目坐标系是否为84
    public static final boolean IS_PHOTO_SHOW_SHAPE = true;//拍照点是否形状点样式

    // 版本相关设置
    public static final boolean IS_CHANGE_VERSION = false;//是否是过渡期间的消息 极简交时true，其他版本为false
    public static final boolean IS_AFTER_MSG_REFORM = true;//是否是消息改造后的消息 极简交时false，其它版本为true
    public static final String KEY_UAV = "YOUR_UAV_SDK_KEY";//无人机飞控SDK KEY
    // 版本相关设置

    private static final String KEY = "YOUR_KEY";
    /**
     * Exposed as a plain int constant, so any use site keeps the value 1001 compiled in.
     */
    public static final int ID_APP_USER = 1001;

    public static final String PRODUCT_ID_CESHI = "landwork-chn";//极简交
    public static final String PRODUCT_ID_ZHENGSHI = "landwork-cq-hx";

    // 广播
    public static final String BROADCAST_CHAT_BACK = "chat.back";
    public static final String BROADCAST_CLIENTID = "getui.clientId";
    public static final String BROADCAST_CLOUD_CALL = "cloud.call";
    public static final String BROADCAST_CURRENT_BIZ_CHANGE = "current.biz.change";
    public static final String BROADCAST_NEW_MSG = "new.msg";
    public static final String BROADCAST_NEW_MSG_CONFIG = "new.msg.config";
    public static final String BROADCAST_NEW_MSG_DCZF = "new.msg.dczf";
    public static final String BROADCAST_NEW_MSG_PUSH = "new.msg.push";
    public static final String BROADCAST_REVOKE_MSG_PUSH = "revoke.msg.push";
    public static final String BROADCAST_TASK_ADD = "task.add";
    public static final String BROADCAST_TASK_CHANGE = "task.change";
    public static final String BROADCAST_TASK_DELETE = "task.delete";
    public static final String BROADCAST_USER_IMG_UPDATE = "user.img.update";

    /**
     * Distance thresholds in this group are plain ints with no unit in the code; the values are
     * 10000, 500 and 1000.
     */
    public static final int CHECK_INVENTED_DISTANCE = 10000;// 判定虚拟坐标的阈值10000
    /**
     * 12 * 1024 evaluates to 12288.
     */
    public static final int MIN_VALID_CLOUD_IMAGE_SIZE = 12 * 1024;// 有效影像的最小尺寸12*1024
    public static final int MAX_VALID_DISTANCE = 500;// 当期采集点到拍照点的最大距离500
    public static final int MAX_VALID_PICTOLOC_DIST = 1000;// 当期采集点到拍照点的最大距离1000
    /**
     * 60 * 1000 evaluates to 60000, which reads as milliseconds, matching the other 60 * 1000
     * intervals below.
     */
    public static final int LOCATE_VALID_LENGTH = 60 * 1000;// 定位时间有效性长度
    public static final int MAX_VALID_LOC_ACCURACY = 200;// 定位精度有效范围
    public static final int SCAN_MAX_NUM = 9;// 要素扫描最大张数

    /**
     * The near, far and feature limits come in min/max pairs; a caller checking a count against
     * them should treat both ends as allowed.
     */
    public static final int PHOTO_NEAR_MIN_NUM = 1;// 近景照片最小数目
    public static final int PHOTO_NEAR_MAX_NUM = 9;// 近景照片最大数目
    public static final int VIDEO_MAX_NUM = 9;// 视频最大数目
    public static final int PHOTO_FAR_MIN_NUM = 1;//远景最少数
    public static final int PHOTO_FAR_MAX_NUM = 6;//远景最大数
    public static final int PHOTO_FEATURE_MIN_NUM = 1;//特写最少数
    public static final int PHOTO_FEATURE_MAX_NUM = 5;//特写最大数

    public static final int PHOTO_MAX_NUM = 20;// 照片最大数目
    public static final int MAX_PIC_SIZE_GALLERY = 1024;
    public static final int MAX_PIC_SIZE_WY = 200;
    public static final int MAX_VIDEO_LENGTH_GALLERY = 15500;
    public static final int MAX_VIDEO_LENGTH_WY = 15500;
    public static final int GDZLDJ_PHOTO_MAX_NUM = 15;//耕地资料登记拍照最大张数
    public static final int GDZLDJ_PHOTO_VIDEO_MIN_NUM = 1;//耕地资料登记照片视频至少1张
    public static final int GDZLDJ_VIDEO_MAX_NUM = 15;//耕地资料登记视频最大张数
    public final static int ZJD_PHOTO_VIDEO_MAX_NUM = 399;//增减点照片视频解析
    public final static int BACKUP_MAX_NUM = 3;

    public final static int ANSWER_PHOTO_MAX_NUM = 6;
    public final static int QUESTION_PHOTO_MAX_NUM = 6;

    public final static int CONFIG_FILTER_MAX_COUNT = 4; //配置过滤器的最大数量
    public final static boolean IS_OPEN_LOG = false; //是否打开log日志

    /**
     * 20 * 60 * 1000 = 1,200,000, i.e. twenty minutes in milliseconds as the trailing comment
     * states.
     */
    public static final int EXIT_APP_TIME = 20 * 60 * 1000; //超过20分钟退出应用
    public static final int ON_LINE_INTERVAL = 60 * 1000; //上线间隔

    /**
     * 2 * 1000 = 2000 ms between polls.
     */
    public final static int GET_NEW_CLOUD_RESULT_INTERVAL = 2 * 1000; //获取新的可见光影像下载结果记录的间隔

    public static final String STR_IMAGE_SOURCE = "卫星";
    public static final String STR_TEMPORAL = "拍摄时间";

    public static final int GET_MESSAGE_INTERVAL = 60 * 1000; //1分钟获取一次最近消息

    public static final String ERROR_NET_LOW = "网络连接较慢";
    public static final String ERROR_NO_CONNECT = "当前网络连接不可用，请打开网络后再重试！";
    public static final String ERROR_OFFLINE = "离线登录状态，不支持使用该功能!";

    /**
     * Counted in days, unlike the millisecond intervals above.
     */
    public static final int SAVE_TIME_LENGTH = 365;//保存拍照文件的最大时长（days）

    public static final String ERROR_SYSTEM_MAINTENANCE = "系统维护中，部分功能暂停使用";//系统维护
    /**
     * Paired with ERROR_SYSTEM_MAINTENANCE so a caller that sees this code can show that message.
     */
    public static final int ERROR_SYSTEM_MAINTENANCE_CODE = 404;

    // key名称
    public static final String SP_NAME = "user";
    public static final String SP_HAS_NEW_BIZ = "SP_HAS_NEW_BIZ";

    //TB点击事件
    public static final String TASK_TB_CLICK_KEY = "GRALLER_KEY";
    public static final String TASK_TB_CLICK_PRJ_ID = "PRJ_ID";
    public static final String TASK_TB_CLICK_BIZ_ID = "BIZ_ID";

    /**
     * Not final, so any caller can reassign it at run time and every later reader sees the new
     * value.
     */
    public static String AREACODE = "500000";

    /**
     * Mutable and starts as the PRODUCT_ID_CESHI value; PRODUCT_ID_ZHENGSHI is the other defined
     * choice.
     */
    public static String PRODUCT_ID = PRODUCT_ID_CESHI;//样本

    // 版本相关设置
    private static int[] colors = null;
    /**
     * Unlike the mutable VERSION_BETA below, this is final and cannot change at run time.
     */
    public final static String IP_VERSION = "2";//正式版本为2
    public static String VERSION_BETA = "版本：Beta V";
    // 版本相关设置

    public static boolean IS_RED_BG = false;//首页背景是否切换成红色通道
    public static boolean IS_LOCATE_BY_CELL = true;//是否使用基站定位

    /**
     * KEY_TIANDITU is declared further down but is a compile-time constant string, so its value is
     * inlined here and these formats never see null. String.format only fills %s; the {x}, {y} and
     * {z} placeholders pass through untouched for the tile loader to substitute.
     */
    public static final String Url_Satellite_Mercator = String.format(Locale.getDefault(), "https://t0.tianditu.gov.cn/DataServer?T=img_w&x={x}&y={y}&l={z}&tk=%s", Common.KEY_TIANDITU);//卫星 墨卡托
    public static final String Url_Satellite_Label_Mercator = String.format(Locale.getDefault(), "https://t1.tianditu.gov.cn/DataServer?T=cia_w&x={x}&y={y}&l={z}&tk=%s", Common.KEY_TIANDITU);//卫星- 标签 墨卡托
    public static final String Url_Street_Mercator = String.format(Locale.getDefault(), "https://t2.tianditu.gov.cn/DataServer?T=vec_w&x={x}&y={y}&l={z}&tk=%s", Common.KEY_TIANDITU);//道路 墨卡托
    public static final String Url_Street_Lable_Mercator = String.format(Locale.getDefault(), "https://t3.tianditu.gov.cn/DataServer?T=cva_w&x={x}&y={y}&l={z}&tk=%s", Common.KEY_TIANDITU);//道路- 标签 墨卡托

    /**
     * Same four layers as the group above; each URL differs only in the suffix of the T parameter
     * (_c here instead of _w).
     */
    public static final String Url_Satellite_Wgs84 = String.format(Locale.getDefault(), "https://t0.tianditu.gov.cn/DataServer?T=img_c&x={x}&y={y}&l={z}&tk=%s", Common.KEY_TIANDITU);//卫星 84
    public static final String Url_Satellite_Label_Wgs84 = String.format(Locale.getDefault(), "https://t1.tianditu.gov.cn/DataServer?T=cia_c&x={x}&y={y}&l={z}&tk=%s", Common.KEY_TIANDITU);//卫星- 标签 84
    public static final String Url_Street_Wgs84 = String.format(Locale.getDefault(), "https://t2.tianditu.gov.cn/DataServer?T=vec_c&x={x}&y={y}&l={z}&tk=%s", Common.KEY_TIANDITU);//道路 84
    public static final String Url_Street_Lable_Wgs84 = String.format(Locale.getDefault(), "https://t3.tianditu.gov.cn/DataServer?T=cva_c&x={x}&y={y}&l={z}&tk=%s", Common.KEY_TIANDITU);//道路- 标签84

    public static final String KEY_TIANDITU = "YOUR_TIANDITU_KEY";//天地图key


    /**
     * Four numbered hosts per layer give a tile loader several equivalent servers to spread
     * requests across; these strings have no key and need no formatting.
     */
    public static final String Url_Google_Img = "http://mt0.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}";
    public static final String Url_Google_Img1 = "http://mt1.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}";
    public static final String Url_Google_Img2 = "http://mt2.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}";
    public static final String Url_Google_Img3 = "http://mt3.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}";
    public static final String Url_Google_Street = "http://mt0.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile";
    public static final String Url_Google_Street1 = "http://mt1.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile";
    public static final String Url_Google_Street2 = "http://mt2.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile";
    public static final String Url_Google_Street3 = "http://mt3.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile";

    public static final float MAPVIEW_DPI_SCALE = 0.75f;//地图上标注 缩放倍数

    /**
     * A single shared formatter; its pattern yields strings like yyyy/MM/dd with slashes, not the
     * compact form used by getTimeCatalog.
     */
    public static final SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    /**
     * Prints at most two decimals and drops trailing zeros: 3.10 formats as "3.1" and 2.0 as "2".
     */
    public final static DecimalFormat df = new DecimalFormat("0.##");

    public static final MapPos bjMapPos_Mercator = new MapPos(12956554.372173242, 4852413.45415569);
    /**
     * isInitialPassword compares against these entries with exact, case-sensitive equality.
     */
    public static final String[] INITIAL_PWDS = {"123456", "gtdcy123"};

    public static final String TASK_LAYER_KEY = "task_layer_key";
    public static final String TASK_LAYER_FILENAME = "task_layer_filename";
    public static final int TASK_LAYER_RECIVER = 95271;
    public static final String TASK_LAYER_RECIVER_STR = "TASK_LAYER_RECIVER_STR";

    /**
     * The {0,} quantifier means the empty string also matches. "中文" matches, while any Latin
     * letter or digit makes the whole match fail, because ^ and $ anchor the full input.
     */
    public static final Pattern CHINESE_XINJIANG_PATTERN = Pattern.compile("^[\u4E00-\u9FA5\u00B7\u36C3\u4DAE]{0,}$");//匹配中文、·及两个新疆用字

    //地块填充类型
    public static final int DrawInex_1 = 1001;
    /**
     * The codes fall into two ranges, 1001–1010 and 2001–2004. The helpers below use 1001–1005 as
     * style and color indexes and 2002–2004 to pick star colors. Values outside what a helper
     * checks fall to that helper's default.
     */
    public static final int DrawInex_2 = 1002;
    public static final int DrawInex_3 = 1003;
    public static final int DrawInex_4 = 1004;
    public static final int DrawInex_5 = 1005;
    public static final int DrawInex_6 = 1006;
    public static final int DrawInex_7 = 1007;
    public static final int DrawInex_8 = 1008;
    public static final int DrawInex_9 = 1009;
    public static final int DrawInex_10 = 1010;
    public static final int DrawInex_21 = 2001;
    public static final int DrawInex_22 = 2002;
    public static final int DrawInex_23 = 2003;
    public static final int DrawInex_24 = 2004;
    /**
     * An inSampleSize of 1 keeps full resolution and 2 halves each side; both quality values are
     * 100, so thumbnails differ from normal images only by size.
     */
    public static final int INSAMPLESIZE_NORMAL = 1;//压缩原始尺寸
    public static final int INSAMPLESIZE_THUMB = 2;//压缩尺寸 原始尺寸的一半
    public static final int COMPRESS_QUALITY_NORMAL = 100;//图片压缩质量
    public static final int COMPRESS_QUALITY_THUMB = 100;//图片缩略图质量
    /**
     * Mutable and empty until a caller assigns it; getUserId below reads preferences directly and
     * does not use this field.
     */
    public static String SP_USERID = "";
    public static String CLOUD_TAG = "";
    /**
     * Shared slot for one MissionMedia, written by setMissionMedia and read by getMissionMedia.
     * The setter stores the reference, so the reader gets the same object and sees any later
     * changes to it.
     */
    private static MissionMedia missionMedia = null;
    /**
     * Starts as an empty list, so getPrevMissionMedias returns a non-null list until someone sets
     * null. setPrevMissionMedias replaces the list reference rather than copying its items.
     */
    private static List<MissionMedia> missionMedias = new ArrayList<MissionMedia>();
    /**
     * Null until setDelMedia is called, and stays set until overwritten.
     */
    private static MissionMedia delMedia = null;

    /**
     * Built lazily on the first getColor call. The keys are "name_code" strings, and only the part
     * before the underscore is used when matching.
     */
    private static Map<String, Integer> nameToColor;

    /***
     *
     * @param x
     * @return 矢量填充样式
     */
    public static int getDrawSelectorFromDrawIndex(int x) {
        // Yellow is the fallback, so every index other than DrawInex_22, 23 and 24 (including
        // DrawInex_21 and any unknown value) gets the yellow selector.
        int color = R.drawable.star_yellow_selector;
        switch (x) {
            case Common.DrawInex_22:
                color = R.drawable.star_red_selector;
                break;
            case Common.DrawInex_23:
                color = R.drawable.star_blue_selector;
                break;
            case Common.DrawInex_24:
                color = R.drawable.star_green_selector;
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * @param x
     * @return 矢量填充样式
     */
    public static int getNormalDrawFromDrawIndex(int x) {
        // Mirrors getDrawSelectorFromDrawIndex but returns the plain drawable instead of the
        // selector, with the same yellow default for any unmatched index.
        int color = R.drawable.star_yellow_normal;
        switch (x) {
            case Common.DrawInex_22:
                color = R.drawable.star_red_normal;
                break;
            case Common.DrawInex_23:
                color = R.drawable.star_blue_normal;
                break;
            case Common.DrawInex_24:
                color = R.drawable.star_green_normal;
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * The first call fills the map using this call's Context; later calls reuse it and only use
     * the Context for the fallback color. A name matches when it contains the prefix of a key:
     * "水田（旧）" contains "水田", so it gets the 水田_011 color. HashMap iteration order is not defined,
     * so if a name contains two prefixes, which color wins is not fixed. A name with no match gets
     * pic_tab01, and a null name throws NullPointerException at contains.
     */
    public static int getColor(Context context, String gtlxName) {
        if (nameToColor == null) {
            nameToColor = new HashMap<String, Integer>();
            //耕地
            nameToColor.put("水田_011", context.getResources().getColor(R.color.水田_011));
            nameToColor.put("水浇地_012", context.getResources().getColor(R.color.水浇地_012));
            nameToColor.put("旱地_013", context.getResources().getColor(R.color.旱地_013));
            //园地
            nameToColor.put("果园_021", context.getResources().getColor(R.color.果园_021));
            nameToColor.put("茶园_022", context.getResources().getColor(R.color.茶园_022));
            nameToColor.put("其它园地_023", context.getResources().getColor(R.color.其它园地_023));
            //林地
            nameToColor.put("有林地_031", context.getResources().getColor(R.color.有林地_031));
            nameToColor.put("灌木林地_032", context.getResources().getColor(R.color.灌木林地_032));
            nameToColor.put("其他林地_033", context.getResources().getColor(R.color.其他林地_033));
            //草地
            nameToColor.put("天然牧草地_041", context.getResources().getColor(R.color.天然牧草地_041));
            nameToColor.put("人工牧草地_042", context.getResources().getColor(R.color.人工牧草地_042));
            nameToColor.put("其他草地_043", context.getResources().getColor(R.color.其他草地_043));
            //交通运输用地
            nameToColor.put("铁路用地_101", context.getResources().getColor(R.color.铁路用地_101));
            nameToColor.put("公路用地_102", context.getResources().getColor(R.color.公路用地_102));
            nameToColor.put("农村道路_104", context.getResources().getColor(R.color.农村道路_104));
            nameToColor.put("机场用地_105", context.getResources().getColor(R.color.机场用地_105));
            nameToColor.put("港口码头用地_106", context.getResources().getColor(R.color.港口码头用地_106));
            nameToColor.put("管道运输用地_107", context.getResources().getColor(R.color.管道运输用地_107));
            //水域及水利设施用地
            nameToColor.put("河流水面_111", context.getResources().getColor(R.color.河流水面_111));
            nameToColor.put("湖泊水面_112", context.getResources().getColor(R.color.湖泊水面_112));
            nameToColor.put("水库水面_113", context.getResources().getColor(R.color.水库水面_113));
            nameToColor.put("坑塘水面_114", context.getResources().getColor(R.color.坑塘水面_114));
            nameToColor.put("沿海滩涂_115", context.getResources().getColor(R.color.沿海滩涂_115));
            nameToColor.put("内陆滩涂_116", context.getResources().getColor(R.color.内陆滩涂_116));
            nameToColor.put("沟渠_117", context.getResources().getColor(R.color.沟渠_117));
            nameToColor.put("水工建筑用地_118", context.getResources().getColor(R.color.水工建筑用地_118));
            nameToColor.put("冰川及永久积雪_119", context.getResources().getColor(R.color.冰川及永久积雪_119));
            //其他土地
            nameToColor.put("设施农用地_122", context.getResources().getColor(R.color.设施农用地_122));
            nameToColor.put("田坎_123", context.getResources().getColor(R.color.田坎_123));
            nameToColor.put("盐碱地_124", context.getResources().getColor(R.color.盐碱地_124));
            nameToColor.put("沼泽地_125", context.getResources().getColor(R.color.沼泽地_125));
            nameToColor.put("沙地_126", context.getResources().getColor(R.color.沙地_126));
            nameToColor.put("裸地_127", context.getResources().getColor(R.color.裸地_127));
            //城乡工矿居民用地
            nameToColor.put("城市_201", context.getResources().getColor(R.color.城市_201));
            nameToColor.put("建制镇_202", context.getResources().getColor(R.color.建制镇_202));
            nameToColor.put("村庄_203", context.getResources().getColor(R.color.村庄_203));
            nameToColor.put("采矿用地_204", context.getResources().getColor(R.color.采矿用地_204));
            nameToColor.put("风景名胜及特殊用地_205", context.getResources().getColor(R.color.风景名胜及特殊用地_205));
        }
        // Default color, kept when no key prefix is found in the name.
        int res = context.getResources().getColor(R.color.pic_tab01);
        for (String key : nameToColor.keySet()) {
            // split("_")[0] drops the numeric code, so "其他林地_033" is compared as "其他林地".
            if (gtlxName.contains(key.split("_")[0])) {
                res = nameToColor.get(key);
                break;
            }
        }
        return res;
    }

    /**
     * Returns "标注" for DrawInex_1, "不标注" for DrawInex_2, and an empty string for any other tag.
     */
    public static String getBzStr(int tag) {
        if (tag == Common.DrawInex_1) {
            return "标注";
        } else if (tag == Common.DrawInex_2) {
            return "不标注";
        }
        return "";
    }

    /**
     * The 34 palette colors are read once, on the first call, and cached in colors. Each call
     * copies the first num entries into a new array, so callers can change the result without
     * touching the cache. num must be between 0 and 34: num = 3 gives pic_tab01–03, num = 0 gives
     * an empty array, and a larger or negative value throws.
     */
    public static int[] getColors(Context context, int num) {
        if (colors == null) {
            colors = new int[]{context.getResources().getColor(R.color.pic_tab01), context.getResources().getColor(R.color.pic_tab02),
                    context.getResources().getColor(R.color.pic_tab03), context.getResources().getColor(R.color.pic_tab04),
                    context.getResources().getColor(R.color.pic_tab05), context.getResources().getColor(R.color.pic_tab06),
                    context.getResources().getColor(R.color.pic_tab07), context.getResources().getColor(R.color.pic_tab08),
                    context.getResources().getColor(R.color.pic_tab09), context.getResources().getColor(R.color.pic_tab10),
                    context.getResources().getColor(R.color.pic_tab11), context.getResources().getColor(R.color.pic_tab12),
                    context.getResources().getColor(R.color.pic_tab13), context.getResources().getColor(R.color.pic_tab14),
                    context.getResources().getColor(R.color.pic_tab15), context.getResources().getColor(R.color.pic_tab16),
                    context.getResources().getColor(R.color.pic_tab17), context.getResources().getColor(R.color.pic_tab18),
                    context.getResources().getColor(R.color.pic_tab19), context.getResources().getColor(R.color.pic_tab20),
                    context.getResources().getColor(R.color.pic_tab21), context.getResources().getColor(R.color.pic_tab22),
                    context.getResources().getColor(R.color.pic_tab23), context.getResources().getColor(R.color.pic_tab24),
                    context.getResources().getColor(R.color.pic_tab25), context.getResources().getColor(R.color.pic_tab26),
                    context.getResources().getColor(R.color.pic_tab27), context.getResources().getColor(R.color.pic_tab28),
                    context.getResources().getColor(R.color.pic_tab29), context.getResources().getColor(R.color.pic_tab30),
                    context.getResources().getColor(R.color.pic_tab31), context.getResources().getColor(R.color.pic_tab32),
                    context.getResources().getColor(R.color.pic_tab33), context.getResources().getColor(R.color.pic_tab34),};
        }
        int[] res = new int[num];
        for (int i = 0; i < res.length; i++) {
            res[i] = colors[i];
        }
        return res;
    }

    /**
     * 城乡统计获取颜色值
     * @param context
     * @param gtlxName
     * @return
     */
    public static int getAssetsColor(Context context, String gtlxName) {
        // Matching uses exact equals, unlike getColor's substring search, so "农用地 " with a
        // trailing space falls back to pic_tab01. A null name throws NullPointerException at
        // equals.
        int res = context.getResources().getColor(R.color.pic_tab01);
        if (gtlxName.equals("农用地")) {
            res = context.getResources().getColor(R.color.pic_nyd);
        } else if (gtlxName.equals("建设用地")) {
            res = context.getResources().getColor(R.color.pic_jsyd);
        } else if (gtlxName.equals("未利用地")) {
            res = context.getResources().getColor(R.color.pic_wlyd);
        } else if (gtlxName.equals("乔木林地")) {
            res = context.getResources().getColor(R.color.pic_qmld);
        } else if (gtlxName.equals("灌木林地")) {
            res = context.getResources().getColor(R.color.pic_gmld);
        } else if (gtlxName.equals("竹林地")) {
            res = context.getResources().getColor(R.color.pic_zld);
        } else if (gtlxName.equals("其他林地")) {
            res = context.getResources().getColor(R.color.pic_qtld);
        }else if(gtlxName.equals("其他草地")){
            res = context.getResources().getColor(R.color.pic_qtcd);
        }else if(gtlxName.equals("内陆滩涂")){
            res = context.getResources().getColor(R.color.pic_nlht);
        }
        return res;
    }

    /**
     * Only scene 1 changes the limit. With scene 1, type 1 gives 6, type 2 keeps 9, and any other
     * type gives 5. Every other scene returns 9 whatever the type.
     */
    public static int maxMediaNum(int scene, int type) {
        int max = 9;
        if (scene == 1) {// 近景
            switch (type) {
                case 1:// 提交
                    max = 6;
                    break;
                case 2:
                    // 个人
                    break;
                default:
                    max = 5;
                    break;
            }
        }
        return max;
    }

    /**
     * Reads the boolean stored under "man" with "type" as the first lookup argument and false as
     * the default, so a user with nothing stored counts as not an expert.
     */
    public static boolean isExpert(Context context) {
        return (boolean) SharedPrefrencesUtil.getData(context, "type", "man", false);
    }

    /**
     * Both conditions must hold. The expert flag must be true, and the stored roleNames string
     * must equal exactly one of the two labels PubDef.ExpertYhlb gives for codes 3 and 1. Any
     * other role, or a false flag, returns false.
     */
    public static boolean isExpertNational(Context context) {
        boolean isExpert = (boolean) SharedPrefrencesUtil.getData(context, "type", "man", false);
        if (isExpert) {
            String yhlb_code = (String) SharedPrefrencesUtil.getData(context, "user", "roleNames", "");
            if (yhlb_code.equals(PubDef.ExpertYhlb.getStrFromCode(3))
                    || yhlb_code.equals(PubDef.ExpertYhlb.getStrFromCode(1))) {
                return true;
            }
        }
        return false;
    }

    public static String getKey() {
        return KEY;
    }

    /**
     * Opens the "user" preferences in mode 0 (private) and returns an empty string when no userId
     * has been saved.
     */
    public static String getUserId(Context context) {
        return context.getSharedPreferences(SP_NAME, 0).getString("userId", "");
    }

    /**
     * 复垦
     * @param signType 标记样式类型
     * @param index 颜色类型
     * @return
     */
    public static int getXSXG(int signType, int index) {
        // signType picks the icon family and index picks the color within it. DrawInex_3 gives the
        // btm set, DrawInex_2 the bts set, and DrawInex_1 the plain set; index
        // DrawInex_1–DrawInex_5 picks entries 1–5. For example, signType 1002 with index 1004
        // returns all_color_sign_bts_4. Any other pair returns -1, which callers must check before
        // using the result as a resource id.
        if (signType == Common.DrawInex_3) {
            if (index == Common.DrawInex_1) {
                return R.mipmap.all_color_sign_btm_1;
            } else if (index == Common.DrawInex_2) {
                return R.mipmap.all_color_sign_btm_2;
            } else if (index == Common.DrawInex_3) {
                return R.mipmap.all_color_sign_btm_3;
            } else if (index == Common.DrawInex_4) {
                return R.mipmap.all_color_sign_btm_4;
            } else if (index == Common.DrawInex_5) {
                return R.mipmap.all_color_sign_btm_5;
            }
        } else if (signType == Common.DrawInex_2) {
            if (index == Common.DrawInex_1) {
                return R.mipmap.all_color_sign_bts_1;
            } else if (index == Common.DrawInex_2) {
                return R.mipmap.all_color_sign_bts_2;
            } else if (index == Common.DrawInex_3) {
                return R.mipmap.all_color_sign_bts_3;
            } else if (index == Common.DrawInex_4) {
                return R.mipmap.all_color_sign_bts_4;
            } else if (index == Common.DrawInex_5) {
                return R.mipmap.all_color_sign_bts_5;
            }
        } else if (signType == Common.DrawInex_1) {
            if (index == Common.DrawInex_1) {
                return R.mipmap.all_color_sign_1;
            } else if (index == Common.DrawInex_2) {
                return R.mipmap.all_color_sign_2;
            } else if (index == Common.DrawInex_3) {
                return R.mipmap.all_color_sign_3;
            } else if (index == Common.DrawInex_4) {
                return R.mipmap.all_color_sign_4;
            } else if (index == Common.DrawInex_5) {
                return R.mipmap.all_color_sign_5;
            }
        }
        return -1;
    }

    /**
     * Produces 14 digits with no separators. Fixed-width values like these sort by string in the
     * same order as by time, down to the second; two calls in the same second give the same
     * string.
     */
    public static String getTimeCatalog() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        return sdf.format(curDate);
    }

    /**
     * Null dialogs are ignored. setCancelable(false) means Back cannot close the dialog, so the
     * caller must dismiss it itself. style is passed straight to setProgressStyle.
     */
    public static void SetProgressDialog(ProgressDialog dialog, int style) {
        if (dialog != null) {
            dialog.setProgressStyle(style);// 设置进度条风格
            dialog.setTitle("加载中");// 设置标题
            dialog.setMessage("请等待......");// 设置内容
            dialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        }
    }

    /**
     * Loops over INITIAL_PWDS calling equals on each entry, so a null pwd returns false instead of
     * throwing.
     */
    public static boolean isInitialPassword(String pwd) {
        for (int i = 0; i < INITIAL_PWDS.length; i++) {
            if (INITIAL_PWDS[i].equals(pwd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为吉林省用户
     */
    public static boolean isJilinUser(Context context) {
        // The null check covers a missing value. The match is a substring test, so a stored value
        // like "220000,500000" also returns true.
        String quhuadaima = (String) SharedPrefrencesUtil.getData(context, SP_NAME, "provinces", "");
        if (quhuadaima != null) {
            if (quhuadaima.contains("220000")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers the name and falls back to the code. An empty string is returned for a null task or
     * when both fields are null or empty, so callers never get null.
     */
    public static String getTaskShowName(Task task) {
        String name = "";
        if (task == null) {
            return name;
        }

        if (!TextUtils.isEmpty(task.getName())) {
            name = task.getName();
        } else if (!TextUtils.isEmpty(task.getCode())) {
            name = task.getCode();
        }
        return name;
    }

    /**
     * Returns whatever setMissionMedia last stored, or null if it was never called.
     */
    public static MissionMedia getMissionMedia() {
        return missionMedia;
    }

    public static void setMissionMedia(MissionMedia mm) {
        missionMedia = mm;
    }

    /**
     * Replaces the shared list reference; passing null makes getPrevMissionMedias return null
     * afterwards.
     */
    public static void setPrevMissionMedias(List<MissionMedia> prevMedias) {
        missionMedias = prevMedias;
    }

    public static List<MissionMedia> getPrevMissionMedias() {
        return missionMedias;
    }

    public static void setDelMedia(MissionMedia mm) {
        delMedia = mm;
    }

    public static MissionMedia getDelMedia() {
        return delMedia;
    }

    /**
     * Keeps only media whose type and subType both equal the arguments, in the same order as the
     * input. The result is always a new list, empty when nothing matches, and changing it leaves
     * the input list alone. A null medias list throws NullPointerException when the loop starts.
     */
    public static List<MissionMedia> getMediaBySubType(List<MissionMedia> medias, int type, int subType) {
        List<MissionMedia> newMedias = new ArrayList<>();
        for (MissionMedia media : medias) {
            if (media.type == type && media.subType == subType) {
                newMedias.add(media);
            }
        }
        return newMedias;
    }
}
