package com.garralin.cloudquery_cqhxjs.app;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Client-side calls to the share, workgroup, friend and cloud-query endpoints. Each call clears
 * errMsg, sends one request, and on success copies fields from the response's "data" object into
 * the caller's objects.
 */
public class SurveyLogic {
	
	//接受工作组中分享的任务
	public boolean acceptShareTaskInWorkgroup(String id, TaskDczfPrj onlineprj, TaskDczfTb onlineTb, StringBuffer errMsg) {
		// Cleared first so a message left from an earlier call cannot be mistaken for this call's
		// result.
		errMsg.setLength(0);
		
		//服务器请求字符串
		String strRequest = String.format("shareId=%s", id);
		
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		
		//服务器接口
		config.strUrl = "/share/acceptShareInWorkGroupTask.action";
		
		//开始提交
		if(SendToServer_Post_Thread(config, strRequest, onlineJsObj, errMsg)) {
			try {
				onlineJsObj = new GwJSONObject(onlineJsObj.getJSONObject("data"));
				if (onlineJsObj != null) {
					// 项目
					GwJSONObject jsontask = new GwJSONObject(onlineJsObj.getJSONObject("prj"));
					if (jsontask != null) {
						// A fresh random id is made on every accept, so accepting the same share
						// twice gives two separate local projects.
						onlineprj.setId(UUID.randomUUID().toString());
						//赋值
						onlineprj.setPrjName(StringUtil.getString(jsontask.getString("prj_name"), "null", ""));
						onlineprj.setAddress(StringUtil.getString(jsontask.getString("prj_address"), "null", ""));
						onlineprj.setTbAddress(StringUtil.getString(jsontask.getString("prj_tbAddress"), "null", ""));
						onlineprj.setArea(StringUtil.getString(jsontask.getString("prj_area"), "null", ""));
						onlineprj.setFromId(StringUtil.getString(jsontask.getString("prj_fromid"), "null", ""));
						// The biz id is fixed here, and the tb copies it below, so the project and
						// its tb always carry the same value.
						onlineprj.setBizId("6");
						onlineprj.setMyTask(true);
						onlineprj.setCreateTime(String.valueOf(System.currentTimeMillis()));
						//图斑
						GwJSONObject rectmapinfo = new GwJSONObject(jsontask.getJSONObject("tb"));
						// The tb reuses the project's id as its own id and also as its project id,
						// so either can be used to look up the pair.
						onlineTb.setId(onlineprj.getId());
						onlineTb.setOutDescBefore(StringUtil.getString(rectmapinfo.getString("tb_outDescBefore"), "null", ""));
						onlineTb.setOutDescAfter(StringUtil.getString(rectmapinfo.getString("tb_outDescAfter"), "null", ""));
						onlineTb.setShape(StringUtil.getString(rectmapinfo.getString("tb_shape"), "null", ""));
						onlineTb.setShape1(StringUtil.getString(rectmapinfo.getString("tb_shape1"), "null", ""));
						onlineTb.setCloudId(StringUtil.getString(rectmapinfo.getString("tb_cloudId"), "null", ""));
						onlineTb.setVipCloudId(StringUtil.getString(rectmapinfo.getString("tb_vipCloudId"), "null", ""));
						onlineTb.setWebCloudId(StringUtil.getString(rectmapinfo.getString("tb_myCloudId"), "null", ""));
						onlineTb.setRequestId(StringUtil.getString(rectmapinfo.getString("tb_requestid"), "null", ""));
						onlineTb.setMyCreate(true);
						onlineTb.setDroneState(rectmapinfo.getInt("tb_droneState", 0));
						long droneTime = StringUtil.getLong(rectmapinfo.getString("tb_droneTime"), 0);
						onlineTb.setDroneTime(droneTime);
						int taskState = rectmapinfo.getInt("tb_taskState", 0);
						// A server task state of 4 is stored locally as 1, and every other value
						// passes through unchanged: 4 becomes 1, 2 stays 2, and a missing value
						// gives 0.
						onlineTb.setTaskState(taskState == 4 ? 1 : taskState);
						onlineTb.setMj(StringUtil.getString(rectmapinfo.getString("tb_mj"), "null", ""));
						onlineTb.setPrjid(onlineprj.getId());
						onlineTb.setBizid(onlineprj.getBizId());
						//影像列表
						JSONArray jsonexlist = rectmapinfo.getJSONArray("list");
						// A missing or empty "list" still gives an empty list, so the media list
						// is never left null after a successful parse.
						if (jsonexlist != null && jsonexlist.length() > 0) {
							List<Media> tempList = new ArrayList<Media>();
							for (int i = 0; i < jsonexlist.length(); i++) {
								GwJSONObject exobject = new GwJSONObject(jsonexlist.getJSONObject(i));
								Media _media = new Media();
								// Media ids are regenerated here and tied to the new tb id, unlike
								// the gallery calls, which keep the server's media id and
								// "galleryid".
								String id_temp = UUID.randomUUID().toString();
								_media.setId(id_temp);
								_media.setGalleryOrDailyTaskId(onlineTb.getId());
								_media.setType(exobject.getInt("type", 0));
								_media.setTime(exobject.getString("time", "null", ""));
								_media.setLon(exobject.getDouble("lon", 0.0));
								_media.setLat(exobject.getDouble("lat", 0.0));
								_media.setAzimuth(exobject.getString("azimuth", "null", ""));
								_media.setPitch(exobject.getString("pitch", "null", ""));
								_media.setShape(exobject.getString("shape", "null", ""));
								_media.setVideorecord(exobject.getString("videorecord", "null", ""));
								String serverPath = exobject.getString("serverpath", "null", "");
								_media.setServerpath(serverPath);
								String downloadUrl = exobject.getString("downloadUrl", "null", "");
								// When "downloadUrl" comes back empty, serverpath is used as the
								// download location.
								if (TextUtils.isEmpty(downloadUrl)) {
									downloadUrl = serverPath;
								}
								_media.setDownloadUrl(downloadUrl);
								_media.setMediaSize(exobject.getDouble("mediasize", 0.0));
								_media.setTimeLength(exobject.getInt("mediatimelength", 0));
								// The optional keys are applied only when present, so an absent
								// key leaves the Media default untouched. For "mark", only the
								// value 1 means true.
								if (exobject.has("mark")) {
									_media.setMark(exobject.getInt("mark") == 1 ? true : false);
								}
								// Only this task path reads "typetype". The gallery paths ignore
								// it.
								if (exobject.has("typetype")) {
									_media.setTypeType(exobject.getInt("typetype"));
								}
								if (exobject.has("rname")) {
									_media.setRname(exobject.getString("rname", "null", ""));
								}
								tempList.add(_media);
							}
							onlineTb.setOnlineMediaList(tempList);
						} else {
							onlineTb.setOnlineMediaList(new ArrayList<Media>());
						}
					}
				}
				// Any exception while reading the response, such as a missing "prj" or "tb"
				// object, returns false. In that case onlineprj and onlineTb may already be partly
				// filled, so callers must not use them when false comes back.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	//接受分享的集合
	public boolean acceptSharedGallery(String id, Gallery gallery, StringBuffer errMsg) {
		errMsg.setLength(0);
		
		//服务器请求字符串
		String strRequest = String.format("id=%s", id);
		
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		
		//服务器接口
		config.strUrl = "/share/acceptShare.action";
		
		//开始提交
		if(SendToServer_Post_Thread(config, strRequest, onlineJsObj, errMsg)) {
			try {
				onlineJsObj = new GwJSONObject(onlineJsObj.getJSONObject("data"));
				if (onlineJsObj != null) {
					//赋值
					gallery.setId(StringUtil.getString(onlineJsObj.getString("id"), "null", ""));
					gallery.setName(StringUtil.getString(onlineJsObj.getString("name"), "null", ""));
					gallery.setGalleryName(StringUtil.getString(onlineJsObj.getString("heading"), "null", ""));
					gallery.setDesc(onlineJsObj.getString("desc", "null", ""));
					gallery.setType(StringUtil.getString(onlineJsObj.getString("type"), "null", ""));
					
					String creatTime = StringUtil.getString(onlineJsObj.getString("createtime"), "null", "");
					// When createtime does not read as a nonzero millisecond count, it is parsed
					// as "yyyy-MM-dd HH:mm:ss" in the device's default time zone and turned into
					// epoch milliseconds. If that parse fails, a fixed fallback value is stored
					// instead of now.
					if (StringUtil.getLong(creatTime, 0) == 0) {
						try {
							SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = format1.parse(creatTime);
							creatTime = String.valueOf(date.getTime());
						} catch (Exception e) {
							e.printStackTrace();
							creatTime = "1546142400000";
						}
					}
					gallery.setCreatTime(creatTime);
					gallery.setLastModifyTime(StringUtil.getString(onlineJsObj.getString("time"), "null", ""));
					gallery.setShape(StringUtil.getString(onlineJsObj.getString("shape"), "null", ""));
					gallery.setLon(StringUtil.getDouble(onlineJsObj.getString("lon"), 0.0));
					gallery.setLat(StringUtil.getDouble(onlineJsObj.getString("lat"), 0.0));
					gallery.setCloudId(StringUtil.getString(onlineJsObj.getString("cloudId"), "null", ""));
					gallery.setVipCloudId(StringUtil.getString(onlineJsObj.getString("vipCloudId"), "null", ""));
					gallery.setWebCloudId(StringUtil.getString(onlineJsObj.getString("myCloudId"), "null", ""));
					gallery.setRequestId(StringUtil.getString(onlineJsObj.getString("requestId"), "null", ""));
					// The request id falls back in order: requestId, then cloudId, then myCloudId.
					// vipCloudId is never used here, and if all three are empty the request id
					// stays empty.
					if (TextUtils.isEmpty(gallery.getRequestId())) {
						if (!TextUtils.isEmpty(gallery.getCloudId())) {
							gallery.setRequestId(gallery.getCloudId());
						} else if (!TextUtils.isEmpty(gallery.getWebCloudId())) {
							gallery.setRequestId(gallery.getWebCloudId());
						}
					}
					
					// The share id comes from the response, not from the id argument.
					gallery.setFromId(onlineJsObj.getString("shareId", "null", ""));
					//亩数
					if(onlineJsObj.has("mj")) {
						gallery.setMj(StringUtil.getString(onlineJsObj.getString("mj"), "null", ""));
					}
					JSONArray jsonexlist = onlineJsObj.getJSONArray("list");
					if (jsonexlist != null && jsonexlist.length() > 0) {
						List<Media> tempList = new ArrayList<Media>();
						for (int i = 0; i < jsonexlist.length(); i++) {
							GwJSONObject exobject = new GwJSONObject(jsonexlist.getJSONObject(i));
							Media _media = new Media();
							// Server media ids and gallery ids are kept as sent, so they match the
							// server-side records.
							String id_temp = exobject.getString("id", "null", "");
							_media.setId(id_temp);
							_media.setGalleryOrDailyTaskId(exobject.getString("galleryid", "null", ""));
							_media.setType(exobject.getInt("type", 0));
							_media.setTime(exobject.getString("time", "null", ""));
							_media.setLon(exobject.getDouble("lon", 0.0));
							_media.setLat(exobject.getDouble("lat", 0.0));
							_media.setAzimuth(exobject.getString("azimuth", "null", ""));
							_media.setPitch(exobject.getString("pitch", "null", ""));
							_media.setShape(exobject.getString("shape", "null", ""));
							_media.setVideorecord(exobject.getString("videorecord", "null", ""));
							String serverPath = exobject.getString("serverpath", "null", "");
							_media.setServerpath(serverPath);
							String downloadUrl = exobject.getString("downloadUrl", "null", "");
							if (TextUtils.isEmpty(downloadUrl)) {
								downloadUrl = serverPath;
							}
							_media.setDownloadUrl(downloadUrl);
							_media.setMediaSize(exobject.getDouble("mediasize", 0.0));
							_media.setTimeLength(exobject.getInt("mediatimelength", 0));
							if (exobject.has("mark")) {
								_media.setMark(exobject.getInt("mark") == 1 ? true : false);
							}
							if (exobject.has("rname")) {
								_media.setRname(exobject.getString("rname", "null", ""));
							}
							tempList.add(_media);
						}
						gallery.setOnlineMediaList(tempList);
					} else {
						gallery.setOnlineMediaList(new ArrayList<Media>());
					}
				}
				// Returns true once "data" has been read. If any exception occurs, the catch falls
				// through to the final return false, possibly with gallery partly filled.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	//接受工作组中的分享集合
	public boolean acceptSharedGalleryInWorkgroup(String id, Gallery gallery, StringBuffer errMsg) {
		errMsg.setLength(0);
		
		//服务器请求字符串
		String strRequest = String.format("shareId=%s", id);
		
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		// The connection timeout is set to 30000 only for this workgroup call. The other calls
		// keep the HttpConfig default.
		config.iConnTimeOut = 30000;
		//服务器接口
		config.strUrl = "/share/acceptShareInWorkGroup.action";
		
		//开始提交
		if(SendToServer_Post_Thread(config, strRequest, onlineJsObj, errMsg)) {
			try {
				onlineJsObj = new GwJSONObject(onlineJsObj.getJSONObject("data"));
				if (onlineJsObj != null) {
					//赋值
					gallery.setId(StringUtil.getString(onlineJsObj.getString("id"), "null", ""));
					gallery.setName(StringUtil.getString(onlineJsObj.getString("name"), "null", ""));
					gallery.setGalleryName(StringUtil.getString(onlineJsObj.getString("heading"), "null", ""));
					gallery.setDesc(onlineJsObj.getString("desc", "null", ""));
					gallery.setType(StringUtil.getString(onlineJsObj.getString("type"), "null", ""));
					// The creation and modify times are set to the local time of accepting, not
					// read from the response, unlike acceptSharedGallery.
					gallery.setCreatTime(String.valueOf(new Date().getTime()));
					gallery.setLastModifyTime(String.valueOf(new Date().getTime()));
					gallery.setShape(StringUtil.getString(onlineJsObj.getString("shape"), "null", ""));
					gallery.setLon(StringUtil.getDouble(onlineJsObj.getString("lon"), 0.0));
					gallery.setLat(StringUtil.getDouble(onlineJsObj.getString("lat"), 0.0));
					gallery.setCloudId(StringUtil.getString(onlineJsObj.getString("cloudId"), "null", ""));
					gallery.setVipCloudId(StringUtil.getString(onlineJsObj.getString("vipCloudId"), "null", ""));
					gallery.setWebCloudId(StringUtil.getString(onlineJsObj.getString("myCloudId"), "null", ""));
					gallery.setRequestId(StringUtil.getString(onlineJsObj.getString("requestId"), "null", ""));
					if (TextUtils.isEmpty(gallery.getRequestId())) {
						if (!TextUtils.isEmpty(gallery.getCloudId())) {
							gallery.setRequestId(gallery.getCloudId());
						} else if (!TextUtils.isEmpty(gallery.getWebCloudId())) {
							gallery.setRequestId(gallery.getWebCloudId());
						}
					}
					
					gallery.setFromId(onlineJsObj.getString("shareId", "null", ""));
					//亩数
					if(onlineJsObj.has("mj")) {
						gallery.setMj(StringUtil.getString(onlineJsObj.getString("mj"), "null", ""));
					}
					JSONArray jsonexlist = onlineJsObj.getJSONArray("list");
					if (jsonexlist != null && jsonexlist.length() > 0) {
						List<Media> tempList = new ArrayList<Media>();
						for (int i = 0; i < jsonexlist.length(); i++) {
							GwJSONObject exobject = new GwJSONObject(jsonexlist.getJSONObject(i));
							Media _media = new Media();
							String id_temp = exobject.getString("id", "null", "");
							_media.setId(id_temp);
							_media.setGalleryOrDailyTaskId(exobject.getString("galleryid", "null", ""));
							_media.setType(exobject.getInt("type", 0));
							_media.setTime(exobject.getString("time", "null", ""));
							_media.setLon(exobject.getDouble("lon", 0.0));
							_media.setLat(exobject.getDouble("lat", 0.0));
							_media.setAzimuth(exobject.getString("azimuth", "null", ""));
							_media.setPitch(exobject.getString("pitch", "null", ""));
							_media.setShape(exobject.getString("shape", "null", ""));
							_media.setVideorecord(exobject.getString("videorecord", "null", ""));
							String serverPath = exobject.getString("serverpath", "null", "");
							_media.setServerpath(serverPath);
							String downloadUrl = exobject.getString("downloadUrl", "null", "");
							if (TextUtils.isEmpty(downloadUrl)) {
								downloadUrl = serverPath;
							}
							_media.setDownloadUrl(downloadUrl);
							_media.setMediaSize(exobject.getDouble("mediasize", 0.0));
							_media.setTimeLength(exobject.getInt("mediatimelength", 0));
							if (exobject.has("mark")) {
								_media.setMark(exobject.getInt("mark") == 1 ? true : false);
							}
							if (exobject.has("rname")) {
								_media.setRname(exobject.getString("rname", "null", ""));
							}
							tempList.add(_media);
						}
						gallery.setOnlineMediaList(tempList);
					} else {
						gallery.setOnlineMediaList(new ArrayList<Media>());
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	//接受新版的分享集合
	public boolean acceptSharedNewGallery(String id, Gallery gallery, StringBuffer errMsg) {
		errMsg.setLength(0);
		
		//服务器请求字符串
		String strRequest = String.format("shareId=%s", id);
		
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		
		//服务器接口
		config.strUrl = "/share/acceptShareNew.action";
		
		//开始提交
		if(SendToServer_Post_Thread(config, strRequest, onlineJsObj, errMsg)) {
			try {
				onlineJsObj = new GwJSONObject(onlineJsObj.getJSONObject("data"));
				if (onlineJsObj != null) {
					//赋值
					gallery.setId(StringUtil.getString(onlineJsObj.getString("id"), "null", ""));
					gallery.setName(StringUtil.getString(onlineJsObj.getString("name"), "null", ""));
					gallery.setGalleryName(StringUtil.getString(onlineJsObj.getString("heading"), "null", ""));
					gallery.setDesc(onlineJsObj.getString("desc", "null", ""));
					gallery.setType(StringUtil.getString(onlineJsObj.getString("type"), "null", ""));
					// Like the workgroup path, the times here record when the share was accepted
					// locally.
					gallery.setCreatTime(String.valueOf(new Date().getTime()));
					gallery.setLastModifyTime(String.valueOf(new Date().getTime()));
					gallery.setShape(StringUtil.getString(onlineJsObj.getString("shape"), "null", ""));
					gallery.setLon(StringUtil.getDouble(onlineJsObj.getString("lon"), 0.0));
					gallery.setLat(StringUtil.getDouble(onlineJsObj.getString("lat"), 0.0));
					gallery.setCloudId(StringUtil.getString(onlineJsObj.getString("cloudId"), "null", ""));
					gallery.setVipCloudId(StringUtil.getString(onlineJsObj.getString("vipCloudId"), "null", ""));
					gallery.setWebCloudId(StringUtil.getString(onlineJsObj.getString("myCloudId"), "null", ""));
					gallery.setRequestId(StringUtil.getString(onlineJsObj.getString("requestId"), "null", ""));
					if (TextUtils.isEmpty(gallery.getRequestId())) {
						if (!TextUtils.isEmpty(gallery.getCloudId())) {
							gallery.setRequestId(gallery.getCloudId());
						} else if (!TextUtils.isEmpty(gallery.getWebCloudId())) {
							gallery.setRequestId(gallery.getWebCloudId());
						}
					}
					gallery.setFromId(onlineJsObj.getString("shareId", "null", ""));
					//亩数
					if(onlineJsObj.has("mj")) {
						gallery.setMj(StringUtil.getString(onlineJsObj.getString("mj"), "null", ""));
					}
					JSONArray jsonexlist = onlineJsObj.getJSONArray("list");
					if (jsonexlist != null && jsonexlist.length() > 0) {
						List<Media> tempList = new ArrayList<Media>();
						for (int i = 0; i < jsonexlist.length(); i++) {
							GwJSONObject exobject = new GwJSONObject(jsonexlist.getJSONObject(i));
							Media _media = new Media();
							String id_temp = exobject.getString("id", "null", "");
							_media.setId(id_temp);
							_media.setGalleryOrDailyTaskId(exobject.getString("galleryid", "null", ""));
							_media.setType(exobject.getInt("type", 0));
							_media.setTime(exobject.getString("time", "null", ""));
							_media.setLon(exobject.getDouble("lon", 0.0));
							_media.setLat(exobject.getDouble("lat", 0.0));
							_media.setAzimuth(exobject.getString("azimuth", "null", ""));
							_media.setPitch(exobject.getString("pitch", "null", ""));
							_media.setShape(exobject.getString("shape", "null", ""));
							_media.setVideorecord(exobject.getString("videorecord", "null", ""));
							String serverPath = exobject.getString("serverpath", "null", "");
							_media.setServerpath(serverPath);
							String downloadUrl = exobject.getString("downloadUrl", "null", "");
							if (TextUtils.isEmpty(downloadUrl)) {
								downloadUrl = serverPath;
							}
							_media.setDownloadUrl(downloadUrl);
							_media.setMediaSize(exobject.getDouble("mediasize", 0.0));
							_media.setTimeLength(exobject.getInt("mediatimelength", 0));
							if (exobject.has("mark")) {
								_media.setMark(exobject.getInt("mark") == 1 ? true : false);
							}
							if (exobject.has("rname")) {
								_media.setRname(exobject.getString("rname", "null", ""));
							}
							tempList.add(_media);
						}
						gallery.setOnlineMediaList(tempList);
					} else {
						gallery.setOnlineMediaList(new ArrayList<Media>());
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	//添加管理员到工作组
	public boolean addAdminToWorkGroup(String workGroupid, String userids, StringBuffer errMsg) {
		errMsg.setLength(0);
		
		//服务器请求字符串
		String strRequest = String.format("workGroupId=%s&userIds=%s", workGroupid, userids);
		
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		
		//服务器接口
		config.strUrl = "/workGroup/addAdmins.action";
		
		//开始提交
		return SendToServer_Post_Thread(config, strRequest, onlineJsObj, errMsg);
	}
	
	//添加好友
	public boolean addFriendToServer(String userId, String applyReason, StringBuffer errMsg) {
		errMsg.setLength(0);
		
		//服务器请求字符串
		String strRequest = String.format("userid=%s&applyReason=%s", userId, applyReason);
		
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		
		//服务器接口
		config.strUrl = "/friends/apply.action";
		
		//开始提交
		return SendToServer_Post_Thread(config, strRequest, onlineJsObj, errMsg);
	}
	
	//添加查询记录
	public boolean addMapQuery(String lat, String lon, String newquery, StringBuffer errMsg) {
		errMsg.setLength(0);
		
		//服务器请求字符串
		String strRequest = "/ldlifeQuery/addQuery.action?" + "lon=" + lon + "&lat=" + lat + "&newquery=" + newquery;
		
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		
		//服务器接口
		config.strUrl = strRequest;
		
		//开始提交
		return SendToServer_Get_Thread(config, onlineJsObj, errMsg);
	}
	
	//添加新的区域
	public boolean addNewArea(String xzqdm, StringBuffer errMsg)  {
		errMsg.setLength(0);
		
		//服务器请求字符串
		String strRequest = String.format("regionCode=%s", xzqdm);
		
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		
		//服务器接口
		config.strUrl = "/security/applyRegion.action";
		
		//开始提交
		return SendToServer_Post_Thread(config, strRequest, onlineJsObj, errMsg);
	}
	
	//添加一条Cloud云查询记录
	public boolean addNewCloudQuery(String xzqdm, String xzqmc, String sjlcs, double lon, double lat, String relId, CloudMod curmod, boolean isLeaf, StringBuffer retxzqdm, StringBuffer retxzqmc, StringBuffer errMsg) {
		// The output buffers are cleared up front, so they stay empty whenever the call returns
		// false.
		errMsg.setLength(0);
		retxzqdm.setLength(0);
		retxzqmc.setLength(0);
		
		// The mode is sent as a number: Wy gives 1, Gallery gives 2, and any other mode, including
		// null, gives 0.
		int iType = 0;
		if (curmod == CloudMod.Wy) {
			iType = 1;
		} else if (curmod == CloudMod.Gallery) {
			iType = 2;
		}
		String strRequest;
		// A leaf query sends queryLevel 1 with no "num". A non-leaf query sends queryLevel 0 and
		// passes sjlcs as "num".
		if (isLeaf) {
			// %f always prints six fraction digits, so 116.4 becomes 116.400000. The decimal
			// separator follows the device's default locale.
			strRequest = String.format(Locale.getDefault(),"id=%s&param=%s&lon=%f&lat=%f&type=%d&queryType=0&queryLevel=%d&relId=%s", xzqdm, xzqmc, lon, lat, iType, 1, relId);
		} else {
			strRequest = String.format(Locale.getDefault(),"id=%s&param=%s&lon=%f&lat=%f&type=%d&queryType=0&queryLevel=%d&relId=%s&num=%s", xzqdm, xzqmc, lon, lat, iType, 0, relId, sjlcs);
		}
		GwJSONObject onlineJsObj = new GwJSONObject();
		
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		// The full request string, including coordinates and names, is written to the log under
		// the tag "test".
		Log.i("test", "strRequest::" + strRequest);
		//服务器接口
		config.strUrl = "/cloudQuery/addOne.action";
		
		//开始提交
		if(SendToServer_Post_Thread(config, strRequest, onlineJsObj, errMsg)) {
			// The returned region code and name are appended to the caller's buffers, which were
			// emptied at the start.
			GwJSONObject retObj = new GwJSONObject(onlineJsObj.getJSONObject("data"));
			retxzqdm.append(StringUtil.getString(retObj.getString("xzqdm"), "null", ""));
			retxzqmc.append(StringUtil.getString(retObj.getString("name"), "null", ""));
			return true;
		}
		return false;
	}
}
