package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Notice;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyLogic
{
	/** 上下文 */
	private Context mContext;

	public boolean previewShareTask(String shareId, TaskDczfPrj prj, TaskDczfTb tb, StringBuffer strErr)
	{
		boolean bres = true;
		strErr.setLength(0);
		String strParam=String.format("shareId=%s",shareId);
		NetworkUtil.HttpConfig httpCfg=new NetworkUtil.HttpConfig();
		httpCfg.strUrl="/share/previewShareTask.action";
		GwJSONObject jData=new GwJSONObject();
		if(!SendToServer_Post_Thread(httpCfg, strParam, jData, strErr)){
			return false;
		}

		try{
			GwJSONObject jsonObject = new GwJSONObject(jData.getJSONObject("data"));
			if(jsonObject != null){
				GwJSONObject jPrj = new GwJSONObject(jsonObject.getJSONObject("prj"));
				if(jPrj != null){
					prj.setId(StringUtil.getString(jPrj.getString("prj_id"),"null",""));
					prj.setPrjName(StringUtil.getString(jPrj.getString("prj_name"),"null",""));
					prj.setAddress(StringUtil.getString(jPrj.getString("prj_address"),"null",""));
					prj.setTbAddress(StringUtil.getString(jPrj.getString("prj_tbAddress"),"null",""));
					prj.setArea(StringUtil.getString(jPrj.getString("prj_area"),"null",""));
					prj.setFromId(StringUtil.getString(jPrj.getString("prj_fromid"),"null",""));
					prj.setBizId("6");
					prj.setMyTask(true);

					GwJSONObject jTb = new GwJSONObject(jPrj.getJSONObject("tb"));
					tb.setId(StringUtil.getString(jTb.getString("tb_id"),"null",""));
					tb.setOutDescBefore(StringUtil.getString(jTb.getString("tb_outDescBefore"),"null",""));
					tb.setOutDescAfter(StringUtil.getString(jTb.getString("tb_outDescAfter"),"null",""));
					tb.setShape(StringUtil.getString(jTb.getString("tb_shape"),"null",""));
					tb.setShape1(StringUtil.getString(jTb.getString("tb_shape1"),"null",""));
					tb.setCloudId(StringUtil.getString(jTb.getString("tb_cloudId"),"null",""));
					tb.setVipCloudId(StringUtil.getString(jTb.getString("tb_vipCloudId"),"null",""));
					tb.setWebCloudId(StringUtil.getString(jTb.getString("tb_myCloudId"),"null",""));
					tb.setRequestId(StringUtil.getString(jTb.getString("tb_requestid"),"null",""));
					tb.setMyCreate(jTb.getInt("tb_isMyCreate",0)==1);
					tb.setDroneState(jTb.getInt("tb_droneState",0));
					tb.setDroneTime(StringUtil.getLong(jTb.getString("tb_droneTime"),0L));
					tb.setTaskState(jTb.getInt("tb_taskState",0));
					tb.setMj(StringUtil.getString(jTb.getString("tb_mj"),"null",""));
					tb.setPrjid(prj.getId());
					tb.setBizid(prj.getBizId());

					JSONArray jMedias=jTb.getJSONArray("list");
					if (jMedias != null && jMedias.length() > 0)
					{
						List<Media> medias = new ArrayList<Media>();
						for (int i = 0; i < jMedias.length(); i++)
						{
							GwJSONObject jMedia =new GwJSONObject(jMedias.getJSONObject(i));
							Media media = new Media();
							media.setId(jMedia.getString("id","null",""));
							media.setGalleryOrDailyTaskId(jMedia.getString("galleryid","null",""));
							media.setType(jMedia.getInt("type",0));
							media.setTime(jMedia.getString("time","null",""));
							media.setLon(jMedia.getDouble("lon", 0.0));
							media.setLat(jMedia.getDouble("lat", 0.0));
							media.setAzimuth(jMedia.getString("azimuth", "null", ""));
							media.setPitch(jMedia.getString("pitch", "null", ""));
							media.setShape(jMedia.getString("shape", "null", ""));
							media.setVideorecord(jMedia.getString("videorecord", "null", ""));
							String serverPath=jMedia.getString("serverpath","null","");
							media.setServerpath(serverPath);
							String downloadUrl=jMedia.getString("downloadUrl","null","");
							if(TextUtils.isEmpty(downloadUrl)) downloadUrl=serverPath;
							media.setDownloadUrl(downloadUrl);
							media.setMediaSize(jMedia.getDouble("mediasize", 0.0));
							media.setTimeLength(jMedia.getInt("mediatimelength",0));
							if(jMedia.has("mark")) media.setMark(jMedia.getInt("mark")==1);
							if(jMedia.has("typetype")) media.setTypeType(jMedia.getInt("typetype"));
							if(jMedia.has("rname")) media.setRname(jMedia.getString("rname","null",""));
							medias.add(media);
						}
						tb.setOnlineMediaList(medias);
					}else{
						tb.setOnlineMediaList(new ArrayList<Media>());
					}
				}
			}
		}catch (Exception ex){
			bres=false;
			ex.printStackTrace();
		}

		return bres;
	}
    
    /// 查询线下待处理的任务
	public boolean queryPendingTask(List<LownerConfigInfo> lownerLst, StringBuffer strErr)
	{
		boolean bres = false;
		strErr.setLength(0);
		if (lownerLst == null)
		{
			strErr.append("getConfigTaskList list cannot be null");
		}
		else
		{
			lownerLst.clear();
			NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
			httpCfg.strUrl = "/taskApp/queryPendingTask.action";
			GwJSONObject jObj = new GwJSONObject();
			if (SendToServer_Get_Thread(httpCfg, jObj, strErr))
			{
				try
				{
					String data = jObj.getString("data", "null", "");
					if (!TextUtils.isEmpty(data)){
						JSONArray jaryData = new JSONArray(data);
						for (int i = 0; i < jaryData.length(); i++)
						{
							JSONObject jLower = jaryData.getJSONObject(i);
							if (jLower == null) continue;

							LownerConfigInfo lownerInfo = new LownerConfigInfo();
							//分类任务id
							lownerInfo.lowerId = StringUtil.getString(jLower.getString("id"),"null","");
							//分类任务名称
							lownerInfo.configTaskName = StringUtil.getString(jLower.getString("name"),"null","");
							//任务图斑总数
							lownerInfo.totolTuben = StringUtil.getInt(jLower.getString("myCount"),0);
							if(!lownerInfo.lowerId.equals("")) lownerLst.add(lownerInfo);
						}
					}
					bres = true;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					strErr.append("getConfigTaskList error: " + ex.getMessage());
				}
			}
		}
		return bres;
	}
	
	public boolean queryTaskLevel(String taskId, StringBuffer maxLevel, StringBuffer strErr)
	{
		boolean bres = false;
		strErr.setLength(0);
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		String strParam = String.format("taskId=%s", taskId);
		httpCfg.strUrl = "/taskApp/queryTaskLevel.action";
		if (SendToServer_Post_Thread(httpCfg, strParam, jData, strErr))
		{
			maxLevel.setLength(0);
			maxLevel.append(jData.getString("data"));
			bres = true;
		}
		return bres;
	}
    
	/**查询在线视频任务*/
	public boolean queryVideoAppointment(StringBuffer strErr)
	{
		strErr.setLength(0);
		List<PubDef.VideoAppointment> videoList = new ArrayList<PubDef.VideoAppointment>();
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/onlineAppoint/sync.action";
		if (!SendToServer_Post_Thread(httpCfg, "", jData, strErr))
		{
			return false;
		}
		try
		{
			JSONArray jaryData=jData.getJSONArray("rows");
			for (int i=0; i<jaryData.length();i++)
			{
				PubDef.VideoAppointment videoInfo=new PubDef.VideoAppointment();
				GwJSONObject joParam=new GwJSONObject(jaryData.getJSONObject(i));
				videoInfo.videoID = joParam.getString("id");
				videoInfo.status = joParam.getInt("state");
				videoList.add(videoInfo);
			}
			if (videoList.size() > 0)
			{
				for (int i = 0; i < videoList.size(); i++)
				{
					UserDbManager.getInstance(mContext).updateVideoState(videoList.get(i), strErr);
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			strErr.append("queryVideoAppointment: "+ ex.getMessage());
			return false;
		}
	}

	public boolean quitWorkGroupFromServer(String workId, String nextGroupOwner, StringBuffer strErr)
	{
		strErr.setLength(0);
		String strParam = null;
		if (nextGroupOwner == null || TextUtils.isEmpty(nextGroupOwner))
		{
			strParam = String.format("workGroupId=%s", workId);
		}
		else
		{
			strParam = String.format("workGroupId=%s&nextGroupOwner=%s", workId, nextGroupOwner);
		}
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/workGroup/quitFromWorkGroup.action?" + strParam;
		if (SendToServer_Get_Thread(httpCfg, jData, strErr))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean receivedTask(String id, String galleryIds, StringBuffer strErr)
	{
		strErr.setLength(0);
		String strParam = String.format(Locale.getDefault(), "bizId=%s&tbIds=%s", id, galleryIds);
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/myDailyTask/addRecords.action";
		return SendToServer_Post_Thread(httpCfg, strParam, jData, strErr);
	}


	public boolean regTaskZyq(String taskId, String zyqId, StringBuffer strErr)
	{
		strErr.setLength(0);
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		String strParam = String.format("taskId=%s&xzqdm=%s", taskId, zyqId);
		httpCfg.strUrl = "/taskApp/regTaskZyq.action";
		return SendToServer_Post_Thread(httpCfg, strParam, jData, strErr);
	}
	
	public boolean register(PubDef.RegisterInfo registerInfo, StringBuffer strErr)
	{
		strErr.setLength(0);
		String strParam;
		String passwordMD5 = PubDef.getMD5(registerInfo.password);
		boolean isGX = "10007".equals(registerInfo.roleId);
		if(isGX){
			strParam=String.format(Locale.getDefault(), "postId=%s&name=%s&password=%s&phone=%s&roleIds=%s&sjsf=%s&vertify=%s&rname=%s&bizRegion=%s&depName=%s"
					, registerInfo.institution
					, registerInfo.loginName
					, passwordMD5
					, registerInfo.phonemobile
					, registerInfo.roleId
					, registerInfo.regionCode
					, registerInfo.vertify
					, registerInfo.rname
			, registerInfo.bizRegion
			, registerInfo.institution);
		}else{
			strParam = String.format("postId=%s&name=%s&password=%s&phone=%s&roleIds=%s&sjsf=%s&vertify=%s&depNo=%s&parentDepNo=%s&rname=%s"
					, registerInfo.institution
					, registerInfo.loginName
					, passwordMD5
					, registerInfo.phonemobile
					, registerInfo.roleId
					, registerInfo.regionCode
					, registerInfo.vertify
					, registerInfo.institutionId
					, registerInfo.parentDepNo
					, registerInfo.rname);
		}

		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.iConnTimeOut = 10000;
		httpCfg.strUrl = "/security/register1.action";
		return SendToServer_Post_Thread(httpCfg, strParam, jData, strErr);
	}
	
	public boolean removeAdminToWorkGroup(String id, String usersid, StringBuffer strErr)
	{
		strErr.setLength(0);
		String strParam = String.format("workGroupId=%s&userIds=%s", id, usersid);
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/workGroup/removeAdmins.action";
		return SendToServer_Post_Thread(httpCfg, strParam, jData, strErr);
	}
	
	public boolean removePersonFromWorkGroup(String id, List<String> userId, StringBuffer strErr)
	{
		boolean bres = false;
		strErr.setLength(0);
		StringBuffer userSB = new StringBuffer();
		for (int i = 0; i < userId.size(); i++)
		{
			userSB.append(userId.get(i) + ",");
		}
		if (userSB.length() > 0)
		{
			userSB.deleteCharAt(userSB.length() - 1);
		}
		String strParam = String.format("workGroupId=%s&userIds=%s", id, userSB.toString());
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/workGroup/removeUsers.action";
		if (SendToServer_Post_Thread(httpCfg, strParam, jData, strErr))
		{
			bres = true;
		}
		return bres;
	}

	public boolean renameCloudServiceName(String reqId, String name, StringBuffer strErr)
	{
		strErr.setLength(0);
		String strParam = "requestId="+reqId+"&name="+name;
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/cloudQuery/alterNameByRequestId.action";
		GwJSONObject jData = new GwJSONObject();
		return SendToServer_Post_Thread(httpCfg, strParam, jData, strErr);
	}

	/**上报任务*/
	public boolean reportCloud(List<String> cloudIdList, StringBuffer strErr)
	{
		boolean bres = false;
		if(cloudIdList == null || cloudIdList.size() == 0)
		{
			bres=true;
		}
		else
		{
			strErr.setLength(0);
			StringBuffer param = new StringBuffer();
			for (int i = 0; i < cloudIdList.size(); i++)
			{
				param.append(cloudIdList.get(i)).append(",");
			}
			param.deleteCharAt(param.length()-1);
			String strParam = String.format("ids=%s", param.toString());
			GwJSONObject jData = new GwJSONObject();
			NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
			httpCfg.strUrl = "/cloudQuery/report.action";
			if (SendToServer_Post_Thread(httpCfg, strParam, jData, strErr))
			{
				bres=true;
			}
		}
		return bres;
	}
	
	  /**
     * 上报拟定线路及拟定点位数据
     * */
    public boolean reportInventedLocation(int type,String strJson,StringBuffer strErr)
    {
    	strErr.setLength(0);
        String strParam= String.format(Locale.getDefault(),"type=%s&data=%s", type, strJson);
        GwJSONObject jData=new GwJSONObject();
        NetworkUtil.HttpConfig httpCfg=new NetworkUtil.HttpConfig();
        httpCfg.strUrl="/landCloudWork/blacklist/report.action";
        return SendToServer_Post_Thread(httpCfg, strParam, jData, strErr);
    }
    
    public boolean reportLocation(String id, PubDef.GwPoint lonlat, int bFirst, StringBuffer strErr)
    {
    	strErr.setLength(0);
    	String strParam = String.format("deviceId=%s&lon=%s&lat=%s&firstFlag=%s", id, lonlat.dLon, lonlat.dLat, bFirst);
    	GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		Log.i("reportLocation", "reportLocation: " + strParam);
		httpCfg.strUrl = "/track/reportLocation.action";
		if (SendToServer_Post_Thread(httpCfg, strParam, jData, strErr))
		{
			Log.i("haha", "reportLocation: ");
			return true;
		}
		else
		{
			return false;
		}
    }

    /**
     * 重置密码接口
     * */
    public boolean resetPasswordFromServer(String loginName, String newPass, String code, String phonemobile, StringBuffer strErr)
    {
    	strErr.setLength(0);
    	String strParam;
    	if(TextUtils.isEmpty(newPass))
    	{
    		strParam=String.format("userName=%s&code=%s&phone=%s", loginName, code, phonemobile);
    	}
    	else
    	{
    		newPass=PubDef.getMD5(newPass);
    		strParam=String.format("userName=%s&passWord=%s&code=%s&phone=%s", loginName, newPass, code, phonemobile);
    	}
    	GwJSONObject jData=new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg=new NetworkUtil.HttpConfig();
    	httpCfg.strUrl="/security/resetPassWord.action";
    	return SendToServer_Post_Thread(httpCfg, strParam, jData, strErr);
    }

	public boolean resetPasswordFromServerNew(String newPass, String code, String phonemobile, String ques, String loginName, StringBuffer strErr)
	{
		strErr.setLength(0);
		String strParam;
		if(TextUtils.isEmpty(newPass))
		{
			strParam=String.format("code=%s&phone=%s&userName=%s", code, phonemobile, loginName);
		}else{
			newPass=PubDef.getMD5(newPass);
			strParam=String.format("passWord=%s&code=%s&phone=%s&userName=%s", newPass, code, phonemobile, loginName);
			if(!TextUtils.isEmpty(ques)){
				strParam+=String.format("&pswtip=%s",ques);
			}
		}

		GwJSONObject jData=new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg=new NetworkUtil.HttpConfig();
		httpCfg.strUrl="/security/resetPassWord.action";
		return SendToServer_Post_Thread(httpCfg, strParam, jData, strErr);
	}

	public boolean saveNotice(String id, String info, Notice notice, StringBuffer strErr)
	{
		boolean bres=false;
		strErr.setLength(0);
		String strParam = String.format(Locale.getDefault(), "workgroupid=%s&notice=%s", id, info);
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/workGroup/saveNotice.action";
		if (SendToServer_Post_Thread(httpCfg, strParam, jData, strErr))
		{
			try
			{
				GwJSONObject data = new GwJSONObject(jData.getJSONObject("data"));
				notice.setId(data.getString("id"));
				bres=true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				strErr.append("saveNotice error: ").append(ex.getMessage());
			}
		}
		return bres;
	}
	
	public boolean saveOrUpdatePrj(TaskPrj prj, StringBuffer strErr)
	{
		strErr.setLength(0);
		String strParam = String.format(Locale.getDefault(), "id=%s&prjnum=%s&prjName=%s&bizId=%s", prj.getId(), prj.getPrjNum(), prj.getPrjName(), prj.getBizId());
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/mywork/savePrj.action";
		GwJSONObject jData = new GwJSONObject();
		if (SendToServer_Post_Thread(httpCfg, strParam, jData, strErr))
		{
			boolean bres = true;
			try
			{
				GwJSONObject data = new GwJSONObject(jData.getJSONObject("data"));
				prj.setId(data.getString("id","null",""));
				prj.setPrjName(data.getString("prjName","null",""));
				prj.setCreateTime(data.getString("createTime","null",""));
				prj.setAssignTime(data.getString("assignTime","null",""));
				prj.setUserid(data.getString("userId","null",""));
				prj.setBizId(data.getString("bizId","null",""));
				prj.setPrjNum(data.getString("prjnum","null",""));
				prj.setArea(data.getString("area","null",""));
			}
			catch (Exception ex)
			{
				bres = false;
				strErr.append("saveOrUpdatePrj Error: ").append(ex.getMessage());
			}
			return bres;
		}
		else
		{
			return false;
		}
	}

	public boolean searchWorkGroupInfoToServer(String userId, Personal groupper, StringBuffer strErr)
	{
		strErr.setLength(0);
		String strParam=String.format("userId=%s",userId);
		GwJSONObject jData = new GwJSONObject();
		NetworkUtil.HttpConfig httpCfg = new NetworkUtil.HttpConfig();
		httpCfg.strUrl = "/security/getUserInfo.action";
		if (SendToServer_Post_Thread(httpCfg, strParam, jData, strErr))
		{
			try{
				String data = jData.getString("data");
				boolean result = true;
				if (data == null || data.equals("null"))
				{
					result = true;
				}else{
					GwJSONObject personalInfo = new GwJSONObject();
					personalInfo.setJson(new JSONObject(data));
					groupper.setId(personalInfo.getString("userId"));
					groupper.setName(personalInfo.getString("userRefName"));
					groupper.setPost(personalInfo.getString("post"));
					groupper.setDepId(personalInfo.getString("company"));
					groupper.setPhone(personalInfo.getString("phoneNumber"));
					groupper.setDesc(personalInfo.getString("desc"));
					groupper.setSex(personalInfo.getString("gender"));
					groupper.setMyFriend(!personalInfo.getString("myFriend").equals("false"));
					groupper.setBusiness(personalInfo.getString("business"));
					groupper.setAccid(personalInfo.getString("accid"));
					String strUrl=StringUtil.getString(personalInfo.getString("imgUrl"),"null","");
					if(!TextUtils.isEmpty(strUrl))
						groupper.setIconUrl("http://"+((SurveyApp) mContext.getApplicationContext()).getApplyOss().bucket+"."+((SurveyApp) mContext.getApplicationContext()).getApplyOss().endpoint + File.separator + strUrl);
				}
				return result;
			}catch (Exception ex){
				strErr.append("searchWorkGroupInfoToServer: " + ex.getMessage());
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	public boolean sendInvite(String shareId, StringBuffer strErr)
	{
		strErr.setLength(0);
		strErr.append(getUrlPrefix()+"/share/apkShare.action?ids="+shareId);
		return true;
	}
}
