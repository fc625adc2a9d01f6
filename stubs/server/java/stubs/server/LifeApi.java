// Stand-in server: land life-cycle queries (/ldlifeQuery/*). The server holds the records
// of the life-cycle stages of land (tables/lifeProjects.json: YDBP 用地报批, TDCB 土地储备, GHTJ 用地规划条件,
// TDGY 土地供应, TDDJ 国有建设用地使用权登记, GHXK 用地规划许可, BDCDJ 不动产登记; each with a shape and the
// fields the app shows for its stage). A query of a point ("map") or of one record ("project") finds,
// with JTS, the records whose shapes it meets; a record's life map is the records of every stage that
// overlap it, and its detail is its overlap with the land layers (current land type, plan).
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.server.StandInServer.fail;
import static stubs.server.StandInServer.ok;
import static stubs.server.StandInServer.store;
import static stubs.server.UserApi.NOT_LOGGED_IN;

public class LifeApi {

    /** The stages in the order of a parcel's life, with the names the app shows. */
    static final String[][] STAGES = {{"YDBP", "用地报批"}, {"TDCB", "土地储备"}, {"GHTJ", "用地规划条件"}, {"TDGY", "土地供应"},
            {"TDDJ", "国有建设用地使用权登记"}, {"GHXK", "用地规划许可"}, {"BDCDJ", "不动产登记"}};

