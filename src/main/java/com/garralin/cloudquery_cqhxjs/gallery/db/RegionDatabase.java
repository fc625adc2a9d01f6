/*
 * Answers region lookups from a SQLite file at SurveyApp.REGION_DB_PATH, by code, by parent code,
 * or by whether a point lies inside a row's stored bounding box. The singleton opens that file in
 * its constructor and all query methods share that one connection; reopenDatabase swaps it for
 * another file, such as the one the static downloadRegionDb writes over REGION_DB_PATH. Query
 * methods clear the StringBuffer on entry and put error text there, while the return value (null,
 * empty or false) carries the result. readFirstLine and writeStringToFile are standalone static
 * file helpers.
 */
package com.garralin.cloudquery_cqhxjs.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 描述：调查地域数据库
 */
public class RegionDatabase {

	private static RegionDatabase instance = null;
	private Context context = null;
	private SQLiteDatabase database = null;

	/**
	 * If the file is missing or fails to open, database stays null and each query's rawQuery
	 * throws into its catch block until reopenDatabase succeeds.
	 */
	private RegionDatabase(Context context) {
		this.context = context;
		StringBuffer buffer = new StringBuffer();
		if (!initDatabase(context, SurveyApp.REGION_DB_PATH, buffer)) {
			instance = null;
		}
	}

