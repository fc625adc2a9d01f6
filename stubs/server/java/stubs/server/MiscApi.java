// Stand-in server: feedback, documents, configuration values, app and region data
// versions, application permissions, location reports, the fake-location blacklist, cloud-disk
// accounts, and the offline-map files that offline.xml lists (/offline/...).
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.server.StandInServer.fail;
import static stubs.server.StandInServer.ok;
import static stubs.server.StandInServer.store;
import static stubs.server.UserApi.NOT_LOGGED_IN;
import static stubs.server.UserApi.str;

public class MiscApi {

    static void register(Map<String, StandInServer.Api> r) {
        r.put("/feedback/addFeedback", q -> addFeedback(q, "feedback"));
        r.put("/feedbackCloudQuery/addCloudQueryErrorDesc.action", q -> addFeedback(q, "cloudErrors"));
        r.put("/feedback/getByCondition", q -> {
            // index: 0 all of mine, 1 not answered, 2 answered
            int index = q.i("index", 0);
            JSONArray out = new JSONArray();
            for (JSONObject f : store.where("feedback", f -> q.uid().equals(f.getString("userId"))
                    && (index == 0 || (index == 1 && f.getIntValue("status") == 0) || (index == 2 && f.getIntValue("status") == 1)))) {
                out.add(f);
                f.put("seen", true);
            }
            store.save();
            return ok(out);
        });
        r.put("/feedbackCloudQuery/getByCondition.action", q -> {
            JSONArray rows = new JSONArray();
            rows.addAll(store.where("cloudErrors", f -> q.uid().equals(f.getString("userId"))));
            return StandInServer.rows(rows);
        });
        r.put("/doc/list.json", q -> {
            List<JSONObject> docs = new ArrayList<>();
            for (JSONObject d : store.all("docs")) {
                JSONObject row = (JSONObject) d.clone();
                File f = store.object(d.getString("path"));
                row.put("flength", f == null ? 0 : f.length());
                row.put("path", Store.url(d.getString("path")));
                docs.add(row);
            }
            return StandInServer.page(docs, q.i("page", 1), q.i("rows", 0));
        });
        r.put("/config/getConfig.json", q -> {
            JSONObject c = store.find("config", "key", q.s("key"));
            return c == null ? fail("没有配置项" + q.s("key")) : ok(c.get("value"));
        });
        r.put("/apk/findRegion.action", q -> {
            JSONObject u = q.user();
            JSONObject d = regionData(u == null ? "" : str(u, "regionCode"), "1");
            if (d == null) {
                // the region database covers the whole province: users of other counties get it too
                d = regionData("", "1");
            }
            return d == null ? fail("没有行政区数据") : ok(d.toJSONString());
        });
        r.put("/apk/findUpdate.action", q -> {
            JSONObject pub = store.find("publish", "fProId", "landwork-cq-hx");
            JSONObject apk = new JSONObject(true);
            apk.put("version", pub == null ? "0" : pub.getString("fVersion"));
            apk.put("vname", pub == null ? "0" : pub.getString("fVersion"));
            apk.put("log", pub == null ? "" : pub.getString("fLog"));
            apk.put("path", pub == null ? "" : StandInServer.base + "/" + pub.getString("fPath"));
            apk.put("isForce", pub == null ? "0" : pub.getString("fForce"));
            JSONObject d = new JSONObject(true);
            d.put("apk", apk.toJSONString());
            JSONObject u = q.user();
            JSONObject reg = regionData(u == null ? "" : str(u, "regionCode"), "1");
            d.put("region", reg == null ? "" : reg.toJSONString());
            JSONObject manual = store.find("docs", "kind", "manual");
            if (manual != null) {
                JSONObject m = new JSONObject(true);
                m.put("version", manual.getString("version"));
                m.put("path", Store.url(manual.getString("path")));
                d.put("userManual", m.toJSONString());
            }
            return ok(d);
        });
        // the configured tasks' enumeration database (EUMN.DB): version is its user_version, the
        // app sends the one it has; a newer one comes with the path it is downloaded from
        r.put("/appConfig/checkUpdate1.action", q -> {
            JSONObject c = store.find("config", "key", "enumVersion");
            int version = Math.max(1, c == null ? 1 : c.getIntValue("value"));
            JSONObject d = new JSONObject(true);
            d.put("version", version);
            d.put("path", q.i("version", 0) < version ? Store.url(TaskPackage.enumDb(version)) : "");
            return ok(d);
        });
        r.put("/application/getApplicationCodesForApp.json", q -> {
            JSONObject u = store.find("users", "id", q.s("userid").isEmpty() ? q.uid() : q.s("userid"));
            if (u == null) {
                return fail("用户不存在");
            }
            JSONArray roles = new JSONArray();
            roles.addAll(SocialApi.ids(str(u, "roleIds")));
            JSONArray third = new JSONArray();
            JSONArray codes = new JSONArray();
            for (JSONObject a : store.all("applications")) {
                JSONObject row = new JSONObject(true);
                JSONArray allowed = a.getJSONArray("roles");
                boolean ok = allowed == null || allowed.isEmpty() || allowed.stream().anyMatch(roles::contains);
                row.put("permission", String.valueOf(ok));
                if (a.getBooleanValue("third")) {
                    row.put("applicationCode", a.getString("code"));
                    third.add(row);
                } else {
                    row.put("applicationcode", a.getString("code"));
                    codes.add(row);
                }
            }
            JSONObject d = new JSONObject(true);
            d.put("thirdApps", third);
            d.put("appCodes", codes);
            return ok(d);
        });
        r.put("/blacklist/list.action", q -> ok(store.all("blacklist")));
        r.put("/landCloudWork/blacklist/report.action", q -> {
            JSONObject rep = new JSONObject(true);
            rep.put("userId", q.uid());
            rep.put("type", q.s("type"));
            rep.put("data", q.s("data"));
            rep.put("time", StandInServer.now());
            store.insert("blacklistReports", rep);
            return ok(null);
        });
        r.put("/track/reportLocation.action", q -> {
            JSONObject t = new JSONObject(true);
            t.put("userId", q.uid());
            t.put("deviceId", q.s("deviceId"));
            t.put("lon", q.d("lon", 0));
            t.put("lat", q.d("lat", 0));
            t.put("firstFlag", q.s("firstFlag"));
            t.put("time", StandInServer.now());
            store.insert("tracks", t);
            return ok(null);
        });
        r.put("/track/reportlogin.action", q -> {
            JSONObject u = q.user();
            if (u == null) {
                return fail(NOT_LOGGED_IN);
            }
            u.put("onlineTime", StandInServer.now());
            u.put("appVersion", q.s("version"));
            store.save();
            return ok(null);
        });
        r.put("/cloudDiskUtil/getCloudDiskInfo.action", q -> {
            JSONObject u = q.user();
            if (u == null) {
                return fail(NOT_LOGGED_IN);
            }
            String owner = q.s("groupId").isEmpty() ? u.getString("id") : q.s("groupId");
            JSONObject acc = store.find("cloudDisks", "ownerId", owner);
            if (acc == null) {
                acc = new JSONObject(true);
                acc.put("ownerId", owner);
                acc.put("email", owner + "@disk.local");
                acc.put("password", UserApi.md5(owner + System.nanoTime()).substring(0, 12));
                acc.put("parent", "disk/" + owner);
                acc.put("type", q.s("type"));
                store.insert("cloudDisks", acc);
            }
            return ok(acc);
        });
    }

