/*
 * Shared constants for cloud-detection analysis: broadcast actions, display labels and exchange
 * names for analysis types, picture sizes, polling intervals, and date and number formats.
 * getLandOwnerCharacter fills a static code-to-label map on first use, and getLandOwnerCharater
 * reads through it. getCloudAnalyzeModeByName and getLocalIdFieldName both branch on exact name
 * strings, and the four basic names they share are also listed in CLOUD_ANALYZE_TYPE.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class Constant {

	/**
	 * Intent action strings. A receiver only matches an intent that carries exactly the same text,
	 * so renaming one breaks every sender and receiver pairing that uses it.
	 */
	public static final String BROADCAST_NEW_CLOUD_RESULT = "new.cloud.result";
	public static final String BROADCAST_NEW_CLOUD_BASIC = "basic.cloud.add";
	public static final String BROADCAST_NEW_CLOUD_VIP = "vip.cloud.add";
	public static final String BROADCAST_ANALYZE_TYPE_CHANGE = "analyze.type.change";
	public static final String BROADCAST_NO_CLOUD_RESULT = "cloud.result.none";
	public static final String BROADCAST_RENAME_CLOUD = "cloud.rename";

	/**
	 * Holds the same four names, in the same order, as ANALYZE_TYPE_EXCHANGE_LAND through PLAN and
	 * INIT_ANALYZE_TYPES; these are the names that get mode 1 and the id key.
	 */
	public static final String[] CLOUD_ANALYZE_TYPE = {"地类分析","权属分析", "基本农田分析", "规划分析"};

	public static final String INIT_ANALYZE_TYPES = "地类分析、权属分析、基本农田分析、规划分析";

	/**
	 * Display labels differ from the exchange names below, so a label like this one matches no
	 * branch of getCloudAnalyzeModeByName and falls through to mode 4.
	 */
	public static final String ANALYZE_TYPE_SHOW_LAND = "土地分类";
	public static final String ANALYZE_TYPE_SHOW_OWNERSHIP = "土地权属";
	public static final String ANALYZE_TYPE_SHOW_PRIMEFARM = "基本农田";
	public static final String ANALYZE_TYPE_SHOW_PLAN = "土地规划";
	public static final String ANALYZE_TYPE_SHOW_REMOTE = "最新影像";
	public static final String ANALYZE_TYPE_SHOW_LANDGRADE = "耕地等别";
	public static final String ANALYZE_TYPE_SHOW_STHX = "生态红线";
	public static final String ANALYZE_TYPE_SHOW_MULTIYEAR_LAND = "多年现状";
	public static final String ANALYZE_TYPE_SHOW_MULTIYEAR_REMOTE = "多年影像";
	public static final String ANALYZE_TYPE_SHOW_MULTIYEAR_PLAN = "多年土地规划";
	public static final String ANALYZE_TYPE_SHOW_MULTIYEAR_FARM = "多年基本农田";
	
	
	public static final String ANALYZE_TYPE_SHOW_JBNTBH = "综合分析";
	public static final String ANALYZE_TYPE_SHOW_GJFJQ = "国家风景区";
	public static final String ANALYZE_TYPE_SHOW_GJGY = "国家公园";
	public static final String ANALYZE_TYPE_SHOW_GJZRBHQ = "国家自然保护区";
	public static final String ANALYZE_TYPE_SHOW_GQZRBHQ = "保护区(国情)";
	public static final String ANALYZE_TYPE_SHOW_DZFX = "地灾风险等级";
	public static final String ANALYZE_TYPE_SHOW_DZYH = "地灾隐患点";
	public static final String ANALYZE_TYPE_SHOW_NDJCCG = "监测成果";
	public static final String ANALYZE_TYPE_SHOW_SPBA = "审批备案";
	/**
	 * Unlike most labels, this one and SHOW_PROOF equal their exchange names; SHOW_PROOF therefore
	 * gets mode 2, while SHOW_WFYDFX is in no list and gets 4.
	 */
	public static final String ANALYZE_TYPE_SHOW_WFYDFX = "违法用地分析";
	public static final String ANALYZE_TYPE_SHOW_PROOF = "举证成果分析";
	public static final String ANALYZE_TYPE_SHOW_ZRBHQ = "自然保护地";
	
	/**
	 * Exchange names are compared as plain strings; EXCHANGE_ZRBHQ and EXCHANGE_SPBA are in the
	 * mode 2 list, and EXCHANGE_SPBA also takes the id key.
	 */
	public static final String ANALYZE_TYPE_EXCHANGE_JBNTBH = "基本农田保护";
	public static final String ANALYZE_TYPE_EXCHANGE_STHX = "生态红线分析";
	public static final String ANALYZE_TYPE_EXCHANGE_GJFJQ = "国家风景区分析";
	public static final String ANALYZE_TYPE_EXCHANGE_GJGY = "国家公园分析";
	public static final String ANALYZE_TYPE_EXCHANGE_GJZRBHQ = "国家自然保护区分析";
	public static final String ANALYZE_TYPE_EXCHANGE_GQZRBHQ = "国情自然保护区分析";
	public static final String ANALYZE_TYPE_EXCHANGE_DZFX = "地灾风险等级分析";
	public static final String ANALYZE_TYPE_EXCHANGE_DZYH = "地灾隐患分析";
	public static final String ANALYZE_TYPE_EXCHANGE_NDJCCG = "年度监测成果";
	public static final String ANALYZE_TYPE_EXCHANGE_SPBA = "审批备案分析";
	public static final String ANALYZE_TYPE_EXCHANGE_WFYDFX = "违法用地分析";
	public static final String ANALYZE_TYPE_EXCHANGE_ZRBHQ = "自然保护区分析";
	public static final String ANALYZE_TYPE_EXCHANGE_PROOF = "举证成果分析";

	public static final String ANALYZE_TYPE_EXCHANGE_LAND = "地类分析";
	public static final String ANALYZE_TYPE_EXCHANGE_OWNERSHIP = "权属分析";
	public static final String ANALYZE_TYPE_EXCHANGE_PRIMEFARM = "基本农田分析";
	public static final String ANALYZE_TYPE_EXCHANGE_PLAN = "规划分析";
	/**
	 * Gives mode 2 when matched exactly, and mode 3 when it is the prefix of a longer name.
	 */
	public static final String ANALYZE_TYPE_EXCHANGE_REMOTE = "遥感影像分析";
	public static final String ANALYZE_TYPE_EXCHANGE_LANDGRADE = "耕地等别分析";
	
	/**
	 * 项目用地审批
	 */
	public static final String ANALYZE_TYPE_EXCHANGE_CQJSYDPZ = "建设用地批准";
	/**
	 * Like other exchange names outside the listed branches, CQJSYDPZ, CQJSYDGY and CQTDCB fall
	 * through to mode 4 and the cloudId key.
	 */
	public static final String ANALYZE_TYPE_EXCHANGE_CQJSYDGY = "建设用地供应";
	public static final String ANALYZE_TYPE_EXCHANGE_CQTDCB = "土地储备分析";
	
	/**
	 * 矿产资源
	 */
	public static final String ANALYZE_TYPE_EXCHANGE_KQSP = "矿权审批分析";
	/**
	 * 自然保护地
	 */
	public static final String ANALYZE_TYPE_EXCHANGE_KEYAREA = "自然保护地(地方报备)分析";
	public static final String ANALYZE_TYPE_EXCHANGE_KEYAREAWATER = "自然保护地_水(涉密)分析";
	
	/**
	 * 云检测图片
	 */
	public static final int PIC_WIDTH = 265;
	public static final int PIC_HEIGHT = 213;
	public static final int PIC_DIST_SCALE = 2;

	/**
	 * 云检测默认每次查询最大亩数
	 */
	public static final int MAX_CLOUD_QUERY_MJ = 1000;

	
	/**
	 * 合法图斑4个角的最小个数
	 */
	public static final int CLOUD_POINT_LENGTH = 40;

	
	/**
	 * 耕地等别为0时，此地不是耕地
	 */
	public static final String STR_NO_LANDGRADE = "非耕地";
	
	/**数据无效的数量*/
	public static final String CLOUD_RESULT_COUNT_INVAL = "0";
	
	/**数据无效的面积*/
	public static final String CLOUD_RESULT_MJ_INVAL = "0.00";
	
	/**当没有新的云检测结果时，轮询timer获取云检测结果的时间间隔，单位ms,20s一次*/
	public final static int GET_CLOUD_RESULT_INTERVAL = 20*1000;
	
	/**当云检测结果中存在网络问题或者空间信息有问题时，轮询timer获取云检测结果的时间间隔，单位ms,5min一次*/
	public final static int FAIL_RESULT_INTERVAL = 5*60*1000;
	
	/**
	 * 广播接收器刷新地图上云检测图斑的间隔
	 */
	public static final int MAP_CLOUD_TIP_TIME = 3000;

	/**
	 * 云检测错误时间：服务端格式与显示格式(不显示时分秒)
	 */
	public static final SimpleDateFormat SDF_CLOUD_ERROR_SERVER = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Paired with SDF_CLOUD_ERROR_SERVER: parse server text with that format and format it with
	 * this one to drop the time of day. Both use the default locale, unlike the request-time
	 * formats.
	 */
	public static final SimpleDateFormat SDF_CLOUD_ERROR_DISPLAY = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());
	/**
	 * 云检测的开始分析时间/当前系统时间(入库)
	 */
	public static final SimpleDateFormat SDF_REQUESTTIME_DB = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * 云检测的开始分析时间(显示)
	 */
	public static final SimpleDateFormat SDF_REQUESTTIME_DISPLAY = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm", Locale.CHINA);
	
	/**
	 * 云检测查询的时间标签
	 */
	public static final SimpleDateFormat SDF_TEMPORAL_SERVER = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINA);
	/**
	 * Has the same date fields as SDF_TEMPORAL_SERVER but no separators, so converting between
	 * server and exchange form means parsing with one and formatting with the other.
	 */
	public static final SimpleDateFormat SDF_TEMPORAL_EXCHANGE = new SimpleDateFormat("yyyyMMdd",
			Locale.CHINA);
	
	/**
	 * 显示DecimalFormat格式
	 */
	public static final DecimalFormat DF_CLOUD_RESULT_DISPLAY = new DecimalFormat("#0.00");

	/**
	 * Static cache from ownership code to label, shared by all callers; it stays empty until the
	 * first getLandOwnerCharacter call fills it.
	 */
	private static HashMap<String, String> landOwnerCharacterMap = new HashMap<String, String>();

	/**
	 * Returns the cached map object itself, so a caller's edits persist; if a caller clears it,
	 * the next call refills the eight defaults.
	 */
	public static HashMap<String, String> getLandOwnerCharacter() {
		if (landOwnerCharacterMap.isEmpty()) {
			landOwnerCharacterMap.put("lx10", "国有土地所有权");
			landOwnerCharacterMap.put("lx20", "国有土地使用权");
			landOwnerCharacterMap.put("lx30", "集体土地所有权");
			landOwnerCharacterMap.put("lx31", "村民小组");
			landOwnerCharacterMap.put("lx32", "村集体经济组织");
			landOwnerCharacterMap.put("lx33", "乡集体经济组织");
			landOwnerCharacterMap.put("lx34", "其他农民集体经济组织");
			landOwnerCharacterMap.put("lx40", "集体土地使用权");
		}
		return landOwnerCharacterMap;
	}

	/**
	 * 根据代码获得土地权属性质图例名字
	 */
	public static String getLandOwnerCharater(String charcter){
		// The result stays null for null or empty input and for any code not in the map; lookup is
		// exact, so lx31 finds its label but LX31 does not.
		String value = null;
		if(TextUtils.isEmpty(charcter)){
			return value;
		}
		HashMap<String, String> map = Constant.getLandOwnerCharacter();
		Set<String> keys = map.keySet();
		if(keys.contains(charcter)){
			value = map.get(charcter);
		}
		return value;
	}
	
	/**
	 * 根据云检测类型名称， 获得获得云检测类型id
	 */
	public static int getCloudAnalyzeModeByName(String AnalyzeType) {
		// -1 is only returned for null or empty input; every other unmatched name gets 4.
		int mode = -1;
		if (TextUtils.isEmpty(AnalyzeType)) {
			return mode;
		}

		// Comparisons are exact and case-sensitive, and their order matters because the startsWith
		// test below only sees names that missed these lists.
		if (AnalyzeType.equals("地类分析") || AnalyzeType.equals("权属分析")
				|| AnalyzeType.equals("基本农田分析")
				|| AnalyzeType.equals("规划分析")) {
			return 1;
		}else if (AnalyzeType.equals("审批备案分析")
				|| AnalyzeType.equals("自然保护区分析")
				|| AnalyzeType.equals("遥感影像分析")
				|| AnalyzeType.equals("年度监测成果")
				|| AnalyzeType.equals("举证成果分析")){
			return 2;
		} else if (AnalyzeType.startsWith("遥感影像分析") || AnalyzeType.startsWith("地类分析")) {
			return 3;
		}

		// Fallback for every other non-empty name, including display labels and exchange names
		// absent from the lists above.
		return 4;
	}
	
	/**
	 * 获得本地分析存储的主键字段名称
	 */
	public static String getLocalIdFieldName(CloudQueryItem item) {
		// Stays null when the item is null or its name is empty; otherwise one of two column names
		// is chosen.
		String cloudIdName = null;
		if(item == null || TextUtils.isEmpty(item.getName())) return cloudIdName;
		// A String switch compares with equals, so names must match exactly; the four basic types
		// and EXCHANGE_SPBA share the id key, and every other name gets cloudId.
		switch (item.getName()) {
		case "地类分析":
		case "权属分析":
		case "基本农田分析":
		case "规划分析":
		case "审批备案分析":
			cloudIdName = "id";
			break;

		default:
			cloudIdName = "cloudId";
			break;
		}
		return cloudIdName;
	}
}