	public static RegionDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new RegionDatabase(context);
		}
		return instance;
	}


 /**
	 * 
	 * 从txt文件中读取第一行
	 * 
	 * @param file
	 * @return
	 */
	public static String readFirstLine(File file) {
		// Returns null when the file is null, missing, empty or unreadable; otherwise the first
		// line decoded as UTF-8, without its line terminator.
		String ret = null;
	 try {
	 if (file != null && file.exists()) {
	 InputStream instream = new FileInputStream(file);
	 if (instream != null) {
	 try {
	 InputStreamReader inputreader = null;
	 inputreader = new InputStreamReader(instream, "UTF-8");
	 BufferedReader buffreader = new BufferedReader(inputreader);
	 ret = buffreader.readLine();
	 } finally {
	 instream.close();
	 }
	 }
	 }
	 } catch (Exception e) {
	 e.printStackTrace();
	 }
	 return ret;	
     }
	/**
	 * 初始化数据库
	 * 
	 * @param context
	 * @param dbName
	 * @param sb
	 * @return
	 */
	private boolean initDatabase(Context context, String dbName, StringBuffer sb) {
		boolean ret = false;
		sb.setLength(0);
		if (database == null) {
			File file = new File(dbName);
			if (!file.exists()) {
				return ret;
			}
			try {
				database = SQLiteDatabase.openDatabase(dbName, null,
						SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e) {
				sb.append("initDb: " + e.getMessage());
				LogWriter.writeErrorLog(context, "initDb: " + e.getMessage());
				return ret;
			}
		}
		return true;
	}

	/**
	 * 下载数据库
	 * 
	 * @param handlerRead
	 *            数据读取进度
	 * @param url
	 *            下载地址
	 * @param sb
	 *            下载错误信息
	 * @return 是否成功下载
	 */
	public static boolean downloadRegionDb(Handler handlerRead, String url,
			StringBuffer sb) {
		// Fetches url as a full GET with progress sent to handlerRead, holding the whole body in
		// memory before the file is touched. When the request fails nothing is written and false
		// is returned.
		boolean ret = false;
		File dir = new File(PubDef.APP_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		PubDef.GwBytes buffrdat = new PubDef.GwBytes();
		NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		httpConfig.isFullUrl = true;
		httpConfig.strUrl = url;
		httpConfig.handlerRead = handlerRead;
		if (NetworkUtil.SendToServer_Get_Thread(httpConfig, buffrdat,
				new HashMap<String, String>(), sb)) {
			try {
				File file = new File(SurveyApp.REGION_DB_PATH);
				// Unlinking first leaves any open handle on the old file while the new one is written.
				if (file.exists()) {
					file.delete();
				}
				// A failed write closes and deletes the partial file and rethrows, so the outer
				// catch records it in sb and returns false. The instance's open connection is left
				// as is; reopenDatabase is what switches to the new file.
				FileOutputStream fout = new FileOutputStream(file);
				try {
					fout.write(buffrdat.buf);
					fout.close();
				} catch (Exception e) {
					fout.close();
					file.delete();
					throw e;
				}
				ret = true;
			} catch (Exception e) {
				sb.append("downloadRegionDb error: ");
				sb.append(e.toString());
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * 保存地域信息文件
	 * 
	 * @param text
	 * @param file
	 * @return
	 */
	public static boolean writeStringToFile(String text, File file) {
		// Replaces the file's content: the old file is deleted and an empty one created, so the
		// seek to its length goes to position 0 and the text is written from the start. Mode rwd
		// writes content through to the device on each write. text.getBytes uses the platform
		// default charset. Null arguments or any I/O error give false.
		boolean ret = false;
		if (null == file || null == text) {
			return ret;
		}
		File targetFile = file;
		try {
			if (targetFile.exists()) {// 删除已有文件
				targetFile.delete();
			}
			if (!targetFile.exists()) {// 重新创建文件
				targetFile.getParentFile().mkdirs();
				targetFile.createNewFile();
			}
			// 以随机读写方式写入数据
			RandomAccessFile raf = new RandomAccessFile(targetFile, "rwd");
			try {
				raf.seek(targetFile.length());
				raf.write(text.getBytes());
			} finally {
				raf.close();
			}
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}



	/**
	 * 根据经纬度获取行政区信息
	 * 
	 * @param x经度
	 * @param y纬度
	 * @param level行政区级别
	 * @param sb获取失败信息
	 * @return 行政区信息
	 */
	public RegionEntity getRegionByLocation(double x, double y, int level,
			StringBuffer sb) {
		// The SQL is built with Locale.US so coordinates print with a dot as decimal separator; a
		// comma locale would break the statement. %f prints six decimals, so x = 106.5, y = 29.5,
		// level 3 gives "106.500000 < f_xmax and 106.500000 > f_xmin and 29.500000 < f_ymax and
		// 29.500000 > f_ymin and level = 3". The tests are strict, so a point exactly on a box
		// edge matches nothing.
		sb.setLength(0);
		sb.setLength(0);
		String sql = String
				.format(Locale.US,
						"select xzqdm, xzqmc, level, pcode from %s where %f < f_xmax and  %f > f_xmin and  %f < f_ymax and %f > f_ymin and level = %d",
						"xj",
						x, x, y, y, level);
		Cursor cur = null;
		try {
			cur = database.rawQuery(sql, null);
			// Returns on the first matching row, so when boxes of one level overlap, SQLite's row
			// order decides which wins. Null means no match or an error; only the error leaves
			// text in sb.
			while (cur.moveToNext()) {
				RegionEntity entity = new RegionEntity();
				entity.setCode(StringUtil.getString(cur.getString(0), "null",
						""));
				entity.setName(StringUtil.getString(cur.getString(1), "null",
						""));
				entity.setLevel(cur.getInt(2));
				entity.setPcode(StringUtil
						.getString(cur.getString(3), "null", ""));
				return entity;
			}
		} catch (Exception e) {
			sb.append("getRegionName error: ");
			sb.append(e.toString());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return null;
	}

	/**
	 * 根据地域Id，获取地域名称
	 * 
	 * @param code
	 *            地域Id
	 * @param sb获取失败消息
	 * @return 地域名称
	 */
	public String getRegionNameByCode(String code, StringBuffer sb) {
		sb.setLength(0);
		Cursor cur = null;
		String name = null;
		try {
			String sql = String.format(Locale.getDefault(),
					"select xzqmc from %s where xzqdm = ?", "xj");
			// String.valueOf turns a null code into the text "null", so a null argument looks up
			// that literal instead of throwing. Returns null when no row matches.
			cur = database.rawQuery(sql, new String[] { String.valueOf(code) });
			if (cur.moveToNext()) {
				name =  StringUtil.getString(cur.getString(0),
						"null", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			sb.append("getRegionNameByCode error: "+e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return name;
	}

	/**
	 * 根据经纬度，获取行政区名称
	 * 
	 * @param x
	 *            经度
	 * @param y
	 *            纬度
	 * @param names
	 *            行政区名称
	 * @param sb获取失败消息
	 * @return 查询是否成功
	 */
	public boolean getRegionNamesByLocation(double x, double y,
			List<String> names, StringBuffer sb) {
		// Same box test as getRegionByLocation, fixed at level 3 and collecting every match, so a
		// point inside overlapping boxes yields several names. names is cleared first, so after an
		// error it may hold a partial list while false is returned.
		sb.setLength(0);
		names.clear();
		sb.setLength(0);
		String sql = String
				.format(Locale.US,
						"select xzqmc from %s where %f < f_xmax and  %f>f_xmin and  %f< f_ymax and %f>f_ymin and level = 3",
						"xj", x, x, y, y);
		Cursor cur = null;
		boolean ret = false;
		try {
			cur = database.rawQuery(sql, null);
			while (cur.moveToNext()) {
				names.add(cur.getString(0));
			}
			// No finally block here, so the cursor is closed on this success path and again in the
			// catch.
			cur.close();
			ret = true;
		} catch (Exception e) {
			if (cur != null) {
				cur.close();
			}
			sb.append("getRegionName error: ");
			sb.append(e.toString());
			ret = false;
		}
		return ret;
	}
	
	/**
	 * 根据地域编码获取上级地域编码
	 * 
	 * @param code
	 * @param sb获取失败消息
	 * @return 上级地域编码
	 */
	public String getParentCode(String code, StringBuffer sb) {
		sb.setLength(0);
		Cursor cur = null;
		String parentCode = null;
		try {
			String sql = String.format(Locale.getDefault(),
					"select pcode from %s where xzqdm = ?", "xj");
			cur = database.rawQuery(sql, new String[] { String.valueOf(code) });
			if (cur.moveToNext()) {
				parentCode =  StringUtil.getString(cur.getString(0),
						"null", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			sb.append("getRegionNameByCode error: "+e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return parentCode;
	}
	
	/**
	 * 根据经纬度，获取行政区Code
	 * 
	 * @param x
	 *            经度
	 * @param y
	 *            纬度
	 * @param codes
	 *            行政区Code
	 * @param sb获取失败消息
	 * @return 查询是否成功
	 */
	public boolean getRegionCodesByLocation(double x, double y,
			List<String> codes, StringBuffer sb) {
		// Code counterpart of getRegionNamesByLocation: the same level-3 box test, collecting
		// xzqdm values instead of names.
		sb.setLength(0);
		codes.clear();
		sb.setLength(0);
		String sql = String
				.format(Locale.US,
						"select xzqdm from %s where %f < f_xmax and  %f>f_xmin and  %f< f_ymax and %f>f_ymin and level = 3",
						"xj", x, x, y, y);
		Cursor cur = null;
		boolean ret = false;
		try {
			cur = database.rawQuery(sql, null);
			while (cur.moveToNext()) {
				codes.add(cur.getString(0));
			}
			cur.close();
			ret = true;
		} catch (Exception e) {
			if (cur != null) {
				cur.close();
			}
			sb.append("getRegionName error: ");
			sb.append(e.toString());
			ret = false;
		}
		return ret;
	}

	/**
	 * 根据地域编码获取区域信息
	 * 
	 * @param code
	 * @param sb获取失败消息
	 * @return
	 */
	public RegionEntity getRegionByCode(String code, StringBuffer sb) {
		sb.setLength(0);
		Cursor cur = null;
		try {
			String sql = String
					.format(Locale.getDefault(),
							"select xzqdm, xzqmc, level, pcode from %s where xzqdm = ?",
							"xj");
			// The loop returns on its first row, so it acts as an if; null means no row or an
			// error, told apart by sb.
			cur = database.rawQuery(sql, new String[] { String.valueOf(code) });
			while (cur.moveToNext()) {
				RegionEntity entity = new RegionEntity();
				entity.setCode(StringUtil.getString(cur.getString(0), "null",
						""));
				entity.setName(StringUtil.getString(cur.getString(1), "null",
						""));
				entity.setLevel(cur.getInt(2));
				entity.setPcode(StringUtil
						.getString(cur.getString(3), "null", ""));
				return entity;
			}
		} catch (Exception e) {
			e.printStackTrace();
			sb.append("getRegionByCode error: ").append(e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return null;
	}
	
	/**
	 * 根据上级行政区Code获取下级区域信息
	 * 
	 * @param code
	 * @param sb获取失败消息
	 * @return
	 */
	public List<RegionEntity> getChildRegions(String code, StringBuffer sb) {
		sb.setLength(0);
		// Returns an empty list when code has no children and null only when the query fails, so
		// callers can tell the two cases apart.
		List<RegionEntity> regions = new ArrayList<RegionEntity>();
		Cursor cur = null;
		try {
			String sql = String
					.format(Locale.getDefault(),
							"select xzqdm, xzqmc, level, pcode from %s where pcode = ?",
							"xj");
			cur = database.rawQuery(sql, new String[] { String.valueOf(code) });
			while (cur.moveToNext()) {
				RegionEntity entity = new RegionEntity();
				entity.setCode(StringUtil.getString(cur.getString(0), "null",
						""));
				entity.setName(StringUtil.getString(cur.getString(1), "null",
						""));
				entity.setLevel(cur.getInt(2));
				entity.setPcode(StringUtil
						.getString(cur.getString(3), "null", ""));
				regions.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sb.append("getRegionByCode error: ").append(e.getMessage());
			return null;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return regions;
	}

	/**
	 * 获取区域名称
	 * 
	 * @param code
	 * @param sb
	 * @return
	 */
	public String getRegionName(String code, StringBuffer sb) {
		Cursor cur = null;
		// Unlike getRegionNameByCode, an unknown code and a failed query both return an empty
		// string, not null; only sb shows the failure. The finally block still closes the cursor
		// after these returns.
		sb.setLength(0);
		try {
			String sql = String.format(Locale.getDefault(),
					"select xzqmc from %s where xzqdm = ?", "xj");
			cur = database.rawQuery(sql, new String[] { String.valueOf(code) });
			while (cur.moveToNext()) {
				return StringUtil.getString(cur.getString(0), "null", "");
			}
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			sb.append("getRegionByCode error: ").append(e.getMessage());
			return "";
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * 重新打开数据库
	 * 
	 * @param dbName
	 * @param sb
	 * @return
	 */
	public boolean reopenDatabase(String dbName, StringBuffer sb) {
		// Nothing changes and false is returned when dbName does not exist. Otherwise the current
		// connection is closed before dbName is opened; if opening throws, the singleton reference
		// is cleared so the next getInstance builds a new object that opens REGION_DB_PATH again.
		boolean ret = false;
		sb.setLength(0);
		File file = new File(dbName);
		if (file.exists()) {
			try {
				if (database != null) {
					database.close();
				}
				database = SQLiteDatabase.openDatabase(dbName, null,
						SQLiteDatabase.OPEN_READWRITE);
				ret = true;
			} catch (Exception e) {
				instance = null;
				sb.append("updateDb: ").append(e.getMessage());
			}
		}
		return ret;
	}
}
