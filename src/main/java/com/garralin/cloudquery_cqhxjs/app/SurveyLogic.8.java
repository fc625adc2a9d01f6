package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.text.TextUtils;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FlyResult;
import com.garralin.cloudquery_cqhxjs.query.bean.QueryResult;
import com.garralin.cloudquery_cqhxjs.query.bean.StatusItem;
import com.garralin.cloudquery_cqhxjs.util.NetworkUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps server queries for the survey app. Each call clears pErrMsg, fills caller-supplied
 * containers and returns true on success; on failure pErrMsg holds the reason.
 */
public class SurveyLogic {
    /**
     * Used only by getDroneApkUrl. All other calls use relative paths.
     */
    private String configCenterUrl = "https://config-center.example:5443";
    private Context mContext;

    //查询部门列表
    public boolean getDepListFromServer(List<WorkGroup> pDepList, StringBuffer pErrMsg)
    {
        boolean bSucceess = true;
        // Cleared first so pErrMsg only ever carries this call's message.
        pErrMsg.setLength(0);
        if(pDepList==null)
        {
            pDepList = new ArrayList<WorkGroup>();
        }
        else
        {
            // Cleared before filling so repeated calls do not duplicate groups.
            pDepList.clear();
        }
        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/friends/getMyColleagues2.action";
        if(!SendToServer_Get_Thread(httpConfig, result, pErrMsg))
        {
            bSucceess = false;
        }
        else
        {
            JSONObject info = result.getJSONObject("data");
            if(info!=null)
            {
                try
                {
                    // Each key of "data" becomes one group's name, and its value must be an array
                    // of person rows. A non-array value throws and ends the parse.
                    Iterator<String> it = info.keys();
                    while (it.hasNext())
                    {

                        Object json_key = it.next();
                        String  bm = String.valueOf(json_key);
                        JSONArray tmpJson = info.getJSONArray(bm);
                        WorkGroup item = new WorkGroup();
                        item.setName(bm);
                        // Every group built from this response gets type 1.
                        item.setType(1);
                        List<Personal> personList = new ArrayList<>();
                        for(int i=0;i<tmpJson.length();i++)
                        {
                            GwJSONObject rowJson = new GwJSONObject(tmpJson.getJSONObject(i));
                            Personal per=new Personal();
                            per.setId(rowJson.getString("id"));
                            per.setName(rowJson.getString("rname"));
                            per.setSex(rowJson.getString("sex"));
                            per.setrName(rowJson.getString("name"));
                            per.setDepId(rowJson.getString("depId"));
                            per.setDesc(rowJson.getString("desc"));
                            per.setPost(rowJson.getString("post"));
                            per.setPhone(rowJson.getString("phone"));
                            per.setBusiness(rowJson.getString("business"));
                            per.setAccid(rowJson.getString("accid"));
                            per.setRoleIds(rowJson.getString("roleIds"));
                            // These flags come from a substring test on the raw roleIds text, so
                            // "10020,10022" sets both liaison and admin.
                            per.setLiaison(rowJson.getString("roleIds").contains("10020"));
                            per.setAdmin(rowJson.getString("roleIds").contains("10022"));
                            //头像
                            String imgUrl = StringUtil.getString(rowJson.getString("imgUrl"),"null", "");
                            if (!TextUtils.isEmpty(imgUrl)) {
                                String urlPath = "http://" + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().bucket + "."
                                        + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().endpoint + File.separator + imgUrl;
                                per.setIconUrl(urlPath);
                            }
                            personList.add(per);
                        }
                        item.setPersonals(personList);
                        pDepList.add(item);
                    }
                }
                catch (JSONException e)
                {
                    // Groups added before the failing row stay in pDepList, so a false return can
                    // come with a partly filled list.
                    bSucceess = false;
                    pErrMsg.append("getDepListFromServer:解析后台返回数据rows失败："+e.toString());
                }
            }
        }
        return bSucceess;
    }

