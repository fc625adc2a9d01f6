/*
 * Keeps a local SQLite file of operation records and rebuilds it from a list. rebuildOperRecordDb
 * deletes the file and drops any open handle, initDatabase restores the file from the bundled
 * asset and opens it, and saveOperRecord writes each record before the connection is closed. The
 * shared connection field means saveOperRecord works only between initDatabase and that close.
 * collectObjIds is a static helper that uses a record list and never the database.
 */
package com.garralin.cloudquery_cqhxjs.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 描述：操作记录数据库
 */
public class OperRecordDatabase {

	private static OperRecordDatabase instance = null;
	private Context context = null;
	private SQLiteDatabase database = null;

	private OperRecordDatabase(Context context) {
		this.context = context;
	}

	/**
	 * Lazy creation with no locking; later calls ignore their context argument and return the
	 * instance built with the first one.
	 */
	public static OperRecordDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new OperRecordDatabase(context);
		}
		return instance;
	}

	private int count = 0;

	/**
	 * 初始化数据库
	 * 
	 * @param context
	 * @param dbName
	 * @param sb
	 * @return
	 */
	private boolean initDatabase(Context context, String dbName, StringBuffer sb) {
		// Returns true at once when a connection is already open. Otherwise a missing file is
		// recreated by exporting the Gallery_OperRecord.db asset into GALLERY_DB_DIR_PATH; this
		// helps only when dbName is that same path, as in rebuildOperRecordDb. An open failure is
		// logged and its message left in sb.
		boolean ret = false;
		sb.setLength(0);
		if (database == null) {
			File file = new File(dbName);
			if (!file.exists()) {
				PubDef.exportAssetFile(context, SurveyApp.GALLERY_DB_DIR_PATH,
						"Gallery_OperRecord.db");
			}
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

	private boolean saveOperRecord(OperRecord operRecord, StringBuffer sb) {
		// Upsert keyed on f_id: a lookup picks update or insert, both with bound parameters.
		// String fields go through StringUtil.getString with an empty-string default, while
		// objType, operOri and operType are bound as they are. A null record or an empty id is
		// rejected with a message in sb.
		boolean ret = true;
		sb.setLength(0);
		if (operRecord != null && !TextUtils.isEmpty(operRecord.getId())) {
			Cursor cu = null;
			try {
				String selectSQL = String.format(Locale.getDefault(),
						"select * from %s where f_id = ?", "operrecord");
				cu = database.rawQuery(selectSQL,
						new String[] { operRecord.getId() });
				String sql;
				Object[] args;
				boolean hasRecord = cu.moveToNext();
				if (hasRecord) {
					sql = String
							.format(Locale.getDefault(),
									"update %s set f_objtype = ?, f_objid = ?, f_parentobjid = ?, f_opttime = ?, f_optuserid = ?, f_optori = ?, f_opttype = ?, f_data = ? where f_id = ?",
									"operrecord");
					args = new Object[] { operRecord.getObjType(),
									StringUtil.getString(
											operRecord.getObjId(), ""),
									StringUtil.getString(
											operRecord.getParentObjId(), ""),
									StringUtil.getString(
											operRecord.getOperTime(), ""),
									StringUtil.getString(
											operRecord.getOperUserid(), ""),
									operRecord.getOperOri(),
									operRecord.getOperType(), StringUtil
											.getString(operRecord.getData(), ""),
									operRecord.getId() };
				} else {
					sql = String
							.format(Locale.getDefault(),
									"insert into %s(f_id, f_objtype, f_objid, f_parentobjid, f_opttime, f_optuserid, f_optori, f_opttype, f_data) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
									"operrecord");
					args = new Object[] { operRecord.getId(),
									operRecord.getObjType(), StringUtil
											.getString(operRecord.getObjId(),
													""), StringUtil
											.getString(
													operRecord.getParentObjId(),
													""), StringUtil.getString(
											operRecord.getOperTime(), ""),
									StringUtil.getString(
											operRecord.getOperUserid(), ""),
									operRecord.getOperOri(),
									operRecord.getOperType(), StringUtil
											.getString(operRecord.getData(), "") };
				}
				database.execSQL(sql, args);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
				sb.append("insertOperRecordToDb error: " + e.getMessage());
				ret = false;
			} finally {
				if (cu != null) {
					cu.close();
					cu = null;
				}
			}
		} else {
			sb.append("insertOperRecordToDb: operRecord cannot be null");
			ret = false;
		}
		return ret;
	}

	public static boolean collectObjIds(List<OperRecord> operRecordList,
			List<String> objIdList, StringBuffer sb) {
		// Fills objIdList with distinct ids in first-seen order: type 1 records give their objId,
		// type 3 records give their parentObjId, and other types are skipped. For example types
		// 1(A), 3(parent A), 3(parent B) yield [A, B]. The method always returns true.
		sb.setLength(0);
		if (objIdList != null) {
			objIdList.clear();
		}
		if (!CollectionUtil.isEmpty(operRecordList)) {
			for (OperRecord operRecord : operRecordList) {
				String objId = null;
				if (operRecord.getObjType() == 1) {
					objId = StringUtil.getString(operRecord.getObjId(), "null",
							"");
				} else if (operRecord.getObjType() == 3) {
					objId = StringUtil.getString(
							operRecord.getParentObjId(), "null", "");
				}
				if (!TextUtils.isEmpty(objId) && !objIdList.contains(objId)) {
					objIdList.add(objId);
				}
			}
		}
		return true;
	}
	private int maxSize = 10*1024;
	private int index = 0;
	private Media media = new Media();

	/**
	 * 重新生成操作记录库
	 * 
	 * @param operRecordList 操作记录列表
	 * @param sb 失败信息
	 * @return 是否成功
	 */
	public boolean rebuildOperRecordDb(List<OperRecord> operRecordList,
			StringBuffer sb) {
		// Deleting the file first makes initDatabase export a fresh copy of the asset, so rows
		// from earlier runs are dropped before the list is written.
		sb.setLength(0);
		// 删除本地已有文件数据库
		File file = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator
				+ "Gallery_OperRecord.db");
		if (file.exists()) {
			file.delete();
		}
		// initDatabase only opens a file when database is null, so the old handle must be closed
		// and cleared here or the new copy would never be opened.
		if (database != null) {
			database.close();
			database = null;
		}
		if (!initDatabase(context, SurveyApp.GALLERY_DB_DIR_PATH
				+ File.separator + "Gallery_OperRecord.db", sb)) {
			return false;
		}
		if (CollectionUtil.isNotEmpty(operRecordList)) {
			for (OperRecord operRecord : operRecordList) {
				// The first failing record stops the rebuild; records saved before it stay in the
				// file, and sb holds that record's error.
				if (!saveOperRecord(operRecord, sb)) {
					database.close();
					database = null;
					return false;
				}
			}
		}
		if (database != null) {
			database.close();
		}
		return true;
	}
}
