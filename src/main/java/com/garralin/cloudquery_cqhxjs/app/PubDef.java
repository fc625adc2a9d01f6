/*
 * Holds the app's shared definitions: storage paths and data file names built from
 * FileUtil.getRootPath() when the class first loads, small public-field holders for accounts,
 * areas, messages, downloads and appointments, and many nested code tables that turn integer or
 * string codes into Chinese labels and back. Many tables follow one pattern: int constants, a
 * getStrFromCode switch that returns a label or "", a getCodeFromStr switch that returns the code
 * as text or a fallback, and a getList that builds the display order. Static helpers copy asset
 * files, hash strings, turn resources into map bitmaps, and move points between microdegree
 * GeoPoint, degree GwPoint and MapPos forms. correctXY applies an AreaEntity's offset, angle and
 * scale to a GwPoint when a mission was not created by the current user.
 */
package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.UtilsAssetsFile;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Mission;
import com.garralin.mobile.core.BinaryData;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.graphics.Bitmap;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is static, so the class works as a namespace. Its String paths are evaluated in
 * declaration order the first time any PubDef member is touched, so FileUtil.getRootPath() must
 * already return the intended root at that moment; the paths are not rebuilt later if the root
 * changes.
 */
public class PubDef {
    public static final String ROOTDIR = "cloudquery_cqhxjs";    //应用根目录
    /**
     * APP_PATH joins the storage root and ROOTDIR with the platform separator. APP_PATH_NEW
     * appends "_new" to that whole path, so it names a sibling directory next to APP_PATH, not a
     * folder inside it.
     */
    public static final String APP_PATH = FileUtil.getRootPath()+ File.separator+ROOTDIR;
    public static final String APP_PATH_NEW = APP_PATH+"_new";    //新应用根目录

    public static final String BASE_LOG_DIR_NAME = "syslog_cloudquery_cqhxjs";    //日志根目录
    public static final String ERROR_LOG_DIR_NAME = "errlog";
    public static final String OPER_LOG_DIR_NAME = "operlog";
    public static final String NET_LOG_DIR_NAME = "netlog";
    /**
     * The three log directories sit under BASE_LOG_DIR_NAME directly below the storage root,
     * outside APP_PATH, so removing the app directory leaves them in place. LOGDIR further down is
     * a different log folder inside APP_PATH.
     */
    public static final String ERROR_LOG_DIR = FileUtil.getRootPath()+ File.separator + BASE_LOG_DIR_NAME+ File.separator+ERROR_LOG_DIR_NAME;
    public static final String OPERATE_LOG_DIR = FileUtil.getRootPath()+ File.separator + BASE_LOG_DIR_NAME+ File.separator+OPER_LOG_DIR_NAME;
    public static final String NET_LOG_DIR = FileUtil.getRootPath()+ File.separator + BASE_LOG_DIR_NAME+ File.separator+NET_LOG_DIR_NAME;

    /**
     * OFFLINE_MAPS is joined with a literal "/" and ends with a trailing slash, so callers append
     * a file name directly without a separator. Its folder is "offlineMap", which is not the same
     * as the "offlinemaps" parent used by MBTILE_PATH; the two constants point at different
     * directories.
     */
    public static final String OFFLINE_MAPS = APP_PATH+"/offlineMap/";    //离线地图目录
    public static final String REPOSITORY_PATH = APP_PATH+File.separator+"文档材料";
    public static final String LOGDIR = APP_PATH+ File.separator+"日志";


    /**
     * The *_DIR_NAME constants below are bare folder names with no parent path, and callers join
     * them to a base themselves. In this block only SHAPE_PATH, MBTILE_PATH, BACKUP_PATH,
     * EXPORT_PATH and GWMAP_CACHEPATH are full paths.
     */
    public static final String WYJZ_DIR_NAME = "wyjz";//wyjz文件夹名称
    public static final String LOG_DIR_NAME = "日志";//日志文件夹名称
    public static final String PDF_DIR_NAME = "pdf";//pdf文件夹名称
    public static final String VIDEO_DIR_NAME = "video";//视频文件夹名称
    public static final String PIC_DIR_NAME = "pic";//图片文件夹名称
    public static final String _3D_DIR_NAME = "3dtitle";    //三维瓦片
    public static final String SHAPE_DIR_NAME = "shapefile";//shapefile文件夹名称
    public static final String SCREENSHOT_DIR_NAME = "screenshot";//截图文件夹名称
    public static final String CHAT_DIR_NAME = "chat";//聊天文件夹名称
    public static final String SHARE_DIR_NAME = "share";//分享文件夹名称
    public static final String CONFIG_TASK_DIR_NAME = "config_task";
    public static final String TEMP_DIR_NAME = "temp";//临时文件夹名称
    public static final String CLOUD_DIR_NAME = "cloud";//云储存文件夹名称
    public static final String HELP_DIR_NAME = "help";//帮助数据夹名称
    public static final String SAVEMEDIAS_NAME = "savemedias";//多媒体保存文件夹名称
    public static final String GALLERY_DIR_NAME = "gallery";   //采集文件夹名称
    public static final String ARCHIVE_DIR_NAME = "archive";   //归档文件夹名称
    public static final String MBTILE_PATH = APP_PATH+"/offlinemaps/mbtiles";    //离线地图底图(瓦片)
    public static final String BACKUP_DIR_NAME = "智能调查备份数据2018";   //备份文件夹名称
    /**
     * BACKUP_PATH and EXPORT_PATH hang directly off the storage root, not off APP_PATH, so backups
     * and exports are kept apart from the app directory.
     */
    public static final String BACKUP_PATH =FileUtil.getRootPath()+File.separator+ BACKUP_DIR_NAME;
    public static final String EXPORT_DIR_NAME = "智能调查导出成果2018";   //导出文件夹名称
    public static final String EXPORT_PATH = FileUtil.getRootPath()+File.separator+ EXPORT_DIR_NAME;
    public static final String EXPORT_EXCEL_FILENAME = "图斑信息核实记录表.xls"; //导出Excel文件名称
    public static final String SHAPE_PATH = APP_PATH+File.separator+"shapefile";    //shapefile路径
    public static final String DB_DIR_NAME = "database";   //数据库文件夹名称
    public static final String SCAN_DIR_NAME = "scan";   //扫描文件夹名称
    public static final String SAVEPIC_DIR_NAME = "savepics";   //保存图片文件夹名称
    public static final String DAILYTASK_DIR_NAME = "dailytask"; //日常任务文件夹名称
    /**
     * GWMAP_CACHEPATH also starts at the storage root and ends with "/", unlike the
     * separator-joined paths above, so a file name can be appended to it as is.
     */
    public static final String GWMAP_CACHEPATH = FileUtil.getRootPath()+"/geowaymap/cache/";    //地图缓存目录

    /**
     * These are file names only, with no directory. The folder each one is opened from is chosen
     * by the code that uses it.
     */
    public static final String TBJT = "TBJT.db";
    public static final String USER_DB_FILENAME = "user.db";
    public static final String UPTMP_DB_FILENAME = "UPTMP.db";
    public static final String POI_DB_FILENAME = "poi.db";
    public static final String VIDEO_DB_FILENAME = "video.db";
    public static final String IMPORT_DB_FILENAME = "import.db";
    public static final String MISSION_DB_FILENAME = "wyjz.db";
    public static final String EXPORT_DB_FILENAME = "export.db";
    public static final String INTEREST_DB_FILENAME = "interest.db";
    public static final String CLOUD_DB_FILENAME = "cloud.db";
    public static final String HELP_DB_FILENAME = "help.db";
    public static final String CHAT_DB_FILENAME = "chat.db";
    public static final String GALLERY_DB_FILENAME = "gallery.db";
    public static final String GALLERY_UPTMP_DB_FILENAME = "Gallery_UPTMP.db";
    public static final String GALLERY_LOG_DB_FILENAME = "galleryLog.db";
    public static final String GALLERY_OPERRECORD_DB_FILENAME = "Gallery_OperRecord.db";
    public static final String LEGEND_DB_FILENAME = "legend.db";
    public static final String REGION_DB_FILENAME = "region.db";
    public static final String REGION_INFO_FILENAME = "region.cr";
    public static final String DAILYTASK_DB_FILENAME = "dailytask.db";

    public static final String GALLERY_MEDIA_DIR_NAME = "media";//本地多媒体文件位置

    /**
     * INIT_LOGIN_MODE refers to a constant declared below it. Because LOGIN_MODE_PASSWORD is a
     * compile-time constant, Java inlines its value, so INIT_LOGIN_MODE is 0, the same as the
     * password mode.
     */
    public static final int INIT_LOGIN_MODE = PubDef.LOGIN_MODE_PASSWORD;
    public static final int LOGIN_MODE_PASSWORD = 0;
    public static final int LOGIN_MODE_PHONE = 1;


    //将assets中的文件导出到指定目录(已存在则不导出)
    public static void exportAssetFile(Context context, String dir, String fileName){
        // The directory is created first so the target's parent exists before the copy starts.
        // Because of the existence check, a file that was exported earlier, even one changed
        // since, is left as it is; to refresh an asset, the old copy has to be deleted first. The
        // asset is looked up by fileName alone, and the same dir, separator and name path is
        // checked here and handed to UtilsAssetsFile.
        FileUtil.mkDirs(dir);
        String path = dir + File.separator + fileName;
        if (!new File(path).exists()) {
            UtilsAssetsFile.exportAssetFile(context, fileName, path, true);
        }
    }