    //查询部门人员
    public boolean getDepPersonListFromServer(List<Personal> pDepPersonList,StringBuffer pErrMsg)
    {
        boolean bSucceess = true;
        pErrMsg.setLength(0);
        pDepPersonList.clear();
        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/friends/getMyColleagues1.action";
        if(!SendToServer_Get_Thread(httpConfig, result, pErrMsg))
        {
            bSucceess = false;
        }
        else
        {
            // A null rows array leaves the list empty, and the call still returns true.
            JSONArray rows = result.getJSONArray("rows");
            if(rows!=null)
            {
                try
                {
                    for(int i=0;i<rows.length();i++)
                    {
                        GwJSONObject rowJson = new GwJSONObject(rows.getJSONObject(i));
                        Personal per=new Personal();
                        per.setId(rowJson.getString("id"));
                        per.setName(rowJson.getString("rname"));
                        per.setSex(rowJson.getString("sex"));
                        per.setrName(rowJson.getString("name"));
                        per.setDepId(rowJson.getString("depId"));
                        per.setDesc(rowJson.getString("desc"));
                        per.setPost(rowJson.getString("post"));
                        per.setPhone(rowJson.getString("phone"));
                        per.setBusiness(rowJson.getString("business"));
                        per.setAccid(rowJson.getString("accid"));
                        per.setRoleIds(rowJson.getString("roleIds"));
                        per.setLiaison(rowJson.getString("roleIds").contains("10020"));
                        per.setAdmin(rowJson.getString("roleIds").contains("10022"));
                        //头像
                        String imgUrl = StringUtil.getString(rowJson.getString("imgUrl"),"null", "");
                        if (!TextUtils.isEmpty(imgUrl)) {
                            String urlPath = "http://" + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().bucket + "."
                                    + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().endpoint + File.separator + imgUrl;
                            per.setIconUrl(urlPath);
                        }
                        pDepPersonList.add(per);
                    }
                }
                catch (JSONException e)
                {
                    // Rows parsed before the failure stay in pDepPersonList.
                    bSucceess = false;
                    pErrMsg.append("getDepPersonListFromServer:解析后台返回数据rows失败："+e.toString());
                }
            }
        }
        return bSucceess;
    }

    //查询好友列表
    public boolean getFriendListFromServer(List<Personal> pPersonList,StringBuffer pErrMsg)
    {
        boolean bSucceess = true;
        pErrMsg.setLength(0);
        pPersonList.clear();
        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/friends/getMyFriends.action";
        if(!SendToServer_Get_Thread(httpConfig, result, pErrMsg))
        {
            bSucceess = false;
        }
        else
        {
            JSONArray rows = result.getJSONArray("rows");
            if(rows!=null)
            {
                try
                {
                    for(int i=0;i<rows.length();i++)
                    {
                        GwJSONObject rowJson = new GwJSONObject(rows.getJSONObject(i));
                        Personal per=new Personal();
                        per.setId(rowJson.getString("id"));
                        per.setName(rowJson.getString("rname"));
                        per.setSex(rowJson.getString("sex"));
                        per.setrName(rowJson.getString("name"));
                        per.setDepId(rowJson.getString("depId"));
                        per.setDesc(rowJson.getString("desc"));
                        per.setPost(rowJson.getString("post"));
                        per.setPhone(rowJson.getString("phone"));
                        per.setBusiness(rowJson.getString("business"));
                        // Unlike the colleague lists, friend rows set no roleIds, liaison or admin
                        // flags.
                        per.setAccid(rowJson.getString("accid"));
                        //头像
                        String imgUrl = StringUtil.getString(rowJson.getString("imgUrl"),"null", "");
                        if (!TextUtils.isEmpty(imgUrl)) {
                            String urlPath = "http://" + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().bucket + "."
                                    + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().endpoint + File.separator + imgUrl;
                            per.setIconUrl(urlPath);
                        }
                        pPersonList.add(per);
                    }
                }
                catch (JSONException e)
                {
                    bSucceess = false;
                    pErrMsg.append("getFriendListFromServer:解析后台返回数据rows失败："+e.toString());
                }
            }
        }
        return bSucceess;
    }

