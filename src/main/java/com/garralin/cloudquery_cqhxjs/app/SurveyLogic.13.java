package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.text.TextUtils;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigJt;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.query.bean.CycleResultItem;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络数据获取
 */
public class SurveyLogic
{
	//暂存的服务器返回信息
	final static public Map<String, String> MAP_SESSION = new HashMap<String, String>();

	private Context mContext;


	/**
	 * 获取图斑号
	 *
	 * @param buf      -图斑号(返回的数据)
	 * @param bizId    - 任务类型
	 * @param lon      - 当前坐标
	 * @param lat      - 当前坐标
	 * @param defResId - 默认标识
	 * @param tbbh     - 当前图斑号
	 * @param errMsg   -错误信息
	 * @return true:成功 false:失败
	 */
	public boolean getTbbhByLocation(StringBuffer buf, String bizId, double lon, double lat, String defResId, String tbbh, StringBuffer errMsg)
	{
		errMsg.setLength(0);
		boolean res = true;
		// The caller's buffer is emptied before the request, so a failed call leaves it empty
		// rather than holding an earlier result.
		if (buf == null) {
			buf = new StringBuffer();
		} else {
			buf.setLength(0);
		}

		GwJSONObject gwjson = new GwJSONObject();

		//获取图斑号
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		// Coordinates are formatted with %f, which gives six decimal places, e.g. 106.5 becomes
		// 106.500000.
		config.strUrl = String.format(Locale.getDefault(), "/myDailyTask/generatorSeqByBizId.action?bizId=%s&x=%f&y=%f&type=%s&tbbh=%s",
				bizId, lon, lat, defResId, tbbh);
		//发送到后台
		if (SendToServer_Get_Thread(config, gwjson, errMsg))
		{
			try {
				JSONObject obj = gwjson.getJSONObject("data");
				// When "data" is missing, the call still returns true and buf stays empty.
				if (obj != null) {
					String tbbhS = obj.getString("tbbh");
					buf.append(StringUtil.getString(tbbhS, "null", ""));
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				errMsg.append("getTbbhByLocation error: ").append(ex.getMessage());
				res = false;
			}
		}
		else
		{
			res = false;
		}

		return res;
	}

	/**
	 * 获取图斑号
	 *
	 * @param buf      -图斑号(返回的数据)
	 * @param bizId    - 任务类型
	 * @param gdm      - 作业区代码
	 * @param defResId - 默认标识
	 * @param errMsg   -错误信息
	 * @return true:成功 false:失败
	 */
	public boolean getTbbhByWorkArea(StringBuffer buf, String bizId, String gdm, String defResId, StringBuffer errMsg)
	{
		errMsg.setLength(0);
		boolean res = true;
		if (buf == null) {
			buf = new StringBuffer();
		} else {
			buf.setLength(0);
		}

		GwJSONObject gwjson = new GwJSONObject();

		//获取图斑号
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = String.format(Locale.getDefault(), "/myDailyTask/generatorSeqByBizId2.action?bizId=%s&zyqdm=%s&type=%s",
				bizId, gdm, defResId);
		//发送到后台
		if (SendToServer_Get_Thread(config, gwjson, errMsg))
		{
			try
			{
				// Unlike the location variant, "data" here is the sequence string itself, not an
				// object holding "tbbh".
				String tbbhS = gwjson.getString("data");
				buf.append(StringUtil.getString(tbbhS, "null", ""));

			} catch (Exception ex) {
				ex.printStackTrace();
				errMsg.append("getTbbhByWorkArea error: ").append(ex.getMessage());
				res = false;
			}
		}
		else
		{
			res = false;
		}

		return res;
	}

	/**
	 * 获取图斑拍照取证
	 *
	 * @param fid
	 * @param items
	 * @param taskId
	 * @param errMsg
	 * @return
	 */
	public boolean getTbgstById(String fid, List<ConfigJt> items, String taskId, StringBuffer errMsg)
	{
		boolean isOk = false;

		try {
			// The list and errMsg are emptied inside the try, so any exception, including one from
			// a null argument, is reported through errMsg.
			items.clear();
			errMsg.setLength(0);
			String params = String.format(Locale.getDefault(), "id=%s&taskId=%s", fid, taskId);
			GwJSONObject gwjson = new GwJSONObject();
			//通过图斑主键去后台查取取证信息
			NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
			config.strUrl = "/image/getImageUrl.action";

			if (SendToServer_Post_Thread(config, params, gwjson, errMsg))
			{
				JSONArray jsonArray = gwjson.getJSONArray("data");

				for (int i = 0; i < jsonArray.length(); ++i) {
					GwJSONObject json = new GwJSONObject(jsonArray.getJSONObject(i));
					if (json.getJson() == null) {
						continue;
					}

					ConfigJt todo = new ConfigJt();
					todo.fieldname = json.getString("fieldname", "null", "");
					todo.label = json.getString("label", "null", "");
					todo.url = json.getString("url", "null", "");

					items.add(todo);
				}

				// Success is set only after every entry is parsed. An error partway leaves the
				// earlier items in the list but returns false.
				isOk = true;
			}
		} catch (Exception ex) {
			errMsg.append("getTbgstById error: ");
			errMsg.append(ex.toString());

		}
		return isOk;
	}

	/**
	 * 获取当前SESSION
	 *
	 * @return SESSION
	 */
	public String getToken()
	{
		// The map is keyed by the current URL prefix, so each server keeps its own stored value;
		// it is static and shared by every SurveyLogic instance.
		if (MAP_SESSION.containsKey(getUrlPrefix())) {
			String[] arr = MAP_SESSION.get(getUrlPrefix()).split(";");
			if (arr == null || arr.length <= 0) {
				return "";
			}
			// Segments are compared as they stand, with no trimming. "SESSION=abc;Path=/" yields
			// "abc". A segment " SESSION=abc" after "; " does not match, and the method returns ""
			// when nothing matches.
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].startsWith("SESSION=")) {
					int len = "SESSION=".length();
					return arr[i].substring(len);
				}
			}
		}
		return "";
	}

	/**
	 * 获取实时用户列表
	 *
	 * @param mList
	 * @param name
	 * @param rowIndex
	 * @param errMsg
	 * @return
	 */
	public boolean getUserList(List<CycleResultItem> mList, String name, int rowIndex, StringBuffer errMsg)
	{
		boolean isOk = false;
		errMsg.setLength(0);
		mList.clear();

		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		// A positive rowIndex requests a fixed page of 10 rows and ignores name. For example,
		// rowIndex 3 sends rows=10&page=3. Zero or less searches by name with no paging.
		if (rowIndex > 0) {
			config.strUrl = "/ldlifeQuery/getList.json?rows=" + 10 + "&page=" + rowIndex;
		}
		else {
			config.strUrl = "/ldlifeQuery/getList.json?name=" + name;
		}
		GwJSONObject gwjson = new GwJSONObject();
		if (SendToServer_Get_Thread(config, gwjson, errMsg))
		{
			try {
				JSONArray arr = gwjson.getJSONArray("data");
				// An empty or absent array is still a success with an empty list.
				if(arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); ++i) {
						GwJSONObject json = new GwJSONObject(arr.getJSONObject(i));
						if (json.getJson() == null) {
							continue;
						}

						CycleResultItem item = new CycleResultItem();
						item.order = json.getString("order", "null", "");
						item.requestId = json.getString("requestId", "null", "");
						item.name = json.getString("name", "null", "");
						item.time = json.getString("time", "null", "");
						item.number = json.getString("bh", "null", "");
						item.type = json.getString("type", "null", "");
						item.tag = json.getString("tag", "null", "");
						item.lon = json.getString("lon", "null", "");
						item.lat = json.getString("lat", "null", "");
						item.state = json.getInt("state");
						mList.add(item);

					}
				}
				isOk = true;
			}
			catch (Exception e) {
				e.printStackTrace();
				errMsg.append(e.toString());
			}
		}

		return isOk;
	}

	/***
	 * 根据当前经纬度坐标 返回当前所在位置的行政区划代码
	 * @param buf
	 * @param lon
	 * @param lat
	 * @param errMsg
	 * @return
	 * */
	public boolean getVillageCode(StringBuffer buf, double lon, double lat, StringBuffer errMsg)
	{
		errMsg.setLength(0);
		boolean res = true;
		if (buf == null) {
			buf = new StringBuffer();
		} else {
			buf.setLength(0);
		}

		GwJSONObject gwjson = new GwJSONObject();

		//获取行政区划代码
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = String.format(Locale.getDefault(), "/myDailyTask/getVillageCode.action?lon=%f&lat=%f", lon, lat);

		if (SendToServer_Get_Thread(config, gwjson, errMsg))
		{
			try {
				String data = gwjson.getString("data", "null", "");
				buf.append(data);
			} catch (Exception ex) {
				ex.printStackTrace();
				errMsg.append("checkWorkAreaByXzqdm error: ").append(ex.getMessage());
				res = false;
			}
		}
		else
		{
			res = false;
		}
		return res;
	}

	/***
	 * 根据当前经纬度坐标 返回村名及其代码
	 * @param buf1
	 * @param buf2
	 * @param lon
	 * @param lat
	 * @param errMsg
	 * @return
	 * */
	public boolean getVillageInfo(StringBuffer buf1, StringBuffer buf2, double lon, double lat, StringBuffer errMsg)
	{
		errMsg.setLength(0);
		boolean res = true;
		if (buf1 == null) {
			buf1 = new StringBuffer();
		} else {
			buf1.setLength(0);
		}

		if (buf2 == null) {
			buf2 = new StringBuffer();
		} else {
			buf2.setLength(0);
		}

		GwJSONObject gwjson = new GwJSONObject();

		//获取村名及其代码
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = String.format(Locale.getDefault(), "/myDailyTask/getVillageInfo.action?lon=%f&lat=%f", lon, lat);

		if (SendToServer_Get_Thread(config, gwjson, errMsg))
		{
			try {
				String data = gwjson.getString("data", "null", "");
				// "data" carries the village as JSON text, so it is parsed a second time. buf1
				// receives the code and buf2 the name. Empty data gives true with both buffers
				// left empty.
				if(!TextUtils.isEmpty(data)) {
					JSONObject buObj = new JSONObject(data);
					String xzqdm = buObj.getString("code");
					String xzqmc = buObj.getString("name");

					buf1.append(xzqdm);
					buf2.append(xzqmc);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				errMsg.append("checkWorkAreaByXzqdm error: ").append(ex.getMessage());
				res = false;
			}
		}
		else
		{
			res = false;
		}
		return res;
	}

	/**
	 * 获取待审核好友列表（申请加好友时的申请列表）
	 * @param friendList
	 * @param errMsg
	 * @return
	 */
	public boolean getWaitApplyFriendListFromServer(List<Personal> friendList, StringBuffer errMsg) {
		boolean isOk = false;
		errMsg.setLength(0);
		friendList.clear();

		GwJSONObject gwjson = new GwJSONObject();
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = "/friends/getToBeAgreedFriends.action";

		if (SendToServer_Get_Thread(config, gwjson, errMsg)) {

			// 解析json，封装为Personal
			JSONArray array = gwjson.getJSONArray("rows");
			// A response without "rows" still counts as success and leaves the list empty.
			if (array != null) {
				try {

					for (int i = 0; i < array.length(); i++) {
						GwJSONObject json = new GwJSONObject(array.getJSONObject(i));

						Personal personal = new Personal();
						personal.setFriendConnectId(json.getString("id"));
						personal.setId(json.getString("ownerid"));
						personal.setName(json.getString("ownerName"));
						// Integer.parseInt throws NumberFormatException on a missing or
						// non-numeric status. It is not caught by the JSONException handler and
						// reaches the caller.
						personal.setFriendApplyStatus(Integer.parseInt(json.getString("status")));
						personal.setApplyReason(json.getString("applyReason"));
						personal.setApplyReason(json.getString("refuseReason"));

						GwJSONObject ownerInfoJson = new GwJSONObject(json.getJSONObject("ownerInfo"));
						personal.setPost(ownerInfoJson.getString("post"));
						personal.setDepId(ownerInfoJson.getString("company"));
						personal.setPhone(ownerInfoJson.getString("phoneNumber"));
						personal.setDesc(ownerInfoJson.getString("desc"));
						personal.setBusiness(ownerInfoJson.getString("business"));
						personal.setAccid(ownerInfoJson.getString("accid"));
						// Any value other than the exact string "false" marks the person as a
						// friend.
						personal.setMyFriend(!ownerInfoJson.getString("myFriend").equals("false"));

						String fileUrl =StringUtil.getString(ownerInfoJson.getString("imgUrl"), "null", "");
						if (!TextUtils.isEmpty(fileUrl)) {
							personal.setIconUrl("http://" + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().bucket + "." +
									((SurveyApp)mContext.getApplicationContext()).getApplyOss().endpoint + File.separator + fileUrl);
						}

						friendList.add(personal);
					}

				} catch (JSONException e) {
					// Entries added before the failing row stay in friendList while false is
					// returned.
					errMsg.append("getWaitApplyFriendListFromServer:解析后台返回数据rows失败：").append(e.toString());
					return false;
				}
			}

			isOk = true;
		}
		return isOk;
	}

	/**
	 * 根据id获取详情并填充到task
	 * @param task
	 * @param errMsg
	 * @return
	 */
	public boolean getWebJflzFwById(TaskJflzFw task, StringBuffer errMsg)
	{
		boolean res = true;
		errMsg.setLength(0);

		GwJSONObject gwjson = new GwJSONObject();
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = "/lzgd/queryFwDetail.action?id=" + task.getId();

		if (SendToServer_Get_Thread(config, gwjson, errMsg))
		{
			try {
				// Several server keys differ from the setter they fill, for example fwbh to Tbbh,
				// idcard to Grsfzh and fwyt to Fwlb. The mapping lives only in these pairs.
				JSONObject obj = gwjson.getJSONObject("data");
				if (obj != null) {
					GwJSONObject data = new GwJSONObject(obj);
					// Each field is written only when the server sends a non-empty string or a
					// value above zero. Otherwise the task keeps what it had, so a zero or
					// negative value from the server never reaches the task.
					if(!TextUtils.isEmpty(data.getString("fwbh", "null", ""))) {
						task.setTbbh(data.getString("fwbh", "null", ""));
					}

					if(data.getDouble("fwmj", 0) > 0) {
						task.setFwmj(data.getDouble("fwmj", 0));
					}

					if(!TextUtils.isEmpty(data.getString("sign", "null", ""))) {
						task.setSign(data.getString("sign", "null", ""));
					}

					if(data.getInt("jslx", 0) > 0) {
						task.setJslx(data.getInt("jslx", 0));
					}

					if(!TextUtils.isEmpty(data.getString("fwlx", "0", ""))) {
						task.setFwxs(data.getString("fwlx", "0", ""));
					}

					if(!TextUtils.isEmpty(data.getString("tdly", "0", ""))) {
						task.setTdqdfs(data.getString("tdly", "0", ""));
					}

					if(!TextUtils.isEmpty(data.getString("jfyy", "0", ""))) {
						task.setJfyy(data.getString("jfyy", "0", ""));
					}

					if(!TextUtils.isEmpty(data.getString("kgsj", "null", ""))) {
						task.setKgsj(data.getString("kgsj", "null", ""));
					}

					if(!TextUtils.isEmpty(data.getString("fwyt", "0", ""))) {
						task.setFwlb(data.getString("fwyt", "0", ""));
					}

					if(data.getInt("sfbccm", 0) > 0) {
						task.setJszt_sfbccm(data.getInt("sfbccm", 0));
					}

					if(!TextUtils.isEmpty(data.getString("grsf", "0", ""))) {
						task.setJszt_zzmm(data.getString("grsf", "0", ""));
					}

					if(!TextUtils.isEmpty(data.getString("jszt_xz", "0", ""))) {
						task.setJszt_xz(data.getString("jszt_xz", "0", ""));
					}

					if(!TextUtils.isEmpty(data.getString("sffhyhyz", "0", ""))) {
						task.setSffhyhyzzc(data.getString("sffhyhyz", "0", ""));
					}

					if(!TextUtils.isEmpty(data.getString("fwsfcs", "0", ""))) {
						task.setSfcz(data.getString("fwsfcs", "0", ""));
					}

					if(data.getDouble("fwzdmj", 0) > 0) {
						task.setQztdmj(data.getDouble("fwzdmj", 0));
					}

					if(data.getDouble("zygdmj", 0) > 0) {
						task.setZygdmj(data.getDouble("zygdmj", 0));
					}

					if(data.getDouble("ccbdqzjdmzmj", 0) > 0) {
						task.setCgbdqfddzjdmj(data.getDouble("ccbdqzjdmzmj", 0));
					}

					if(!TextUtils.isEmpty(data.getString("sffhcxgh", "0", ""))) {
						task.setFhcxghqk(data.getString("sffhcxgh", "0", ""));
					}

					if(!TextUtils.isEmpty(data.getString("sffhtdlyztghqk", "0", ""))) {
						task.setFhtdlyztghqk(data.getString("sffhtdlyztghqk", "0", ""));
					}

					if(data.getInt("sfzcxzcf", 0) > 0) {
						task.setSfbxzcf(data.getInt("sfzcxzcf", 0));
					}

					if(data.getInt("sfsqfyqzzx", 0) > 0) {
						task.setSfss(data.getInt("sfsqfyqzzx", 0));
					}

					if(!TextUtils.isEmpty(data.getString("bcsm", "null", ""))) {
						task.setBcsm(data.getString("bcsm", "null", ""));
					}

					if(data.getInt("sffpxm", 0) > 0) {
						task.setSffpxm(data.getInt("sffpxm", 0));
					}

					if(!TextUtils.isEmpty(data.getString("xmmc", "null", ""))) {
						task.setXmmc(data.getString("xmmc", "null", ""));
					}

					if(!TextUtils.isEmpty(data.getString("bmmc", "0", ""))) {
						task.setBmmc(data.getString("bmmc", "0", ""));
					}

					if(data.getDouble("zyyjjbntmj", 0) > 0) {
						task.setZyyjjbntmj(data.getDouble("zyyjjbntmj", 0));
					}

					if(data.getInt("yhdzyy", 0) > 0) {
						task.setYhdzyy(data.getInt("yhdzyy", 0));
					}

					if(data.getInt("zygdlx", 0) > 0) {
						task.setZygdlx(data.getInt("zygdlx", 0));
					}

					if(data.getInt("ydsxqk", 0) > 0) {
						task.setYdsxqk(data.getInt("ydsxqk", 0));
					}

					if(data.getInt("myhfhgydsxyy", 0) > 0) {
						task.setMyhfhgydsxyy(data.getInt("myhfhgydsxyy", 0));
					}

					if(data.getInt("fysfsl", 0) > 0) {
						task.setFysfsl(data.getInt("fysfsl", 0));
					}

					if(data.getInt("sfsjbmymqyq", 0) > 0) {
						task.setSfsjbmymqyq(data.getInt("sfsjbmymqyq", 0));
					}

					if(!TextUtils.isEmpty(data.getString("lyqk", "0", ""))) {
						task.setLyqk(data.getString("lyqk", "0", ""));
					}

					if(data.getInt("ybcncpdscxg", 0) > 0) {
						task.setYbcncpdscxg(data.getInt("ybcncpdscxg", 0));
					}

					if(!TextUtils.isEmpty(data.getString("hsjg", "0", ""))) {
						task.setHsjg(data.getString("hsjg", "0", ""));
					}

					if(!TextUtils.isEmpty(data.getString("sjbh", "null", ""))) {
						task.setSjbh(data.getString("sjbh", "null", ""));
					}

					if(!TextUtils.isEmpty(data.getString("sjpc", "null", ""))) {
						task.setSjpc(data.getString("sjpc", "null", ""));
					}

					if(!TextUtils.isEmpty(data.getString("grxm", "null", ""))) {
						task.setGrxm(data.getString("grxm", "null", ""));
					}

					if(!TextUtils.isEmpty(data.getString("dwmc", "null", ""))) {
						task.setDwmc(data.getString("dwmc", "null", ""));
					}

					if(!TextUtils.isEmpty(data.getString("jsztmc", "null", ""))) {
						task.setJsztmc(data.getString("jsztmc", "null", ""));
					}

					if(!TextUtils.isEmpty(data.getString("idcard", "null", ""))) {
						task.setGrsfzh(data.getString("idcard", "null", ""));
					}



				}
			} catch (Exception ex) {
				ex.printStackTrace();
				errMsg.append("getWebJflzFwById error: ").append(ex.getMessage());
				res = false;
			}
		}
		else
		{
			res = false;
		}
		return res;
	}

	/**
	 * 获取群组详细信息
	 * @param group
	 * @param workGroupId
	 * @param errMsg
	 * @return
	 */
	public boolean getWorkGroupById(WorkGroup group, String workGroupId, StringBuffer errMsg) {
		errMsg.setLength(0);

		GwJSONObject gwjson = new GwJSONObject();
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
		config.strUrl = "/workGroup/getWorkGroupById.action?workGroupId=" + workGroupId;
		if (SendToServer_Get_Thread(config, gwjson, errMsg)) {

			// 解析json，封装为WorkGroup
			JSONObject obj = gwjson.getJSONObject("data");
			try {
				// When "data" is missing, the group is left untouched and true is still returned.
				if (obj != null)
				{
					//封装到对象
					if (group == null) {
						group = new WorkGroup();
					}

					//群id
					group.setWorkId(obj.getString("id"));
					//群名称
					group.setName(obj.getString("name"));

					//accId
					group.setAccid(obj.getString("accid"));
					//群聊创建时间
					group.setCreateTime(obj.getLong("createTime"));

					//我在群里的角色
					group.setMyRole(obj.getInt("myRole"));
					//群主所属机构id
					group.setOrgIdOfOwner(obj.getString("orgIdOfOwner"));
					//群主所属机构名称
					group.setOrgNameOfOwner(obj.getString("orgNameOfOwner"));

					//群主
					group.setOwner(obj.getString("owner"));
					//群主的名称
					group.setOwnerName(obj.getString("ownerName"));

					//图片数量
					group.setPicNum(obj.getInt("picNum"));

					//群成员姓名
					group.setSomeOfmembers(obj.getString("someOfmembers"));
					//state
					group.setState(obj.getInt("state"));

					// 群组成员列表
					JSONArray arrMember = obj.getJSONArray("members");
					List<Personal> memberList = new ArrayList<>();
					for (int i = 0; i < arrMember.length(); i++) {
						GwJSONObject json = new GwJSONObject(arrMember.getJSONObject(i));

						Personal m = new Personal();
						m.setId(json.getString("id"));
						// The server's "rname" goes to setName and "name" goes to setrName. Keep
						// this pairing if either side is renamed.
						m.setName(json.getString("rname"));
						m.setSex(json.getString("sex"));
						m.setrName(json.getString("name"));
						m.setDepId(json.getString("depId"));
						m.setDesc(json.getString("desc"));
						m.setPost(json.getString("post"));

						m.setPhone(json.getString("phone"));
						m.setBusiness(json.getString("business"));
						m.setAccid(json.getString("accid"));
						m.setWorkGroupRole(json.getInt("workGroupRole"));

						String s = StringUtil.getString(json.getString("createTime"), "null", "");
						// The pattern uses the device's default locale and time zone. An empty or
						// malformed createTime falls back to the fixed timestamp below instead of
						// failing the whole group.
						try {
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = format.parse(s);
							m.setCreateTime(date.getTime());
						} catch (Exception e) {
							m.setCreateTime(1546142400000L);
						}

						String fileUrl =StringUtil.getString(json.getString("imgUrl"), "null", "");
						if (!TextUtils.isEmpty(fileUrl)) {
							m.setIconUrl("http://" + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().bucket + "." +
									((SurveyApp)mContext.getApplicationContext()).getApplyOss().endpoint + File.separator + fileUrl);
						}

						memberList.add(m);
					}

					// An existing member list is cleared and refilled in place, so any other
					// holder of that list sees the new members. The list is only replaced when the
					// group has none yet.
					if (group.getPersonals() == null) {
						group.setPersonals(memberList);
					} else {
						group.getPersonals().clear();
						group.getPersonals().addAll(memberList);
					}
				}

			} catch (JSONException e) {
				errMsg.append("getWorkGroupById:解析后台返回数据rows失败：").append(e.toString());
				return false;
			}

			// Reached only when the request succeeded and no JSONException was thrown while
			// filling the group.
			return true;
		}

		return false;
	}
}