    public static String getMD5(String str){
        // Returns "" when hashing fails. The try also covers str.getBytes(), so a null str throws
        // inside it, the exception is caught here, and the result is "" as well.
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() with no charset uses the platform default encoding. The same text gives
            // the same hash only where that encoding turns it into the same bytes.
            digest.update(str.getBytes());
            // Signum 1 makes BigInteger read the 16 digest bytes as a non-negative number.
            // toString(16) writes lowercase hex without leading zeros, so a digest whose first
            // byte is below 0x10 comes out shorter than 32 characters.
            md5 = new BigInteger(1, digest.digest()).toString(16);
        } catch (Exception e) {
        }
        return md5;
    }

    //资源图片转为地图使用的Bitmap
    public static Bitmap resIdToGwBitmap(Context context, int resId){
        // The drawable is decoded with the platform BitmapFactory and then encoded again as PNG
        // into memory, because the map library's Bitmap is built from compressed bytes, not from
        // an Android bitmap object. PNG is lossless, so the quality argument 100 does not change
        // the output.
        android.graphics.Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, stream);
        // The stream's byte array is wrapped in BinaryData, the form createFromCompressed accepts,
        // and the resulting map Bitmap is returned to the caller.
        return Bitmap.createFromCompressed(new BinaryData(stream.toByteArray()));
    }

    /**
     * The download state codes run from 2 to 6, so 0 and 1 name no state in this table.
     */
    public static class OfflineMapState{
        public static final int DOWNLOAD_STOP = 2;                                   //等待
        public static final int DOWNLOAD_START = 3;                                  //下载
        public static final int DOWNLOAD_OVER = 4;                                   //完成
        public static final int DOWNLOAD_DEL = 5;                                    //删除
        public static final int DOWNLOAD_DATA = 6;                                   //接收数据
    }

    /** 用户信息 **/
    public static class UserAccount{
        /**
         * Mutable holder with public fields. id, name, institution and orgId start as "", while
         * accid, regionCode, token, uisToken, ywlx and involveProvince start as null, so readers
         * of those fields must allow for null.
         */
        public String id="";
        public String name="";
        public String institution = "";
        public String accid;
        public String regionCode;
        public String token;
        public String uisToken;
        public int userType;
        public int yhlb;//用户类型
        public String ywlx;
        /**
         * The centre coordinates are float, which holds about seven significant digits, roughly
         * five decimal places for a longitude above 100. The double fields in AreaEntity keep far
         * more.
         */
        public float dCenterLon;
        public float dCenterLat;
        public String involveProvince;
        public String orgId = "";

    }

    /** 更新信息 **/
    public static class VersionEntity{
        public int type;
        public String version="";
        public String url="";

        /**
         * The constructor sets type to -1 while version and url start as empty strings, so an
         * entity whose type was never assigned reads -1 rather than 0.
         */
        public VersionEntity(){
            this.type = -1;
        }
    }

    /** 注册信息 **/
    public static class RegisterInfo{
        /**
         * Most fields default to "". roleId, vertify, involveProvince, ywlx and bizRegion start as
         * null, and deviceType starts at 0, so code that sends or shows these fields must handle
         * null for those five.
         */
        public String loginName="";//用户名
        public String password="";//密码
        public String rname="";//用户姓名
        public String imei="";//设备IMEI
        public String guid="";//设备guid
        public String phonemobile="";//手机号
        public String email="";//用户邮箱
        public String sex="";//性别
        public String postId="";//职务ID
        public String reason="";//注册理由
        public String regionCode="";//行政区域代码
        public String regionName="";//行政区域名称
        public String isroot="";//是否根节点
        public String roleId;//角色ID
        public String vertify;//验证码
        public String model="";//设备型号
        public String producter="";//制造商
        public int deviceType;
        public String involveProvince;
        public String ywlx;
        public String phoneType = "";
        public String institution = "";//单位
        public String institutionId = "";//单位
        public String parentDepNo = "";//父级部门Id
        public String bizRegion;


    }
    /** 登录信息 **/
    public static class GwLoginInfo
    {
        public int longMode;
        public String loginName = "";
        public String passWord = "";
        public String tel = "";
        public String verifyCode = "";
        public String token = "";
        public String institution = "";
        public String wx_access_token = "";
        public String openid = "";

        /**
         * The constructor assigns each field the same value its initialiser already gave, so a new
         * instance has longMode 0 and every string field empty.
         */
        public GwLoginInfo() {
            longMode = 0;
            loginName = "";
            passWord = "";
            tel = "";
            verifyCode = "";
            token = "";
            institution = "";
            wx_access_token = "";
            openid = "";
        }
    }

    /** 安装包信息 **/
    public static class ApkInfo{
        /**
         * Every field is a String, version and isForce included, so any numeric version comparison
         * or force flag has to be parsed by the caller. Both the initialisers and the constructor
         * set each field to "".
         */
        public String vname="";
        public String path="";
        public String createTime="";
        public String version="";
        public String log="";
        public String isForce="";

        public ApkInfo(){
            vname="";
            path="";
            createTime="";
            version="";
            log="";
            isForce="";
        }
    }
    /** 线上手册 **/
    public static class UserManualInfo{
        /**
         * path and version both start as "", so an unset manual reads as empty text, not null.
         */
        public String path = "";
        public String version = "";
    }
    /** 字节数据 **/
    public static class GwBytes{
        /**
         * buf stays null until a caller assigns it, so readers must check for null before they
         * touch its length.
         */
        public byte[] buf;
        public GwBytes()
        {
            buf = null;
        }
    }

    //行政区信息
    public static class CountyInfo{
        /**
         * name and code both start as "", so an unset county reads as empty text, not null.
         */
        public String name = "";
        public String code = "";
    }


    //区划状态
    public static class AreaEntity  implements Serializable {


        /**
         * countyCode and countyName start as "", and isCurrent is an int, not a boolean, starting
         * at 0.
         */
        public String countyCode = "";
        public String countyName = "";
        public int isCurrent = 0;
        public String acceptTime = "";
        public String submitTime = "";
        /**
         * The four transform parameters are kept as text and stay null until set. correctXY parses
         * them with Double.parseDouble and passes the point through unchanged when any of them is
         * null, empty or the literal text "null".
         */
        public String offsetX = null;//坐标转换参数
        public String offsetY = null;//坐标转换参数
        public String angle = null;//坐标转换参数
        public String scale = null;//坐标转换参数

        /**
         * The three has*Load flags start true and isLoading starts false on every new entity.
         */
        public boolean hasBgdcLoad = true;
        public boolean hasTdtLoad = true;
        public boolean hasWxypLoad = true;
        public boolean isLoading = false;

        /**
         * version and dataUrl, mbtileVersion and mbtileUrl, and tbjtVersion and tbjtUrl each pair
         * a long version with a location string, one pair for each of three data sets; the
         * versions start at 0 and the strings at "".
         */
        public long version = 0;
        public String dataUrl = "";

        public long mbtileVersion = 0;
        public String mbtileUrl = "";

        public long tbjtVersion = 0;
        public String tbjtUrl = "";

        public boolean isShowUpdate = false;

        /**
         * Each of the two downloads keeps its own progress group: the version being fetched, a
         * finished length, a total length, and stop and downloading flags. The lengths are int, so
         * a total above Integer.MAX_VALUE, about 2 GB if counted in bytes, cannot be stored.
         */
        public long tbjtLoadingVersion = 0;
        public int tbjtFinishedLength;
        public int tbjtLength;
        public boolean isTbjtStop = false;
        public boolean isTbjtDownloading = false;

        public long mbtileLoadingVersion = 0;
        public int mbtileFinishedLength;
        public int mbtileLength;
        public boolean isMbtileStop = false;
        public boolean isMbtileDownloading = false;

        /**
         * latitude and longitude here are double degrees, unlike UserAccount, which stores its
         * centre as float.
         */
        public double latitude;
        public double longitude;

        public AreaEntity() {

        }
    }

    //服务器信息
    public static class ServerInfo{


        /**
         * canSubmit starts false and timeStamp is a long left at 0 until set, so a fresh
         * ServerInfo reports that submitting is not allowed.
         */
        public boolean canSubmit = false;

        public long timeStamp;

        public ServerInfo() {

        }
    }


    //地图状态def
    public static class MapState {
        /**
         * Main_Map, value 6, is the single state defined in this table.
         */
        public static final int Main_Map = 6;
    }

    //图斑边界
    public static class Tbbj{
        public static final String BB = "BB";            //图斑边界不变
        public static final String CT = "CT";            //图斑边界变化见调绘草图
        public static final String BC = "BC";            //图斑边界变化见高精度补测数据
        public static final String XZ = "XZ";            //图斑分割或新增图斑

        /**
         * Returns null, not "", both for a null code and for any code outside the four constants.
         * The null check comes first because a switch on a null String throws
         * NullPointerException. Matching is exact and case-sensitive, so "bb" or " BB" gives null.
         */
        public static final String tbbjJcToDetail(String code){
            String detail = null;
            if (code == null) {
                return detail;
            }
            switch (code) {
                case BB:
                    detail = "图斑边界不变";
                    break;
                case CT:
                    detail = "图斑边界变化见调绘草图";
                    break;
                case BC:
                    detail = "图斑边界变化见高精度补测数据";
                    break;
                case XZ:
                    detail = "图斑分割或新增图斑";
                    break;
            }
            return detail;
        }
    }


    //无举证类型
    public static class Wjzlx{
        public static final String PY = "PY";               //偏移图斑
        public static final String YBZ = "YBZ";             //已标注种植属性图斑
        public static final String YXYZ = "YXYZ";           //调查地类与影像特征明显一致图斑
        public static final String XTB = "XTB";             //不一致部分为狭长或小图斑
        public static final String LXJZ = "LXJZ";           //同一道路或影像特征明显的同类型图斑可按类型举证（需在外业备注中填写按类型举证的典型图斑编号）
        public static final String QT = "QT";               //其他情况

        /**
         * Same shape as the boundary lookup, with six codes: null for null input, exact
         * case-sensitive matching, and null for anything unmatched, so callers must handle null
         * before showing the result.
         */
        public static final String WbglxJcToDetail(String code){
            String detail = null;
            if (code == null) {
                return detail;
            }
            switch (code) {
                case PY:
                    detail = "偏移图斑";
                    break;
                case YBZ:
                    detail = "已标注种植属性图斑";
                    break;
                case YXYZ:
                    detail = "调查地类与影像特征明显一致图斑";
                    break;
                case XTB:
                    detail = "不一致部分为狭长或小图斑";
                    break;
                case LXJZ:
                    detail = "同一道路或影像特征明显的同类型图斑可按类型举证（需在外业备注中填写按类型举证的典型图斑编号）";
                    break;
                case QT:
                    detail = "其他情况";
                    break;
            }
            return detail;
        }
    }

    //未变更原因
    public static class Wbgyy{
        /**
         * Takes an int from 1 to 13 and returns "" for anything else, including 0 and negatives;
         * this differs from the String-keyed lookups above, which return null. For example 7 gives
         * "违法用地，实地已拆除" and 14 gives "".
         */
        public static final String WbgyyCodeToStr(int code){
            String result = "";
            switch (code) {
                case 1:
                    result = "设施农用地";
                    break;
                case 2:
                    result = "依法批准的临时用地";
                    break;
                case 3:
                    result = "农村道路";
                    break;
                case 4:
                    result = "已恢复的管线施工等临时用地，或推平未实质建设的图斑";
                    break;
                case 5:
                    result = "受灾土地（如洪水、泥石流、滑坡、塌陷等受灾土地）";
                    break;
                case 6:
                    result = "临时堆场（如废品、沙土、砖瓦、建筑构件等临时堆放地）";
                    break;
                case 7:
                    result = "违法用地，实地已拆除";
                    break;
                case 8:
                    result = "塑料（竹、草等）大棚或地膜覆盖地等";
                    break;
                case 9:
                    result = "因地表覆盖变化等原因，引起的影像特征变化，地类未变化（如盐碱地地表变化、坑塘水位变化、山林过火、作物种植品种改变等）";
                    break;
                case 10:
                    result = "季节性晾晒场（如木材、药材、水产品等晾晒场）或打谷场";
                    break;
                case 11:
                    result = "土地开发复垦整理等土地整治施工、滩涂围垦、农业结构调整、河流整治等";
                    break;
                case 12:
                    result = "道路类型图斑（7类图斑）路基未确定或道路未贯通的";
                    break;
                case 13:
                    result = "其他原因，需在备注栏详细说明";
                    break;
                default:
                    break;
            }
            return result;
        }
    }

    //耕地细化标注
    public static class Gdxhbz{
        public static final String HDGD = "HDGD";            //河道内或滩涂上耕地
        public static final String HQGD = "HQGD";            //湖区或滩涂上耕地
        public static final String MQGD = "MQGD";            //牧区内的耕地
        public static final String LQGD = "LQGD";            //林区内的耕地
        public static final String SHGD = "SHGD";            //荒漠化沙化耕地

        /**
         * Five four-letter codes, each equal to its constant's name. Null for null input, null for
         * anything unmatched, and matching is case-sensitive.
         */
        public static final String gdxhbzJcToDetail(String code){
            String detail = null;
            if (code == null) {
                return detail;
            }
            switch (code) {
                case HDGD:
                    detail = "河道内或滩涂上耕地";
                    break;
                case HQGD:
                    detail = "湖区或滩涂上耕地";
                    break;
                case MQGD:
                    detail = "牧区内的耕地";
                    break;
                case LQGD:
                    detail = "林区内的耕地";
                    break;
                case SHGD:
                    detail = "荒漠化沙化耕地";
                    break;
            }
            return detail;
        }
    }

    //城镇村标注
    public static class Czcbz{
        public static final String CS = "201";               //城市
        public static final String CSA = "201A";             //城市独立工业用地
        public static final String JZZ = "202";              //建制镇
        public static final String JZZA = "202A";            //建制镇独立工业用地
        public static final String CZ = "203";               //村庄
        public static final String CZA = "203A";             //村庄独立工业用地
        public static final String CK = "204";               //采矿用地
        public static final String FJMS = "205";             //风景名胜及特殊用地

        /**
         * The codes are numeric strings, and the A-suffixed variants are separate keys, so "201"
         * and "201A" map to different labels. The whole string must match, so " 201" finds
         * nothing. The case order here differs from the declaration order, which has no effect on
         * a String switch.
         */
        public static final String czcbzJcToDetail(String code){
            String detail = null;
            if (code == null) {
                return detail;
            }
            switch (code) {
                case CS:
                    detail = "城市";
                    break;
                case JZZ:
                    detail = "建制镇";
                    break;
                case CZ:
                    detail = "村庄";
                    break;
                case CK:
                    detail = "采矿用地";
                    break;
                case FJMS:
                    detail = "风景名胜及特殊用地";
                    break;
                case CSA:
                    detail = "城市独立工业用地";
                    break;
                case JZZA:
                    detail = "建制镇独立工业用地";
                    break;
                case CZA:
                    detail = "村庄独立工业用地";
                    break;
            }
            return detail;
        }
    }

    //权属性质
    public static class Qsxz{
        public static final String GY_OWN = "10";             //国有土地所有权
        public static final String GY_USE = "20";             //国有土地使用权
        public static final String JT_OWN = "30";             //集体土地所有权
        public static final String JT_USE = "40";             //集体土地使用权
        public static final String CMXZ = "31";               //村民小组
        public static final String CJZ = "32";                //村集体经济组织
        public static final String XJZ = "33";                //乡集体经济组织
        public static final String QT = "34";                 //其他农民集体经济组织

        /**
         * Each of the eight codes is matched as a whole string, so codes 31 to 34 are looked up on
         * their own, not grouped under 30 by their first digit. Null or unknown input gives null.
         */
        public static final String qsxzCodeToDetail(String code){
            String detail = null;
            if (code == null) {
                return detail;
            }
            switch (code) {
                case GY_OWN:
                    detail = "国有土地所有权";
                    break;
                case GY_USE:
                    detail = "国有土地使用权";
                    break;
                case JT_OWN:
                    detail = "集体土地所有权";
                    break;
                case JT_USE:
                    detail = "集体土地使用权";
                    break;
                case CMXZ:
                    detail = "村民小组";
                    break;
                case CJZ:
                    detail = "村集体经济组织";
                    break;
                case XJZ:
                    detail = "乡集体经济组织";
                    break;
                case QT:
                    detail = "其它农民集体经济组织";
                    break;
            }
            return detail;
        }
    }


    //用户类型
    public static class UserType{
        /**
         * PUBLIC and EXPERT are 1 and 2. Both lookups treat 0 as none: getCodeFromStr returns 0
         * for empty or unknown text, and getStrFromCode returns "" for 0.
         */
        public static final int PUBLIC = 1;
        public static final int EXPERT = 2;

        public static int getCodeFromStr(String type) {
            // TextUtils.isEmpty is true for both null and "", so null input is handled here before
            // the switch, which would otherwise throw NullPointerException.
            if (TextUtils.isEmpty(type)) {
                return 0;
            }
            switch (type) {
                case "公众":
                    return PubDef.UserType.PUBLIC;
                case "专家":
                    return PubDef.UserType.EXPERT;
            }
            return 0;
        }

        /**
         * Inverse of getCodeFromStr: "公众" goes to 1 and 1 comes back as "公众", while any code other
         * than 1 or 2 gives "".
         */
        public static String getStrFromCode(int code) {
            String str = "";
            switch (code) {
                case PubDef.UserType.PUBLIC:
                    str = "公众";
                    break;
                case PubDef.UserType.EXPERT:
                    str = "专家";
                    break;
            }
            return str;
        }
    }

    //服务器版本
    public static class IpVersion {
        /**
         * The server codes are the strings "1" and "2", so they must be compared with equals, not
         * ==, and not against the ints 1 and 2.
         */
        public static final String CESHI = "1";      //测试
        public static final String ZHENGSHI = "2";   //正式
    }

    //错误类型
    public static class ErrorType {
        public static final String SELF = "self";
        public static final String OTHERS = "others";
    }

    //备份文件
    public static class BackupEntity {
        /**
         * fileSize is a long, so backup sizes above the int range fit. isExpand starts false, so a
         * new entry begins collapsed.
         */
        public long fileSize;
        public String fileName = "";
        public boolean isExpand = false;
    }


    public static class MessageType {
        /**
         * The two message kinds are 1 and 4; nothing in this table is defined for 2 or 3.
         */
        public static final int MESSAGE_MASS = 1;            //群发消息
        public static final int MESSAGE_SINGEL = 4;          //单条消息
    }

    public static class DialogColorType {
        public static final int RED = 1;                //红色
        public static final int BLACK = 2;              //黑色
        public static final int Part_RED = 3;           //部分红字
        public static final int Title_Part_RED = 4;     //title部分红字
        public static final int Content_Part_RED = 5;   //content部分红字
        public static final int GREEN = 6;
    }

    //是否备案
    public static class Sfba{
        /**
         * Codes 0 to 2 map to labels and any other int gives "". Here 0 is a real value, "未备案",
         * unlike most tables in this file, where 0 is the unset fallback.
         */
        public static final String getStrFromCode(int code){
            String result = "";
            switch (code){
                case 0:
                    result = "未备案";
                    break;
                case 1:
                    result = "已备案";
                    break;
                case 2:
                    result = "非建设用地";
                    break;
            }
            return result;
        }
    }

    //是否占用基本农田
    public static class Sfzyjbnt{
        /**
         * Only 0 and 1 have labels, and any other int gives "", so an unset or bad code shows as
         * empty text.
         */
        public static final String getStrFromCode(int code){
            String result = "";
            switch (code){
                case 0:
                    result = "不占用";
                    break;
                case 1:
                    result = "占用";
                    break;
            }
            return result;
        }
    }

    //选择项
    public static class ChooseEntity {
        /**
         * The no-argument constructor leaves name null and isChoose false; the two-argument form
         * sets both fields from its arguments.
         */
        public boolean isChoose = false;
        public String name;

        public ChooseEntity() {
        }

        public ChooseEntity(String name, boolean isChoose) {
            this.name = name;
            this.isChoose = isChoose;
        }
    }

    public static class ExpertYhlb {
        public static final int NATION_EXPERT = 1;  //国家级专家
        public static final int PROVINCE_EXPERT = 2;     //省级专家
        public static final int NATION_ADMIN = 3;   //国家级管理员
        public static final int PROVINCE_ADMIN = 4; //省级管理员

        /**
         * Over the four labels, getStrFromCode and getCodeFromStr are exact inverses; codes
         * outside 1 to 4 give "", and text outside the four labels gives 0.
         */
        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case PubDef.ExpertYhlb.NATION_EXPERT:
                    str = "国家级专家";
                    break;
                case PubDef.ExpertYhlb.PROVINCE_EXPERT:
                    str = "省级专家";
                    break;
                case PubDef.ExpertYhlb.NATION_ADMIN:
                    str = "国家级管理员";
                    break;
                case PubDef.ExpertYhlb.PROVINCE_ADMIN:
                    str = "省级管理员";
                    break;
            }
            return str;
        }
        public static int getCodeFromStr(String type){

            // Null or empty text returns 0 before the switch is reached, so this method never
            // throws on null input.
            if (TextUtils.isEmpty(type)) {
                return 0;
            }
            switch (type) {
                case "国家级专家":
                    return PubDef.ExpertYhlb.NATION_EXPERT;
                case "省级专家":
                    return PubDef.ExpertYhlb.PROVINCE_EXPERT;
                case "国家级管理员":
                    return PubDef.ExpertYhlb.NATION_ADMIN;
                case "省级管理员":
                    return PubDef.ExpertYhlb.PROVINCE_ADMIN;
            }
            return 0;
        }
    }

    /**
     * Same 1-based layout as ExpertYhlb, but the values overlap it: 1 is PROVINCE here and
     * NATION_EXPERT there. A stored code can only be read back with the same table that wrote it.
     */
    public static class PublicYhlb {
        public static final int PROVINCE = 1;  //省级管理
        public static final int CITY = 2;  //市县级管理
        public static final int TEAM = 3;  //作业队伍

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case PubDef.PublicYhlb.PROVINCE:
                    str = "省级管理人员";
                    break;
                case PubDef.PublicYhlb.CITY:
                    str = "市县级管理人员";
                    break;
                case PubDef.PublicYhlb.TEAM:
                    str = "作业队伍";
                    break;
            }
            return str;
        }

        public static int getCodeFromStr(String type){

            if (TextUtils.isEmpty(type)) {
                return 0;
            }
            switch (type) {
                case "省级管理人员":
                    return PubDef.PublicYhlb.PROVINCE;
                case "市县级管理人员":
                    return PubDef.PublicYhlb.CITY;
                case "作业队伍":
                    return PubDef.PublicYhlb.TEAM;
            }
            return 0;
        }
    }

    //部门名称
    public static class JflzBmmc {
        /**
         * Twenty department codes from 1 to 20. The static block fills list once, when the class
         * loads, with all twenty in code order.
         */
        public static final int ZZ = 1;
        public static final int FG = 2;
        public static final int JY = 3;
        public static final int KJ = 4;
        public static final int GX = 5;
        public static final int GA = 6;
        public static final int MZ = 7;
        public static final int SF = 8;
        public static final int CZ = 9;
        public static final int RS = 10;
        public static final int ZRZY = 11;
        public static final int STHJ = 12;
        public static final int ZJ = 13;
        public static final int JTYS = 14;
        public static final int SL = 15;
        public static final int NYNC = 16;
        public static final int WL = 17;
        public static final int WSJK = 18;
        public static final int FPB = 19;
        public static final int QT = 20;
        /**
         * list is a public static mutable ArrayList. A caller that adds, removes or sorts its
         * items changes it for every later reader, since no copy is handed out.
         */
        public static List<Integer> list = new ArrayList<>();

        static {
            list.add(ZZ);
            list.add(FG);
            list.add(JY);
            list.add(KJ);
            list.add(GX);
            list.add(GA);
            list.add(MZ);
            list.add(SF);
            list.add(CZ);
            list.add(RS);
            list.add(ZRZY);
            list.add(STHJ);
            list.add(ZJ);
            list.add(JTYS);
            list.add(SL);
            list.add(NYNC);
            list.add(WL);
            list.add(WSJK);
            list.add(FPB);
            list.add(QT);
        }

        /**
         * Returns the code as a String, or "0" when the label is not one of the twenty; for
         * example "水利部门" gives "15". str must not be null: a switch on a null String throws
         * NullPointerException, and this method has no guard.
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "组织部门":
                    code = String.valueOf(ZZ);
                    break;
                case "发改部门":
                    code = String.valueOf(FG);
                    break;
                case "教育部门":
                    code = String.valueOf(JY);
                    break;
                case "科技部门":
                    code = String.valueOf(KJ);
                    break;
                case "工信部门":
                    code = String.valueOf(GX);
                    break;
                case "公安部门":
                    code = String.valueOf(GA);
                    break;
                case "民政部门":
                    code = String.valueOf(MZ);
                    break;
                case "司法部门":
                    code = String.valueOf(SF);
                    break;
                case "财政部门":
                    code = String.valueOf(CZ);
                    break;
                case "人社部门":
                    code = String.valueOf(RS);
                    break;
                case "自然资源部门":
                    code = String.valueOf(ZRZY);
                    break;
                case "生态环境部门":
                    code = String.valueOf(STHJ);
                    break;
                case "住建部门":
                    code = String.valueOf(ZJ);
                    break;
                case "交通运输部门":
                    code = String.valueOf(JTYS);
                    break;
                case "水利部门":
                    code = String.valueOf(SL);
                    break;
                case "农业农村部门":
                    code = String.valueOf(NYNC);
                    break;
                case "文旅部门":
                    code = String.valueOf(WL);
                    break;
                case "卫生健康部门":
                    code = String.valueOf(WSJK);
                    break;
                case "扶贫办":
                    code = String.valueOf(FPB);
                    break;
                case "其他部门":
                    code = String.valueOf(QT);
                    break;
                default:
                    code = "0";
                    break;
            }
            return code;
        }

        /**
         * For the twenty codes this is the inverse of getCodeFromStr. 0, negatives and anything
         * above 20 give "".
         */
        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case ZZ:
                    str = "组织部门";
                    break;
                case FG:
                    str = "发改部门";
                    break;
                case JY:
                    str = "教育部门";
                    break;
                case KJ:
                    str = "科技部门";
                    break;
                case GX:
                    str = "工信部门";
                    break;
                case GA:
                    str = "公安部门";
                    break;
                case MZ:
                    str = "民政部门";
                    break;
                case SF:
                    str = "司法部门";
                    break;
                case CZ:
                    str = "财政部门";
                    break;
                case RS:
                    str = "人社部门";
                    break;
                case ZRZY:
                    str = "自然资源部门";
                    break;
                case STHJ:
                    str = "生态环境部门";
                    break;
                case ZJ:
                    str = "住建部门";
                    break;
                case JTYS:
                    str = "交通运输部门";
                    break;
                case SL:
                    str = "水利部门";
                    break;
                case NYNC:
                    str = "农业农村部门";
                    break;
                case WL:
                    str = "文旅部门";
                    break;
                case WSJK:
                    str = "卫生健康部门";
                    break;
                case FPB:
                    str = "扶贫办";
                    break;
                case QT:
                    str = "其他部门";
                    break;
            }
            return str;
        }
    }

    //利用情况
    public static class JflzLyqk {
        /**
         * Three usage levels, 1 to 3; the static block adds them to list in that order when the
         * class loads.
         */
        public static final int XZ = 1;     //闲置
        public static final int HSSY = 2;   //很少使用
        public static final int JCSY = 3;   //经常使用
        public static List<Integer> list = new ArrayList<>();

        static {
            list.add(XZ);
            list.add(HSSY);
            list.add(JCSY);
        }

        /**
         * Unknown labels give "0". There is no empty check, so a null label throws
         * NullPointerException at the switch.
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "闲置":
                    code = String.valueOf(XZ);
                    break;
                case "很少使用":
                    code = String.valueOf(HSSY);
                    break;
                case "经常使用":
                    code = String.valueOf(JCSY);
                    break;
                default:
                    code = "0";
                    break;
            }
            return code;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case XZ:
                    str = "闲置";
                    break;
                case HSSY:
                    str = "很少使用";
                    break;
                case JCSY:
                    str = "经常使用";
                    break;
            }
            return str;
        }
    }

    /**
     * Seven reasons, 1 to 7. There is no static list here; getList builds one of two variants on
     * each call.
     */
    public static class JflzMyhfhgydsx {
        public static final int WSQBLYDSX = 1;  //未申请办理用地手续
        public static final int BFHSQTJ = 2;    //不符合申请条件
        public static final int WYDJHZB = 3;    //无用地计划指标
        public static final int TB = 4;         //停批
        public static final int BFHGH = 5;      //不符合规划
        public static final int WJF = 6;        //未缴费
        public static final int QT = 7;         //其他

        /**
         * Unknown text gives "0"; a null argument throws, since the switch on str has no guard.
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "未申请办理用地手续":
                    code = String.valueOf(WSQBLYDSX);
                    break;
                case "不符合申请条件":
                    code = String.valueOf(BFHSQTJ);
                    break;
                case "无用地计划指标":
                    code = String.valueOf(WYDJHZB);
                    break;
                case "停批":
                    code = String.valueOf(TB);
                    break;
                case "不符合规划":
                    code = String.valueOf(BFHGH);
                    break;
                case "未缴费":
                    code = String.valueOf(WJF);
                    break;
                case "其他":
                    code = String.valueOf(QT);
                    break;
                default:
                    code = "0";
                    break;
            }
            return code;
        }

        /**
         * Builds a new list on every call. type 1 gives six items that include TB (4) but leave
         * out QT, ending with WJF. Any other type, 0 included, drops TB and adds QT at the end, so
         * getList(2) is [1, 2, 3, 5, 6, 7].
         */
        public static List<Integer> getList(int type){
            List<Integer> list = new ArrayList<>();
            if (type == 1) {
                list.add(WSQBLYDSX);
                list.add(BFHSQTJ);
                list.add(WYDJHZB);
                list.add(TB);
                list.add(BFHGH);
                list.add(WJF);
            } else {
                list.add(WSQBLYDSX);
                list.add(BFHSQTJ);
                list.add(WYDJHZB);
                list.add(BFHGH);
                list.add(WJF);
                list.add(QT);
            }
            return list;
        }

        /**
         * Covers all seven codes, so every code from either getList variant gets a label.
         */
        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case WSQBLYDSX:
                    str = "未申请办理用地手续";
                    break;
                case BFHSQTJ:
                    str = "不符合申请条件";
                    break;
                case WYDJHZB:
                    str = "无用地计划指标";
                    break;
                case TB:
                    str = "停批";
                    break;
                case BFHGH:
                    str = "不符合规划";
                    break;
                case WJF:
                    str = "未缴费";
                    break;
                case QT:
                    str = "其他";
                    break;
            }
            return str;
        }
    }

    //用地手续
    public static class JflzYdsx {
        /**
         * WXZ (0) is defined but left out of list, so list holds only 1 to 3. getStrFromCode(WXZ)
         * gives "", and getCodeFromStr's fallback "0" is the same text as String.valueOf(WXZ).
         */
        public static final int WXZ = 0;        //未选择
        public static final int WSX = 1;        //无手续
        public static final int SXBQ = 2;       //手续不全
        public static final int YSXDBHG = 3;    //有手续但是不合规
        public static List<Integer> list = new ArrayList<>();

        static {
            list.add(WSX);
            list.add(SXBQ);
            list.add(YSXDBHG);
        }

        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "无手续":
                    code = String.valueOf(WSX);
                    break;
                case "手续不全":
                    code = String.valueOf(SXBQ);
                    break;
                case "有手续但是不合规":
                    code = String.valueOf(YSXDBHG);
                    break;
                default:
                    code = "0";
                    break;
            }
            return code;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case WSX:
                    str = "无手续";
                    break;
                case SXBQ:
                    str = "手续不全";
                    break;
                case YSXDBHG:
                    str = "有手续但是不合规";
                    break;
            }
            return str;
        }
    }

    //占用耕地类型
    public static class JflzZygdlx {
        /**
         * The constants have no comments; their labels live in the two switches below. WXZ is 0
         * and is left out of list, which holds 1 to 7 in order.
         */
        public static final int WXZ = 0;
        public static final int CGD = 1;
        public static final int XGLHGD = 2;
        public static final int GDGLYLZKYD = 3;
        public static final int SSNYD = 4;
        public static final int XCGCYD = 5;
        public static final int ZRZYGLQYD = 6;
        public static final int QTGD = 7;
        public static List<Integer> list = new ArrayList<>();

        static {
            list.add(CGD);
            list.add(XGLHGD);
            list.add(GDGLYLZKYD);
            list.add(SSNYD);
            list.add(XCGCYD);
            list.add(ZRZYGLQYD);
            list.add(QTGD);
        }

        /**
         * Labels must match exactly, including the full-width punctuation inside them; for example
         * "休耕、撂荒的耕地" gives "2", while the same words with an ASCII comma give "0".
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "纯耕地":
                    code = String.valueOf(CGD);
                    break;
                case "休耕、撂荒的耕地":
                    code = String.valueOf(XGLHGD);
                    break;
                case "按照耕地管理的园地、林地、草地、坑塘等用地":
                    code = String.valueOf(GDGLYLZKYD);
                    break;
                case "按照耕地管理的设施农用地":
                    code = String.valueOf(SSNYD);
                    break;
                case "按照耕地管理的地面已硬化的乡村广场等用地":
                    code = String.valueOf(XCGCYD);
                    break;
                case "自然资源管理部门认定为耕地，但林业管理部门认定为林地、草原管理部门认定为草地的土地":
                    code = String.valueOf(ZRZYGLQYD);
                    break;
                case "其他耕地":
                    code = String.valueOf(QTGD);
                    break;
                default:
                    code = "0";
                    break;
            }
            return code;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case CGD:
                    str = "纯耕地";
                    break;
                case XGLHGD:
                    str = "休耕、撂荒的耕地";
                    break;
                case GDGLYLZKYD:
                    str = "按照耕地管理的园地、林地、草地、坑塘等用地";
                    break;
                case SSNYD:
                    str = "按照耕地管理的设施农用地";
                    break;
                case XCGCYD:
                    str = "按照耕地管理的地面已硬化的乡村广场等用地";
                    break;
                case ZRZYGLQYD:
                    str = "自然资源管理部门认定为耕地，但林业管理部门认定为林地、草原管理部门认定为草地的土地";
                    break;
                case QTGD:
                    str = "其他耕地";
                    break;
            }
            return str;
        }
    }

    /**
     * Eight reasons, 1 to 8, all added to list in code order by the static block; unknown labels
     * give "0".
     */
    public static class JflzYhdzyy {
        public static final int BFHFHTJ = 1;    //不符合分户条件
        public static final int XJWCJ = 2;      //建新未拆旧
        public static final int CSHZJ = 3;      //出售后再建
        public static final int CDZ = 4;        //纯多占
        public static final int JC = 5;         //继承
        public static final int ZY = 6;         //赠予
        public static final int GM = 7;         //购买
        public static final int QT = 8;         //其他
        public static List<Integer> list = new ArrayList<>();

        static {
            list.add(BFHFHTJ);
            list.add(XJWCJ);
            list.add(CSHZJ);
            list.add(CDZ);
            list.add(JC);
            list.add(ZY);
            list.add(GM);
            list.add(QT);
        }

        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "不符合分户条件":
                    code = String.valueOf(BFHFHTJ);
                    break;
                case "建新未拆旧":
                    code = String.valueOf(XJWCJ);
                    break;
                case "出售后再建":
                    code = String.valueOf(CSHZJ);
                    break;
                case "纯多占":
                    code = String.valueOf(CDZ);
                    break;
                case "继承":
                    code = String.valueOf(JC);
                    break;
                case "赠予":
                    code = String.valueOf(ZY);
                    break;
                case "购买":
                    code = String.valueOf(GM);
                    break;
                case "其他":
                    code = String.valueOf(QT);
                    break;
                default:
                    code = "0";
                    break;
            }
            return code;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case BFHFHTJ:
                    str = "不符合分户条件";
                    break;
                case XJWCJ:
                    str = "建新未拆旧";
                    break;
                case CSHZJ:
                    str = "出售后再建";
                    break;
                case CDZ:
                    str = "纯多占";
                    break;
                case JC:
                    str = "继承";
                    break;
                case ZY:
                    str = "赠予";
                    break;
                case GM:
                    str = "购买";
                    break;
                case QT:
                    str = "其他";
                    break;
            }
            return str;
        }
    }

    //房屋类别
    public static class JflzFwlb {
        /**
         * Twelve building kinds, 1 to 12, with no per-constant comments. getChanYeList and
         * getGgfwList split them into two groups that share QITA (12).
         */
        public static final int LWBG = 1;
        public static final int JY = 2;
        public static final int FW = 3;
        public static final int WHYL = 4;
        public static final int YLWS = 5;
        public static final int JT = 6;
        public static final int NCPJG = 7;
        public static final int GYSC = 8;
        public static final int LY = 9;
        public static final int CCWL = 10;
        public static final int SY = 11;
        public static final int QITA = 12;

        /**
         * Returns a new list on every call with codes 7 to 12; QITA is also in getGgfwList.
         */
        public static List<Integer> getChanYeList(){
            List<Integer> list = new ArrayList<>();
            list.add(NCPJG);
            list.add(GYSC);
            list.add(LY);
            list.add(CCWL);
            list.add(SY);
            list.add(QITA);
            return list;
        }

        /**
         * The first key contains full-width quotation marks, so the text has to be passed exactly
         * as shown. Anything else gives "0", and a null argument throws.
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "村“两委”办公用房":
                    code = String.valueOf(LWBG);
                    break;
                case "学校、幼儿园等教育设施":
                    code = String.valueOf(JY);
                    break;
                case "敬老院等养老服务设施":
                    code = String.valueOf(FW);
                    break;
                case "图书馆、阅览室、礼堂及硬化了的公众广场等文化娱乐设施":
                    code = String.valueOf(WHYL);
                    break;
                case "卫生站、垃圾处理站、公众厕所等医疗卫生设施":
                    code = String.valueOf(YLWS);
                    break;
                case "祠堂、寺庙、教堂等设施":
                    code = String.valueOf(JT);
                    break;
                case "农产品加工":
                    code = String.valueOf(NCPJG);
                    break;
                case "其他工业生产":
                    code = String.valueOf(GYSC);
                    break;
                case "旅游":
                    code = String.valueOf(LY);
                    break;
                case "仓储物流":
                    code = String.valueOf(CCWL);
                    break;
                case "商业":
                    code = String.valueOf(SY);
                    break;
                case "其他":
                    code = String.valueOf(QITA);
                    break;
                default:
                    code = "0";
                    break;
            }
            return code;
        }

        /**
         * Codes 1 to 6 followed by QITA, that is [1, 2, 3, 4, 5, 6, 12].
         */
        public static List<Integer> getGgfwList(){
            List<Integer> list = new ArrayList<>();
            list.add(LWBG);
            list.add(JY);
            list.add(FW);
            list.add(WHYL);
            list.add(YLWS);
            list.add(JT);
            list.add(QITA);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case LWBG:
                    str = "村“两委”办公用房";
                    break;
                case JY:
                    str = "学校、幼儿园等教育设施";
                    break;
                case FW:
                    str = "敬老院等养老服务设施";
                    break;
                case WHYL:
                    str = "图书馆、阅览室、礼堂及硬化了的公众广场等文化娱乐设施";
                    break;
                case YLWS:
                    str = "卫生站、垃圾处理站、公众厕所等医疗卫生设施";
                    break;
                case JT:
                    str = "祠堂、寺庙、教堂等设施";
                    break;
                case NCPJG:
                    str = "农产品加工";
                    break;
                case GYSC:
                    str = "其他工业生产";
                    break;
                case LY:
                    str = "旅游";
                    break;
                case CCWL:
                    str = "仓储物流";
                    break;
                case SY:
                    str = "商业";
                    break;
                case QITA:
                    str = "其他";
                    break;
            }
            return str;
        }
    }

    //建设单位性质
    public static class JflzJsdwxz {
        public static final int JGSYDW = 1;     //机关事业单位
        public static final int GYQY = 2;       //国有企业
        public static final int JTJJZZ = 3;     //集体经济组织
        public static final int SRQY = 4;       //私人企业
        public static final int QITA = 5;       //其他

        /**
         * An unknown label returns "" here, not "0" as in several tables above. Callers that parse
         * the result with Integer.parseInt must handle the empty case, which would throw
         * NumberFormatException.
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "机关事业单位":
                    code = String.valueOf(JGSYDW);
                    break;
                case "国有企业":
                    code = String.valueOf(GYQY);
                    break;
                case "集体经济组织":
                    code = String.valueOf(JTJJZZ);
                    break;
                case "私人企业":
                    code = String.valueOf(SRQY);
                    break;
                case "其他":
                    code = String.valueOf(QITA);
                    break;
                default:
                    code = "";
                    break;
            }
            return code;
        }

        /**
         * A new list with all five codes in order, 1 to 5.
         */
        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(JGSYDW);
            list.add(GYQY);
            list.add(JTJJZZ);
            list.add(SRQY);
            list.add(QITA);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case JGSYDW:
                    str = "机关事业单位";
                    break;
                case GYQY:
                    str = "国有企业";
                    break;
                case JTJJZZ:
                    str = "集体经济组织";
                    break;
                case SRQY:
                    str = "私人企业";
                    break;
                case QITA:
                    str = "其他";
                    break;
            }
            return str;
        }
    }

    //总体规划情况
    public static class JflzZtghqk {
        public static final int FUHE = 1;       //符合
        public static final int BFFH = 2;       //部分符合
        public static final int BFH = 3;        //不符合

        /**
         * Unknown text gives "", which cannot be parsed as a number.
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "符合":
                    code = String.valueOf(FUHE);
                    break;
                case "部分符合":
                    code = String.valueOf(BFFH);
                    break;
                case "不符合":
                    code = String.valueOf(BFH);
                    break;
                default:
                    code = "";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(FUHE);
            list.add(BFFH);
            list.add(BFH);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case FUHE:
                    str = "符合";
                    break;
                case BFFH:
                    str = "部分符合";
                    break;
                case BFH:
                    str = "不符合";
                    break;
            }
            return str;
        }
    }

    //村庄规划情况
    public static class JflzCxghqk {
        /**
         * Same labels as JflzZtghqk, shifted by one because WU takes 1: "符合" is 1 in JflzZtghqk
         * and 2 here, so the two tables cannot share stored codes.
         */
        public static final int WU = 1;         //未编制规则
        public static final int FUHE = 2;       //符合
        public static final int BFFH = 3;       //部分符合
        public static final int BFH = 4;        //不符合

        /**
         * Here unknown text returns "0", whereas JflzZtghqk returns "" for the same case.
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "未编制规则":
                    code = String.valueOf(WU);
                    break;
                case "符合":
                    code = String.valueOf(FUHE);
                    break;
                case "部分符合":
                    code = String.valueOf(BFFH);
                    break;
                case "不符合":
                    code = String.valueOf(BFH);
                    break;
                default:
                    code = "0";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(WU);
            list.add(FUHE);
            list.add(BFFH);
            list.add(BFH);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case WU:
                    str = "未编制规则";
                    break;
                case FUHE:
                    str = "符合";
                    break;
                case BFFH:
                    str = "部分符合";
                    break;
                case BFH:
                    str = "不符合";
                    break;
            }
            return str;
        }
    }

    //是否在自然保护地
    public static class JflzSfzrbhd {
        /**
         * FOU is 1, not 0, so "否" is stored as 1 and 0 has no label. Unknown text gives "".
         */
        public static final int FOU = 1;        //否
        public static final int HXQ = 2;        //核心区
        public static final int YBKZQ = 3;      //一般控制区

        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "否":
                    code = String.valueOf(FOU);
                    break;
                case "核心区":
                    code = String.valueOf(HXQ);
                    break;
                case "一般控制区":
                    code = String.valueOf(YBKZQ);
                    break;
                default:
                    code = "";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(FOU);
            list.add(HXQ);
            list.add(YBKZQ);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case FOU:
                    str = "否";
                    break;
                case HXQ:
                    str = "核心区";
                    break;
                case YBKZQ:
                    str = "一般控制区";
                    break;
            }
            return str;
        }
    }

    //是否基本农田
    public static class JflzSfjbnt {
        /**
         * Codes, labels and list are identical to JflzSfcz. Unknown text gives "", and a null
         * label throws.
         */
        public static final int FOU = 1;        //否
        public static final int BUFEN = 2;      //部分
        public static final int QUANBU = 3;     //全部

        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "否":
                    code = String.valueOf(FOU);
                    break;
                case "部分":
                    code = String.valueOf(BUFEN);
                    break;
                case "全部":
                    code = String.valueOf(QUANBU);
                    break;
                default:
                    code = "";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(FOU);
            list.add(BUFEN);
            list.add(QUANBU);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case FOU:
                    str = "否";
                    break;
                case BUFEN:
                    str = "部分";
                    break;
                case QUANBU:
                    str = "全部";
                    break;
            }
            return str;
        }
    }

    public static class JflzSZqgzzt {
        public static final int QGPHLXLNYS = 1;     //弃耕抛荒连续两年以上
        public static final int ZAGZ = 2;           //正在耕种
        public static final int QTZYY = 3;          //其他种养业

        /**
         * Unknown text gives "0"; the three codes run 1 to 3 and getList returns them in that
         * order.
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "弃耕抛荒连续两年以上":
                    code = String.valueOf(QGPHLXLNYS);
                    break;
                case "正在耕种":
                    code = String.valueOf(ZAGZ);
                    break;
                case "其他种养业":
                    code = String.valueOf(QTZYY);
                    break;
                default:
                    code = "0";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(QGPHLXLNYS);
            list.add(ZAGZ);
            list.add(QTZYY);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case QGPHLXLNYS:
                    str = "弃耕抛荒连续两年以上";
                    break;
                case ZAGZ:
                    str = "正在耕种";
                    break;
                case QTZYY:
                    str = "其他种养业";
                    break;
            }
            return str;
        }
    }

    //房屋形式
    public static class JflzFwxs {
        public static final int DMDHZZ = 1;     //单户住宅
        public static final int DHCTZZ = 2;     //多户住宅

        /**
         * Two forms, 1 and 2; unknown text gives "".
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "单户住宅":
                    code = String.valueOf(DMDHZZ);
                    break;
                case "多户住宅":
                    code = String.valueOf(DHCTZZ);
                    break;
                default:
                    code = "";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(DMDHZZ);
            list.add(DHCTZZ);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case DMDHZZ:
                    str = "单户住宅";
                    break;
                case DHCTZZ:
                    str = "多户住宅";
                    break;
            }
            return str;
        }
    }

    //建房原因
    public static class JflzJfyy {
        /**
         * CQAZ is 7, declared after QITA (6). getList puts it before QITA, so display order is not
         * code order.
         */
        public static final int FH = 1;         //分户
        public static final int YMBQ = 2;       //移民搬迁
        public static final int YDFPBQ = 3;     //异地扶贫搬迁
        public static final int DZZHBQ = 4;     //地质灾害搬迁
        public static final int STZZBQ = 5;     //生态整治搬迁
        public static final int QITA = 6;       //其他
        public static final int CQAZ = 7;       //拆迁安置

        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "分户":
                    code = String.valueOf(FH);
                    break;
                case "移民搬迁":
                    code = String.valueOf(YMBQ);
                    break;
                case "异地扶贫搬迁":
                    code = String.valueOf(YDFPBQ);
                    break;
                case "地质灾害搬迁":
                    code = String.valueOf(DZZHBQ);
                    break;
                case "生态整治搬迁":
                    code = String.valueOf(STZZBQ);
                    break;
                case "其他":
                    code = String.valueOf(QITA);
                    break;
                case "拆迁安置":
                    code = String.valueOf(CQAZ);
                    break;
                default:
                    code = "0";
                    break;
            }
            return code;
        }

        /**
         * The display order puts CQAZ ahead of QITA: [1, 2, 3, 4, 5, 7, 6].
         */
        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(FH);
            list.add(YMBQ);
            list.add(YDFPBQ);
            list.add(DZZHBQ);
            list.add(STZZBQ);
            list.add(CQAZ);
            list.add(QITA);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case FH:
                    str = "分户";
                    break;
                case YMBQ:
                    str = "移民搬迁";
                    break;
                case YDFPBQ:
                    str = "异地扶贫搬迁";
                    break;
                case DZZHBQ:
                    str = "地质灾害搬迁";
                    break;
                case STZZBQ:
                    str = "生态整治搬迁";
                    break;
                case QITA:
                    str = "其他";
                    break;
                case CQAZ:
                    str = "拆迁安置";
                    break;
            }
            return str;
        }
    }

    //身份
    public static class JflzSf {
        public static final int ZGDY = 1;       //中共党员
        public static final int GANBU = 2;      //干部
        public static final int QUNZHONG = 3;   //群众

        /**
         * "群众" is tested first, but case order in a String switch does not change the result;
         * unknown text gives "0".
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "群众":
                    code = String.valueOf(QUNZHONG);
                    break;
                case "中共党员":
                    code = String.valueOf(ZGDY);
                    break;
                case "干部":
                    code = String.valueOf(GANBU);
                    break;
                default:
                    code = "0";
                    break;
            }
            return code;
        }

        /**
         * The list order is [3, 1, 2], with QUNZHONG first, which differs from the numeric order
         * of the codes.
         */
        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(QUNZHONG);
            list.add(ZGDY);
            list.add(GANBU);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case ZGDY:
                    str = "中共党员";
                    break;
                case GANBU:
                    str = "干部";
                    break;
                case QUNZHONG:
                    str = "群众";
                    break;
            }
            return str;
        }
    }

    //是否本村村民
    public static class JflzSfbccm {
        /**
         * QITA is 5 and no code 4 is defined, so getStrFromCode(4) gives "" and no label maps to
         * 4.
         */
        public static final int BCCM = 1;       //本村村民
        public static final int WCCM = 2;       //外村村民
        public static final int CZJM = 3;       //城镇居民
        public static final int QITA = 5;       //其他

        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "本村村民":
                    code = String.valueOf(BCCM);
                    break;
                case "外村村民":
                    code = String.valueOf(WCCM);
                    break;
                case "城镇居民":
                    code = String.valueOf(CZJM);
                    break;
                case "其他":
                    code = String.valueOf(QITA);
                    break;
                default:
                    code = "0";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(BCCM);
            list.add(WCCM);
            list.add(CZJM);
            list.add(QITA);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case BCCM:
                    str = "本村村民";
                    break;
                case WCCM:
                    str = "外村村民";
                    break;
                case CZJM:
                    str = "城镇居民";
                    break;
                case QITA:
                    str = "其他";
                    break;
            }
            return str;
        }
    }

    //建设主体
    public static class JflzJszt {
        /**
         * Six subjects, 1 to 6. BCCM and CZJM have the same names and values as in JflzSfbccm, but
         * other codes differ: 5 is QIYE here and QITA there.
         */
        public static final int BCCM = 1;       //本村村民
        public static final int FBCCM = 2;      //非本村村民
        public static final int CZJM = 3;       //城镇居民
        public static final int CJT = 4;        //村集体
        public static final int QIYE = 5;       //企业
        public static final int QTZT = 6;       //其他主体

        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "本村村民":
                    code = String.valueOf(BCCM);
                    break;
                case "非本村村民":
                    code = String.valueOf(FBCCM);
                    break;
                case "城镇居民":
                    code = String.valueOf(CZJM);
                    break;
                case "村集体":
                    code = String.valueOf(CJT);
                    break;
                case "企业":
                    code = String.valueOf(QIYE);
                    break;
                case "其他主体":
                    code = String.valueOf(QTZT);
                    break;
                default:
                    code = "";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(BCCM);
            list.add(FBCCM);
            list.add(CZJM);
            list.add(CJT);
            list.add(QIYE);
            list.add(QTZT);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case BCCM:
                    str = "本村村民";
                    break;
                case FBCCM:
                    str = "非本村村民";
                    break;
                case CZJM:
                    str = "城镇居民";
                    break;
                case CJT:
                    str = "村集体";
                    break;
                case QIYE:
                    str = "企业";
                    break;
                case QTZT:
                    str = "其他主体";
                    break;
            }
            return str;
        }
    }

    //项目类型
    public static class JflzXmlx {
        public static final int NCZJD = 1;      //农村宅基地
        public static final int NMGY = 2;       //农民公寓
        public static final int NMXC = 3;       //农民新村
        public static final int QITA = 4;       //其他

        /**
         * Four project types, 1 to 4; unknown text gives "", and a null label throws at the
         * switch.
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "农村宅基地":
                    code = String.valueOf(NCZJD);
                    break;
                case "农民公寓":
                    code = String.valueOf(NMGY);
                    break;
                case "农民新村":
                    code = String.valueOf(NMXC);
                    break;
                case "其他":
                    code = String.valueOf(QITA);
                    break;
                default:
                    code = "";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(NCZJD);
            list.add(NMGY);
            list.add(NMXC);
            list.add(QITA);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case NCZJD:
                    str = "农村宅基地";
                    break;
                case NMGY:
                    str = "农民公寓";
                    break;
                case NMXC:
                    str = "农民新村";
                    break;
                case QITA:
                    str = "其他";
                    break;
            }
            return str;
        }
    }

    /**
     * Codes, labels and list are identical to JflzSfjbnt, so the values of the two tables line up
     * one to one.
     */
    public static class JflzSfcz {
        public static final int FOU = 1;        //否
        public static final int BUFEN = 2;      //部分
        public static final int QUANBU = 3;     //全部

        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "否":
                    code = String.valueOf(FOU);
                    break;
                case "部分":
                    code = String.valueOf(BUFEN);
                    break;
                case "全部":
                    code = String.valueOf(QUANBU);
                    break;
                default:
                    code = "";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(FOU);
            list.add(BUFEN);
            list.add(QUANBU);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case FOU:
                    str = "否";
                    break;
                case BUFEN:
                    str = "部分";
                    break;
                case QUANBU:
                    str = "全部";
                    break;
            }
            return str;
        }
    }

    //建设状况
    public static class JflzJszk {
        /**
         * JIANCHENG is 1 and ZAIJIAG is 2. In LzgdJszk "在建" is 1, so the same label has different
         * codes in the two tables.
         */
        public static final int JIANCHENG = 1;  //建成
        public static final int ZAIJIAG = 2;    //在建

        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "建成":
                    code = String.valueOf(JIANCHENG);
                    break;
                case "在建":
                    code = String.valueOf(ZAIJIAG);
                    break;
                default:
                    code = "";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(JIANCHENG);
            list.add(ZAIJIAG);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case JIANCHENG:
                    str = "建成";
                    break;
                case ZAIJIAG:
                    str = "在建";
                    break;
            }
            return str;
        }
    }

    //土地取得方式
    public static class JflzTdqdfs {
        /**
         * Eight ways of getting land, 1 to 8, served through three lists of different width.
         */
        public static final int CBD = 1;        //承包地
        public static final int ZLD = 2;        //自留地
        public static final int JTZY = 3;       //集体自营
        public static final int ZL = 4;         //租赁
        public static final int GM = 5;         //购买
        public static final int LZ = 6;         //流转
        public static final int ZJRG = 7;       //作价入股
        public static final int QITA = 8;       //其他

        /**
         * All eight codes in order, 1 to 8.
         */
        public static List<Integer> getChanYeList(){
            List<Integer> list = new ArrayList<>();
            list.add(CBD);
            list.add(ZLD);
            list.add(JTZY);
            list.add(ZL);
            list.add(GM);
            list.add(LZ);
            list.add(ZJRG);
            list.add(QITA);
            return list;
        }

        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "承包地":
                    code = String.valueOf(CBD);
                    break;
                case "自留地":
                    code = String.valueOf(ZLD);
                    break;
                case "集体自营":
                    code = String.valueOf(JTZY);
                    break;
                case "租赁":
                    code = String.valueOf(ZL);
                    break;
                case "购买":
                    code = String.valueOf(GM);
                    break;
                case "流转":
                    code = String.valueOf(LZ);
                    break;
                case "作价入股":
                    code = String.valueOf(ZJRG);
                    break;
                case "其他":
                    code = String.valueOf(QITA);
                    break;
                default:
                    code = "0";
                    break;
            }
            return code;
        }

        /**
         * Leaves out ZJRG (7): [1, 2, 3, 4, 5, 6, 8].
         */
        public static List<Integer> getGgfwList(){
            List<Integer> list = new ArrayList<>();
            list.add(CBD);
            list.add(ZLD);
            list.add(JTZY);
            list.add(ZL);
            list.add(GM);
            list.add(LZ);
            list.add(QITA);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case CBD:
                    str = "承包地";
                    break;
                case ZLD:
                    str = "自留地";
                    break;
                case JTZY:
                    str = "集体自营";
                    break;
                case ZL:
                    str = "租赁";
                    break;
                case GM:
                    str = "购买";
                    break;
                case LZ:
                    str = "流转";
                    break;
                case ZJRG:
                    str = "作价入股";
                    break;
                case QITA:
                    str = "其他";
                    break;
            }
            return str;
        }

        /**
         * Leaves out both ZJRG and QITA, so it holds codes 1 to 6 only; getStrFromCode still
         * labels 7 and 8.
         */
        public static List<Integer> getZhuZhaiList(){
            List<Integer> list = new ArrayList<>();
            list.add(CBD);
            list.add(ZLD);
            list.add(JTZY);
            list.add(ZL);
            list.add(GM);
            list.add(LZ);
            return list;
        }
    }

    //违法类型
    public static class JflzWflx {
        public static final int WFZD = 1;       //违法占地
        public static final int WFPD = 2;       //违法批地
        public static final int WFZR = 3;       //违法转让

        /**
         * Three types, 1 to 3; unknown text gives "".
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "违法占地":
                    code = String.valueOf(WFZD);
                    break;
                case "违法批地":
                    code = String.valueOf(WFPD);
                    break;
                case "违法转让":
                    code = String.valueOf(WFZR);
                    break;
                default:
                    code = "";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(WFZD);
            list.add(WFPD);
            list.add(WFZR);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case WFZD:
                    str = "违法占地";
                    break;
                case WFPD:
                    str = "违法批地";
                    break;
                case WFZR:
                    str = "违法转让";
                    break;
            }
            return str;
        }
    }

    //建设类型
    public static class JflzJslx {
        /**
         * GGFW is 2 and CHANYE is 3, the reverse of LzgdJslx, where CHANYE is 2 and GGFW is 3.
         */
        public static final int ZHUZAI = 1;     //住宅类
        public static final int GGFW = 2;       //公共管理服务类
        public static final int CHANYE = 3;     //产业类

        /**
         * Returns an int, not a String as most getCodeFromStr methods here do, with 0 for null,
         * empty or unknown text.
         */
        public static int getCodeFromStr(String type){
            if (TextUtils.isEmpty(type)) {
                return 0;
            }
            switch (type) {
                case "住宅类":
                    return ZHUZAI;
                case "产业类":
                    return CHANYE;
                case "公共管理服务类":
                    return GGFW;
            }
            return 0;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(ZHUZAI);
            list.add(GGFW);
            list.add(CHANYE);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case ZHUZAI:
                    str = "住宅类";
                    break;
                case GGFW:
                    str = "公共管理服务类";
                    break;
                case CHANYE:
                    str = "产业类";
                    break;
            }
            return str;
        }
    }

    //房屋类别
    public static class LzgdFwlb {
        /**
         * Twenty-two kinds numbered 1 to 22, and getList returns them all in code order. Some
         * names are reused with other values: JTYS is 14 in JflzBmmc and 4 here.
         */
        public static final int DYLCTZZ = 1;
        public static final int DDZF = 2;
        public static final int JGSYBG = 3;
        public static final int JTYS = 4;
        public static final int SHUILI = 5;
        public static final int JIAOYU = 6;
        public static final int YLWS = 7;
        public static final int KEYAN = 8;
        public static final int WENHUA = 9;
        public static final int YINHANG = 10;
        public static final int YUANLIN = 11;
        public static final int LVHUA = 12;
        public static final int TIYU = 13;
        public static final int YOUZHENG = 14;
        public static final int TONGXUN = 15;
        public static final int NONGYONG = 16;
        public static final int ZONGJIAO = 17;
        public static final int LINGYUAN = 18;
        public static final int GONGYE = 19;
        public static final int CANGCHU = 20;
        public static final int YULE = 21;
        public static final int SHANGYE = 22;

        /**
         * Unknown text gives "", and a null label throws, since there is no guard before the
         * switch.
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "单元楼成套住宅":
                    code = String.valueOf(DYLCTZZ);
                    break;
                case "独栋住房":
                    code = String.valueOf(DDZF);
                    break;
                case "机关事业办公":
                    code = String.valueOf(JGSYBG);
                    break;
                case "交通运输":
                    code = String.valueOf(JTYS);
                    break;
                case "水利":
                    code = String.valueOf(SHUILI);
                    break;
                case "教育":
                    code = String.valueOf(JIAOYU);
                    break;
                case "医疗卫生":
                    code = String.valueOf(YLWS);
                    break;
                case "科研":
                    code = String.valueOf(KEYAN);
                    break;
                case "文化":
                    code = String.valueOf(WENHUA);
                    break;
                case "银行":
                    code = String.valueOf(YINHANG);
                    break;
                case "园林":
                    code = String.valueOf(YUANLIN);
                    break;
                case "绿化":
                    code = String.valueOf(LVHUA);
                    break;
                case "体育":
                    code = String.valueOf(TIYU);
                    break;
                case "邮政":
                    code = String.valueOf(YOUZHENG);
                    break;
                case "通讯":
                    code = String.valueOf(TONGXUN);
                    break;
                case "农用":
                    code = String.valueOf(NONGYONG);
                    break;
                case "宗教":
                    code = String.valueOf(ZONGJIAO);
                    break;
                case "陵园":
                    code = String.valueOf(LINGYUAN);
                    break;
                case "工业":
                    code = String.valueOf(GONGYE);
                    break;
                case "仓储":
                    code = String.valueOf(CANGCHU);
                    break;
                case "娱乐":
                    code = String.valueOf(YULE);
                    break;
                case "商业":
                    code = String.valueOf(SHANGYE);
                    break;
                default:
                    code = "";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(DYLCTZZ);
            list.add(DDZF);
            list.add(JGSYBG);
            list.add(JTYS);
            list.add(SHUILI);
            list.add(JIAOYU);
            list.add(YLWS);
            list.add(KEYAN);
            list.add(WENHUA);
            list.add(YINHANG);
            list.add(YUANLIN);
            list.add(LVHUA);
            list.add(TIYU);
            list.add(YOUZHENG);
            list.add(TONGXUN);
            list.add(NONGYONG);
            list.add(ZONGJIAO);
            list.add(LINGYUAN);
            list.add(GONGYE);
            list.add(CANGCHU);
            list.add(YULE);
            list.add(SHANGYE);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case DYLCTZZ:
                    str = "单元楼成套住宅";
                    break;
                case DDZF:
                    str = "独栋住房";
                    break;
                case JGSYBG:
                    str = "机关事业办公";
                    break;
                case JTYS:
                    str = "交通运输";
                    break;
                case SHUILI:
                    str = "水利";
                    break;
                case JIAOYU:
                    str = "教育";
                    break;
                case YLWS:
                    str = "医疗卫生";
                    break;
                case KEYAN:
                    str = "科研";
                    break;
                case WENHUA:
                    str = "文化";
                    break;
                case YINHANG:
                    str = "银行";
                    break;
                case YUANLIN:
                    str = "园林";
                    break;
                case LVHUA:
                    str = "绿化";
                    break;
                case TIYU:
                    str = "体育";
                    break;
                case YOUZHENG:
                    str = "邮政";
                    break;
                case TONGXUN:
                    str = "通讯";
                    break;
                case NONGYONG:
                    str = "农用";
                    break;
                case ZONGJIAO:
                    str = "宗教";
                    break;
                case LINGYUAN:
                    str = "陵园";
                    break;
                case GONGYE:
                    str = "工业";
                    break;
                case CANGCHU:
                    str = "仓储";
                    break;
                case YULE:
                    str = "娱乐";
                    break;
                case SHANGYE:
                    str = "商业";
                    break;
            }
            return str;
        }
    }

    //土地来源
    public static class LzgdTdly {
        public static final int XFPZJD = 1;     //新分配宅基地
        public static final int JCZJD = 2;      //继承宅基地
        public static final int ZJDJY = 3;      //宅基地交易
        public static final int SZZD = 4;       //擅自占地
        public static final int LZHDTD = 5;     //流转获得土地
        public static final int FFJYTD = 6;     //非法交易土地

        /**
         * Six land sources, 1 to 6; unknown text gives "".
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "新分配宅基地":
                    code = String.valueOf(XFPZJD);
                    break;
                case "继承宅基地":
                    code = String.valueOf(JCZJD);
                    break;
                case "宅基地交易":
                    code = String.valueOf(ZJDJY);
                    break;
                case "擅自占地":
                    code = String.valueOf(SZZD);
                    break;
                case "流转获得土地":
                    code = String.valueOf(LZHDTD);
                    break;
                case "非法交易土地":
                    code = String.valueOf(FFJYTD);
                    break;
                default:
                    code = "";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(XFPZJD);
            list.add(JCZJD);
            list.add(ZJDJY);
            list.add(SZZD);
            list.add(LZHDTD);
            list.add(FFJYTD);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case XFPZJD:
                    str = "新分配宅基地";
                    break;
                case JCZJD:
                    str = "继承宅基地";
                    break;
                case ZJDJY:
                    str = "宅基地交易";
                    break;
                case SZZD:
                    str = "擅自占地";
                    break;
                case LZHDTD:
                    str = "流转获得土地";
                    break;
                case FFJYTD:
                    str = "非法交易土地";
                    break;
            }
            return str;
        }
    }

    //建房原因
    public static class LzgdJfyy {
        public static final int FH = 1;         //分户
        public static final int YMBQ = 2;       //移民搬迁
        public static final int YDFPBQ = 3;     //异地扶贫搬迁
        public static final int DZZHBQ = 4;     //地质灾害搬迁
        public static final int STZZBQ = 5;     //生态整治搬迁
        public static final int QITA = 6;       //其他

        /**
         * Same values 1 to 6 as JflzJfyy but without CQAZ, so code 7 gives "" here; unknown text
         * gives "0".
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "分户":
                    code = String.valueOf(FH);
                    break;
                case "移民搬迁":
                    code = String.valueOf(YMBQ);
                    break;
                case "异地扶贫搬迁":
                    code = String.valueOf(YDFPBQ);
                    break;
                case "地质灾害搬迁":
                    code = String.valueOf(DZZHBQ);
                    break;
                case "生态整治搬迁":
                    code = String.valueOf(STZZBQ);
                    break;
                case "其他":
                    code = String.valueOf(QITA);
                    break;
                default:
                    code = "0";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(FH);
            list.add(YMBQ);
            list.add(YDFPBQ);
            list.add(DZZHBQ);
            list.add(STZZBQ);
            list.add(QITA);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case FH:
                    str = "分户";
                    break;
                case YMBQ:
                    str = "移民搬迁";
                    break;
                case YDFPBQ:
                    str = "异地扶贫搬迁";
                    break;
                case DZZHBQ:
                    str = "地质灾害搬迁";
                    break;
                case STZZBQ:
                    str = "生态整治搬迁";
                    break;
                case QITA:
                    str = "其他";
                    break;
            }
            return str;
        }
    }

    //建设状况
    public static class LzgdJszk {
        public static final int ZAIJIAN = 1;    //在建
        public static final int TINGGONG = 2;   //停工
        public static final int JUNGONG = 3;    //竣工

        /**
         * Three states, 1 to 3, listed in code order; unknown text gives "".
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "在建":
                    code = String.valueOf(ZAIJIAN);
                    break;
                case "停工":
                    code = String.valueOf(TINGGONG);
                    break;
                case "竣工":
                    code = String.valueOf(JUNGONG);
                    break;
                default:
                    code = "";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(ZAIJIAN);
            list.add(TINGGONG);
            list.add(JUNGONG);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case ZAIJIAN:
                    str = "在建";
                    break;
                case TINGGONG:
                    str = "停工";
                    break;
                case JUNGONG:
                    str = "竣工";
                    break;
            }
            return str;
        }
    }

    //使用主体取得房屋方式
    public static class LzgdSyztqdfwfs {
        public static final int ZL = 1;         //租赁
        public static final int JIAOYI = 2;     //交易
        public static final int JIEYONG = 3;    //借用

        /**
         * Three ways, 1 to 3; unknown text gives "".
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "租赁":
                    code = String.valueOf(ZL);
                    break;
                case "交易":
                    code = String.valueOf(JIAOYI);
                    break;
                case "借用":
                    code = String.valueOf(JIEYONG);
                    break;
                default:
                    code = "";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(ZL);
            list.add(JIAOYI);
            list.add(JIEYONG);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case ZL:
                    str = "租赁";
                    break;
                case JIAOYI:
                    str = "交易";
                    break;
                case JIEYONG:
                    str = "借用";
                    break;
            }
            return str;
        }
    }

    //建设主体性质
    public static class LzgdJsztXz {
        public static final int JTJJZZ = 1;     //集体经济组织
        public static final int GYQY = 2;       //国有企业
        public static final int SRQY = 3;       //私人企业
        public static final int GR = 4;         //个人
        public static final int QT = 5;         //其他

        /**
         * getChanYeList and getList return the same five codes in the same order.
         */
        public static List<Integer> getChanYeList(){
            List<Integer> list = new ArrayList<>();
            list.add(JTJJZZ);
            list.add(GYQY);
            list.add(SRQY);
            list.add(GR);
            list.add(QT);
            return list;
        }

        /**
         * Unknown text gives "0" here.
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "集体经济组织":
                    code = String.valueOf(JTJJZZ);
                    break;
                case "国有企业":
                    code = String.valueOf(GYQY);
                    break;
                case "私人企业":
                    code = String.valueOf(SRQY);
                    break;
                case "个人":
                    code = String.valueOf(GR);
                    break;
                case "其他":
                    code = String.valueOf(QT);
                    break;
                default:
                    code = "0";
                    break;
            }
            return code;
        }

        /**
         * Holds only JTJJZZ and QT, that is [1, 5].
         */
        public static List<Integer> getGgfwList(){
            List<Integer> list = new ArrayList<>();
            list.add(JTJJZZ);
            list.add(QT);
            return list;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(JTJJZZ);
            list.add(GYQY);
            list.add(SRQY);
            list.add(GR);
            list.add(QT);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case JTJJZZ:
                    str = "集体经济组织";
                    break;
                case GYQY:
                    str = "国有企业";
                    break;
                case SRQY:
                    str = "私人企业";
                    break;
                case GR:
                    str = "个人";
                    break;
                case QT:
                    str = "其他";
                    break;
            }
            return str;
        }
    }

    //政治面貌
    public static class LzgdZzmm {
        public static final int DANGYUAN = 1;   //党员
        public static final int YBDANGYUAN = 2; //预备党员
        public static final int QUNZHONG = 3;   //群众

        /**
         * Three values, 1 to 3, in code order; unknown text gives "".
         */
        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "党员":
                    code = String.valueOf(DANGYUAN);
                    break;
                case "预备党员":
                    code = String.valueOf(YBDANGYUAN);
                    break;
                case "群众":
                    code = String.valueOf(QUNZHONG);
                    break;
                default:
                    code = "";
                    break;
            }
            return code;
        }

        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(DANGYUAN);
            list.add(YBDANGYUAN);
            list.add(QUNZHONG);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case DANGYUAN:
                    str = "党员";
                    break;
                case YBDANGYUAN:
                    str = "预备党员";
                    break;
                case QUNZHONG:
                    str = "群众";
                    break;
            }
            return str;
        }
    }

    //房屋使用情况
    public static class LzgdFwsyqk {
        /**
         * MYSY is 1 and ZZSY is 2.
         */
        public static final int MYSY = 1;       //未在使用
        public static final int ZZSY = 2;       //正在使用

        public static String getCodeFromStr(String str){
            String code;
            switch (str) {
                case "正在使用":
                    code = String.valueOf(ZZSY);
                    break;
                case "未在使用":
                    code = String.valueOf(MYSY);
                    break;
                default:
                    code = "";
                    break;
            }
            return code;
        }

        /**
         * The list puts ZZSY first: [2, 1].
         */
        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(ZZSY);
            list.add(MYSY);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case MYSY:
                    str = "未在使用";
                    break;
                case ZZSY:
                    str = "正在使用";
                    break;
            }
            return str;
        }
    }

    //建设类型
    public static class LzgdJslx {
        /**
         * Five types are defined and both lookups handle all five, including SSNY (4) and LSYD
         * (5).
         */
        public static final int ZHUZAI = 1;     //住宅类
        public static final int CHANYE = 2;     //产业类
        public static final int GGFW = 3;       //公共服务类
        public static final int SSNY = 4;       //设施农业类
        public static final int LSYD = 5;       //临时用地

        public static int getCodeFromStr(String type){
            if (TextUtils.isEmpty(type)) {
                return 0;
            }
            switch (type) {
                case "住宅类":
                    return ZHUZAI;
                case "产业类":
                    return CHANYE;
                case "公共服务类":
                    return GGFW;
                case "设施农业类":
                    return SSNY;
                case "临时用地":
                    return LSYD;
            }
            return 0;
        }

        /**
         * Returns only ZHUZAI, CHANYE and GGFW, that is [1, 2, 3].
         */
        public static List<Integer> getList(){
            List<Integer> list = new ArrayList<>();
            list.add(ZHUZAI);
            list.add(CHANYE);
            list.add(GGFW);
            return list;
        }

        public static String getStrFromCode(int code){
            String str = "";
            switch (code) {
                case ZHUZAI:
                    str = "住宅类";
                    break;
                case CHANYE:
                    str = "产业类";
                    break;
                case GGFW:
                    str = "公共服务类";
                    break;
                case SSNY:
                    str = "设施农业类";
                    break;
                case LSYD:
                    str = "临时用地";
                    break;
            }
            return str;
        }
    }

    //三调地类
    public static class SdlxDef {
        /**
         * A flat table of second-level codes, read by getLandNameByCode. It starts empty and is
         * filled on that method's first call.
         */
        private static List<TwoSdlxDef> lands = new ArrayList<>();
        /**
         * secondSdlx belongs to each instance and holds the child classes built by the int
         * constructor; index and stairName identify the first-level class.
         */
        public List<TwoSdlxDef> secondSdlx;
        public int index;
        public String stairName;

        /**
         * The no-argument form leaves index 0, stairName null and an empty child list.
         */
        public SdlxDef() {
            secondSdlx = new ArrayList<>();
        }

        /**
         * Each child code is the two-digit index followed by a two-digit serial: index 3 gives
         * "0301" to "0307", and index 12 gives "1201" to "1207". An index outside 1 to 12 leaves
         * secondSdlx empty and stairName "", since SdlxCodeToStr finds no match either.
         */
        public SdlxDef(int index) {
            this.index = index;
            stairName = SdlxCodeToStr(index);
            secondSdlx = new ArrayList<>();
            switch (index) {
                case 1:
                    secondSdlx.add(new TwoSdlxDef("水田", "0101"));
                    secondSdlx.add(new TwoSdlxDef("水浇地", "0102"));
                    secondSdlx.add(new TwoSdlxDef("旱地", "0103"));
                    break;
                case 2:
                    secondSdlx.add(new TwoSdlxDef("果园", "0201"));
                    secondSdlx.add(new TwoSdlxDef("茶园", "0202"));
                    secondSdlx.add(new TwoSdlxDef("橡胶园", "0203"));
                    secondSdlx.add(new TwoSdlxDef("其它园地", "0204"));
                    break;
                case 3:
                    secondSdlx.add(new TwoSdlxDef("乔木林地", "0301"));
                    secondSdlx.add(new TwoSdlxDef("竹林地", "0302"));
                    secondSdlx.add(new TwoSdlxDef("红树林地", "0303"));
                    secondSdlx.add(new TwoSdlxDef("森林沼泽", "0304"));
                    secondSdlx.add(new TwoSdlxDef("灌木林地", "0305"));
                    secondSdlx.add(new TwoSdlxDef("灌丛沼泽", "0306"));
                    secondSdlx.add(new TwoSdlxDef("其他林地", "0307"));
                    break;
                case 4:
                    secondSdlx.add(new TwoSdlxDef("天然牧草地", "0401"));
                    secondSdlx.add(new TwoSdlxDef("沼泽草地", "0402"));
                    secondSdlx.add(new TwoSdlxDef("人工牧草地", "0403"));
                    secondSdlx.add(new TwoSdlxDef("其他草地", "0404"));
                    break;
                case 5:
                    secondSdlx.add(new TwoSdlxDef("零售商业用地", "0501"));
                    secondSdlx.add(new TwoSdlxDef("批发市场用地", "0502"));
                    secondSdlx.add(new TwoSdlxDef("餐饮用地", "0503"));
                    secondSdlx.add(new TwoSdlxDef("旅馆用地", "0504"));
                    secondSdlx.add(new TwoSdlxDef("商务金融用地", "0505"));
                    secondSdlx.add(new TwoSdlxDef("娱乐用地", "0506"));
                    secondSdlx.add(new TwoSdlxDef("其他商服用地", "0507"));
                    break;
                case 6:
                    secondSdlx.add(new TwoSdlxDef("工业用地", "0601"));
                    secondSdlx.add(new TwoSdlxDef("采矿用地", "0602"));
                    secondSdlx.add(new TwoSdlxDef("盐田", "0603"));
                    secondSdlx.add(new TwoSdlxDef("仓储用地", "0604"));
                    break;
                case 7:
                    secondSdlx.add(new TwoSdlxDef("城镇住宅用地", "0701"));
                    secondSdlx.add(new TwoSdlxDef("农村宅基地", "0702"));
                    break;
                case 8:
                    secondSdlx.add(new TwoSdlxDef("机关团体用地", "0801"));
                    secondSdlx.add(new TwoSdlxDef("新闻出版用地", "0802"));
                    secondSdlx.add(new TwoSdlxDef("教育用地", "0803"));
                    secondSdlx.add(new TwoSdlxDef("科研用地", "0804"));
                    secondSdlx.add(new TwoSdlxDef("医疗卫生用地", "0805"));
                    secondSdlx.add(new TwoSdlxDef("社会福利用地", "0806"));
                    secondSdlx.add(new TwoSdlxDef("文化设施用地", "0807"));
                    secondSdlx.add(new TwoSdlxDef("体育用地", "0808"));
                    secondSdlx.add(new TwoSdlxDef("公用设施用地", "0809"));
                    secondSdlx.add(new TwoSdlxDef("公园与绿地", "0810"));
                    break;
                case 9:
                    secondSdlx.add(new TwoSdlxDef("军事设施用地", "0901"));
                    secondSdlx.add(new TwoSdlxDef("使领馆用地", "0902"));
                    secondSdlx.add(new TwoSdlxDef("监教场所用地", "0903"));
                    secondSdlx.add(new TwoSdlxDef("宗教用地", "0904"));
                    secondSdlx.add(new TwoSdlxDef("殡葬用地", "0905"));
                    secondSdlx.add(new TwoSdlxDef("风景名胜设施用地", "0906"));
                    break;
                case 10:
                    secondSdlx.add(new TwoSdlxDef("铁路用地", "1001"));
                    secondSdlx.add(new TwoSdlxDef("轨道交通用地", "1002"));
                    secondSdlx.add(new TwoSdlxDef("公路用地", "1003"));
                    secondSdlx.add(new TwoSdlxDef("城镇村道路用地", "1004"));
                    secondSdlx.add(new TwoSdlxDef("交通服务场站用地", "1005"));
                    secondSdlx.add(new TwoSdlxDef("农村道路", "1006"));
                    secondSdlx.add(new TwoSdlxDef("机场用地", "1007"));
                    secondSdlx.add(new TwoSdlxDef("港口码头用地", "1008"));
                    secondSdlx.add(new TwoSdlxDef("管道运输用地", "1009"));
                    break;
                case 11:
                    secondSdlx.add(new TwoSdlxDef("河流水面", "1101"));
                    secondSdlx.add(new TwoSdlxDef("湖泊水面", "1102"));
                    secondSdlx.add(new TwoSdlxDef("水库水面", "1103"));
                    secondSdlx.add(new TwoSdlxDef("坑塘水面", "1104"));
                    secondSdlx.add(new TwoSdlxDef("沿海滩涂", "1105"));
                    secondSdlx.add(new TwoSdlxDef("内陆滩涂", "1106"));
                    secondSdlx.add(new TwoSdlxDef("沟渠", "1107"));
                    secondSdlx.add(new TwoSdlxDef("沼泽地", "1108"));
                    secondSdlx.add(new TwoSdlxDef("水工建筑用地", "1109"));
                    secondSdlx.add(new TwoSdlxDef("冰川及永久积雪", "1110"));
                    break;
                case 12:
                    secondSdlx.add(new TwoSdlxDef("空闲地", "1201"));
                    secondSdlx.add(new TwoSdlxDef("设施农用地", "1202"));
                    secondSdlx.add(new TwoSdlxDef("田坎", "1203"));
                    secondSdlx.add(new TwoSdlxDef("盐碱地", "1204"));
                    secondSdlx.add(new TwoSdlxDef("沙地", "1205"));
                    secondSdlx.add(new TwoSdlxDef("裸土地", "1206"));
                    secondSdlx.add(new TwoSdlxDef("裸岩石砾地", "1207"));
                    break;
                default:
                    break;
            }
        }

        /**
         * Int form of the first-level names. nydlCodeToStr below gives the same twelve names for
         * the two-digit String codes "01" to "12".
         */
        public static String SdlxCodeToStr(int code){
            String str = "";
            switch (code) {
                case 1:
                    str = "耕地";
                    break;
                case 2:
                    str = "园地";
                    break;
                case 3:
                    str = "林地";
                    break;
                case 4:
                    str = "草地";
                    break;
                case 5:
                    str = "商服用地";
                    break;
                case 6:
                    str = "工矿仓储用地";
                    break;
                case 7:
                    str = "住宅用地";
                    break;
                case 8:
                    str = "公共管理与公共服务用地";
                    break;
                case 9:
                    str = "特殊用地";
                    break;
                case 10:
                    str = "交通运输用地";
                    break;
                case 11:
                    str = "水域及水利设施用地";
                    break;
                case 12:
                    str = "其他土地";
                    break;
            }
            return str;
        }

        //根据地类编码获取地类名称
        public static String getLandNameByCode(String code){
            // Null returns "" before the table is touched, so equals below never runs on a null
            // code.
            if (code == null) {
                return "";
            }
            // The size check fills the table on the first call and reuses it afterwards; the
            // entries are the same for every call.
            if (lands.size() == 0) {
                lands.add(new TwoSdlxDef("水田", "0101"));
                lands.add(new TwoSdlxDef("水浇地", "0102"));
                lands.add(new TwoSdlxDef("旱地", "0103"));
                lands.add(new TwoSdlxDef("果园", "0201"));
                lands.add(new TwoSdlxDef("茶园", "0202"));
                lands.add(new TwoSdlxDef("橡胶园", "0203"));
                lands.add(new TwoSdlxDef("其它园地", "0204"));
                lands.add(new TwoSdlxDef("乔木林地", "0301"));
                lands.add(new TwoSdlxDef("竹林地", "0302"));
                lands.add(new TwoSdlxDef("红树林地", "0303"));
                lands.add(new TwoSdlxDef("森林沼泽", "0304"));
                lands.add(new TwoSdlxDef("灌木林地", "0305"));
                lands.add(new TwoSdlxDef("灌丛沼泽", "0306"));
                lands.add(new TwoSdlxDef("其他林地", "0307"));
                lands.add(new TwoSdlxDef("天然牧草地", "0401"));
                lands.add(new TwoSdlxDef("沼泽草地", "0402"));
                lands.add(new TwoSdlxDef("人工牧草地", "0403"));
                lands.add(new TwoSdlxDef("其他草地", "0404"));
                // Classes 05 and 09 are stored only as two-digit whole-class entries, so "05"
                // finds "商服用地" while a four-digit code such as "0501" finds nothing and returns
                // "".
                lands.add(new TwoSdlxDef("商服用地", "05"));
                lands.add(new TwoSdlxDef("工业用地", "0601"));
                lands.add(new TwoSdlxDef("采矿用地", "0602"));
                lands.add(new TwoSdlxDef("盐田", "0603"));
                lands.add(new TwoSdlxDef("仓储用地", "0604"));
                lands.add(new TwoSdlxDef("城镇住宅用地", "0701"));
                lands.add(new TwoSdlxDef("农村宅基地", "0702"));
                lands.add(new TwoSdlxDef("机关团体用地", "0801"));
                lands.add(new TwoSdlxDef("新闻出版用地", "0802"));
                lands.add(new TwoSdlxDef("教育用地", "0803"));
                lands.add(new TwoSdlxDef("科研用地", "0804"));
                lands.add(new TwoSdlxDef("医疗卫生用地", "0805"));
                lands.add(new TwoSdlxDef("社会福利用地", "0806"));
                lands.add(new TwoSdlxDef("文化设施用地", "0807"));
                lands.add(new TwoSdlxDef("体育用地", "0808"));
                lands.add(new TwoSdlxDef("公用设施用地", "0809"));
                lands.add(new TwoSdlxDef("公园与绿地", "0810"));
                lands.add(new TwoSdlxDef("特殊用地", "09"));
                lands.add(new TwoSdlxDef("铁路用地", "1001"));
                lands.add(new TwoSdlxDef("轨道交通用地", "1002"));
                lands.add(new TwoSdlxDef("公路用地", "1003"));
                lands.add(new TwoSdlxDef("城镇村道路用地", "1004"));
                lands.add(new TwoSdlxDef("交通服务场站用地", "1005"));
                lands.add(new TwoSdlxDef("农村道路", "1006"));
                lands.add(new TwoSdlxDef("机场用地", "1007"));
                lands.add(new TwoSdlxDef("港口码头用地", "1008"));
                lands.add(new TwoSdlxDef("管道运输用地", "1009"));
                lands.add(new TwoSdlxDef("河流水面", "1101"));
                lands.add(new TwoSdlxDef("湖泊水面", "1102"));
                lands.add(new TwoSdlxDef("水库水面", "1103"));
                lands.add(new TwoSdlxDef("坑塘水面", "1104"));
                lands.add(new TwoSdlxDef("沿海滩涂", "1105"));
                lands.add(new TwoSdlxDef("内陆滩涂", "1106"));
                lands.add(new TwoSdlxDef("沟渠", "1107"));
                // "1107A" is an extra entry that has no counterpart in the int constructor's list
                // for class 11.
                lands.add(new TwoSdlxDef("干渠", "1107A"));
                lands.add(new TwoSdlxDef("沼泽地", "1108"));
                lands.add(new TwoSdlxDef("水工建筑用地", "1109"));
                lands.add(new TwoSdlxDef("冰川及永久积雪", "1110"));
                lands.add(new TwoSdlxDef("空闲地", "1201"));
                lands.add(new TwoSdlxDef("设施农用地", "1202"));
                lands.add(new TwoSdlxDef("田坎", "1203"));
                lands.add(new TwoSdlxDef("盐碱地", "1204"));
                lands.add(new TwoSdlxDef("沙地", "1205"));
                lands.add(new TwoSdlxDef("裸土地", "1206"));
                lands.add(new TwoSdlxDef("裸岩石砾地", "1207"));
            }
            // Linear search with exact, case-sensitive equals on coding; the first match is
            // returned and an unknown code gives "".
            Iterator<TwoSdlxDef> iterator = lands.iterator();
            while (iterator.hasNext()) {
                TwoSdlxDef def = iterator.next();
                if (code.equals(def.coding)) {
                    return def.name;
                }
            }
            return "";
        }

        /**
         * Expects the two-digit form, so "1" gives "" while "01" gives "耕地". A null code throws,
         * since the switch has no guard.
         */
        public static String nydlCodeToStr(String code){
            String str;
            switch (code) {
                case "01":
                    str = "耕地";
                    break;
                case "02":
                    str = "园地";
                    break;
                case "03":
                    str = "林地";
                    break;
                case "04":
                    str = "草地";
                    break;
                case "05":
                    str = "商服用地";
                    break;
                case "06":
                    str = "工矿仓储用地";
                    break;
                case "07":
                    str = "住宅用地";
                    break;
                case "08":
                    str = "公共管理与公共服务用地";
                    break;
                case "09":
                    str = "特殊用地";
                    break;
                case "10":
                    str = "交通运输用地";
                    break;
                case "11":
                    str = "水域及水利设施用地";
                    break;
                case "12":
                    str = "其他土地";
                    break;
                default:
                    str = "";
                    break;
            }
            return str;
        }

        //二级地类
        public static class TwoSdlxDef {
            /**
             * ischose starts false and is the one field the constructor does not set.
             */
            public boolean ischose = false;
            public String name;
            public String coding;

            public TwoSdlxDef(String name, String coding) {
                this.name = name;
                this.coding = coding;
            }
        }
    }


    /**
     * The codes are local final ints set from constants, which makes them compile-time constants
     * and so legal as case labels. -11 and -12 share one message. Any other value, for example -5,
     * comes back as "code:-5".
     */
    public static final String getBaseErrorStr(int errorcode){
        // 常量定义
        final int ERR_SERVER_CONNECT_TIMEOUT = -14;         //连接服务器超时
        final int ERR_EXCEPTION_CONNECT = -12;              //连接异常
        final int ERR_EXCEPTION_SEND = -11;                 //发送请求异常
        final int SUCCESS = 0;
        final int CAPACITY_LOW = -28;                       //存储空间不足
        final int FILE_NOT_EXIST = -29;                     //文件不存在
        final int TASK_NUM_CEILING = -27;                   //超过最大同时下载数

        switch (errorcode){
            case SUCCESS:
                return "成功";
            case FILE_NOT_EXIST:
                return "文件不存在";
            case ERR_SERVER_CONNECT_TIMEOUT:
                return "网络连接超时";
            case ERR_EXCEPTION_CONNECT:
            case ERR_EXCEPTION_SEND:
                return "网络连接异常";
            case TASK_NUM_CEILING:
                return "超过最大同时下载数";
            case CAPACITY_LOW:
                return "存储空间不足";
            default:
                return "code:"+errorcode;
        }
    }

    public static GwPoint GeoPointToGwPoint(GeoPoint point){
        if (point == null) {
            return null;
        }
        GwPoint ret = new GwPoint();
        // GeoPoint holds microdegrees as ints. The cast to double makes the product a double, so
        // the division by 1000000 is floating-point: 116397000 becomes 116.397, not 116.
        ret.dLon = point.getLongitudeE6() * (double) 1/1000000;
        ret.dLat = point.getLatitudeE6() * (double) 1/1000000;
        return ret;
    }

    public static MapPos GeoPointToMapPos84(GeoPoint point){
        if (point == null) {
            return null;
        }
        // Same scaling as GeoPointToGwPoint; MapPos takes longitude as x and latitude as y.
        MapPos ret = new MapPos(point.getLongitudeE6() * (double) 1/1000000, point.getLatitudeE6() * (double) 1/1000000);
        return ret;

    }

    public static GeoPoint GwPoint(GwPoint point){
        // Subtracts 0.0045 degrees from latitude before scaling to microdegrees and leaves
        // longitude unshifted. There is no null check, so a null point throws. The int cast
        // truncates toward zero, and since 0.0045 is not exact in binary, the result can end one
        // microdegree below the decimal value.
        GeoPoint ret = new GeoPoint((int) ((point.dLat - 0.0045) * 1000000),(int) ((point.dLon * 1000000)));
        return ret;
    }

    public static GeoPoint GwPoint(GeoPoint point){
        // This overload takes a GeoPoint and subtracts 2000 microdegrees, 0.002 degrees, from
        // latitude while keeping longitude; a null point returns null.
        if (point == null){
            return null;
        }
        GeoPoint ret = new GeoPoint(point.getLatitudeE6()-2000,point.getLongitudeE6());
        return ret;
    }

    public static GeoPoint GwPointOffGeoPoint(GwPoint point,Context context){
        if (point == null){
            return null;
        }
        // A plain degrees-to-microdegrees conversion with truncation toward zero, the same
        // arithmetic as GwPointToGeoPoint, with no offset added.
        GeoPoint ret = new GeoPoint((int) ((point.dLat * 1000000)),(int) ((point.dLon * 1000000)));
        return ret;
    }

    public static GeoPoint GwPointToGeoPoint(GwPoint point){
        if (point == null) {
            return null;
        }
        // GeoPoint takes latitude first, so dLat goes in the first argument: 30.5 becomes
        // 30500000.
        GeoPoint ret = new GeoPoint((int) ((point.dLat * 1000000)),(int) ((point.dLon * 1000000)));
        return ret;
    }
    public static MapPos GwPointToMapPos84(GwPoint point){
        // Goes through microdegrees, so digits past the sixth decimal are cut on the way. A null
        // point gives null, because both helpers pass null through.
        return GeoPointToMapPos84(GwPointToGeoPoint(point));
    }

    public static GeoPoint MapPos84ToGeoPoint(MapPos point){
        if (point == null) {
            return null;
        }
        // y is read as latitude and x as longitude, matching how GeoPointToMapPos84 builds a
        // MapPos.
        GeoPoint ret = new GeoPoint((int) ((point.getY() * 1000000)),(int) ((point.getX() * 1000000)));
        return ret;
    }

    public static GwPoint correctXY(GwPoint point,AreaEntity areaEntity, Mission mission){
        // The transform is asked for only when the mission was not created by the current user
        // (isMyCreate false); a null mission means no correction.
        if(mission == null){
            return correctXY(point,areaEntity,false);
        }else{
            return correctXY(point,areaEntity,!mission.isMyCreate);
        }
    }

    public static GwPoint correctXY(GwPoint point, AreaEntity areaEntity, boolean correct){
        // Whenever no transform is applied, the input object itself is returned, not a copy: when
        // correct is false, when areaEntity is null, or when any parameter is missing.
        if (point == null) {
            return null;
        }
        if(correct && areaEntity != null ){
            GwPoint ret = new GwPoint();
            // The literal text "null" is rejected along with empty strings. Any other non-numeric
            // text gets past this check, and Double.parseDouble below then throws
            // NumberFormatException.
            if(TextUtils.isEmpty(areaEntity.offsetX) || TextUtils.isEmpty(areaEntity.offsetY) || TextUtils.isEmpty(areaEntity.angle) || TextUtils.isEmpty(areaEntity.scale)
                    || "null".equals(areaEntity.offsetX) || "null".equals(areaEntity.offsetY) || "null".equals(areaEntity.angle)  || "null".equals(areaEntity.scale)){
                return point;
            }

            double dLon = point.dLon;
            double dLat = point.dLat;

            double scale = Double.parseDouble(areaEntity.scale);
            double angle = Double.parseDouble(areaEntity.angle);
            double offsetX = Double.parseDouble(areaEntity.offsetX);
            double offsetY = Double.parseDouble(areaEntity.offsetY);

            // A similarity transform: rotate by angle in radians (Math.cos and Math.sin take
            // radians), multiply by scale, then add the offsets. With scale 1, angle 0, offsetX
            // 0.001 and offsetY -0.002, the point (116.0, 30.0) becomes (116.001, 29.998).
            double x = offsetX + (dLon * scale * Math.cos(angle) - dLat * scale * Math.sin(angle));
            double y= offsetY + (dLon * scale * Math.sin(angle) + dLat * scale * Math.cos(angle));

            // The results go into a new GwPoint, so on this path the caller's point is left
            // unchanged.
            ret.dLon = x;
            ret.dLat = y;
            return ret;
        }else{
            return point;
        }
    }

    public static class ReformTaskMessageAction {
        /**
         * These are boxed Integer objects, not compile-time constants, so they cannot be used as
         * switch case labels; compare them with equals. The values run 0 to 10, with
         * ACTION_TASK_DEL (10) declared between 5 and 6.
         */
        public static final Integer ACTION_SUMMARY = 0;  //同步汇总
        public static final Integer ACTION_ASSIGN = 1;  //下发任务
        public static final Integer ACTION_REVOKE = 2;  //撤回任务
        public static final Integer ACTION_ADD = 3;  //工序 增
        public static final Integer ACTION_UPDATE = 4;  //工序 改
        public static final Integer ACTION_MISSION_DEL = 5;
        public static final Integer ACTION_TASK_DEL = 10;
        public static final Integer ACTION_REVIEW = 6;
        public static final Integer ACTION_STRUCT_CHANGE = 7;  //字段结构变化
        public static final Integer ACTION_DISPLAY_CHANGE = 8;  //字段显示方式变化
        public static final Integer ACTION_ZYQ_REVIEW = 9;
    }

    public static class MessageAction {
        /**
         * Also boxed Integers, 1 to 18 with no 17. The values overlap ReformTaskMessageAction: 2
         * is ACTION_ASSIGN here and ACTION_REVOKE there, so a value must be read with the table it
         * came from.
         */
        public static final Integer ACTION_TEXT = 1;  //文本消息
        public static final Integer ACTION_ASSIGN = 2;  //分配
        public static final Integer ACTION_REVOKE = 3;  //回收
        public static final Integer ACTION_CONFIRMED = 4;  //确认
        public static final Integer ACTION_REPROOF = 5;
        public static final Integer ACTION_CONFIRMED_CANCEL = 6;  //取消确认
        public static final Integer ACTION_CLOUD_NEW = 7;
        public static final Integer ACTION_APPLY_AREA = 8;  //权限申请
        public static final Integer ACTION_REVOKE_AREA = 9;  //权限收回
        public static final Integer ACTION_VIDEO_ACCEPT = 10;  //视频预约 受理
        public static final Integer ACTION_VIDEO_REFUSE = 11;  //视频预约 拒绝
        public static final Integer ACTION_VIDEO_FINISH = 12;  //视频预约 完成
        public static final Integer ACTION_AFTER_SUBMIT = 13;  //补提消息
        public static final Integer ACTION_MISSION_DEL = 14;  //工单删除
        public static final Integer ACTION_TASK_DEL = 15;  //工序删除
        public static final Integer ACTION_TASK_DCZF_ASSIGN = 16;
        public static final Integer ACTION_WORK_GROUP_DISMISS = 18;  //工作群解散
    }


    public static class GwMessage implements Serializable{
        public String id;
        public String bizId;
        public int type; //1 系统消息 2 任务消息 3 工序配置
        public String title;
        public String content;
        public String userData;
        public String time;
        /**
         * isNew starts true and isHandled false, so a new message counts as new and not yet
         * handled; count starts at 1 and isUpdate at false.
         */
        public boolean isNew = true;
        public boolean isHandled = false;//是否处理了
        public int count = 1;//折叠的消息数量
        public boolean isUpdate = false;//是消息折叠后的最新消息，用来更新ui
        public String taskOrigId;
        public int taskOrigType;
        public String areaCode;
        public String replyId = "";
        public boolean isSel = false;
        public String data;
        public int action;
        /**
         * TYPE_SYSTEM and TYPE_ORIGIN_ORGAN are both 1, and TYPE_TASK and TYPE_ORIGIN_WORKGROUP
         * are both 2, so the TYPE_ORIGIN_* pair is a separate code set in which the same number
         * means something else. The message types jump from 3 to 6.
         */
        public static final int TYPE_SYSTEM = 1;
        public static final int TYPE_TASK = 2;
        public static final int TYPE_CONFIG_TASK = 3;
        public static final int TYPE_VIDEO = 6;
        public static final int TYPE_WORK_GROUP = 7;
        public static final int TYPE_ORIGIN_ORGAN = 1;
        public static final int TYPE_ORIGIN_WORKGROUP = 2;
        public int taskMode;
    }

    public static class GwPoint implements Serializable{
        /**
         * A plain degree pair with no range check; the helpers above treat dLon as x and dLat as
         * y.
         */
        public double dLon;		//经度
        public double dLat;		//纬度
    };

    //视频预约
    public static class VideoAppointment implements Serializable {
        /**
         * One formatter is shared by every instance, and as a static field it is not part of the
         * serialised state. The pattern gives minute precision on a 24-hour clock.
         */
        public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        /**
         * The appointed and real start and end times are kept as four separate long timestamps;
         * status starts at 0, which matches VideoStatusDef.NONE.
         */
        public long appointEndTimeStamp;
        public long appointStartTimeStamp;
        public int layerType;
        public long realEndTimeStamp;
        public long realStartTimeStamp;
        public int taskType;
        public String videoID = "";
        public String missionId = "";
        public String missionYbh = "";
        public String content = "";
        public String xzqdm = "";
        public String xzqmc = "";
        public int status = 0;
    }

    //视频预约状态
    public static class VideoStatusDef {
        public static final int NONE = 0;
        public static final int SUSPENDING = 1;
        public static final int REJECTED = 2;
        public static final int READY = 3;
        public static final int CANCELED = 4;
        public static final int DEPRECATED = 6;
        public static final int COMPLETED_SELF = 51;
        public static final int COMPLETED_OTHERS = 52;

        /**
         * There is no code 5. NONE and every undefined code fall to the default label "未预约", and
         * 51 and 52 share "已完成".
         */
        public static String VideoStatusCodeToStr(int code){
            String str;
            switch (code) {
                case SUSPENDING:
                    str = "待受理";
                    break;
                case REJECTED:
                    str = "已拒绝";
                    break;
                case READY:
                    str = "受理同意";
                    break;
                case CANCELED:
                    str = "已取消";
                    break;
                case DEPRECATED:
                    str = "已过期";
                    break;
                case COMPLETED_SELF:
                case COMPLETED_OTHERS:
                    str = "已完成";
                    break;
                default:
                    str = "未预约";
                    break;
            }
            return str;
        }
    }

    //对象存储申请信息
    public static class ApplyOss {
        public int type;
        public String accessKeyId = "";
        public String accessKeySecret = "";
        public String token = "";
        public String endpoint = "";
        public String bucket = "";

        public boolean isValid() {
            // To be valid, type must equal OSSAndOBS.A_LI or OSSAndOBS.HUA_WEI and both key fields
            // must be non-empty. token, endpoint and bucket are not checked, so an instance with
            // an empty bucket still passes.
            return (type == OSSAndOBS.A_LI || type == OSSAndOBS.HUA_WEI) && !TextUtils.isEmpty(accessKeyId)
                    && !TextUtils.isEmpty(accessKeySecret);
        }
    }

    //变更范围
    public static class Bgfw {
        public static final int ztbg = 1;   //整图斑变更
        public static final int bfbg = 2;   //部分变更

        /**
         * The constant names are lower case; codes other than 1 and 2 give "".
         */
        public static String BgfwCodeToStr(int code){
            String str = "";
            switch (code) {
                case ztbg:
                    str = "整图斑变更";
                    break;
                case bfbg:
                    str = "部分变更";
                    break;
            }
            return str;
        }
    }

    //设备类型
    public static class DeviceTypeDef {
        public static final int GJXF = 1;   //国家下发
        public static final int ZXCG = 2;   //自行采购

        /**
         * Any code other than GJXF, including 0 and negatives, is reported as "自行采购".
         */
        public static String DeviceTypeCodeToStr(int code){
            String str;
            switch (code) {
                case GJXF:
                    str = "国家下发";
                    break;
                default:
                    str = "自行采购";
                    break;
            }
            return str;
        }
    }

    //用户类型
    public static class UserTypeDef {
        public static final int JZ = 1;     //举证用户
        public static final int HC = 2;     //核查用户

        /**
         * Codes other than 1 and 2 give "其他". This table is separate from UserType, though both
         * use 1 and 2, so a stored value has to be read with the table that wrote it.
         */
        public static String UserTypeCodeToStr(int code){
            String str;
            switch (code) {
                case JZ:
                    str = "举证用户";
                    break;
                case HC:
                    str = "核查用户";
                    break;
                default:
                    str = "其他";
                    break;
            }
            return str;
        }
    }

}