    //面对面建群
    public boolean getFacePeopleByCodeAndLocate(List<Personal> pPersonList,double longitude,double latitude,String code,StringBuffer pErrMsg){
        boolean bSucceess = true;
        pErrMsg.setLength(0);
        if(pPersonList==null){
            pPersonList = new ArrayList<Personal>();
        }
        else
        {
            pPersonList.clear();
        }
        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        // %s prints each double through Double.toString, so the decimal point is '.' whatever the
        // locale, e.g. "lon=106.55&lat=29.56".
        httpConfig.strUrl = String.format(Locale.getDefault(), "/workGroup/face2face.action?lon=%s&lat=%s&code=%s", longitude, latitude, code);
        if(!SendToServer_Get_Thread(httpConfig, result, pErrMsg))
        {
            bSucceess = false;
        }
        else{
            // This catches every Exception, not only JSONException, so a bad row or a cast failure
            // also ends in false.
            try {
                // If "data" is absent, the null array throws inside the try. The call then returns
                // false with the message rather than an empty list.
                JSONArray temp=result.getJSONArray("data");
                for(int i=0; i < temp.length(); i++){
                    GwJSONObject rowJson = new GwJSONObject(temp.getJSONObject(i));
                    Personal per=new Personal();
                    per.setId(rowJson.getString("id"));
                    per.setName(rowJson.getString("rname"));
                    // Face-to-face rows fill only id, names and icon, and the login name is read
                    // from "username" instead of "name".
                    per.setrName(rowJson.getString("username"));
                    //头像
                    String imgUrl = StringUtil.getString(rowJson.getString("imgUrl"),"null", "");
                    if (!TextUtils.isEmpty(imgUrl)) {
                        String urlPath = "http://" + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().bucket + "."
                                + ((SurveyApp)mContext.getApplicationContext()).getApplyOss().endpoint + File.separator + imgUrl;
                        per.setIconUrl(urlPath);
                    }
                    pPersonList.add(per);
                }
            } catch (Exception e) {
                e.printStackTrace();
                pErrMsg.append("getFacePeopleByCodeAndLocate error: ").append(e.getMessage());
                bSucceess = false;
            }
        }
        return bSucceess;
    }