    static void register(Map<String, StandInServer.Api> r) {
        r.put("/ldlifeQuery/addQuery.action", LifeApi::addQuery);
        // the user's queries (rows=10&page=N, or name=)
        r.put("/ldlifeQuery/getList.json", q -> {
            String name = q.s("name");
            List<JSONObject> mine = store.where("lifeQueries", x -> q.uid().equals(x.getString("owner"))
                    && (name.isEmpty() || x.getString("name").contains(name) || x.getString("bh").contains(name)));
            JSONArray out = new JSONArray();
            int order = (Math.max(q.i("page", 1), 1) - 1) * Math.max(q.i("rows", 0), 0) + 1;
            for (JSONObject lq : StandInServer.slice(mine, q.i("page", 1), q.i("rows", 0))) {
                JSONObject o = new JSONObject(true);
                o.put("order", order++);
                for (String k : new String[]{"requestId", "name", "time", "bh", "type", "tag", "lon", "lat", "state"}) {
                    o.put(k, lq.get(k));
                }
                out.add(o);
            }
            return ok(out);
        });
        // the records of a stage (page=N&tag=), or found by name or number (name=[&tag=]); state 2 once the user queried it
        r.put("/ldlifeQuery/getMXList.json", q -> {
            String name = q.s("name"), tag = q.s("tag");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject p : projects()) {
                if ((tag.isEmpty() || tag.equals(p.getString("type")))
                        && (name.isEmpty() || p.getString("name").contains(name) || p.getString("bh").contains(name))) {
                    found.add(p);
                }
            }
            JSONArray out = new JSONArray();
            for (JSONObject p : q.s("page").isEmpty() ? found : StandInServer.slice(found, q.i("page", 1), 10)) {
                JSONObject lq = queryOf(q.uid(), "project", p.getString("bh"), p.getString("type"));
                JSONObject o = item(p, lq == null ? "" : lq.getString("requestId"));
                o.put("state", lq == null ? 0 : lq.getIntValue("state"));
                out.add(o);
            }
            return ok(out);
        });
        // the records a query found, by stage
        r.put("/ldlifeQuery/getMapListByRequestId.json", q -> {
            JSONObject lq = store.find("lifeQueries", "requestId", q.s("requestid"));
            if (lq == null) {
                return fail("查询记录不存在");
            }
            List<JSONObject> hits = new ArrayList<>();
            for (Object id : lq.getJSONArray("hits")) {
                JSONObject p = project(id.toString());
                if (p != null) {
                    hits.add(p);
                }
            }
            JSONArray out = new JSONArray();
            for (String[] st : STAGES) {
                JSONArray sub = new JSONArray();
                for (JSONObject p : hits) {
                    if (st[0].equals(p.getString("type"))) {
                        sub.add(item(p, lq.getString("requestId")));
                    }
                }
                if (!sub.isEmpty()) {
                    JSONObject g = new JSONObject(true);
                    g.put("name", st[1]);
                    g.put("total", String.valueOf(sub.size()));
                    g.put("type", st[0]);
                    g.put("subItem", sub);
                    out.add(g);
                }
            }
            return ok(out);
        });
        // a record's own fields (tag = its stage, id = the record, or the query's own record)
        r.put("/ldlifeQuery/getBoxResultByRequestId.json", q -> {
            JSONObject p = target(q);
            if (p == null) {
                return ok("");
            }
            JSONObject d = new JSONObject(true);
            d.put("imgUrl", "");
            d.put("basicInfo", p.getJSONObject("info"));
            return ok(d);
        });
        // a record's life map: the records of every stage that overlap it, with the overlap share
        r.put("/ldlifeQuery/getListResultByRequestId.json", q -> {
            JSONObject p = target(q);
            if (p == null) {
                return ok(new JSONArray());
            }
            Geometry shape = CloudApi.read(p.getString("wkt"));
            double total = CloudApi.area(shape);
            JSONArray out = new JSONArray();
            for (String[] st : STAGES) {
                JSONArray sub = new JSONArray();
                double share = 0;
                String time = "";
                for (JSONObject x : projects()) {
                    if (!st[0].equals(x.getString("type"))) {
                        continue;
                    }
                    Geometry g = CloudApi.read(x.getString("wkt"));
                    if (!g.intersects(shape) || CloudApi.area(g.intersection(shape)) <= 0) {
                        continue;
                    }
                    share = Math.max(share, total <= 0 ? 0 : CloudApi.area(g.intersection(shape)) * 100 / total);
                    time = time.isEmpty() || x.getString("time").compareTo(time) < 0 ? x.getString("time") : time;
                    JSONObject it = new JSONObject(true);
                    it.put("id", x.getString("id"));
                    it.put("requestid", q.s("requestid"));
                    it.put("bh", x.getString("bh"));
                    it.put("name", x.getString("name"));
                    it.put("time", x.getString("time"));
                    sub.add(it);
                }
                if (!sub.isEmpty()) {
                    JSONObject g = new JSONObject(true);
                    g.put("name", st[1]);
                    g.put("time", time);
                    g.put("type", st[0]);
                    g.put("percent", String.valueOf(Math.round(share))); // a whole percent, as the app parses it
                    g.put("subItem", sub);
                    out.add(g);
                }
            }
            return ok(out);
        });
        // a record's detail: current land types and plan inside it, and its fields
        r.put("/ldlifeQuery/getDetailResultById.json", q -> {
            JSONObject p = target(q);
            if (p == null) {
                return ok("");
            }
            Geometry shape = CloudApi.read(p.getString("wkt"));
            JSONObject d = new JSONObject(true);
            d.put("LandType", new JSONArray());
            d.put("CURLandType", overlay(shape, "LandType", "dlmc"));
            d.put("Plan", overlay(shape, "Plan", "ydlxmc"));
            JSONObject in = new JSONObject(true);
            in.put("imgUrl", "");
            in.put("basicInfo", p.getJSONObject("info"));
            d.put("INFO", in);
            return ok(d);
        });
        r.put("/ldlifeQuery/DeleteByRequestId.do", q -> {
            int n = store.remove("lifeQueries", x -> q.s("requestid").equals(x.getString("requestId")) && q.uid().equals(x.getString("owner")));
            return n == 0 ? fail("查询记录不存在") : ok(null);
        });
    }

    /** A point (lon, lat) or one record (name, bh, tag); newquery=TRUE asks again for one already queried. */
    static Object addQuery(Req q) throws Exception {
        JSONObject me = q.user();
        if (me == null) {
            return fail(NOT_LOGGED_IN);
        }
        double lon = q.d("lon", Double.NaN), lat = q.d("lat", Double.NaN);
        boolean point = !Double.isNaN(lon) && !Double.isNaN(lat);
        String bh = point ? "" : q.s("bh"), tag = point ? "" : q.s("tag");
        Geometry where;
        JSONObject own = null;
        if (point) {
            where = CloudApi.GF.createPoint(new Coordinate(lon, lat)).buffer(0.0001);
        } else {
            for (JSONObject p : projects()) {
                if (bh.equals(p.getString("bh")) && (tag.isEmpty() || tag.equals(p.getString("type")))) {
                    own = p;
                }
            }
            if (own == null) {
                return fail("未找到编号为" + bh + "的项目");
            }
            where = CloudApi.read(own.getString("wkt"));
        }
        String key = point ? String.format("%.6f,%.6f", lon, lat) : bh;
        JSONObject lq = queryOf(me.getString("id"), point ? "map" : "project", key, tag);
        boolean isNew = lq == null;
        if (isNew) {
            lq = new JSONObject(true);
            lq.put("requestId", store.newId());
            lq.put("id", lq.getString("requestId"));
            lq.put("owner", me.getString("id"));
        }
        JSONObject reg = CloudApi.regionAt(where.getCentroid().getX(), where.getCentroid().getY(), 5);
        lq.put("type", point ? "map" : "project");
        lq.put("key", key);
        lq.put("name", point ? (reg == null ? key : reg.getString("name")) : (q.s("name").isEmpty() ? own.getString("name") : q.s("name")));
        lq.put("bh", bh);
        lq.put("tag", tag);
        lq.put("projectId", own == null ? "" : own.getString("id"));
        lq.put("lon", String.valueOf(point ? lon : where.getCentroid().getX()));
        lq.put("lat", String.valueOf(point ? lat : where.getCentroid().getY()));
        lq.put("time", StandInServer.now());
        lq.put("newquery", q.s("newquery"));
        JSONArray hits = new JSONArray();
        for (JSONObject p : projects()) {
            Geometry g = CloudApi.read(p.getString("wkt"));
            if (g.intersects(where) && (point || CloudApi.area(g.intersection(where)) > 0)) {
                hits.add(p.getString("id"));
            }
        }
        lq.put("hits", hits);
        // computed at once: complete
        lq.put("state", 2);
        if (isNew) {
            store.insert("lifeQueries", lq);
        } else {
            store.save();
        }
        StandInServer.log("life query " + lq.getString("requestId") + " (" + lq.getString("type") + " " + key + "): " + hits.size() + " records");
        return ok(lq.getString("requestId"));
    }

    /** The user's query of a point (key lon,lat) or of a record (key its number, tag its stage). */
    static JSONObject queryOf(String owner, String type, String key, String tag) {
        for (JSONObject x : store.where("lifeQueries", x -> owner.equals(x.getString("owner")) && type.equals(x.getString("type")))) {
            if (key.equals(x.getString("key")) && (tag.isEmpty() || tag.equals(x.getString("tag")))) {
                return x;
            }
        }
        return null;
    }

    /** The record a detail call names by id, else the one its query was made for. */
    static JSONObject target(Req q) {
        JSONObject p = project(q.s("id"));
        if (p == null) {
            JSONObject lq = store.find("lifeQueries", "requestId", q.s("requestid"));
            p = lq == null ? null : project(lq.getString("projectId"));
        }
        return p;
    }

    static JSONObject item(JSONObject p, String requestId) {
        JSONObject o = new JSONObject(true);
        o.put("id", p.getString("id"));
        o.put("requestid", requestId);
        o.put("name", p.getString("name"));
        o.put("region", p.getString("region"));
        o.put("bh", p.getString("bh"));
        o.put("type", p.getString("type"));
        o.put("total", related(p));
        o.put("state", 2);
        return o;
    }

    /** How many records of the other stages overlap this one. */
    static int related(JSONObject p) {
        int n = 0;
        try {
            Geometry shape = CloudApi.read(p.getString("wkt"));
            for (JSONObject x : projects()) {
                if (x != p && CloudApi.read(x.getString("wkt")).intersects(shape)) {
                    n++;
                }
            }
        } catch (Exception ignored) {
            // an unreadable shape overlaps nothing
        }
        return n;
    }

    static JSONObject overlay(Geometry shape, String layer, String nameKey) throws Exception {
        JSONArray rows = new JSONArray();
        for (Object o : CloudApi.overlay(shape, layer)) {
            JSONObject x = (JSONObject) o;
            JSONObject row = new JSONObject(true);
            row.put(nameKey, x.getString("dlmc"));
            row.put("mj", x.getString("mj"));
            row.put("percent", x.getString("percent"));
            rows.add(row);
        }
        JSONObject d = new JSONObject(true);
        d.put("imgUrl", "");
        d.put("basicInfo", rows);
        return d;
    }

    static JSONObject project(String id) {
        for (JSONObject p : projects()) {
            if (p.getString("id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** The life-cycle records; a state written before the table was in the seed gets it from the seed file. */
    static List<JSONObject> projects() {
        if (store.t("lifeProjects").isEmpty()) {
            File seed = new File(store.seed("tables"), "lifeProjects.json");
            try {
                store.t("lifeProjects").addAll(JSON.parseArray(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
                store.save();
            } catch (Exception e) {
                StandInServer.log("no life-cycle records: " + e);
            }
        }
        return store.all("lifeProjects");
    }
}
