package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends requests to the server and parses the JSON replies into the caller's beans. Each method
 * empties strErrMsg and returns false when the request or the parsing fails.
 */
public class SurveyLogic
{
	/**
	 * Used for the county-name lookup in previewShareCloud.
	 */
	private Context mContext;

	//----------------------------------------------------------------
	// 在线预约
	// 添加预约点
	public boolean onlineAppointaddOneParam(String appointId, String xzqmc, double x, double y, double angel, int tag, StringBuffer strErrMsg)
	{
		strErrMsg.setLength(0);
		GwJSONObject gwJson = new GwJSONObject();
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		// %s on a double uses Double.toString. For example 116.5 becomes "116.5", but 0.0001
		// becomes "1.0E-4".
		config.strUrl = String.format("/onlineAppoint/addOneParam.action?xzqdm=%s&x=%s&y=%s&angel=%s&tag=%s&appointId=%s",
				xzqmc,
				x, y, angel, tag, appointId);
		Log.i("test", "strUrl：" + config.strUrl);
		return SendToServer_Get_Thread(config, gwJson, strErrMsg);
	}

	/**
	 * Fills cloudServices with the shared cloud query results for shareId. The list is emptied
	 * first, even when the request then fails.
	 */
	public boolean previewShareCloud(String shareId, List<CloudService> cloudServices, StringBuffer strErrMsg)
	{
		if (cloudServices == null)
		{
			strErrMsg.append("cloudServices cannot be null");
			return false;
		}
		strErrMsg.setLength(0);
		// The list is cleared before the request. A failed request leaves it empty; an exception
		// partway through parsing leaves the entries added so far.
		cloudServices.clear();

		String postData = String.format("shareId=%s", shareId);
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = "/cloudQueryShare/preview.action";
		GwJSONObject gwJson = new GwJSONObject();

		if (!SendToServer_Post_Thread(config, postData, gwJson, strErrMsg))
			return false;

		try
		{
			JSONArray array = gwJson.getJSONArray("data");
			if (array != null && array.length() > 0)
			{
				for (int i = 0; i < array.length(); i++)
				{
					GwJSONObject obj = new GwJSONObject(array.get(i));
					if (obj == null)
						continue;

					CloudService cs = new CloudService();
					cs.id = obj.getString("id", "null", "");
					cs.bh = obj.getString("num", "null", "");
					String relId = obj.getString("relId", "null", "");
					// A relId equal to the record's own id marks a top-level record, so parentId
					// is set only when the two differ.
					if (!relId.equals(cs.id))
						cs.parentId = relId;

					String areaName = StringUtil.getString(obj.getString("name"), "null", "");
					cs.locationName = areaName;
					cs.regionCode = obj.getString("xzqdm", "null", "");
					//根据行政区规代码查询行政区名称
					if (!TextUtils.isEmpty(cs.regionCode))
					{
						PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
						// When the lookup fails, regionName keeps its default and the record is
						// still added.
						boolean b = UserDbManager.getInstance(mContext).getCountyNameByCode(cs.regionCode, countyInfo, strErrMsg);
						//查询成功后，行政区名称赋值给CloudService对象
						if (b)
						{
							cs.regionName = countyInfo.name;
						}
					}
					cs.requestTime = obj.getString("querytime", "null", "");
					cs.resultTime = obj.getString("replyTime", "null", "");
					cs.url = obj.getString("result", "null", "");
					cs.mj = obj.getDouble("area", 0);
					int collect = obj.getInt("isCollect", 0);
					// Any nonzero isCollect counts as a favorite.
					cs.isFavorite = (collect != 0);

					String param = obj.getString("param", "null", "");
					if (!TextUtils.isEmpty(param))
					{
						GwJSONObject objParam = new GwJSONObject(new JSONObject(param));
						if(objParam!=null){
							cs.picWidth = objParam.getInt("width", 0);
							cs.picHeight = objParam.getInt("height", 0);

							String anlysedisplay = objParam.getString("anlysedisplay", "null", "");
							cs.analyzeType_choose = anlysedisplay;

							String analyzetype = objParam.getString("analyzetype", "null", "");
							cs.analyzeType_exchange = analyzetype;

							// 范围依次取 sourceRange、range2000、range
							if(objParam.has("sourceRange")){
								cs.wkt = objParam.getString("sourceRange", "null", "");
							}else if(objParam.has("range2000")){
								cs.wkt = objParam.getString("range2000", "null", "");
							}else{
								cs.wkt = objParam.getString("range", "null", "");
							}

							// Must run after the range choice above, so the WKB shape always
							// matches the chosen WKT.
							cs.shape = GeometryUtil.getWkbFromWkt(cs.wkt);

							// The center is set only when both lat and lon are present; with just
							// one, both keep their defaults.
							if(objParam.has("lat") && objParam.has("lon")){
								cs.centerLat = StringUtil.getDouble(objParam.getString("lat"),0.0);
								cs.centerLon = StringUtil.getDouble(objParam.getString("lon"),0.0);
							}
						}

					}

					cs.requestId = obj.getString("requestId", "null", "");
					cs.nodeId = obj.getString("nodeId", "null", "");
					cs.tag = obj.getString("tag", "null", "");
					cs.typeMark = obj.getInt("mark",0);

					cloudServices.add(cs);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			strErrMsg.append("previewShareCloud error: " + e.getMessage());
			return false;
		}
		return true;
	}


	/**
	 * Fills the task info, the tuban fields and the media list from one shared task. Every media
	 * entry is appended to mediaList after it is cleared.
	 */
	public boolean previewShareConfigTask(String shareId, ConfigTaskInfo configTaskInfo, ConfigTaskTuban configTaskTuban, List<Media> mediaList, StringBuffer strErrMsg)
	{
		strErrMsg.setLength(0);
		if (configTaskInfo == null)
			configTaskInfo = new ConfigTaskInfo();

		if (configTaskTuban == null)
			configTaskTuban = new ConfigTaskTuban();

		if (mediaList == null)
			mediaList = new ArrayList<>();
		else
			mediaList.clear();

		String postData = String.format("shareId=%s", shareId);
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = "/share/previewShareTask.action";
		GwJSONObject gwJson = new GwJSONObject();

		if (!SendToServer_Post_Thread(config, postData, gwJson, strErrMsg))
			return false;

		try
		{
			// data
			GwJSONObject objData = new GwJSONObject(gwJson.getJSONObject("data"));

			// info
			GwJSONObject objInfo = new GwJSONObject(objData.getJSONObject("info"));
			configTaskInfo.f_bizname = StringUtil.getString(objInfo.getString("f_bizname"), "null", "");
			configTaskInfo.f_bizid = StringUtil.getString(objInfo.getString("f_bizid"), "null", "");
			configTaskInfo.f_tablename = StringUtil.getString(objInfo.getString("f_tablename"), "null", "");
			configTaskInfo.f_needsign = objInfo.getInt("f_needsign");
			configTaskInfo.f_allownew = objInfo.getInt("f_allownew");
			configTaskInfo.f_allownedit = objInfo.getInt("f_allownedit");
			configTaskInfo.f_tableversion = objInfo.getInt("f_tableversion");
			if (objInfo.has("f_mode"))
			{
				configTaskInfo.f_mode = objInfo.getInt("typetype");
			}
			if (objInfo.has("f_remark"))
			{
				configTaskInfo.f_remark = StringUtil.getString(objInfo.getString("f_remark"), "null", "");
			}


			// tuban
			GwJSONObject objTuban = new GwJSONObject(objData.getJSONObject("tb"));
			configTaskTuban.setType(objTuban.getInt("type"));

			JSONArray TaskFieldsArray = objTuban.getJSONArray("taskFields");
			// Task fields are replaced only when the array has entries; an empty or absent array
			// leaves the tuban's current fields as they are.
			if (TaskFieldsArray != null && TaskFieldsArray.length() > 0)
			{
				List<TaskField> taskFieldList = new ArrayList<>();

				for (int i = 0; i < TaskFieldsArray.length(); i++)
				{
					GwJSONObject objField = new GwJSONObject(TaskFieldsArray.getJSONObject(i));

					TaskField taskField = new TaskField();
					taskField.f_tablename = StringUtil.getString(objField.getString("f_tablename"), "null", "");
					taskField.f_fieldname = StringUtil.getString(objField.getString("f_fieldname"), "null", "");
					taskField.f_alias = StringUtil.getString(objField.getString("f_alias"), "null", "");
					taskField.f_fieldtype = StringUtil.getString(objField.getString("f_fieldtype"), "null", "");
					// f_length is read as a double, while f_precision and f_order are kept as
					// strings.
					taskField.f_length = objField.getDouble("f_length");
					taskField.f_precision = StringUtil.getString(objField.getString("f_precision"), "null", "");
					taskField.f_nullable = objField.getInt("f_nullable");
					taskField.f_order = StringUtil.getString(objField.getString("f_order"), "null", "");
					taskField.f_isbase = objField.getInt("f_isbase");
					taskField.f_isoutwork = objField.getInt("f_isoutwork");

					// 根据不同类型赋值
					switch (taskField.f_fieldtype)
					{
						case "varchar":
						case "text":
						case "geometry":
							if (taskField.f_fieldname.equals("f_sign"))
							{
								// Every space in the signature value is turned back into '+'. A
								// value whose '+' characters arrive as spaces is restored, but a
								// real space would also become '+'. Only f_sign gets this; other
								// text fields are stored as received.
								taskField.setValue(StringUtil.getString(objField.getString("value"), "null", "").replaceAll(" ", "+"));
							}
							else
								taskField.setValue(objField.getString("value"));
							break;

						case "int":
						case "int4":
							taskField.setValue(objField.getInt("value"));
							break;

						case "double":
						case "decimal":
							taskField.setValue(objField.getDouble("value"));
							break;
						case "blob":
							taskField.setValue(new byte[0]);
							break;
					}
					taskFieldList.add(taskField);
				}
				configTaskTuban.setTaskFields(taskFieldList);
			}

			JSONArray listArray = objTuban.getJSONArray("list");
			if (listArray != null && listArray.length() > 0)
			{
				for (int i = 0; i < listArray.length(); i++)
				{
					GwJSONObject objMedia = new GwJSONObject(listArray.getJSONObject(i));

					Media media = new Media();
					media.setId(objMedia.getString("id", "null", ""));
					media.setGalleryOrDailyTaskId(objMedia.getString("galleryid", "null", ""));
					media.setType(objMedia.getInt("type", 0));
					media.setTime(objMedia.getString("time", "null", ""));
					media.setLon(objMedia.getDouble("lon", 0));
					media.setLat(objMedia.getDouble("lat", 0));
					media.setAzimuth(objMedia.getString("azimuth", "null", ""));
					media.setPitch(objMedia.getString("pitch", "null", ""));
					media.setShape(objMedia.getString("shape", "null", ""));
					media.setVideorecord(objMedia.getString("videorecord", "null", ""));

					String serverpath = objMedia.getString("serverpath", "null", "");
					media.setServerpath(serverpath);
					String downloadUrl = objMedia.getString("downloadUrl", "null", "");

					// An empty downloadUrl falls back to serverpath, so the download URL is empty
					// only when both are.
					if (TextUtils.isEmpty(downloadUrl))
						downloadUrl = serverpath;
					media.setDownloadUrl(downloadUrl);

					media.setMediaSize(objMedia.getDouble("mediasize", 0));
					media.setTimeLength(objMedia.getInt("mediatimelength", 0));

					if (objMedia.has("mark"))
					{
						int mark = objMedia.getInt("mark");
						// Only a mark of exactly 1 counts as marked; any other number clears it.
						// Compare isCollect, where any nonzero value counts.
						media.setMark(mark == 1);
					}

					if (objMedia.has("typetype"))
					{
						media.setTypeType(objMedia.getInt("typetype"));
					}

					if (objMedia.has("rname"))
					{
						media.setRname(objMedia.getString("rname", "null", ""));
					}

					mediaList.add(media);
				}
			}
		}
		catch (Exception e)
		{
			// 解析失败时静默返回 false
			return false;
		}
		return true;
	}

	/**
	 * Fills mGallery in place from the shared gallery. Fields are set one by one, so a parse error
	 * can leave it partly filled.
	 */
	public boolean previewShareGallery(String shareId, Gallery mGallery, StringBuffer strErrMsg)
	{
		strErrMsg.setLength(0);
		// This endpoint takes the share id under the key "id", while the other preview calls send
		// "shareId".
		String postData = String.format("id=%s", shareId);
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = "/share/previewShare.action";
		GwJSONObject gwJson = new GwJSONObject();

		if (!SendToServer_Post_Thread(config, postData, gwJson, strErrMsg))
			return false;

		try
		{
			GwJSONObject pnt_list = new GwJSONObject(gwJson.getJSONObject(("data")));
			if (pnt_list != null)
			{
				mGallery.setId(StringUtil.getString(pnt_list.getString("id"), "null", ""));
				mGallery.setName(StringUtil.getString(pnt_list.getString("name"), "null", ""));
				mGallery.setGalleryName(StringUtil.getString(pnt_list.getString("heading"), "null", ""));
				mGallery.setDesc(pnt_list.getString("desc", "null", ""));
				mGallery.setType(StringUtil.getString(pnt_list.getString("type"), "null", ""));
				String createTimeString = StringUtil.getString(pnt_list.getString("createtime"), "null", "");
				// Only a createtime that reads as a nonzero long is kept as epoch milliseconds.
				// Anything else, including "0" or an empty string, is parsed as a date string
				// below.
				if (StringUtil.getLong(createTimeString,0) == 0){
					//说明是年月日格式 需要转换
					try
					{
						// Parsed in the device's default time zone. For example "2019-06-01
						// 08:00:00" becomes the millisecond count of that local time, stored as a
						// decimal string.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						Date date = sdf.parse(createTimeString);
						// 毫秒值
						long millSec = date.getTime();
						createTimeString = String.valueOf(millSec);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// Any unparseable createtime falls back to this fixed millisecond string,
						// so setCreatTime always gets digits, never the raw text.
						createTimeString = "1546142400000";
					}
				}
				mGallery.setCreatTime(createTimeString);
				mGallery.setShape(StringUtil.getString(pnt_list.getString("shape"), "null", ""));
				mGallery.setLon(StringUtil.getDouble(pnt_list.getString("lon"), 0));
				mGallery.setLat(StringUtil.getDouble(pnt_list.getString("lat"), 0));
				mGallery.setCloudId(StringUtil.getString(pnt_list.getString("cloudId"), "null", ""));
				mGallery.setVipCloudId(StringUtil.getString(pnt_list.getString("vipCloudId"), "null", ""));
				mGallery.setWebCloudId(StringUtil.getString(pnt_list.getString("myCloudId"), "null", ""));
				// requestId为空时依次取cloudId、webCloudId
				mGallery.setRequestId(StringUtil.getString(pnt_list.getString("requestId"), "null", ""));
				// vipCloudId is never used as a fallback here.
				if(TextUtils.isEmpty(mGallery.getRequestId())){
					if (!TextUtils.isEmpty(mGallery.getCloudId())){
						mGallery.setRequestId(mGallery.getCloudId());
					}else if(!TextUtils.isEmpty(mGallery.getWebCloudId())){
						mGallery.setRequestId(mGallery.getWebCloudId());
					}
				}
				// mj is set only when present, so an absent mj leaves the gallery's previous
				// value.
				if(pnt_list.has("mj")){
					mGallery.setMj(StringUtil.getString(pnt_list.getString("mj"), "null", ""));
				}

				JSONArray pnl = pnt_list.getJSONArray("list");
				if (pnl != null && pnl.length() > 0)
				{
					List<Media> mList = new ArrayList<>();
					for (int i = 0; i < pnl.length(); i++)
					{
						GwJSONObject mGalleryChild = new GwJSONObject(pnl.getJSONObject(i));

						Media media = new Media();
						media.setId(mGalleryChild.getString("id", "null", ""));
						media.setGalleryOrDailyTaskId(mGalleryChild.getString("galleryid", "null", ""));
						media.setType(mGalleryChild.getInt("type", 0));
						media.setTime(mGalleryChild.getString("time", "null", ""));
						media.setLon(mGalleryChild.getDouble("lon", 0));
						media.setLat(mGalleryChild.getDouble("lat", 0));
						media.setAzimuth(mGalleryChild.getString("azimuth", "null", ""));
						media.setPitch(mGalleryChild.getString("pitch", "null", ""));
						media.setShape(mGalleryChild.getString("shape", "null", ""));
						media.setVideorecord(mGalleryChild.getString("videorecord", "null", ""));
						String serverpath = mGalleryChild.getString("serverpath", "null", "");
						media.setServerpath(serverpath);
						String downloadUrl = mGalleryChild.getString("downloadUrl", "null", "");
						if (TextUtils.isEmpty(downloadUrl))
							downloadUrl = serverpath;
						media.setDownloadUrl(downloadUrl);
						media.setMediaSize(mGalleryChild.getDouble("mediasize", 0));
						media.setTimeLength(mGalleryChild.getInt("mediatimelength", 0));

						if (mGalleryChild.has("mark"))
						{
							int mark = mGalleryChild.getInt("mark");
							media.setMark(mark == 1);
						}
						if (mGalleryChild.has("rname"))
							media.setRname(mGalleryChild.getString("rname", "null", ""));

						mList.add(media);
					}
					// The media list is always replaced: with the parsed list, or with an empty
					// list when "list" is empty or absent, so earlier entries never remain.
					mGallery.setOnlineMediaList(mList);
				}
				else
				{
					mGallery.setOnlineMediaList(new ArrayList<>());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Parses the reply exactly as previewShareGallery does, but from a different endpoint with the
	 * key "shareId". Changes to the field mapping should go into both.
	 */
	public boolean previewShareNewGallery(String shareId, Gallery mGallery, StringBuffer strErrMsg)
	{
		strErrMsg.setLength(0);
		String postData = String.format("shareId=%s", shareId);
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = "/share/previewShareNew.action";
		GwJSONObject gwJson = new GwJSONObject();

		if (!SendToServer_Post_Thread(config, postData, gwJson, strErrMsg))
			return false;

		try
		{
			GwJSONObject pnt_list = new GwJSONObject(gwJson.getJSONObject(("data")));
			if (pnt_list != null)
			{
				mGallery.setId(StringUtil.getString(pnt_list.getString("id"), "null", ""));
				mGallery.setName(StringUtil.getString(pnt_list.getString("name"), "null", ""));
				mGallery.setGalleryName(StringUtil.getString(pnt_list.getString("heading"), "null", ""));
				mGallery.setDesc(pnt_list.getString("desc", "null", ""));
				mGallery.setType(StringUtil.getString(pnt_list.getString("type"), "null", ""));
				String createTimeString = StringUtil.getString(pnt_list.getString("createtime"), "null", "");
				// Same rule as in previewShareGallery: a nonzero long is kept as milliseconds, and
				// anything else is parsed as "yyyy-MM-dd HH:mm:ss".
				if (StringUtil.getLong(createTimeString,0) == 0){
					//说明是年月日格式 需要转换
					try
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						Date date = sdf.parse(createTimeString);
						// 毫秒值
						long millSec = date.getTime();
						createTimeString = String.valueOf(millSec);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						createTimeString = "1546142400000";
					}
				}
				mGallery.setCreatTime(createTimeString);
				mGallery.setShape(StringUtil.getString(pnt_list.getString("shape"), "null", ""));
				mGallery.setLon(StringUtil.getDouble(pnt_list.getString("lon"), 0));
				mGallery.setLat(StringUtil.getDouble(pnt_list.getString("lat"), 0));
				mGallery.setCloudId(StringUtil.getString(pnt_list.getString("cloudId"), "null", ""));
				mGallery.setVipCloudId(StringUtil.getString(pnt_list.getString("vipCloudId"), "null", ""));
				mGallery.setWebCloudId(StringUtil.getString(pnt_list.getString("myCloudId"), "null", ""));
				// requestId为空时依次取cloudId、webCloudId
				mGallery.setRequestId(StringUtil.getString(pnt_list.getString("requestId"), "null", ""));
				if(TextUtils.isEmpty(mGallery.getRequestId())){
					if (!TextUtils.isEmpty(mGallery.getCloudId())){
						mGallery.setRequestId(mGallery.getCloudId());
					}else if(!TextUtils.isEmpty(mGallery.getWebCloudId())){
						mGallery.setRequestId(mGallery.getWebCloudId());
					}
				}
				if(pnt_list.has("mj")){
					mGallery.setMj(StringUtil.getString(pnt_list.getString("mj"), "null", ""));
				}

				JSONArray pnl = pnt_list.getJSONArray("list");
				if (pnl != null && pnl.length() > 0)
				{
					List<Media> mList = new ArrayList<>();
					for (int i = 0; i < pnl.length(); i++)
					{
						GwJSONObject mGalleryChild = new GwJSONObject(pnl.getJSONObject(i));

						Media media = new Media();
						media.setId(mGalleryChild.getString("id", "null", ""));
						media.setGalleryOrDailyTaskId(mGalleryChild.getString("galleryid", "null", ""));
						media.setType(mGalleryChild.getInt("type", 0));
						media.setTime(mGalleryChild.getString("time", "null", ""));
						media.setLon(mGalleryChild.getDouble("lon", 0));
						media.setLat(mGalleryChild.getDouble("lat", 0));
						media.setAzimuth(mGalleryChild.getString("azimuth", "null", ""));
						media.setPitch(mGalleryChild.getString("pitch", "null", ""));
						media.setShape(mGalleryChild.getString("shape", "null", ""));
						media.setVideorecord(mGalleryChild.getString("videorecord", "null", ""));
						String serverpath = mGalleryChild.getString("serverpath", "null", "");
						media.setServerpath(serverpath);
						String downloadUrl = mGalleryChild.getString("downloadUrl", "null", "");
						if (TextUtils.isEmpty(downloadUrl))
							downloadUrl = serverpath;
						media.setDownloadUrl(downloadUrl);
						media.setMediaSize(mGalleryChild.getDouble("mediasize", 0));
						media.setTimeLength(mGalleryChild.getInt("mediatimelength", 0));

						if (mGalleryChild.has("mark"))
						{
							int mark = mGalleryChild.getInt("mark");
							media.setMark(mark == 1);
						}
						if (mGalleryChild.has("rname"))
							media.setRname(mGalleryChild.getString("rname", "null", ""));

						mList.add(media);
					}
					mGallery.setOnlineMediaList(mList);
				}
				else
				{
					mGallery.setOnlineMediaList(new ArrayList<>());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