    //根据GUID 查询无人机时间
    public boolean getDroneTime(String guids, HashMap<String,Long> guidTimes,StringBuffer pErrMsg) {
        // The result starts as false, so an empty guids or a null map returns false with an empty
        // pErrMsg and sends no request.
        boolean bSucceess = false;
        pErrMsg.setLength(0);
        if (!TextUtils.isEmpty(guids) && guidTimes != null) {
            String post = String.format(Locale.getDefault(), "ids=%s", guids);
            NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
            httpConfig.strUrl = "/mywork/getDroneExist.action";
            GwJSONObject result = new GwJSONObject();
            if (!SendToServer_Post_Thread(httpConfig, post, result, pErrMsg)) {
                bSucceess = false;
            } else {
                try {
                    JSONArray arr = result.getJSONArray("data");
                    if (arr != null && arr.length() > 0) {
                        // 处理数据
                        for (int i = 0; i < arr.length(); i++) {
                            String temp = arr.getString(i);
                            if (!TextUtils.isEmpty(temp)) {
                                try {
                                    // Each data element is itself a string holding a two-element
                                    // JSON array, guid first and time second. Arrays of any other
                                    // length are skipped without error.
                                    JSONArray tmp = new JSONArray(temp);
                                    if (tmp.length() == 2) {
                                        // The cast needs the time to be parsed as a Long. Any
                                        // other type throws, and the method returns false at once,
                                        // keeping whatever entries were already put into
                                        // guidTimes.
                                        guidTimes.put((String) tmp.get(0), (Long) tmp.get(1));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    pErrMsg.append(e.getMessage());
                                    pErrMsg.append("getDroneTimeByGalleryIds error: ").append(e.getMessage());
                                    // Entries put before this element stay in guidTimes.
                                    return false;
                                }
                            }
                        }
                    }
                    bSucceess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    pErrMsg.append(e.getMessage());
                    pErrMsg.append("getDroneTimeByGalleryIds error: ").append(e.getMessage());
                    bSucceess = false;
                }
            }
        }
        return bSucceess;
    }

    //根据GUID 查询无人机结果图
    public boolean getFlyResultsByGalleryId(String guid, List<FlyResult> results,StringBuffer pErrMsg) {
        boolean bSucceess = false;
        pErrMsg.setLength(0);
        // A null results list returns false without a request and without an error message.
        if (null == results) {
            bSucceess = false;
        } else {
            results.clear();
            // The gallery guid is sent as the jctbid field.
            String post = String.format(Locale.getDefault(), "jctbid=%s", guid);
            NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
            httpConfig.strUrl = "/drone/getResult.action";
            GwJSONObject result = new GwJSONObject();
            if (!SendToServer_Post_Thread(httpConfig, post, result, pErrMsg)) {
                bSucceess = false;
            } else {
                try {
                    JSONArray arr = result.getJSONArray("data");
                    if (null != arr && arr.length() > 0) {
                        // 处理数据
                        for (int i = 0; i < arr.length(); i++) {
                            String temp = arr.getString(i);
                            if (!TextUtils.isEmpty(temp)) {
                                // Each data element is a JSON string parsed by fastjson into a
                                // FlyResult. A parse error fails the whole call and leaves results
                                // partly filled.
                                FlyResult flyResult = com.alibaba.fastjson.JSONObject.parseObject(temp, FlyResult.class);
                                if (null != flyResult) {
                                    results.add(flyResult);
                                }
                            }
                        }
                    }
                    bSucceess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    pErrMsg.append("getFlyResultsByGalleryId error: " + e.getMessage());
                    bSucceess = false;
                }
            }
        }
        return bSucceess;
    }

    //根据requestid 查询详细结果
    public boolean getDetailResultByRequestId(String requestid, String gid, String category, QueryResult queryItem,StringBuffer pErrMsg)
    {
        boolean bSucceess = true;
        pErrMsg.setLength(0);
        String post = String.format("requestid=%s&id=%s&tag=%s", requestid, gid, category);
        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.strUrl = "/ldlifeQuery/getDetailResultById.json";
        if(!SendToServer_Post_Thread(httpConfig, post, result, pErrMsg)) {
            bSucceess = false;
        }
        else {
            try {
                // A missing or empty "data", or the literal text "null", leaves queryItem
                // untouched and still returns true.
                if (!TextUtils.isEmpty(result.getString("data")) && !"null".equals(result.getString("data"))) {
                    GwJSONObject temp = new GwJSONObject(result.getJSONObject("data"));
                    if (null != temp) {
                        // 地类变化图
                        JSONArray LandTypeTemp = temp.getJSONArray("LandType");
                        if (null != LandTypeTemp && LandTypeTemp.length() > 0) {
                            GwJSONObject rowJson;
                            for(int i=0;i<LandTypeTemp.length();i++)
                            {
                                rowJson = new GwJSONObject(LandTypeTemp.getJSONObject(i));
                                //年份、地类影像
                                queryItem.yearImages.add(rowJson.getString("year", "null", "") + "#"
                                        + rowJson.getString("imgUrl", "null", ""));
                            }
                        }
                        // 现状地类图
                        GwJSONObject item = new GwJSONObject(temp.getJSONObject("CURLandType"));
                        if (null != item) {
                            queryItem.currentImgUrl = item.getString("imgUrl", "null", "");
                            JSONArray basicInfoTemp = item.getJSONArray("basicInfo");
                            if(null != basicInfoTemp && basicInfoTemp.length() > 0)
                            {
                                GwJSONObject rowJson;
                                for(int i=0;i<basicInfoTemp.length();i++)
                                {
                                    StatusItem sof =new StatusItem();
                                    rowJson = new GwJSONObject(basicInfoTemp.getJSONObject(i));
                                    sof.name = rowJson.getString("dlmc", "null", "");
                                    sof.area = rowJson.getString("mj", "null", "");
                                    sof.percent = rowJson.getString("percent", "null", "");
                                    // Current land-type rows (type 2) and plan rows (type 3) share
                                    // statusItems. The type field is the only way to tell them
                                    // apart.
                                    sof.type = 2;
                                    queryItem.statusItems.add(sof);
                                }
                            }
                        }
                        // 规划图
                        GwJSONObject item2 = new GwJSONObject(temp.getJSONObject("Plan"));
                        if (null != item2) {
                            queryItem.planImgUrl = item2.getString("imgUrl", "null", "");
                            JSONArray basicInfoTemp = item2.getJSONArray("basicInfo");
                            if(null != basicInfoTemp && basicInfoTemp.length() > 0){
                                for(int i=0;i<basicInfoTemp.length();i++)
                                {
                                    StatusItem sof =new StatusItem();
                                    GwJSONObject oTemp = new GwJSONObject(basicInfoTemp.getJSONObject(i));
                                    sof.name = oTemp.getString("ydlxmc", "null", "");
                                    sof.area = oTemp.getString("mj", "null", "");
                                    sof.percent = oTemp.getString("percent", "null", "");
                                    sof.type = 3;
                                    queryItem.statusItems.add(sof);
                                }
                            }
                        }
                        // 基本信息
                        GwJSONObject item3 = new GwJSONObject(temp.getJSONObject("INFO"));
                        if (null != item3) {
                            queryItem.infoImgUrl = item3.getString("imgUrl", "null", "");
                            GwJSONObject info = new GwJSONObject(item3.getJSONObject("basicInfo"));
                            if (null != info) {
                                // basicInfos holds values without keys, so the order of the adds
                                // is the only record of which field each entry is. A category not
                                // listed here adds nothing.
                                if ("YDBP".equals(category)) {// 用地报批
                                    queryItem.basicInfos.add(info.getString("XZQMC", "null", ""));// 行政区（县）名称
                                    queryItem.basicInfos.add(info.getString("XMMC", "null", ""));// 项目名称
                                    queryItem.basicInfos.add(info.getString("DLMJ", "null", ""));// 涉及面积DLMJ
                                    queryItem.basicInfos.add(info.getString("PZLX", "null", ""));// 批准类型PZLX
                                    queryItem.basicInfos.add(info.getString("PZYT", "null", ""));// 批准用途PZYT
                                    queryItem.basicInfos.add(info.getString("PZWH", "null", ""));// 批准文号PZWH
                                    queryItem.basicInfos.add(info.getString("XMLX", "null", ""));// 项目类型XMLX




                                } else if ("TDCB".equals(category)) {// 土地承包
                                    queryItem.basicInfos.add(info.getString("XZQMC", "null", ""));// 行政区名称
                                    queryItem.basicInfos.add(info.getString("CBJGMC", "null", ""));// 承包方名称
                                    queryItem.basicInfos.add(info.getString("CBLX", "null", ""));// 承包类型
                                    queryItem.basicInfos.add(info.getString("CBPWH", "null", ""));// 颁证号
                                    queryItem.basicInfos.add(info.getString("PTJB", "null", ""));// 坡耕等则
                                    queryItem.basicInfos.add(info.getString("DKWZ", "null", ""));// 地块位置
                                    queryItem.basicInfos.add(info.getString("PZMJ", "null", ""));// 批准面积
                                    queryItem.basicInfos.add(info.getString("SFGDTJ", "null", ""));// 是否坡耕地改良
                                } else if ("GHTJ".equals(category)) {// 规划条件
                                    queryItem.basicInfos.add(info.getString("XMMC", "null", ""));// 项目名称
                                    queryItem.basicInfos.add(info.getString("JSDW", "null", ""));// 建设单位
                                    queryItem.basicInfos.add(info.getString("BJBH", "null", ""));// 报建编号
                                    queryItem.basicInfos.add(info.getString("WSBH", "null", ""));// 文书编号
                                    queryItem.basicInfos.add(info.getString("XKJD", "null", ""));// 许可阶段
                                    queryItem.basicInfos.add(info.getString("BJSJ", "null", ""));// 报建时间


                                } else if ("TDGY".equals(category)) {// 土地供应
                                    queryItem.basicInfos.add(info.getString("XZQMC", "null", ""));// 行政区（县）名称
                                    queryItem.basicInfos.add(info.getString("XMMC", "null", ""));// 项目名称
                                    queryItem.basicInfos.add(info.getString("DZJGH", "null", ""));// 电子监管号DZJGH
                                    queryItem.basicInfos.add(info.getString("PZWH", "null", ""));// 批准文号PZWH
                                    queryItem.basicInfos.add(info.getString("PZJG", "null", ""));// 批准机关PZJG
                                    queryItem.basicInfos.add(info.getString("PZSJ", "null", ""));// 批准时间PZSJ
                                    queryItem.basicInfos.add(info.getString("GYFS", "null", ""));// 供应方式GYFS
                                    queryItem.basicInfos.add(info.getString("HTBH", "null", ""));// 合同编号HTBH
                                    queryItem.basicInfos.add(info.getString("QDRQ", "null", ""));// 签订日期QDRQ
                                    queryItem.basicInfos.add(info.getString("ZYYT", "null", ""));// 主要用途ZYYT
                                    queryItem.basicInfos.add(info.getString("HYFL", "null", ""));// 行业分类HYFL
                                    queryItem.basicInfos.add(info.getString("YDJDSJ", "null", ""));// 约定竣工时间YDJDSJ
                                    queryItem.basicInfos.add(info.getString("SJJDSJ", "null", ""));// 实际竣工时间SJJDSJ
                                    queryItem.basicInfos.add(info.getString("YDDGSJ", "null", ""));// 约定动工时间YDDGSJ
                                    queryItem.basicInfos.add(info.getString("SJDGSJ", "null", ""));// 实际动工时间SJDGSJ
                                    queryItem.basicInfos.add(info.getString("YDJGSJ", "null", ""));// 约定交工时间YDJGSJ
                                    queryItem.basicInfos.add(info.getString("SJJGSJ", "null", ""));// 实际交工时间SJJGSJ
                                    queryItem.basicInfos.add(info.getString("ZMJ", "null", ""));// 总面积ZMJ
                                    queryItem.basicInfos.add(info.getString("JSZTDM", "null", ""));// 建设状态代码JSZTDM
                                    queryItem.basicInfos.add(info.getString("JSZTLX", "null", ""));// 建设状态类型JSZTLX
                                } else if ("TDDJ".equals(category)) {// 土地登记
                                    // INDB_RIG 登记编
                                    // TEMP_NAM 宗名
                                    // PARCEL_N 宗地地类
                                    // UNIT_NO 宗地单元号
                                    // ZDYT 宗地用途

                                    queryItem.basicInfos.add(info.getString("INDB_RIG", "null", ""));
                                    queryItem.basicInfos.add(info.getString("TEMP_NAM", "null", ""));
                                    queryItem.basicInfos.add(info.getString("PARCEL_N", "null", ""));
                                    queryItem.basicInfos.add(info.getString("UNIT_NO", "null", ""));
                                    queryItem.basicInfos.add(info.getString("ZDYT", "null", ""));
                                } else if ("GHXK".equals(category)) {// 规划许可
                                    queryItem.basicInfos.add(info.getString("XMMC", "null", ""));// 项目名称
                                    queryItem.basicInfos.add(info.getString("JSDW", "null", ""));// 建设单位
                                    queryItem.basicInfos.add(info.getString("JSWZ", "null", ""));// 建设位置
                                    queryItem.basicInfos.add(info.getString("BJBH", "null", ""));// 报建编号
                                    queryItem.basicInfos.add(info.getString("WSBH", "null", ""));// 文书编号
                                    queryItem.basicInfos.add(info.getString("XKJD", "null", ""));// 许可阶段
                                    queryItem.basicInfos.add(info.getString("BJSJ", "null", ""));// 报建时间
                                }else if ("BDCDJ".equals(category)) {// 不动产登记
                                    queryItem.basicInfos.add(info.getString("XMMC", "null", ""));// 项目名称
                                    queryItem.basicInfos.add(info.getString("BJBH", "null", ""));// 报建编号
                                    queryItem.basicInfos.add(info.getString("JSDW", "null", ""));// 建设单位
                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                pErrMsg.append(e.toString());
                bSucceess = false;
            }

        }
        return bSucceess;
    }

    //查询无人机apk下载地址
    public boolean getDroneApkUrl(StringBuffer pDroneApkUrl,StringBuffer pErrMsg)
    {
        boolean bSucceess = true;
        pErrMsg.setLength(0);
        pDroneApkUrl.setLength(0);
        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        // isFullUrl marks strUrl as a complete address, unlike the relative paths the other calls
        // use.
        httpConfig.isFullUrl = true;
        httpConfig.strUrl = this.configCenterUrl+"/t/app/publish/findUpdate?proId="+"dronedemo";
        if(!SendToServer_Get_Thread(httpConfig, result, pErrMsg))
        {
            bSucceess = false;
        }
        else
        {
            try
            {
                String temp = result.getString("data");
                // The server may send the text "null" here. pDroneApkUrl then stays empty and the
                // call still returns true.
                if(temp!=null && !temp.equals("null"))
                {
                    GwJSONObject json = new GwJSONObject();
                    json.setJson(new JSONObject(temp));
                    pDroneApkUrl.append(json.getString("fPath"));
                }
            }
            catch(Exception e)
            {
                bSucceess = false;
                pErrMsg.append(e.toString());
            }
        }
        return bSucceess;
    }

    //获取高德位置
    public boolean getGaoDe(PubDef.GwPoint point,StringBuffer pErrMsg)
    {
        boolean bSucceess = false;
        pErrMsg.setLength(0);
        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
        httpConfig.isFullUrl = true;
        // coordsys=gps asks the service to convert GPS coordinates into its own system. Longitude
        // goes before latitude.
        httpConfig.strUrl = "http://restapi.amap.com/v3/assistant/coordinate/convert" +
                "?key=YOUR_AMAP_KEY&locations=" + point.dLon + "," + point.dLat + "&coordsys=gps";
        // 不看请求结果，以返回的info判断是否转换成功
        SendToServer_Get_Thread(httpConfig, result, pErrMsg);
        // pErrMsg is not cleared after the request, so any request error stays in front of the
        // info text appended below.
        String info = result.getString("info");
        if(!info.equals("ok"))
        {
            pErrMsg.append(info);
        }
        else
        {
            String locations = result.getString("locations");
            // locations is "lon,lat", e.g. "106.551,29.563" gives dLon 106.551 and dLat 29.563,
            // with 0.0 passed as the fallback for each part. point is changed in place only when
            // info is "ok".
            point.dLon = StringUtil.getDouble(locations.split(",")[0], 0.0);
            point.dLat = StringUtil.getDouble(locations.split(",")[1], 0.0);
            bSucceess = true;
        }
        return bSucceess;
    }
}