    static Object addFeedback(Req q, String table) throws Exception {
        JSONObject me = q.user();
        if (me == null) {
            return fail(NOT_LOGGED_IN);
        }
        if (q.s("content").trim().isEmpty()) {
            return fail("反馈内容不能为空");
        }
        // the app numbers its feedback by the time in ms (id) and shows a record's id as its time
        long id = q.s("id").matches("\\d+") ? Long.parseLong(q.s("id")) : System.currentTimeMillis();
        while (store.find(table, "id", String.valueOf(id)) != null) {
            id++;
        }
        JSONObject f = new JSONObject(true);
        f.put("id", String.valueOf(id));
        f.put("userId", me.getString("id"));
        f.put("username", q.s("username"));
        f.put("content", q.s("content"));
        f.put("level", q.i("level", 0));
        f.put("errortype", q.s("errortype"));
        f.put("cloudIds", q.s("cloudIds"));
        f.put("phone", q.s("phone").isEmpty() ? str(me, "tel") : q.s("phone"));
        f.put("phoneType", q.s("phoneType"));
        f.put("androidVersion", q.s("androidVersion"));
        f.put("version", q.s("version"));
        f.put("status", 0);
        f.put("answer", "");
        f.put("replytime", "");
        f.put("createtime", StandInServer.time(id));
        JSONArray attach = new JSONArray();
        for (Req.Part p : q.files.values()) {
            String key = store.putObject(table + "/" + f.getString("id") + "/" + p.filename, p.data);
            JSONObject a = new JSONObject(true);
            a.put("id", store.newId());
            a.put("cloudQueryErrorDescId", f.getString("id"));
            a.put("attachType", 1);
            a.put("attachUrl", Store.url(key));
            a.put("url", Store.url(key));
            attach.add(a);
        }
        f.put("attachList", attach);
        store.insert(table, f);
        return ok(f.getString("id"));
    }

    /** Count of answered feedback the user has not looked at yet (the login's newAnswer). */
    static long newAnswers(String userId) {
        return store.where("feedback", f -> userId.equals(f.getString("userId")) && f.getIntValue("status") == 1 && !f.getBooleanValue("seen")).size();
    }

    static JSONObject regionData(String code, String type) {
        for (JSONObject d : store.where("regionData", d -> type.equals(d.getString("type")))) {
            if (code.isEmpty() || code.startsWith(d.getString("xzqdm").replaceAll("0+$", ""))) {
                JSONObject o = new JSONObject(true);
                o.put("version", d.getString("version"));
                o.put("path", Store.url(d.getString("path")));
                return o;
            }
        }
        return null;
    }

    /** Offline-map files listed in offline.xml: data/offline/... beside the server, else built by OfflineMaps (.map) or Tiles (.mbtiles). */
    static Object offlineFile(Req q) throws Exception {
        String rel = Req.decode(q.path.substring("/offline/".length()), true).replace("..", "_");
        File f = new File(store.seed("offline"), rel);
        if (!f.isFile() && rel.endsWith(".mbtiles")) {
            File t = Tiles.ensure(rel);
            f = t == null ? f : t;
        }
        if (!f.isFile() && rel.endsWith(".map")) {
            File t = OfflineMaps.ensure(rel);
            f = t == null ? f : t;
        }
        if (!f.isFile()) {
            return new StandInServer.Raw(404, "text/plain", ("no offline file " + rel).getBytes("UTF-8"));
        }
        return ObjectStore.file(q, f);
    }
}
