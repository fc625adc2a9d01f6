// Stand-in server: businesses, projects and parcels (daily tasks and configured tasks),
// their task messages, the SQLite task packages built from that state (TaskPackage), the uploads
// the app posts (stored, merged into state, and shown again in lists and syncs), and exports.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.server.StandInServer.fail;
import static stubs.server.StandInServer.ok;
import static stubs.server.StandInServer.store;
import static stubs.server.UserApi.NOT_LOGGED_IN;
import static stubs.server.UserApi.str;

public class TaskApi {

    /** Parcel ids as the app sends them: a JSON array (["8004","8005"]) or a comma-separated list. */
    static List<String> tbIds(String s) {
        if (!s.trim().startsWith("[")) {
            return SocialApi.ids(s);
        }
        List<String> out = new ArrayList<>();
        for (Object o : JSON.parseArray(s.trim())) {
            if (o != null && !String.valueOf(o).trim().isEmpty()) {
                out.add(String.valueOf(o).trim());
            }
        }
        return out;
    }

    static void register(Map<String, StandInServer.Api> r) {
        // ---- businesses and projects ----
        r.put("/mywork/getBizList.action", q -> {
            String me = q.uid();
            JSONArray out = new JSONArray();
            for (JSONObject b : store.where("bizs", b -> "daily".equals(b.getString("kind")) && visible(b, q.user()))) {
                out.add(bizRow(b, me));
            }
            return ok(out.toJSONString());
        });
        // the user's 一般任务 (business 1) projects: the app stores them as such (DailyTaskListMgr.getMyYbrwPrjData, SurveyLogic.getMyYbrwPrjList)
        r.put("/mywork/getMyPrjList.action", q -> ok(prjRows(q.uid(), "1").toJSONString()));
        r.put("/mywork/getPrjListByBizId.action", q -> ok(prjRows(q.uid(), q.s("bizId")).toJSONString()));
        r.put("/mywork/savePrj.action", q -> {
            JSONObject me = q.user();
            if (me == null) {
                return fail(NOT_LOGGED_IN);
            }
            if (store.find("bizs", "id", q.s("bizId")) == null) {
                return fail("业务不存在");
            }
            JSONObject p = store.find("prjs", "id", q.s("id"));
            if (p == null) {
                p = new JSONObject(true);
                p.put("id", q.s("id").isEmpty() ? store.newId() : q.s("id"));
                p.put("createTime", String.valueOf(System.currentTimeMillis()));
                p.put("assignTime", String.valueOf(System.currentTimeMillis()));
                p.put("userId", me.getString("id"));
                p.put("bizId", q.s("bizId"));
                p.put("xzqdm", me.getString("regionCode"));
                p.put("state", 0);
                store.insert("prjs", p);
            }
            p.put("prjnum", q.s("prjnum"));
            p.put("prjName", q.s("prjName"));
            store.save();
            return ok(prjRow(p, me.getString("id")));
        });
        r.put("/mywork/getDroneExist.action", q -> {
            JSONArray out = new JSONArray();
            for (String id : SocialApi.ids(q.s("ids"))) {
                if (!store.where("drones", d -> id.equals(d.getString("jctbid"))).isEmpty()) {
                    // each element a [guid, time] pair, as SurveyLogic.getDroneTime reads it
                    out.add(StandInServer.arr(id, store.where("drones", x -> id.equals(x.getString("jctbid"))).get(0).getLongValue("time")));
                }
            }
            return ok(out);
        });
        r.put("/mywork/getRevokeTask.json", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : store.where("tbs", t -> t.getBooleanValue("revoked") && q.uid().equals(t.getString("revokedFrom")))) {
                out.add(t.getString("id"));
            }
            return ok(out);
        });
        r.put("/mywork/getTaskNotices.action", q -> ok(notices(q.uid(), q.s("bizId"), 0, false)));
        r.put("/mywork/upload.action", q -> upload(q, "mywork"));

        // ---- daily tasks ----
        r.put("/myDailyTask/upload.action", q -> upload(q, "myDailyTask"));
        r.put("/myDailyTask/addRecords.action", q -> {
            String me = q.uid();
            int n = 0;
            for (String id : tbIds(q.s("tbIds"))) {
                JSONObject one = store.find("tbs", "id", id);
                // an id that is no parcel is a region code (the list's "claim by region"): its unclaimed parcels of the business
                List<JSONObject> tbs = one != null ? List.of(one) : store.where("tbs", t -> q.s("bizId").equals(t.getString("bizId"))
                        && str(t, "xzqdm").startsWith(id) && str(t, "userid").isEmpty() && !t.getBooleanValue("revoked"));
                for (JSONObject t : tbs) {
                    // a parcel another user received is claimed too: the app has asked the user (checkRecordByTbIds) first
                    if (str(t, "userid").isEmpty() || me.equals(t.getString("userid")) || t.getBooleanValue("received")) {
                        t.put("userid", me);
                        t.put("received", true);
                        n++;
                    }
                }
            }
            store.save();
            return n == 0 ? fail("没有可接收的任务") : ok(n);
        });
        // answers the ids another user has already received (the app asks before claiming them)
        r.put("/myDailyTask/checkRecordByTbIds.action", q -> {
            JSONArray taken = new JSONArray();
            for (String id : tbIds(q.s("tbIds"))) {
                JSONObject t = store.find("tbs", "id", id);
                if (t != null && t.getBooleanValue("received") && !q.uid().equals(t.getString("userid"))) {
                    taken.add(id);
                }
            }
            return ok(taken);
        });
        r.put("/myDailyTask/findBizArea.action", q -> ok(bizAreas(q, false).toJSONString()));
        r.put("/myDailyTask/findBizArea2.action", q -> {
            JSONArray areas = bizAreas(q, true);
            if (!q.s("lon").isEmpty()) {
                double lon = q.d("lon", 0), lat = q.d("lat", 0);
                for (Object o : areas) {
                    JSONObject a = (JSONObject) o;
                    if (lon >= a.getDoubleValue("xmin") && lon <= a.getDoubleValue("xmax") && lat >= a.getDoubleValue("ymin") && lat <= a.getDoubleValue("ymax")) {
                        return ok(a.toJSONString());
                    }
                }
                // not inside any work area of the task: an empty answer
                return ok("");
            }
            return ok(areas.toJSONString());
        });
        r.put("/myDailyTask/generatorSeqByBizId.action", q -> {
            JSONObject reg = CloudApi.regionAt(q.d("x", 0), q.d("y", 0), 3);
            if (reg == null) {
                return fail("该位置不在已知行政区内");
            }
            JSONObject d = new JSONObject(true);
            d.put("tbbh", q.s("tbbh").isEmpty() ? nextTbbh(q.s("bizId"), reg.getString("code")) : q.s("tbbh"));
            return ok(d);
        });
        r.put("/myDailyTask/generatorSeqByBizId2.action", q -> ok(nextTbbh(q.s("bizId"), q.s("zyqdm"))));
        r.put("/myDailyTask/getTaskAttahchInfo.action", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject m : store.where("media", m -> q.s("tbId").equals(m.getString("galleryid")))) {
                out.add(m);
            }
            return ok(out);
        });
        r.put("/myDailyTask/getTaskInfo.action", q -> {
            JSONObject t = store.find("tbs", "id", q.s("tbId"));
            if (t == null) {
                return fail("图斑不存在");
            }
            JSONObject biz = store.find("bizs", "id", q.s("taskId"));
            if (biz != null && "config".equals(biz.getString("kind"))) {
                // a configured task's parcel: its row by field name, as its package has it (the detail's sync reads it so)
                JSONObject values = t.getJSONObject("values") == null ? new JSONObject() : t.getJSONObject("values"), row = new JSONObject(true);
                for (Object o : biz.getJSONArray("fields")) {
                    String name = ((JSONObject) o).getString("f_fieldname");
                    row.put(name, values.containsKey(name) ? values.get(name) : TaskPackage.base(t, name, q.uid()));
                }
                return ok(row.toJSONString());
            }
            JSONObject d = new JSONObject(true);
            d.put("prjId", t.getString("prjId"));
            d.put("shape", t.getString("shape"));
            d.put("shape1", str(t, "shape1"));
            // area and field-work text: as set on the server, else as the app uploaded them (f_mj, f_ms_zzq ... of the upload package)
            JSONObject v = t.getJSONObject("values") == null ? new JSONObject() : t.getJSONObject("values");
            d.put("mj", str(t, "mj").isEmpty() ? ci(v, "f_mj") : str(t, "mj"));
            d.put("createtime", t.getString("createtime"));
            d.put("mszzq", str(t, "mszzq").isEmpty() ? ci(v, "f_ms_zzq") : str(t, "mszzq"));
            d.put("timezzq", str(t, "timezzq").isEmpty() ? ci(v, "f_time_zzq") : str(t, "timezzq"));
            d.put("mszzh", str(t, "mszzh").isEmpty() ? ci(v, "f_ms_zzh") : str(t, "mszzh"));
            d.put("timezzh", str(t, "timezzh").isEmpty() ? ci(v, "f_time_zzh") : str(t, "timezzh"));
            d.put("requestId", str(t, "requestId"));
            v.forEach(d::putIfAbsent); // and the row as uploaded, by column, which getCloudTaskInfo reads for a business other than 6
            return ok(d.toJSONString());
        });
        r.put("/myDailyTask/getVillageCode.action", q -> {
            JSONObject v = CloudApi.regionAt(q.d("lon", 0), q.d("lat", 0), 5);
            return v == null ? fail("该位置不在已知行政区内") : ok(v.getString("code"));
        });
        r.put("/myDailyTask/getVillageInfo.action", q -> {
            JSONObject v = CloudApi.regionAt(q.d("lon", 0), q.d("lat", 0), 5);
            if (v == null) {
                return fail("该位置不在已知行政区内");
            }
            JSONObject d = new JSONObject(true);
            d.put("code", v.getString("code"));
            d.put("name", v.getString("name"));
            return ok(d.toJSONString());
        });
        r.put("/myDailyTask/getXzqmcByPont.action", q -> {
            JSONObject reg = CloudApi.regionAt(q.d("lon", 0), q.d("lat", 0), 3);
            if (reg == null) {
                return fail("该位置不在已知行政区内");
            }
            JSONObject d = new JSONObject(true);
            d.put("xzqdm", reg.getString("code"));
            d.put("xzqmc", reg.getString("name"));
            return ok(d);
        });
        r.put("/myDailyTask/getXzqmcByZyqdm.action", q -> {
            JSONObject reg = store.find("regions", "code", q.s("zyqdm"));
            if (reg == null) {
                return fail("作业区不存在");
            }
            double lon = q.d("lon", 0), lat = q.d("lat", 0);
            if (lon < reg.getDoubleValue("xmin") || lon > reg.getDoubleValue("xmax") || lat < reg.getDoubleValue("ymin") || lat > reg.getDoubleValue("ymax")) {
                return fail("当前位置不在作业区" + reg.getString("name") + "内");
            }
            JSONObject d = new JSONObject(true);
            d.put("xzqdm", reg.getString("code"));
            d.put("xzqmc", reg.getString("name"));
            return ok(d);
        });
        r.put("/myDailyTask/queryMySubmitIds.json", q -> {
            List<String> ids = new ArrayList<>();
            for (JSONObject t : store.where("tbs", t -> q.s("taskId").equals(t.getString("bizId")) && q.uid().equals(t.getString("userid")) && t.getIntValue("status") == 2)) {
                ids.add(t.getString("id"));
            }
            return ok(String.join(",", ids));
        });

        // ---- configured tasks ----
        r.put("/taskManager/getMyBizList.action", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject b : store.where("bizs", b -> "config".equals(b.getString("kind")) && visible(b, q.user()))) {
                JSONObject row = new JSONObject(true);
                row.put("id", b.getString("id"));
                row.put("name", b.getString("name"));
                row.put("myCount", store.where("tbs", t -> b.getString("id").equals(t.getString("bizId")) && q.uid().equals(t.getString("userid"))).size());
                row.put("total", store.where("tbs", t -> b.getString("id").equals(t.getString("bizId"))).size());
                row.put("mode", b.getIntValue("mode"));
                row.put("busicode", str(b, "busicode"));
                out.add(row);
            }
            JSONObject o = ok(out.toJSONString());
            o.put("task_permission", permissions(q.user()));
            return o;
        });
        r.put("/taskManager/getTaskDbUrl.action", q -> {
            JSONObject b = store.find("bizs", "id", q.s("bizId"));
            if (b == null) {
                return fail("任务不存在");
            }
            JSONObject d = new JSONObject(true);
            d.put("dburl", TaskPackage.url(b, q.uid()));
            d.put("version", b.getIntValue("tableversion"));
            return ok(d);
        });
        r.put("/taskManager/getTaskDbUrlsByBizIds.action", q -> {
            JSONArray out = new JSONArray();
            for (String id : SocialApi.ids(q.s("bizIds"))) {
                JSONObject b = store.find("bizs", "id", id);
                if (b != null) {
                    JSONObject d = new JSONObject(true);
                    d.put("bizId", id);
                    d.put("dbUrl", TaskPackage.url(b, q.uid()));
                    out.add(d);
                }
            }
            return ok(out);
        });
        r.put("/taskApp/queryPendingTask.action", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject b : store.where("bizs", b -> "config".equals(b.getString("kind")))) {
                int mine = store.where("tbs", t -> b.getString("id").equals(t.getString("bizId")) && q.uid().equals(t.getString("userid")) && t.getIntValue("status") != 4).size(); // not submitted (f_status 4)
                if (mine > 0) {
                    JSONObject row = new JSONObject(true);
                    row.put("id", b.getString("id"));
                    row.put("name", b.getString("name"));
                    row.put("myCount", mine);
                    out.add(row);
                }
            }
            return ok(out.toJSONString());
        });
        r.put("/taskApp/queryTaskLevel.action", q -> {
            JSONObject b = store.find("bizs", "id", q.s("taskId"));
            return b == null ? fail("任务不存在") : ok(String.valueOf(b.getIntValue("maxLevel") == 0 ? 3 : b.getIntValue("maxLevel")));
        });
        r.put("/taskApp/regTaskZyq.action", q -> {
            // xzqdm: one or more region codes, comma-separated (ApplyAreaActivity sends all it picked)
            JSONObject b = store.find("bizs", "id", q.s("taskId"));
            List<String> codes = SocialApi.ids(q.s("xzqdm"));
            if (b == null || codes.isEmpty() || codes.stream().anyMatch(c -> store.find("regions", "code", c) == null)) {
                return fail("任务或作业区不存在");
            }
            JSONObject a = null;
            for (String c : codes) {
                a = new JSONObject(true);
                a.put("bizId", b.getString("id"));
                a.put("userId", q.uid());
                a.put("xzqdm", c);
                a.put("state", 0);
                a.put("time", StandInServer.now());
                store.insert("zyqApplies", a);
            }
            return ok(a.getString("id"));
        });
        r.put("/taskApp/oauthApp.action", q -> fail("应用未授权：appkey与机器码未通过授权验证"));

        // ---- task messages ----
        r.put("/notice/findNotices.action", q -> StandInServer.rows(notices(q.uid(), "", 0, false)));
        r.put("/notice/findSysNotices.action", q -> {
            JSONArray out = new JSONArray();
            // the notices the user has not confirmed (reply.action): the app keeps those it has, read or not
            for (JSONObject n : store.where("sysNotices", n -> n.getJSONArray("replied") == null || !n.getJSONArray("replied").contains(q.uid()))) {
                out.add(n);
            }
            return ok(out);
        });
        r.put("/notice/findTaskNotices.action", q -> ok(notices(q.uid(), "", 0, true)));
        r.put("/notice/findTaskNoticesBySendTime.action", q -> ok(dczfAssign(notices(q.uid(), q.s("bizId"), parseLong(q.s("time")), false))));
        r.put("/notice/findTaskNoticesBySendTimeAndVerifyCode.action", q -> ok(dczfAssign(notices(q.uid(), q.s("bizId"), parseLong(q.s("time")), false))));
        r.put("/notice/reply.action", q -> {
            for (String id : SocialApi.ids(q.s("replyIds"))) {
                JSONObject n = store.find("taskNotices", "id", id);
                if (n == null) {
                    n = store.find("sysNotices", "id", id);
                }
                if (n != null) {
                    JSONArray read = n.getJSONArray("replied");
                    if (read == null) {
                        read = new JSONArray();
                        n.put("replied", read);
                    }
                    if (!read.contains(q.uid())) {
                        read.add(q.uid());
                    }
                }
            }
            store.save();
            return ok(null);
        });
        r.put("/taskNoticeNew/findLastedTaskNotice.action", q -> {
            JSONArray l = notices(q.uid(), "", 0, false);
            return l.isEmpty() ? ok(new JSONObject()) : ok(l.get(l.size() - 1));
        });
        r.put("/taskNoticeNew/getTaskNoticeNewList.json", q -> ok(notices(q.uid(), "", parseLong(q.s("time")), false)));
        r.put("/taskNoticeNew/syncBizAll.json", q -> ok(notices(q.uid(), q.s("bizId"), parseLong(q.s("time")), false)));
        r.put("/taskNotice/getNoticeByTypeForApp.json", q -> {
            JSONArray out = new JSONArray();
            for (Object o : notices(q.uid(), "", 0, false)) {
                if (q.s("type").equals(((JSONObject) o).getString("type"))) {
                    out.add(o);
                }
            }
            return ok(out);
        });

        // ---- gallery sync ----
        r.put("/sync/getSync.action", q -> {
            long since = parseLong(q.s("lastSyncTime"));
            JSONArray out = new JSONArray();
            for (JSONObject op : store.where("operRecords", o -> q.uid().equals(o.getString("optuserid")) && o.getLongValue("opttime") > since)) {
                out.add(op);
            }
            return ok(out);
        });
        r.put("/sync/getSyncOne.action", q -> {
            long since = parseLong(q.s("lastSyncTime"));
            JSONArray out = new JSONArray();
            for (JSONObject op : store.where("operRecords", o -> (q.s("baseId").equals(o.getString("objid")) || q.s("baseId").equals(o.getString("parentobjid")))
                    && o.getLongValue("opttime") > since)) {
                out.add(op);
            }
            return ok(out);
        });
        r.put("/sync/uploadSync.action", q -> {
            if (q.user() == null) {
                return fail(NOT_LOGGED_IN);
            }
            if (!q.files.isEmpty()) {
                applyOperRecords(q); // the device's own changes: Gallery_OperRecord.db, table operrecord
            }
            // the ids of the server's records the device has applied
            for (String id : SocialApi.ids(q.s("ids"))) {
                JSONObject op = store.find("operRecords", "id", id);
                if (op != null && q.uid().equals(op.getString("optuserid"))) {
                    op.put("synced", true);
                }
            }
            store.save();
            return ok(String.valueOf(System.currentTimeMillis())); // the sync time: the device clears its records up to it
        });
        r.put("/sync/findEnsureJctbIds.action", q -> {
            JSONArray rows = new JSONArray();
            for (String id : SocialApi.ids(q.s("ids"))) {
                if (store.find("galleries", "id", id) != null) {
                    rows.add(id);
                }
            }
            return StandInServer.rows(rows);
        });
        r.put("/sync/myjctbs.action", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : store.where("tbs", t -> q.uid().equals(t.getString("userid")))) {
                JSONObject row = new JSONObject(true);
                row.put("id", t.getString("id"));
                row.put("layerId", t.getString("bizId"));
                out.add(row);
            }
            return ok(out);
        });
        r.put("/jctb/getBasicListForApp.action", q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : store.where("galleries", g -> q.uid().equals(g.getString("owner")) && !g.getBooleanValue("isDeleted"))) {
                rows.add(galleryRow(g));
            }
            return StandInServer.page(rows, q.i("page", 1), q.i("rows", 0));
        });
        r.put("/jctb/updateAppbasic.action", q -> {
            JSONObject g = store.find("galleries", "id", q.s("id"));
            if (g == null || !q.uid().equals(g.getString("owner"))) {
                return fail("图库不存在");
            }
            g.getJSONObject("row").put("f_heading", q.s("heading"));
            g.getJSONObject("row").put("f_type", q.s("type"));
            g.getJSONObject("row").put("f_desc", q.s("desc"));
            g.put("time", System.currentTimeMillis());
            operRecord(q.uid(), 1, 2, g.getString("id"), "", galleryRow(g), g.getLongValue("time"));
            store.save();
            return ok(null);
        });
        r.put("/jctb/delete.action", q -> deleteGalleries(q, false));
        r.put("/jctb/deleteShare.action", q -> deleteGalleries(q, true));
        r.put("/jctb/uploadAttr.action", q -> upload(q, "jctb"));
        r.put("/jctb/uploadAttr2.action", q -> upload(q, "jctb"));
        r.put("/jctb/uploadTb.action", q -> upload(q, "jctb"));
        r.put("/appMedia/deleteById.action", q -> {
            JSONObject m = store.find("media", "id", q.s("id"));
            if (m == null) {
                return fail("附件不存在");
            }
            store.remove("media", x -> x == m);
            operRecord(q.uid(), 3, 3, m.getString("id"), m.getString("galleryid"), m);
            return ok(null);
        });

        // ---- missions (records) ----
        r.put("/record/getMyTaskId.action", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : store.where("tbs", t -> q.uid().equals(t.getString("userid"))
                    && ("All".equals(q.s("task")) || q.s("task").isEmpty() || SocialApi.ids(q.s("task")).contains(t.getString("bizId"))))) {
                out.add(t.getString("id"));
            }
            return ok(out);
        });
        r.put("/record/getMyTBData.json", q -> {
            JSONArray out = new JSONArray();
            for (String id : SocialApi.ids(q.s("ids"))) {
                JSONObject t = store.find("tbs", "id", id);
                if (t == null) {
                    continue;
                }
                JSONObject row = new JSONObject(true);
                row.put("id", t.getString("id"));
                row.put("xzqdm", t.getString("xzqdm"));
                row.put("xzqmc", t.getString("xzqmc"));
                row.put("tbbh", t.getString("tbbh"));
                row.put("pid", t.getString("bizId"));
                row.put("tbmj", TaskPackage.mj(t)); // in 亩, as the package gives it (the mission sheet's 图斑面积(亩))
                row.put("nydlbm", str(t, "dlbm"));
                double[] c = TaskPackage.centre(t);
                row.put("x", t.containsKey("lon") ? t.getDoubleValue("lon") : c[0]);
                row.put("y", t.containsKey("lat") ? t.getDoubleValue("lat") : c[1]);
                row.put("tblx", str(t, "tblx"));
                row.put("bz", str(t, "bz"));
                row.put("cjxzqdm", t.getString("xzqdm"));
                row.put("cjxzqmc", t.getString("xzqmc"));
                row.put("wkt", TaskPackage.shape(t));
                out.add(row);
            }
            return ok(out);
        });
        r.put("/record/getTypeList.action", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : store.where("tbs", t -> q.uid().equals(t.getString("userid")))) {
                if (!out.contains(t.getString("bizId"))) {
                    out.add(t.getString("bizId"));
                }
            }
            return ok(out);
        });
        r.put("/record/returnState.action", q -> {
            for (String id : SocialApi.ids(q.s("ids"))) {
                JSONObject t = store.find("tbs", "id", id);
                if (t != null) {
                    t.put("downloaded", true);
                }
            }
            store.save();
            return ok(null);
        });
        r.put("/config/getLayerValue.json", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject b : store.all("bizs")) {
                JSONObject row = new JSONObject(true);
                row.put("code", b.getString("id"));
                row.put("name", b.getString("name"));
                row.put("startTime", str(b, "starttime"));
                row.put("endTime", str(b, "endtime"));
                row.put("taskRequirement", str(b, "remark"));
                out.add(row);
            }
            return ok(out);
        });
        r.put("/image/getImageUrl.action", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject m : store.where("media", m -> q.s("id").equals(m.getString("galleryid")))) {
                JSONObject row = new JSONObject(true);
                row.put("fieldname", str(m, "fieldname"));
                row.put("label", str(m, "typetype"));
                row.put("url", ObjectStore.localUrl(str(m, "serverpath")));
                out.add(row);
            }
            return ok(out);
        });

        // ---- drone results, video calls and appointments ----
        r.put("/drone/getResult.action", q -> {
            JSONArray out = new JSONArray();
            out.addAll(store.where("drones", d -> q.s("jctbid").equals(d.getString("jctbid"))));
            return ok(out);
        });
        r.put("/drone/copyDrone.action", q -> {
            for (JSONObject d : store.where("drones", d -> q.s("ori").equals(d.getString("jctbid")))) {
                JSONObject c = (JSONObject) d.clone();
                c.put("id", store.newId());
                c.put("jctbid", q.s("des"));
                store.insert("drones", c);
            }
            return ok(null);
        });
        r.put("/drone/deleteDrone.action", q -> {
            store.remove("drones", d -> q.s("jctbid").equals(d.getString("jctbid")));
            return ok(null);
        });
        r.put("/video/callVideo.json", q -> {
            JSONObject v = new JSONObject(true);
            v.put("tbId", q.s("tbId"));
            v.put("tbbh", q.s("tbbh"));
            v.put("bizId", q.s("bizId"));
            v.put("projId", q.s("projId"));
            v.put("name", q.s("name"));
            v.put("caller", q.uid());
            v.put("room", "video" + store.newId());
            v.put("time", StandInServer.now());
            store.insert("videoCalls", v);
            return ok(v.getString("room"));
        });
        r.put("/onlineAppoint/applyVideoAppoint.action", q -> {
            JSONObject a = new JSONObject(true);
            a.put("owner", q.uid());
            a.put("content", q.s("content"));
            a.put("xzqdm", q.s("xzqdm"));
            a.put("appointTime", q.s("appointTimeStr"));
            a.put("state", 0);
            store.insert("appointments", a);
            return ok(a.getString("id"));
        });
        r.put("/onlineAppoint/addOneParam.action", q -> {
            JSONObject a = store.find("appointments", "id", q.s("appointId"));
            if (a == null) {
                return fail("预约不存在");
            }
            JSONArray params = a.getJSONArray("params");
            if (params == null) {
                params = new JSONArray();
                a.put("params", params);
            }
            JSONObject p = new JSONObject(true);
            for (String k : new String[]{"xzqdm", "x", "y", "angel", "tag"}) {
                p.put(k, q.s(k));
            }
            params.add(p);
            store.save();
            return ok(null);
        });
        r.put("/onlineAppoint/cancel.action", q -> {
            JSONObject a = store.find("appointments", "id", q.s("id"));
            if (a == null || !q.uid().equals(a.getString("owner"))) {
                return fail("预约不存在");
            }
            a.put("state", 3);
            store.save();
            return ok(null);
        });
        r.put("/onlineAppoint/sync.action", q -> {
            JSONArray rows = new JSONArray();
            for (JSONObject a : store.where("appointments", a -> q.uid().equals(a.getString("owner")))) {
                JSONObject row = new JSONObject(true);
                row.put("id", a.getString("id"));
                row.put("state", a.getIntValue("state"));
                rows.add(row);
            }
            return StandInServer.rows(rows);
        });
        r.put("/lzgd/queryFwDetail.action", q -> {
            JSONObject t = store.find("tbs", "id", q.s("id"));
            if (t == null) {
                return fail("房屋不存在");
            }
            JSONObject d = t.getJSONObject("fw") == null ? new JSONObject() : t.getJSONObject("fw");
            d.put("fwbh", t.getString("tbbh"));
            d.put("fwmj", t.getDoubleValue("mj"));
            return ok(d);
        });
        r.put("/v1/lzgdjf/createBh.action", q -> {
            JSONObject reg = CloudApi.regionAt(q.d("lon", 0), q.d("lat", 0), 3);
            return reg == null ? fail("该位置不在已知行政区内") : ok(nextTbbh("lzgd" + q.s("type"), reg.getString("code")));
        });

        // ---- archives and exports (PDF built from state) ----
        r.put("/archiveTemplate/getList.json", q -> {
            JSONArray out = new JSONArray();
            out.addAll(store.where("templates", t -> q.s("type").equals(t.getString("type"))
                    && (q.s("bizId").isEmpty() || str(t, "bizId").isEmpty() || q.s("bizId").equals(t.getString("bizId")))));
            return ok(out);
        });
        r.put("/export/pdfByTaskInfo.action", q -> exportInfo(q));
        r.put("/export/pdfByDailyTaskForApp.action", q -> exportInfo(q));
        r.put("/export/pdf.action", q -> exportInfo(q));
        r.put("/export/pdfCloud.action", q -> {
            List<JSONObject> clouds = q.s("cloudId").isEmpty()
                    ? store.where("cloudQueries", c -> q.s("requestId").equals(c.getString("requestId")))
                    : store.where("cloudQueries", c -> q.s("cloudId").equals(c.getString("id")));
            if (clouds.isEmpty()) {
                return fail("云查询记录不存在");
            }
            List<String> lines = new ArrayList<>();
            for (JSONObject c : clouds) {
                lines.add("编号：" + c.getString("num") + "  行政区：" + c.getString("name"));
                lines.add(String.format("面积：%.2f 平方米  查询时间：%s", c.getDoubleValue("area"), c.getString("querytime")));
                lines.add("范围：" + JSON.parseObject(c.getString("param")).getString("range"));
            }
            return pdf(template(q), lines);
        });
        r.put("/export/pdfAnalyze.action", q -> {
            List<JSONObject> clouds = store.where("cloudQueries", c -> q.s("requestId").equals(c.getString("requestId")));
            for (JSONObject c : clouds) {
                File f = store.object(c.getString("result").replace(StandInServer.base + "/", ""));
                if (f != null && f.getName().endsWith(".pdf")) {
                    return new StandInServer.Raw(200, "application/pdf", Files.readAllBytes(f.toPath()));
                }
            }
            return fail("分析结果不存在");
        });
    }

    // ---- rows ----

    static boolean visible(JSONObject biz, JSONObject user) {
        if (user == null) {
            return false;
        }
        JSONArray regs = biz.getJSONArray("regions");
        JSONArray mine = user.getJSONArray("regions");
        if (regs == null || regs.isEmpty() || mine == null) {
            return true;
        }
        for (Object r : regs) {
            for (Object m : mine) {
                if (r.toString().startsWith(m.toString().replaceAll("0+$", "")) || m.toString().startsWith(r.toString().replaceAll("0+$", ""))) {
                    return true;
                }
            }
        }
        return false;
    }

    static String permissions(JSONObject user) {
        List<String> codes = new ArrayList<>();
        for (JSONObject b : store.where("bizs", b -> "config".equals(b.getString("kind")) && visible(b, user))) {
            if (!str(b, "busicode").isEmpty()) {
                codes.add(b.getString("busicode"));
            }
        }
        return String.join(",", codes);
    }

    static JSONObject bizRow(JSONObject b, String me) {
        String id = b.getString("id");
        List<JSONObject> tbs = store.where("tbs", t -> id.equals(t.getString("bizId")));
        JSONObject row = new JSONObject(true);
        for (String k : new String[]{"id", "name", "img", "remark", "type", "ori", "starttime", "endtime"}) {
            row.put(k, b.get(k) == null ? "" : b.get(k));
        }
        // 全部 (建房落章's 图斑) and 建房落章's 房屋 count what the user's package brings (TaskPackage.url), as the list's tabs do:
        // the projects of the user's parcels, and those parcels (the houses); an uploaded 建房落章/落章固地 parcel names its
        // project (the record) in f_tbid, not in prjId: counted, though the package does not bring it (the device that made it lists it)
        java.util.function.Function<JSONObject, String> prjOf = t -> str(t, "prjId").isEmpty() && t.getJSONObject("values") != null
                ? ci(t.getJSONObject("values"), "f_tbid") : str(t, "prjId");
        List<JSONObject> mine = tbs.stream().filter(t -> me.equals(t.getString("userid")) && !t.getBooleanValue("revoked")).collect(java.util.stream.Collectors.toList());
        long prjs = mine.stream().map(prjOf).distinct().filter(p -> store.find("prjs", "id", p) != null).count();
        row.put("numAll", prjs);
        row.put("numsubmit", mine.stream().filter(t -> t.getIntValue("status") == 2).count());
        // 下发 and 我的任务 count projects, as the list's 核实任务 (issued) and 我的 (the user's own records) tabs do
        row.put("numXf", tbs.stream().filter(t -> me.equals(t.getString("userid")) && !t.getBooleanValue("ismycreate")).map(t -> str(t, "prjId")).distinct().count());
        row.put("numMyCreate", tbs.stream().filter(t -> t.getBooleanValue("ismycreate") && me.equals(t.getString("userid"))).count());
        row.put("numMyTask", tbs.stream().filter(t -> me.equals(t.getString("userid")) && t.getBooleanValue("ismycreate")).map(prjOf).distinct().count()
                + store.where("sharedTasks", t -> me.equals(t.getString("userid")) && id.equals(t.getString("bizId")) // an accepted share, until the user uploads its copy
                        && tbs.stream().noneMatch(x -> me.equals(x.getString("userid")) && x.getBooleanValue("ismycreate") && str(t, "shape").equals(str(x, "shape")))).size());
        row.put("numJflzTb", prjs);
        row.put("numJflzFw", mine.size());
        row.put("numWdc", tbs.stream().filter(t -> me.equals(t.getString("userid")) && t.getIntValue("status") == 0).count());
        row.put("numWttz", 0);
        return row;
    }

    static JSONArray prjRows(String me, String bizId) {
        JSONArray out = new JSONArray();
        for (JSONObject p : store.where("prjs", p -> (bizId == null || bizId.equals(p.getString("bizId")))
                && (me.equals(p.getString("userId")) || !store.where("tbs", t -> p.getString("id").equals(t.getString("prjId")) && me.equals(t.getString("userid"))).isEmpty()))) {
            out.add(prjRow(p, me));
        }
        return out;
    }

    static JSONObject prjRow(JSONObject project, String me) {
        JSONObject p = seenBy(project, me);
        // the asking user's parcels of the project (her package's, as bizRow counts them)
        List<JSONObject> tbs = store.where("tbs", t -> p.getString("id").equals(t.getString("prjId")) && me.equals(t.getString("userid")));
        JSONObject row = new JSONObject(true);
        row.put("id", p.getString("id"));
        row.put("prjNum", str(p, "prjnum"));
        row.put("prjnum", str(p, "prjnum"));
        row.put("prjName", str(p, "prjName"));
        row.put("state", p.getIntValue("state"));
        row.put("ori", str(p, "ori"));
        row.put("fromId", str(p, "fromId"));
        row.put("userid", str(p, "userId"));
        row.put("userId", str(p, "userId"));
        row.put("bizId", str(p, "bizId"));
        row.put("createTime", str(p, "createTime"));
        row.put("area", str(p, "area"));
        row.put("assignTime", str(p, "assignTime"));
        row.put("galleryId", "");
        row.put("tbNum", tbs.size());
        row.put("tbNumWdc", tbs.stream().filter(t -> t.getIntValue("status") == 0).count());
        row.put("changeshape", 0);
        row.put("droneState", 0);
        row.put("droneTime", 0);
        row.put("tjState", tbs.stream().allMatch(t -> t.getIntValue("status") == 2) ? 2 : 0); // 2 已提交, 0 未提交 (Gallery.getTjStateCode)
        if (p.getJSONObject("values") != null) { // uploaded from a device: the columns its package carried too
            p.getJSONObject("values").forEach(row::putIfAbsent);
        }
        return row;
    }

    static JSONArray bizAreas(Req q, boolean withPermission) {
        JSONObject b = store.find("bizs", "id", q.s("taskId"));
        JSONArray out = new JSONArray();
        if (b == null || b.getJSONArray("regions") == null) {
            return out;
        }
        JSONObject me = q.user();
        JSONArray mine = me == null ? null : me.getJSONArray("regions");
        for (Object code : b.getJSONArray("regions")) {
            JSONObject reg = store.find("regions", "code", code);
            if (reg == null) {
                continue;
            }
            JSONObject a = area(reg);
            if (withPermission) {
                boolean applied = !store.where("zyqApplies", x -> code.equals(x.getString("xzqdm")) && q.uid().equals(x.getString("userId"))).isEmpty();
                a.put("hasPermission", (mine != null && mine.contains(code)) || applied ? 1 : 0);
                JSONArray children = new JSONArray();
                for (JSONObject c : store.where("regions", x -> code.equals(x.getString("pcode")))) {
                    JSONObject ca = area(c);
                    ca.put("hasPermission", a.getIntValue("hasPermission"));
                    children.add(ca);
                }
                a.put("childrens", children);
            }
            out.add(a);
        }
        return out;
    }

    static JSONObject area(JSONObject reg) {
        JSONObject a = new JSONObject(true);
        a.put("code", reg.getString("code"));
        a.put("name", reg.getString("name"));
        for (String k : new String[]{"x", "y", "xmin", "ymin", "xmax", "ymax"}) {
            a.put(k, reg.getDoubleValue(k));
        }
        return a;
    }

    static synchronized String nextTbbh(String bizId, String region) {
        String key = bizId + ":" + region;
        JSONObject seq = store.find("tbbhSeq", "key", key);
        if (seq == null) {
            seq = new JSONObject();
            seq.put("key", key);
            seq.put("n", store.where("tbs", t -> bizId.equals(t.getString("bizId"))).size());
            store.insert("tbbhSeq", seq);
        }
        seq.put("n", seq.getIntValue("n") + 1);
        store.save();
        return region + String.format("%05d", seq.getIntValue("n"));
    }

    /**
     * The /notice/ task messages carry PubDef.MessageAction codes (their readers, the upload screen's 同步 and the
     * message's 去更新, import a 调查执法 package for ACTION_TASK_DCZF_ASSIGN, 16); the seed's and /taskNoticeNew/'s codes are
     * ReformTaskMessageAction's (下发 1, as 全量同步 and the main screen's pull read them).
     * A 调查执法 notice is a record of its own, apart from the task message that /taskNoticeNew/ syncs: the device keeps
     * messages by id, and one id for both would let the later fetch retype the other (type 3 keeps it out of 消息).
     */
    static JSONArray dczfAssign(JSONArray messages) {
        for (Object o : messages) {
            JSONObject m = (JSONObject) o;
            JSONObject n = store.find("taskNotices", "id", m.getString("id"));
            if ("6".equals(m.getString("bizId")) && n != null && n.getBooleanValue("package") && m.getIntValue("action") == 1) {
                m.put("action", 16);
                m.put("id", "N" + m.getString("id"));
            }
        }
        return messages;
    }

    /** Task messages for a user: to that user, of a business (optional), sent after a time. */
    static JSONArray notices(String me, String bizId, long since, boolean unreadOnly) {
        JSONArray out = new JSONArray();
        for (JSONObject n : store.where("taskNotices", n -> {
            JSONArray to = n.getJSONArray("userIds");
            return (to == null || to.isEmpty() || to.contains(me)) && (bizId.isEmpty() || bizId.equals(n.getString("bizId")))
                    && n.getLongValue("sendTime") > since && (!unreadOnly || n.getJSONArray("replied") == null || !n.getJSONArray("replied").contains(me));
        })) {
            JSONObject m = new JSONObject(true);
            m.put("id", n.getString("id"));
            m.put("title", n.getString("title"));
            m.put("content", n.getString("content"));
            m.put("sendTime", String.valueOf(n.getLongValue("sendTime")));
            m.put("senddate", String.valueOf(n.getLongValue("sendTime")));
            m.put("sendDate", StandInServer.now());
            m.put("type", n.getIntValue("type"));
            JSONObject b = store.find("bizs", "id", n.getString("bizId"));
            // a message that hands out a task carries the URL of the package built for this user
            m.put("data", b != null && n.getBooleanValue("package") ? TaskPackage.url(b, me) : str(n, "data"));
            m.put("action", n.getIntValue("action"));
            m.put("createTime", StandInServer.now());
            m.put("replyId", n.getString("id"));
            m.put("region", str(n, "region"));
            m.put("oriType", n.getIntValue("oriType"));
            m.put("oriId", str(n, "oriId"));
            m.put("bizId", str(n, "bizId"));
            m.put("bizid", str(n, "bizId"));
            JSONObject ud = new JSONObject();
            List<String> ids = new ArrayList<>();
            for (JSONObject t : store.where("tbs", t -> str(n, "bizId").equals(t.getString("bizId")) && me.equals(t.getString("userid")))) {
                ids.add(t.getString("id"));
            }
            ud.put("dataIds", ids);
            m.put("userData", ud.toJSONString());
            m.put("count", ids.size());
            m.put("taskmode", b == null ? 0 : b.getIntValue("mode"));
            JSONObject add = new JSONObject(true);
            add.put("count", ids.size());
            add.put("addOrUpdate", n.getBooleanValue("update") ? "UPDATE" : "ADD");
            add.put("taskMode", b == null ? 0 : b.getIntValue("mode"));
            m.put("addition", add.toJSONString());
            out.add(m);
        }
        return out;
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- uploads ----

    /** Stores an uploaded SQLite file and merges its galleries, media and parcels into state. */
    static Object upload(Req q, String from) throws Exception {
        JSONObject me = q.user();
        if (me == null) {
            return fail(NOT_LOGGED_IN);
        }
        Req.Part f = q.files.get("file");
        if (f == null && !q.files.isEmpty()) {
            f = q.files.values().iterator().next();
        }
        if (f == null) {
            return fail("没有上传文件");
        }
        String key = store.putObject("uploads/" + me.getString("id") + "/" + System.currentTimeMillis() + "_" + f.filename, f.data);
        JSONObject rec = new JSONObject(true);
        rec.put("owner", me.getString("id"));
        rec.put("from", from);
        rec.put("bizId", q.s("bizId"));
        rec.put("file", key);
        rec.put("time", StandInServer.now());
        JSONArray basicIds = new JSONArray();
        JSONArray data = new JSONArray();
        File file = store.object(key);
        if (!isSqlite(f.data)) {
            rec.put("kind", "file");
            store.insert("uploads", rec);
            return ok(Store.url(key));
        }
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath())) {
            List<String> tables = new ArrayList<>();
            try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT name FROM sqlite_master WHERE type='table'")) {
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
            }
            for (String table : tables) {
                List<JSONObject> rows = readRows(db, table);
                if (table.equalsIgnoreCase("basic")) {
                    for (JSONObject row : rows) {
                        String id = ci(row, "f_id");
                        JSONObject g = store.find("galleries", "id", id);
                        boolean isNew = g == null;
                        if (isNew) {
                            g = new JSONObject(true);
                            g.put("id", id);
                            g.put("owner", me.getString("id"));
                            store.t("galleries").add(g);
                        }
                        g.put("row", row);
                        g.put("time", parseLong(ci(row, "f_lastmodifytime"))); // the snap's own last change, as its device lists it
                        operRecord(me.getString("id"), 1, isNew ? 1 : 2, id, "", galleryRow(g));
                        JSONObject b = new JSONObject(true);
                        b.put("oldId", id);
                        b.put("newId", id);
                        basicIds.add(b);
                    }
                } else if (table.equalsIgnoreCase("media")) {
                    for (JSONObject row : rows) {
                        JSONObject m = mediaRow(row);
                        store.remove("media", x -> m.getString("id").equals(x.getString("id")));
                        store.t("media").add(m);
                        operRecord(me.getString("id"), 3, 1, m.getString("id"), m.getString("galleryid"), row);
                    }
                } else if (table.startsWith("tb_") && table.endsWith("_prj")) {
                    // a daily business's projects (日常巡查's 巡查名称, 巡查类型, 备注 ...): kept as the package carries them
                    for (JSONObject row : rows) {
                        if (!ci(row, "f_id").isEmpty()) {
                            mergeProject(row, me, q.s("bizId"));
                        }
                    }
                } else if (table.startsWith("tb_") && !table.endsWith("_prj") && store.find("bizs", "tablename", table) == null) {
                    for (JSONObject row : rows) {
                        JSONObject t = mergeParcel(row, me, q.s("bizId"));
                        JSONObject d = new JSONObject(true);
                        d.put("tbbsm", t.getString("id"));
                        d.put(table.contains("lzgd") ? "zdsxh" : "xmbh", t.getString("tbbh"));
                        data.add(d);
                    }
                } else if (!table.equals("android_metadata") && !table.startsWith("sqlite_") && !table.endsWith("_prj")
                        && !table.equals("table_info") && !table.equals("task_fields") && !table.equals("tbtsk_group")) {
                    // a configured-task table: rows of parcels
                    for (JSONObject row : rows) {
                        if (!ci(row, "f_id").isEmpty()) {
                            JSONObject t = mergeParcel(row, me, q.s("bizId"));
                            JSONObject d = new JSONObject(true);
                            d.put("bsm", t.getString("id"));
                            d.put("wtbh", t.getString("tbbh"));
                            data.add(d);
                        }
                    }
                }
            }
        }
        rec.put("kind", "sqlite");
        store.insert("uploads", rec);
        StandInServer.log("upload " + f.filename + " from " + me.getString("username") + ": " + basicIds.size() + " galleries, " + data.size() + " parcels");
        JSONObject o = ok(data);
        o.put("basicIds", basicIds);
        return o;
    }

    static boolean isSqlite(byte[] b) {
        return b.length > 16 && new String(b, 0, 15, java.nio.charset.StandardCharsets.ISO_8859_1).equals("SQLite format 3");
    }

    static List<JSONObject> readRows(Connection db, String table) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM \"" + table.replace("\"", "") + "\"")) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                JSONObject row = new JSONObject(true);
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    row.put(md.getColumnName(i), v instanceof byte[] ? java.util.Base64.getEncoder().encodeToString((byte[]) v) : v);
                }
                out.add(row);
            }
        }
        return out;
    }

    static JSONObject mediaRow(JSONObject row) {
        JSONObject m = new JSONObject(true);
        m.put("id", ci(row, "f_id"));
        m.put("galleryid", ci(row, "f_galleryid"));
        m.put("type", (int) num(ci(row, "f_type")));
        m.put("time", ci(row, "f_time"));
        m.put("lon", num(ci(row, "f_lon")));
        m.put("lat", num(ci(row, "f_lat")));
        m.put("azimuth", ci(row, "f_azimuth"));
        m.put("pitch", ci(row, "f_pitch"));
        m.put("shape", ci(row, "f_shape"));
        m.put("videorecord", ci(row, "f_videorecord"));
        m.put("serverpath", ci(row, "f_serverpath"));
        m.put("downloadUrl", ci(row, "f_downloadurl").isEmpty() ? ObjectStore.localUrl(ci(row, "f_serverpath")) : ci(row, "f_downloadurl"));
        m.put("mediasize", num(ci(row, "f_mediasize")));
        m.put("mediatimelength", (int) num(ci(row, "f_mediatimelength").isEmpty() ? ci(row, "f_timelength") : ci(row, "f_mediatimelength")));
        m.put("mark", (int) num(ci(row, "f_mark").isEmpty() ? ci(row, "f_ismark") : ci(row, "f_mark")));
        m.put("typetype", (int) num(ci(row, "f_typetype")));
        m.put("fileId", ci(row, "f_fileid"));
        return m;
    }

    static JSONObject mergeParcel(JSONObject row, JSONObject me, String bizId) {
        String id = ci(row, "f_id");
        JSONObject t = store.find("tbs", "id", id);
        if (t == null) {
            t = new JSONObject(true);
            t.put("id", id);
            t.put("bizId", ci(row, "f_bizid").isEmpty() ? bizId : ci(row, "f_bizid"));
            t.put("prjId", ci(row, "f_prjid"));
            t.put("userid", me.getString("id"));
            t.put("ismycreate", true);
            t.put("createtime", StandInServer.now());
            store.t("tbs").add(t);
        }
        String tbbh = ci(row, "f_tbbh");
        if (tbbh.isEmpty()) {
            tbbh = str(t, "tbbh").isEmpty() ? nextTbbh(str(t, "bizId"), ci(row, "f_xzqdm").isEmpty() ? str(me, "regionCode") : ci(row, "f_xzqdm")) : str(t, "tbbh");
        }
        t.put("tbbh", tbbh);
        if (!ci(row, "f_shape").isEmpty()) {
            t.put("shape", ci(row, "f_shape"));
        }
        if (!ci(row, "f_shape1").isEmpty()) { // a parcel drawn on the device: the app keeps its shape in f_shape1
            t.put("shape1", ci(row, "f_shape1"));
        }
        if (!ci(row, "f_xzqdm").isEmpty()) {
            t.put("xzqdm", ci(row, "f_xzqdm"));
        }
        // submitted: the status the app reads so, f_status 4 (已提交) for a configured task's parcel, 2 for a daily one's
        JSONObject biz = store.find("bizs", "id", str(t, "bizId"));
        t.put("status", biz != null && "config".equals(biz.getString("kind")) ? 4 : 2);
        t.put("submitTime", StandInServer.now());
        t.put("values", row);
        store.save();
        return t;
    }

    /** A project of an upload: kept by its id, its name and number as the project lists and packages give them; submitted, with its area and row as uploaded, for the uploading user. */
    static JSONObject mergeProject(JSONObject row, JSONObject me, String bizId) {
        String id = ci(row, "f_id");
        JSONObject p = store.find("prjs", "id", id);
        if (p == null) {
            p = new JSONObject(true);
            p.put("id", id);
            p.put("bizId", ci(row, "f_bizid").isEmpty() ? bizId : ci(row, "f_bizid"));
            p.put("userId", me.getString("id"));
            p.put("createTime", ci(row, "f_createtime").isEmpty() ? String.valueOf(System.currentTimeMillis()) : ci(row, "f_createtime"));
            p.put("assignTime", p.getString("createTime"));
            p.put("xzqdm", ci(row, "f_xzqdm").isEmpty() ? str(me, "regionCode") : ci(row, "f_xzqdm"));
            p.put("state", 0);
            p.put("ori", "1"); // first known from a device: made there (TaskPrj.ORI_XJXZ), not issued (2)
            store.t("prjs").add(p);
        }
        if (!ci(row, "f_name").isEmpty()) {
            p.put("prjName", ci(row, "f_name"));
        }
        if (!ci(row, "f_num").isEmpty()) {
            p.put("prjnum", ci(row, "f_num"));
        }
        // submitted (f_tjstate 2, as the device marks an uploaded project), with the area it was uploaded with (f_mj, in 亩),
        // and its row, all kept as the uploading user's (seenBy), not on the project: the other users it was issued to see it as issued
        JSONObject mine = new JSONObject(true);
        mine.put("tjState", 2);
        if (!ci(row, "f_mj").isEmpty()) {
            mine.put("area", ci(row, "f_mj"));
        }
        mine.put("values", row);
        if (p.getJSONObject("uploads") == null) {
            p.put("uploads", new JSONObject(true));
        }
        p.getJSONObject("uploads").put(me.getString("id"), mine);
        store.save();
        return p;
    }

    /** A project as the user sees it: with her upload's submission, area and row over it (mergeProject), without other users' uploads. */
    static JSONObject seenBy(JSONObject p, String userId) {
        JSONObject seen = new JSONObject(true);
        seen.putAll(p);
        seen.remove("uploads");
        if (p.getJSONObject("uploads") != null && p.getJSONObject("uploads").getJSONObject(userId) != null) {
            seen.putAll(p.getJSONObject("uploads").getJSONObject(userId));
        }
        return seen;
    }

    /** One operation record of the gallery sync (objtype 1 gallery / 3 media; opttype 1 add, 2 edit, 3 delete). */
    static void operRecord(String user, int objtype, int opttype, String objid, String parent, JSONObject data) {
        operRecord(user, objtype, opttype, objid, parent, data, System.currentTimeMillis());
    }

    /** The same, at the given time (a gallery's record: the time its list row carries, so a device that holds that row skips it). */
    static void operRecord(String user, int objtype, int opttype, String objid, String parent, JSONObject data, long time) {
        JSONObject op = new JSONObject(true);
        op.put("objtype", objtype);
        op.put("opttype", opttype);
        op.put("objid", objid);
        op.put("parentobjid", parent);
        op.put("optuserid", user);
        op.put("optori", 1); // the source: 1 app, 2 web (OperRecord.OPER_ORI_APP)
        op.put("opttime", time);
        op.put("data", data.toJSONString());
        store.insert("operRecords", op);
    }

    static JSONObject galleryRow(JSONObject g) {
        JSONObject row = g.getJSONObject("row");
        JSONObject out = new JSONObject(true);
        out.put("id", g.getString("id"));
        out.put("name", ci(row, "f_name"));
        out.put("heading", ci(row, "f_heading"));
        out.put("shape", ci(row, "f_shape"));
        out.put("lon", TaskApi.num(ci(row, "f_lon")));
        out.put("lat", TaskApi.num(ci(row, "f_lat")));
        out.put("cloudId", ci(row, "f_cloudId"));
        out.put("vipCloudId", ci(row, "f_vipCloudId"));
        out.put("myCloudId", ci(row, "f_webCloudId"));
        out.put("requestId", ci(row, "f_requestid"));
        out.put("isCollect", (int) num(ci(row, "f_iscollect")));
        out.put("isDeleted", 0);
        out.put("time", g.containsKey("time") ? g.getString("time") : ci(row, "f_createtime"));
        out.put("createtime", ci(row, "f_createtime"));
        out.put("type", ci(row, "f_type"));
        out.put("desc", ci(row, "f_desc"));
        out.put("ori", (int) num(ci(row, "f_gallery_type")));
        JSONArray list = new JSONArray();
        list.addAll(store.where("media", m -> g.getString("id").equals(m.getString("galleryid"))));
        out.put("list", list);
        return out;
    }

    /** A column of an uploaded row, its name matched regardless of case. */
    static String ci(JSONObject row, String key) {
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && e.getValue() != null) {
                return e.getValue().toString();
            }
        }
        return "";
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * /sync/uploadSync.action's file: the device's operation records (Gallery_OperRecord.db, table operrecord),
     * each applied as the online delete and the uploads do, and so recorded for the user's other devices.
     */
    static void applyOperRecords(Req q) throws Exception {
        File file = File.createTempFile("operrecord", ".db");
        Files.write(file.toPath(), q.files.values().iterator().next().data);
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath())) {
            for (JSONObject rec : readRows(db, "operrecord")) {
                String id = ci(rec, "f_objid");
                int opttype = (int) num(ci(rec, "f_opttype"));
                JSONObject data = ci(rec, "f_data").isEmpty() ? new JSONObject() : JSON.parseObject(ci(rec, "f_data"));
                if ((int) num(ci(rec, "f_objtype")) == 1) {
                    JSONObject g = store.find("galleries", "id", id);
                    if (opttype == 3) {
                        if (g != null && q.uid().equals(g.getString("owner")) && !g.getBooleanValue("isDeleted")) {
                            g.put("isDeleted", true);
                            operRecord(q.uid(), 1, 3, id, "", galleryRow(g));
                        }
                        continue;
                    }
                    if (g == null && opttype == 1 && !data.isEmpty()) { // a snap made after the device's last sync: its add record
                        g = new JSONObject(true);
                        g.put("id", id);
                        g.put("owner", q.uid());
                        g.put("row", new JSONObject(true));
                        store.t("galleries").add(g);
                    }
                    if (g == null || !q.uid().equals(g.getString("owner")) || data.isEmpty()) {
                        continue; // a record changes a snap the server holds
                    }
                    g.getJSONObject("row").putAll(data); // Gallery.getOperJsonString: the upload's f_ names
                    g.getJSONObject("row").put("f_heading", data.getString("f_GalleryName"));
                    g.put("time", parseLong(data.getString("f_lastmodifytime")));
                    operRecord(q.uid(), 1, opttype, id, "", galleryRow(g));
                } else if (opttype == 3) {
                    if (store.remove("media", m -> id.equals(m.getString("id"))) > 0) {
                        operRecord(q.uid(), 3, 3, id, ci(rec, "f_parentobjid"), data);
                    }
                } else if (!data.isEmpty()) {
                    JSONObject m = mediaRow(data);
                    store.remove("media", x -> m.getString("id").equals(x.getString("id")));
                    store.t("media").add(m);
                    operRecord(q.uid(), 3, opttype, m.getString("id"), m.getString("galleryid"), data);
                }
            }
        } finally {
            file.delete();
        }
        store.save();
    }

    static Object deleteGalleries(Req q, boolean shared) {
        int n = 0;
        for (String id : SocialApi.ids(q.s("ids"))) {
            JSONObject g = store.find("galleries", "id", id);
            if (g != null && q.uid().equals(g.getString("owner"))) {
                g.put("isDeleted", true);
                operRecord(q.uid(), 1, 3, id, "", g.getJSONObject("row"));
                n++;
            } else if (shared) {
                store.remove("shares", s -> id.equals(s.getString("resource")) && q.uid().equals(s.getString("owner")));
                n++;
            } else if (g == null) {
                n++; // never uploaded: the server holds nothing to delete
            }
        }
        store.save();
        return n == 0 ? fail("记录不存在") : ok(null);
    }

    // ---- exports ----

    static String template(Req q) {
        JSONObject t = store.find("templates", "id", q.s("templateId"));
        return t == null ? "档案" : t.getString("name");
    }

    static Object exportInfo(Req q) {
        String info = q.s("basicAppInfo");
        JSONObject j;
        try {
            j = JSON.parseObject(info);
        } catch (Exception e) {
            return fail("导出内容格式错误");
        }
        if (j == null) {
            return fail("导出内容不能为空");
        }
        List<String> lines = new ArrayList<>();
        flatten("", j, lines);
        return pdf(template(q), lines);
    }

    static void flatten(String prefix, Object o, List<String> lines) {
        if (o instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                flatten(prefix + e.getKey() + ".", e.getValue(), lines);
            }
        } else if (o instanceof JSONArray) {
            int i = 0;
            for (Object x : (JSONArray) o) {
                flatten(prefix + (i++) + ".", x, lines);
            }
        } else if (o != null && !o.toString().isEmpty()) {
            String v = o.toString();
            lines.add(prefix.substring(0, prefix.length() - 1) + "：" + (v.length() > 80 ? v.substring(0, 80) + "…" : v));
        }
    }

    static Object pdf(String title, List<String> lines) {
        return new StandInServer.Raw(200, "application/pdf", Pdf.make(title, lines));
    }
}
