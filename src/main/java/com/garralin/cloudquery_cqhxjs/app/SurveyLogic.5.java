package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.text.TextUtils;
import com.garralin.cloudquery_cqhxjs.query.bean.AreaItem;
import com.garralin.cloudquery_cqhxjs.query.bean.QueryCategory;
import com.garralin.cloudquery_cqhxjs.query.bean.RecordItem;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.UpdateApkUtil;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyLogic {
	/**
	 * Static, so every SurveyLogic instance and getAppQRCode share one session map for requests.
	 */
	public static final Map<String, String> MAP_SESSION = new HashMap<>();
	private String configCenterUrl = "https://config-center.example:5443";
	private Context mContext;
	//公共的基础数据操作

	public boolean getAllDataByCounty(List<QueryCategory> categories,String countyCode,StringBuffer sysVersion, StringBuffer err) {
		err.setLength(0);
		sysVersion.setLength(0);
		categories.clear();
		NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		boolean ret = false;
		httpConfig.strUrl = "/zzzcqQuery/getAllDataByCounty.json?year=2019&xzqdm="+countyCode;
		GwJSONObject jsonOb = new GwJSONObject();
		if (SendToServer_Get_Thread(httpConfig, jsonOb, err)) {

			// An empty or "null" data field counts as success with no categories.
			if (TextUtils.isEmpty(jsonOb.getString("data")) || "null".equals(jsonOb.getString("data"))) {
				return true;
			}
			try {
				GwJSONObject jData = new GwJSONObject(jsonOb.getJSONObject("data"));
				if (jData != null){
					GwJSONObject jLand = new GwJSONObject(jData.getJSONObject("land"));
					if (jLand!= null){
						// Categories are typed 1 to 4 in the order land, forest, grassland,
						// wetlands. The branches differ only in which per-item field they read:
						// tbxj for forest, gccl for grassland, myjz for wetlands.
						QueryCategory category = new QueryCategory();
						category.type=1;
						category.total=jLand.getString("total","null","");
						category.nominal=jLand.getString("nominal","null","");
						category.economic = jLand.getString("economic","null","");
						JSONArray jSub = jLand.getJSONArray("subItem");
						if(jSub!=null&&jSub.length()>0){
							for (int i = 0; i < jSub.length(); i++) {
								RecordItem item = new RecordItem();
								GwJSONObject jRecord = new GwJSONObject(jSub.getJSONObject(i));
								item.typeName = jRecord.getString("dlmc","null","");
								item.area = jRecord.getString("tbmj","null","");
								item.economicValue = jRecord.getString("jjjz","null","");
								category.items.add(item);
							}
						}
						categories.add(category);
					}
					GwJSONObject jForest = new GwJSONObject(jData.getJSONObject("forest"));
					if (jForest != null) {
						QueryCategory category = new QueryCategory();
						category.type = 2;
						category.total = jForest.getString("total", "null", "");
						category.nominal = jForest.getString("nominal", "null", "");
						category.economic = jForest.getString("economic", "null", "");
						JSONArray jSub = jForest.getJSONArray("subItem");
						if (jSub != null && jSub.length() > 0) {
							for (int i = 0; i < jSub.length(); i++) {
								RecordItem item = new RecordItem();
								GwJSONObject jRecord = new GwJSONObject(jSub.getJSONObject(i));
								item.typeName = jRecord.getString("dlmc", "null", "");
								item.area = jRecord.getString("tbmj", "null", "");
								item.volume = jRecord.getString("tbxj", "null", "");
								item.economicValue = jRecord.getString("jjjz", "null", "");
								category.items.add(item);
							}
						}
						categories.add(category);
					}
					GwJSONObject jGrassLand = new GwJSONObject(jData.getJSONObject("grassland"));
					if (jGrassLand != null) {
						QueryCategory category = new QueryCategory();
						category.type = 3;
						category.total = jGrassLand.getString("total", "null", "");
						category.nominal = jGrassLand.getString("nominal", "null", "");
						category.economic = jGrassLand.getString("economic", "null", "");
						JSONArray jSub = jGrassLand.getJSONArray("subItem");
						if (jSub != null && jSub.length() > 0) {
							for (int i = 0; i < jSub.length(); i++) {
								RecordItem item = new RecordItem();
								GwJSONObject jRecord = new GwJSONObject(jSub.getJSONObject(i));
								item.typeName = jRecord.getString("dlmc", "null", "");
								item.area = jRecord.getString("tbmj", "null", "");
								item.economicValue = jRecord.getString("jjjz", "null", "");
								item.hayYield = jRecord.getString("gccl", "null", "");
								category.items.add(item);
							}
						}
						categories.add(category);
					}
					GwJSONObject jWetland = new GwJSONObject(jData.getJSONObject("wetlands"));
					if (jWetland != null) {
						QueryCategory category = new QueryCategory();
						category.type = 4;
						category.total = jWetland.getString("total", "null", "");
						category.nominal = jWetland.getString("nominal", "null", "");
						category.economic = jWetland.getString("economic", "null", "");
						JSONArray jSub = jWetland.getJSONArray("subItem");
						if (jSub != null && jSub.length() > 0) {
							for (int i = 0; i < jSub.length(); i++) {
								RecordItem item = new RecordItem();
								GwJSONObject jRecord = new GwJSONObject(jSub.getJSONObject(i));
								item.typeName = jRecord.getString("dlmc", "null", "");
								item.area = jRecord.getString("tbmj", "null", "");
								item.wetlandValue = jRecord.getString("myjz", "null", "");
								category.items.add(item);
							}
						}
						categories.add(category);
					}
					sysVersion.append(jData.getString("desc","null",""));
				}
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
				err.append(e.toString());
			}
		}
		return ret;
	}

	public boolean getAllRegionList(List<AreaItem> regions, StringBuffer error) {
		error.setLength(0);
		regions.clear();
		NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		boolean ret = false;
		httpConfig.strUrl = "/region/queryAllRegion.json";
		GwJSONObject object = new GwJSONObject();
		if (SendToServer_Get_Thread(httpConfig, object, error)) {
			try {
				JSONArray jsonRegions = object.getJSONArray("data");
				if (jsonRegions != null && jsonRegions.length() > 0) {
					for (int i = 0; i < jsonRegions.length(); i++) {
						GwJSONObject jRegion = new GwJSONObject(jsonRegions.getJSONObject(i));
						if (jRegion.getJson() != null) {
							AreaItem region = new AreaItem();
							region.code = jRegion.getString("code", "null", "");
							region.name = jRegion.getString("name", "null", "");
							// Only regions with level "3" are returned. Entries of other levels
							// are read and then dropped.
							if ("3".equals(jRegion.getString("level","null","")))
								regions.add(region);
						}
					}
				}
				ret = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				error.append(ex.toString());
			}
		}
		return ret;
	}


	public boolean getApkFromServer(SurveyApp surveyApp,String localApkversion,PubDef.VersionEntity versionEntity, StringBuffer err) {
		err.setLength(0);
		// The local version is sent as a form body, not in the URL.
		String param = String.format(
				Locale.getDefault(),
				"version=%s",localApkversion);
		GwJSONObject jsonOb = new GwJSONObject();
		NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		httpConfig.strUrl = "/apk/findUpdate.action";
		boolean ret = false;
		if (SendToServer_Post_Thread(httpConfig, param,jsonOb, err)) {
			try{
				String str = jsonOb.getString("apk");
				if (!(str==null || str.equals("null"))) {
					GwJSONObject gwJson = new GwJSONObject();
					gwJson.setJson(new JSONObject(str));
					// Both versions must parse as decimal numbers. Otherwise the exception is
					// caught below and the call returns false. The comparison is numeric, so
					// "2.10" equals "2.1" and "2.9" is newer than "2.10".
					if (Double.parseDouble(gwJson.getString("version"))> Double.parseDouble(UpdateApkUtil.getVersionName(surveyApp.getApplicationContext()))){
						PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
						apkInfo.version = gwJson.getString("version");
						apkInfo.vname = gwJson.getString("vname");
						apkInfo.log = gwJson.getString("log");
						apkInfo.path = gwJson.getString("path");
						apkInfo.isForce= gwJson.getString("isForce");
						surveyApp.setApkInfo(apkInfo);
					}
					else {
						PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
						apkInfo.version = gwJson.getString("version");
						surveyApp.setApkInfo(apkInfo);
						UserDbManager.getInstance(mContext).UpdateApkVersion(str);
					}
				}
				else{
					PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
					apkInfo.version = UpdateApkUtil.getVersionName(surveyApp.getApplicationContext());
					surveyApp.setApkInfo(apkInfo);
				}
				String strRegion = jsonOb.getString("region");
				// Region and manual info are optional. When absent, versionEntity and the stored
				// manual info keep their previous values.
				if (!(strRegion==null || strRegion.equals("null"))) {
					GwJSONObject region = new GwJSONObject();
					region.setJson(new JSONObject(strRegion));
					versionEntity.version = region.getString("version");
					versionEntity.url =  region.getString("path");
				}
				String strManual = jsonOb.getString("userManual");
				if (!(strManual==null || strManual.equals("null"))) {
					GwJSONObject manual = new GwJSONObject();
					manual.setJson(new JSONObject(strManual));
					PubDef.UserManualInfo userManualInfo = new PubDef.UserManualInfo();
					userManualInfo.version = manual.getString("version");
					userManualInfo.path = manual.getString("path");
					surveyApp.setUserManualInfo(userManualInfo);
				}
				ret=true;
			} catch (Exception e) {
				err.append(e.toString());
			}
		}
		return ret;
	}

	public boolean getApkVersionFromServer(SurveyApp surveyApp,String localApkversion,String productid, StringBuffer err) {
		err.setLength(0);
		GwJSONObject jsonOb = new GwJSONObject();
		NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		httpConfig.isFullUrl = true;
		// This request goes to the absolute config-center address. The fields it reads all carry
		// an "f" prefix.
		httpConfig.strUrl = configCenterUrl+"/t/app/publish/findUpdate?proId="+productid+"&version="+localApkversion;
		boolean ret = false;
		if (SendToServer_Get_Thread(httpConfig,jsonOb, err)) {
			try{
				String str = jsonOb.getString("data");
				if (!(str==null || str.equals("null"))) {
					GwJSONObject gwJson = new GwJSONObject();
					gwJson.setJson(new JSONObject(str));
					if (Double.parseDouble(gwJson.getString("fVersion"))> Double.parseDouble(UpdateApkUtil.getVersionName(surveyApp.getApplicationContext()))){
						PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
						apkInfo.version = gwJson.getString("fVersion");
						// The display name is filled from fVersion, because this response's fields
						// are read without a separate name.
						apkInfo.vname = gwJson.getString("fVersion");
						apkInfo.log = gwJson.getString("fLog");
						apkInfo.path = gwJson.getString("fPath");
						apkInfo.isForce= gwJson.getString("fForce");
						surveyApp.setApkInfo(apkInfo);
					}
					else {
						PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
						apkInfo.version = gwJson.getString("fVersion");
						surveyApp.setApkInfo(apkInfo);
						UserDbManager.getInstance(mContext).UpdateApkVersion(str);
					}
				}
				else{
					PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
					apkInfo.version = UpdateApkUtil.getVersionName(surveyApp.getApplicationContext());
					surveyApp.setApkInfo(apkInfo);
				}
				ret=true;
			} catch (Exception e) {
				err.append(e.toString());
			}
		}
		return ret;
	}

	public boolean getAppQRCode(PubDef.GwBytes pngFile, StringBuffer err) {
		err.setLength(0);
		NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		httpConfig.isFullUrl = true;
		httpConfig.strUrl = configCenterUrl+"/t/app/publish/apkPath?proId="+Common.PRODUCT_ID;
		// The body is returned as raw bytes in pngFile, not parsed as JSON.
		return NetworkUtil.SendToServer_Get_Thread(httpConfig, pngFile, MAP_SESSION, err);
	}

	public boolean getAppServerUrl(String areacode,String product, StringBuffer err) {
		err.setLength(0);
		GwJSONObject jsonOb = new GwJSONObject();
		NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		httpConfig.isFullUrl = true;
		httpConfig.strUrl = configCenterUrl+"/t/appconfig/findByRegionAndProId?region="+areacode+"&proId="+product;
		boolean ret = false;
		if (SendToServer_Get_Thread(httpConfig,jsonOb, err)) {
			try{
				// A data value of "null", in any letter case, is handled as empty.
				String strJson = StringUtil.getStringIgnoreCase(jsonOb.getString("data"),"null","");
				if(TextUtils.isEmpty(strJson)){
					err.append("getAppServerUrl \u83b7\u53d6\u5230\u7684data\u4e3a\u7a7a");
					return ret;
				}
				GwJSONObject jObject = new GwJSONObject();
				jObject.setJson(new JSONObject(strJson));
				String serverUrl = jObject.getString("fServerurl");
				if(serverUrl==null){
					err.append("getAppServerUrl \u83b7\u53d6\u5230\u7684fServerurl\u4fe1\u606f\u4e3a\u7a7a");
					return ret;
				}
				//根据serverurl获取ip、端口
				if(getIpInfoFromServerUrl(serverUrl,err)){
					SharedPrefrencesUtil.saveData(mContext,"user","productid",product);
					SharedPrefrencesUtil.saveData(mContext,"user","serverurl",serverUrl);
					ret = true;
				}
			} catch (Exception e) {
				err.append("getAppServerUrl error: ").append(e.toString());
			}
		}
		return ret;
	}

	public boolean getApplication(List<String> strings, String authcode, StringBuffer err) {
		try {
			err.setLength(0);
			strings.clear();
			NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
			httpConfig.strUrl = "/application/getApplicationCodesForApp.json?userid="+authcode;
			GwJSONObject jsonOb = new GwJSONObject();
			// On network failure the last cached response is parsed instead, so a result can be
			// returned offline. The call fails only when nothing was ever cached.
			if (!SendToServer_Get_Thread(httpConfig, jsonOb, err)) {
				//尝试从缓存读取
				String jsonCode = (String) SharedPrefrencesUtil.getData(mContext,"user","AppCodesJson","");
				if(!TextUtils.isEmpty(jsonCode)){
					jsonOb.setJson(new JSONObject(jsonCode));
				}else
					return false;
			}
			//缓存结果到本地
			SharedPrefrencesUtil.saveData(mContext,"user","AppCodesJson", jsonOb.getJson().toString());

			GwJSONObject jData = new GwJSONObject(jsonOb.getJSONObject("data"));
			if (jData != null) {
				JSONArray thirdArr = jData.getJSONArray("thirdApps");
				if (thirdArr != null && thirdArr.length() > 0) {
					for (int i = 0; i < thirdArr.length(); i++) {
						GwJSONObject jItem = new GwJSONObject(thirdArr.getJSONObject(i));
						// Only entries whose permission is the string "true" are collected.
						// Duplicates across the two arrays are kept, third-party apps first.
						if ("true".equals(jItem.getString("permission", "null", "")))//有权限才采集
							strings.add(jItem.getString("applicationCode", "null", ""));
					}
				}
				// This array reads "applicationcode" in lower case while the thirdApps loop above
				// reads "applicationCode"; changing either key silently yields empty strings for
				// that list.
				JSONArray appArr = jData.getJSONArray("appCodes");
				if (appArr != null && appArr.length() > 0) {
					for (int i = 0; i < appArr.length(); i++) {
						GwJSONObject jItem = new GwJSONObject(appArr.getJSONObject(i));
						if ("true".equals(jItem.getString("permission", "null", "")))//有权限才采集
							strings.add(jItem.getString("applicationcode", "null", ""));
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			err.append(e.toString());
			return false;
		}
	}

    public boolean getArchiveTemplate(int type, String bizId, List<ArchiveTemplateBean> mList, StringBuffer error) {
        error.setLength(0);
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.clear();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		// Only type 3 sends bizId. Other types list templates by type alone.
		if(type == 3){
			httpConfig.strUrl= "/archiveTemplate/getList.json?type="+3+"&bizId="+bizId;
		}else {
			httpConfig.strUrl = "/archiveTemplate/getList.json?type=" + type;
		}

        GwJSONObject jsonOb = new GwJSONObject();
        if (SendToServer_Get_Thread(httpConfig, jsonOb, error)) {
            try {
                JSONArray jArray = jsonOb.getJSONArray("data");
                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        GwJSONObject jItem = new GwJSONObject(jArray.getJSONObject(i));
                        ArchiveTemplateBean archive = new ArchiveTemplateBean();
                        archive.setId(StringUtil.getString(jItem.getString("id"),"null",""));
                        archive.setUserid(StringUtil.getString(jItem.getString("userid"),"null",""));
                        archive.setName(StringUtil.getString(jItem.getString("name"),"null",""));
                        archive.setCreateTime(jItem.getLong("createTime"));
                        archive.setType(jItem.getInt("type"));
                        archive.setCreater(StringUtil.getString(jItem.getString("creater"),"null",""));
                        mList.add(archive);
                    }
                }
            } catch (Exception e) {
                error.append("getArchiveTemplate error: " + e.getMessage());
                return false;
            }
            return true;
        }

        return false;
    }



	public int getAutoLoadNumConfig(StringBuffer error){
		int autoLoadNum = 0;
		error.setLength(0);
		NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		httpConfig.strUrl = "/config/getConfig.json?key=autoLoadNum";
		GwJSONObject jsonOb = new GwJSONObject();
		if (SendToServer_Get_Thread(httpConfig, jsonOb, error)) {
			try{
				//缓存到本地
				autoLoadNum = jsonOb.getInt("data");
				// A zero value is not cached, so a previously stored auto_load_num survives. Zero
				// is also what the caller gets on any failure.
				if(autoLoadNum!=0) {
					SharedPrefrencesUtil.saveData(mContext, "user", "auto_load_num", autoLoadNum);
				}
			} catch (Exception e) {
				e.printStackTrace();
				error.append("getAutoLoadNumConfig error: ").append(e.getMessage());
			}
		}
		return autoLoadNum;
	}

	public boolean getBaiDu(PubDef.GwPoint point, StringBuffer err) {
		err.setLength(0);
		GwJSONObject object = new GwJSONObject();
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.isFullUrl = true;
		config.strUrl = "http://api.map.baidu.com/geoconv/v1/?coords="+point.dLon+","+point.dLat+"&from=1&to=5&ak=YOUR_BAIDU_AK&mcode=YOUR_BAIDU_MCODE";
		// The send result is ignored. The response is checked only through its status field, and
		// "0" is the success status of this conversion service.
		SendToServer_Get_Thread(config, object, err);
		if(object.getString("status").equals("0")) {
			JSONArray jArray = object.getJSONArray("result");
			// Only the first converted coordinate is used. The point is overwritten in place only
			// when both values parse.
			if (jArray.length() > 0) {
				try {
					JSONObject jObject = jArray.getJSONObject(0);
					point.dLon = Double.parseDouble(jObject.getString("x"));
					point.dLat = Double.parseDouble(jObject.getString("y"));
					return true;
				} catch (JSONException e) {
					err.append("getBaiDu error: ").append(e.toString());
					return false;
				}
			}
		}
		return false;
	}




    public boolean getBizTaskMessages(String bizId, long time,long bizVersion, List<PubDef.GwMessage> data,String VerifyCode, StringBuffer err) {
        err.setLength(0);
        if (data == null)
            return false;

		data.clear();

        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();

		// time is formatted as a whole number. bizId and the verify code are inserted as given,
		// without encoding.
		httpConfig.strUrl = String.format(
				Locale.getDefault(),
				"/notice/findTaskNoticesBySendTimeAndVerifyCode.action?bizId=%s&time=%d&verifycode=%s",
				bizId, time,VerifyCode);
        GwJSONObject jsonOb = new GwJSONObject();
        if (SendToServer_Get_Thread(httpConfig, jsonOb, err)) {
            try {
                JSONArray jsonMapTasks = jsonOb.getJSONArray("data");
                if (jsonMapTasks != null && jsonMapTasks.length() > 0) {
                    for (int i = 0; i < jsonMapTasks.length(); i++) {
                        GwJSONObject jsonMapTask = new GwJSONObject(jsonMapTasks.getJSONObject(i));
                        if (jsonMapTask != null) {
                            PubDef.GwMessage taskGroup = new PubDef.GwMessage();
                            taskGroup.id = jsonMapTask.getString("id","null","");
                            taskGroup.title = jsonMapTask.getString("title","null","");
                            taskGroup.content = jsonMapTask.getString("content","null","");
                            taskGroup.time = jsonMapTask.getString("sendTime","null","");
                            taskGroup.type = jsonMapTask.getInt("type");
							taskGroup.data = jsonMapTask.getString("data","null","");
                            taskGroup.action = jsonMapTask.getInt("action");
							taskGroup.areaCode = jsonMapTask.getString("region","null","");
                            taskGroup.taskOrigType = jsonMapTask.getInt("oriType");
                            taskGroup.taskOrigId = jsonMapTask.getString("oriId","null","");
							taskGroup.bizId = jsonMapTask.getString("bizId","null","");
							if(jsonMapTask.has("userData")) {
								// Strips escapes so an array sent as a quoted string becomes plain
								// JSON. For example, "\"[1,2]\"" with escaped quotes ends up as
								// [1,2].
								taskGroup.userData =jsonMapTask.getString("userData","null","").replace("\\","").replace("\"[","[").replace("]\"","]");
							}
                            if(jsonMapTask.has("addition")&&
                                    !TextUtils.isEmpty(jsonMapTask.getString("addition","null",""))){
                                //返回的addition可能带转义符"\"，有则替换，没有则替换无效；
								String ss=jsonMapTask.getString("addition","null","");
								// Removing every backslash first turns {\"count\":3} into
								// {"count":3}, which JSONObject can parse.
								ss = ss.replace("\\","");
								ss = ss.replace("\\{","{");
								ss = ss.replace("}\\","}");
                                JSONObject json = new JSONObject(ss);
                                if(json!=null&&json.has("count"))
                                    taskGroup.count = json.getInt("count");
                                    if(json!=null&&json.has("addOrUpdate"))
                                        taskGroup.isUpdate = "UPDATE".equalsIgnoreCase(json.getString("addOrUpdate"));
                                    if(json!=null&&json.has("taskMode"))
                                        taskGroup.taskMode = json.getInt("taskMode");
                            }
							// A missing or zero count is treated as a single message.
							if(taskGroup.count==0)
								taskGroup.count=1;
                            data.add(taskGroup);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                err.append("getBizTaskMessages error: "+e.getMessage());
                return false;
            }
            return true;
        }
        return false;
    }


}
