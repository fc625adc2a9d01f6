// Stand-in server: cloud queries and analyses computed with JTS - the drawn shape is
// overlaid on the land layers held as seed data (data/tables/layers.json) and the areas of overlap
// per class are written into the result package (an SQLite file per query, with a plain picture of the
// classes drawn here and its date per item in <table>_Image, and a Summary row per analysis run) - plus point lookups of
// regions, land-life queries, natural-resource statistics and interest points.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vividsolutions.jts.awt.ShapeWriter;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.WKTReader;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.StandInServer.fail;
import static stubs.server.StandInServer.ok;
import static stubs.server.StandInServer.store;
import static stubs.server.UserApi.NOT_LOGGED_IN;
import static stubs.server.UserApi.str;

public class CloudApi {

    static final GeometryFactory GF = new GeometryFactory();

    static void register(Map<String, StandInServer.Api> r) {
        r.put("/cloudQuery/addOne.action", CloudApi::addOne);
        r.put("/cloudQuery/list.action", q -> {
            String me = q.uid();
            JSONArray rows = new JSONArray();
            for (JSONObject c : store.where("cloudQueries", c -> me.equals(c.getString("owner")) && !c.getBooleanValue("isDeleted")
                    && !c.getBooleanValue("reported"))) {
                rows.add(cloudRow(c));
            }
            return StandInServer.rows(rows);
        });
        r.put("/cloudQuery/listByUser.action", q -> {
            String me = q.uid();
            JSONArray rows = new JSONArray();
            for (JSONObject c : store.where("cloudQueries", c -> me.equals(c.getString("owner"))
                    && (q.s("analyzeType").isEmpty() || q.s("analyzeType").equals(c.getString("mark"))))) {
                rows.add(cloudRow(c));
            }
            return StandInServer.rows(rows);
        });
        r.put("/cloudQuery/getCloudQuerysByRequestId.action", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : store.where("cloudQueries", c -> q.s("requestId").equals(c.getString("requestId"))
                    && q.uid().equals(c.getString("owner")))) {
                out.add(cloudRow(c));
            }
            return ok(out);
        });
        r.put("/cloudQuery/queryById.action", q -> {
            JSONArray rows = new JSONArray();
            for (String id : SocialApi.ids(q.any("id", "ids", "cloudId"))) {
                JSONObject c = store.find("cloudQueries", "id", id);
                if (c != null) {
                    rows.add(cloudRow(c));
                }
            }
            return rows.isEmpty() ? fail("云查询记录不存在") : StandInServer.rows(rows);
        });
        r.put("/cloudQuery/delete.action", q -> {
            int n = store.remove("cloudQueries", c -> q.s("id").equals(c.getString("id")) && q.uid().equals(c.getString("owner")));
            return n == 0 ? fail("云查询记录不存在") : ok(null);
        });
        r.put("/cloudQuery/deleteByRequestId.action", q -> {
            int n = store.remove("cloudQueries", c -> q.s("requestId").equals(c.getString("requestId"))
                    && q.uid().equals(c.getString("owner"))
                    && (q.s("analyzeType").isEmpty() || q.s("analyzeType").equals(c.getString("mark"))));
            return n == 0 ? fail("云查询记录不存在") : ok(null);
        });
        r.put("/cloudQuery/alterNameByRequestId.action", q -> {
            List<JSONObject> l = store.where("cloudQueries", c -> q.s("requestId").equals(c.getString("requestId")) && q.uid().equals(c.getString("owner")));
            for (JSONObject c : l) {
                c.put("num", q.s("name")); // the query's name, which the app keeps as its number (bh)
            }
            store.save();
            return l.isEmpty() ? fail("云查询记录不存在") : ok(null);
        });
        r.put("/cloudQuery/report.action", q -> {
            for (String id : SocialApi.ids(q.s("ids"))) {
                JSONObject c = store.find("cloudQueries", "id", id);
                if (c != null) {
                    c.put("reported", true);
                }
            }
            store.save();
            return ok(null);
        });
        r.put("/cloudQuery/uploadShare", q -> {
            Req.Part f = q.files.get("file");
            if (f == null) {
                return fail("没有上传文件");
            }
            String key = store.putObject("cloudShare/" + q.uid() + "/" + System.currentTimeMillis() + "_" + f.filename, f.data);
            return ok(Store.url(key));
        });
        r.put("/cloudQuery/getXzqByPont.action", q -> {
            JSONObject reg = regionAt(q.d("lon", 0), q.d("lat", 0), 3);
            if (reg == null) {
                return fail("该位置不在已知行政区内");
            }
            JSONObject d = new JSONObject(true);
            d.put("xzqdm", reg.getString("code"));
            d.put("xzqmc", reg.getString("name"));
            return ok(d.toJSONString());
        });
        r.put("/cloudQuery/getXzqmcByPont.action", q -> {
            JSONObject reg = regionAt(q.d("lon", 0), q.d("lat", 0), 3);
            return reg == null ? fail("该位置不在已知行政区内") : ok(reg.getString("name"));
        });
        r.put("/cloudQuery/getDataSourceList", q -> ok(store.all("dataSources")));
        r.put("/cloudQuery/getGDDBDescribe", q -> ok(store.all("landGrades")));
        r.put("/cloudQuery/queryLayerVersion.json", q -> {
            JSONArray out = new JSONArray();
            // the dated versions of the layers (data/tables/layerVersions.json), for advanced and temporal queries
            for (JSONObject v : store.where("layerVersions", v -> q.s("querytype").isEmpty() || q.s("querytype").equals(v.getString("querytype")))) {
                out.add(v);
            }
            return ok(out);
        });
        r.put("/cloudQuery/queryMyCloudItem.json", q -> {
            int type = q.i("analyzeType", 0);
            JSONArray nodes = new JSONArray();
            for (JSONObject n : store.all("cloudNodes")) {
                JSONObject node = (JSONObject) n.clone();
                JSONArray its = new JSONArray();
                for (JSONObject it : items(type)) {
                    if (n.getString("id").equals(it.getString("nodeId"))) {
                        JSONObject copy = (JSONObject) it.clone();
                        copy.remove("layer");
                        copy.remove("mark");
                        its.add(copy);
                    }
                }
                node.put("items", its);
                if (!its.isEmpty()) {
                    nodes.add(node);
                }
            }
            return ok(nodes.toJSONString());
        });

        // land-life queries
        LifeApi.register(r);

        // natural-resource statistics
        r.put("/zzzcqQuery/getConservativelyList.json", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject z : store.where("reserves", z -> q.s("type").isEmpty() || q.s("type").equals(z.getString("type")))) {
                JSONObject o = new JSONObject(true);
                o.put("id", z.getString("id"));
                o.put("code", z.getString("code"));
                o.put("zrbhqName", z.getString("zrbhqName"));
                o.put("xzqName", z.getString("xzqName"));
                out.add(o);
            }
            return ok(out);
        });
        r.put("/zzzcqQuery/getConservativelyData.json", q -> {
            JSONObject z = store.find("reserves", "code", q.s("code"));
            return z == null ? ok("") : ok(resources(read(z.getString("wkt"))));
        });
        r.put("/zzzcqQuery/getAllDataByCounty.json", q -> {
            JSONObject reg = store.find("regions", "code", q.s("xzqdm"));
            return reg == null ? ok("") : ok(resources(bbox(reg)));
        });
        r.put("/landQualityGrade/samplePointInfo.json", q -> {
            double lon = q.d("lon", 0), lat = q.d("lat", 0);
            JSONObject reg = regionAt(lon, lat, 3);
            if (reg == null) {
                return fail("该位置不在已知行政区内");
            }
            JSONObject village = regionAt(lon, lat, 5);
            List<JSONObject> mine = store.where("samplePoints", s -> reg.getString("code").equals(s.getString("xzqdm")));
            JSONObject d = new JSONObject(true);
            d.put("ydbh", reg.getString("code") + String.format("%04d", mine.size() + 1));
            d.put("xzqdm", reg.getString("code"));
            d.put("xzqmc", reg.getString("name"));
            d.put("zlwz", village == null ? reg.getString("name") : village.getString("name"));
            JSONObject grade = featureAt("LandGrade", lon, lat);
            d.put("zrqcode", grade == null ? "" : grade.getString("code"));
            d.put("szcode", grade == null ? "" : str(grade, "szcode"));
            d.put("genNum", q.s("genNum"));
            store.insert("samplePoints", (JSONObject) d.clone());
            return ok(d);
        });

        // interest points
        r.put("/interestPoint/getMyInterestGroups.action", q -> {
            String me = q.uid();
            ensureDefaultGroup(me);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : store.where("interestGroups", g -> me.equals(g.getString("owner")))) {
                JSONObject row = (JSONObject) g.clone();
                row.remove("owner");
                JSONArray pts = new JSONArray();
                for (JSONObject p : store.where("interestPoints", p -> g.getString("id").equals(p.getString("groupId")))) {
                    pts.add(p);
                }
                row.put("interestPoints", pts);
                rows.add(row);
            }
            return StandInServer.page(rows, q.i("page", 1), q.i("rows", 0));
        });
        r.put("/interestPoint/createInterestGroup.action", q -> {
            String name = q.s("groupName").trim();
            if (name.isEmpty()) {
                return fail("分组名称不能为空");
            }
            if (!store.where("interestGroups", g -> q.uid().equals(g.getString("owner")) && name.equals(g.getString("groupName"))).isEmpty()) {
                return fail("该分组已存在");
            }
            JSONObject g = new JSONObject(true);
            g.put("owner", q.uid());
            g.put("groupName", name);
            g.put("isDefault", 0);
            g.put("isDeleted", 0);
            g.put("createTime", String.valueOf(System.currentTimeMillis()));
            store.insert("interestGroups", g);
            JSONObject d = new JSONObject(true);
            d.put("id", g.getString("id"));
            d.put("createTime", g.getString("createTime"));
            return ok(d);
        });
        r.put("/interestPoint/renameInterestGroup.action", q -> {
            JSONObject g = store.find("interestGroups", "id", q.s("groupId"));
            if (g == null || !q.uid().equals(g.getString("owner"))) {
                return fail("分组不存在");
            }
            g.put("groupName", q.s("groupName"));
            store.save();
            return ok(null);
        });
        r.put("/interestPoint/deleteInterestGroup.action", q -> {
            JSONObject g = store.find("interestGroups", "id", q.s("groupId"));
            if (g == null || !q.uid().equals(g.getString("owner")) || g.getIntValue("isDefault") == 1) {
                return fail("分组不存在或不能删除");
            }
            store.remove("interestGroups", x -> x == g);
            store.remove("interestPoints", p -> g.getString("id").equals(p.getString("groupId")));
            return ok(null);
        });
        r.put("/interestPoint/createInterestPoint.action", q -> {
            String me = q.uid();
            if (me.isEmpty()) {
                return fail(NOT_LOGGED_IN);
            }
            JSONObject g = group(me, q.s("groupId"));
            JSONObject p = new JSONObject(true);
            p.put("groupId", g.getString("id"));
            p.put("name", q.s("name"));
            p.put("lat", q.d("lat", 0));
            p.put("lon", q.d("lon", 0));
            p.put("drawIndex", q.i("drawIndex", 0));
            p.put("isDeleted", 0);
            p.put("createTime", String.valueOf(System.currentTimeMillis()));
            // the app sends the coordinates swapped (lat=lon), so look the region up both ways
            JSONObject reg = regionAt(q.d("lon", 0), q.d("lat", 0), 2);
            if (reg == null) {
                reg = regionAt(q.d("lat", 0), q.d("lon", 0), 2);
            }
            p.put("city", reg == null ? "" : reg.getString("code"));
            p.put("cityName", reg == null ? "" : reg.getString("name"));
            store.insert("interestPoints", p);
            JSONObject d = new JSONObject(true);
            d.put("id", p.getString("id"));
            d.put("city", p.getString("city"));
            d.put("cityName", p.getString("cityName"));
            return ok(d);
        });
        r.put("/interestPoint/updateInterestPoint.action", q -> {
            JSONObject p = store.find("interestPoints", "id", q.s("id"));
            if (p == null) {
                return fail("收藏点不存在");
            }
            if (!q.s("name").isEmpty()) {
                p.put("name", q.s("name"));
            }
            if (!q.s("groupId").isEmpty()) {
                p.put("groupId", group(q.uid(), q.s("groupId")).getString("id"));
            }
            store.save();
            return ok(null);
        });
        r.put("/interestPoint/deleteInterestPoint.action", q -> {
            List<String> ids = SocialApi.ids(q.s("ids"));
            store.remove("interestPoints", p -> ids.contains(p.getString("id")));
            return ok(null);
        });
    }

    // ---- cloud queries ----

    static Object addOne(Req q) throws Exception {
        JSONObject me = q.user();
        if (me == null) {
            return fail(NOT_LOGGED_IN);
        }
        JSONObject param;
        try {
            param = JSON.parseObject(q.s("param"));
        } catch (Exception e) {
            param = null;
        }
        if (param == null || str(param, "range").isEmpty()) {
            return fail("查询范围不能为空");
        }
        Geometry shape;
        try {
            shape = read(param.getString("range"));
        } catch (Exception e) {
            return fail("查询范围格式错误：" + e.getMessage());
        }
        if (!shape.isValid()) {
            shape = shape.buffer(0);
        }
        Point c = shape.getCentroid();
        JSONObject reg = regionAt(c.getX(), c.getY(), 3);
        int mark = q.i("analyzeType", 0);
        JSONObject cq = new JSONObject(true);
        String serial = store.newId();
        // the id the app gave the query (it waits for its result under that id), if not taken
        cq.put("id", !q.s("id").isEmpty() && store.find("cloudQueries", "id", q.s("id")) == null ? q.s("id") : serial);
        cq.put("owner", me.getString("id"));
        // a query made under another one (relId) belongs to that one's request
        JSONObject rel = q.s("relId").isEmpty() ? null : store.find("cloudQueries", "id", q.s("relId"));
        cq.put("requestId", !q.s("requestId").isEmpty() ? q.s("requestId") : rel != null ? rel.getString("requestId") : cq.getString("id"));
        cq.put("nodeId", q.s("nodeId"));
        // the app sends no tag for an advanced query made under another (relId): it is that one's 高级 query, as the app tags it
        cq.put("tag", !q.s("cloudTag").isEmpty() || rel == null ? q.s("cloudTag") : str(rel, "tag").contains("重庆") ? "重庆高级" : "高级查询");
        // a query under another one keeps the number the app gave it (none for an advanced query, as on the device)
        cq.put("num", q.s("num").isEmpty() && rel == null ? (reg == null ? "" : reg.getString("code")) + serial : q.s("num"));
        cq.put("name", reg == null ? "未知区域" : reg.getString("name"));
        cq.put("xzqdm", reg == null ? q.s("id") : reg.getString("code"));
        cq.put("relId", q.s("relId").isEmpty() ? cq.getString("id") : q.s("relId"));
        cq.put("type", q.i("type", 0));
        cq.put("mark", mark);
        cq.put("querytime", StandInServer.now());
        param.put("id", cq.getString("id"));
        param.put("lon", c.getX());
        param.put("lat", c.getY());
        cq.put("param", param.toJSONString());
        cq.put("area", area(shape));
        // the analyses named in analyzetype: "name、name_yyyyMMdd、name|name|name" (a combined one names the analyses it
        // runs), each the item of that name as the app names an item (a dated item's name and day)
        List<JSONObject> wanted = new ArrayList<>();
        List<String> asked = new ArrayList<>();
        for (String part : str(param, "analyzetype").split("[、|]")) {
            if (part.isEmpty() || asked.contains(part)) {
                continue;
            }
            asked.add(part);
            for (JSONObject it : items(-1)) {
                if (part.equals(exchange(it)) && !wanted.contains(it)) {
                    wanted.add(it);
                }
            }
        }
        if (wanted.isEmpty()) {
            wanted = items(mark);
        }
        File out = new File(store.objectDir, "cloudResult/" + cq.getString("id") + (mark == 1 ? ".pdf" : ".db"));
        out.getParentFile().mkdirs();
        JSONArray summary = new JSONArray();
        for (JSONObject it : wanted) {
            JSONObject s = new JSONObject(true);
            s.put("item", it.getString("name"));
            s.put("analyzeType", exchange(it));
            s.put("table", it.getString("tablename"));
            s.put("rows", overlay(shape, it.getString("layer")));
            // the item's picture and its date (the item's time, else the day of the query) for the <table>_Image table
            s.put("date", new java.text.SimpleDateFormat("yyyyMMdd").format(str(it, "time").isEmpty() ? new java.util.Date() : new java.util.Date(it.getLongValue("time"))));
            s.put("picture", picture(shape, s.getJSONArray("rows"), "image".equals(str(it, "displayformat"))));
            summary.add(s);
        }
        if (mark == 1) {
            List<String> lines = new ArrayList<>();
            lines.add("查询编号：" + cq.getString("num") + "  行政区：" + cq.getString("name"));
            lines.add(String.format("查询面积：%.2f 平方米", area(shape)));
            for (Object o : summary) {
                JSONObject s = (JSONObject) o;
                lines.add("");
                lines.add(s.getString("item"));
                for (Object row : s.getJSONArray("rows")) {
                    JSONObject x = (JSONObject) row;
                    lines.add(String.format("  %s %s  %.2f 平方米  %s", x.getString("dlbm"), x.getString("dlmc"), x.getDoubleValue("mj"), x.getString("percent")));
                }
            }
            Files.write(out.toPath(), Pdf.make("云分析报告", lines));
        } else {
            writePackage(out, cq.getString("id"), summary, asked);
        }
        cq.put("result", Store.url("cloudResult/" + out.getName()));
        cq.put("replyTime", StandInServer.now());
        cq.put("state", 1);
        store.insert("cloudQueries", cq);
        StandInServer.log("cloud query " + cq.getString("id") + ": " + summary.size() + " items over "
                + String.format("%.1f", area(shape)) + " m2");
        JSONObject d = new JSONObject(true);
        d.put("id", cq.getString("id"));
        d.put("xzqdm", cq.getString("xzqdm"));
        d.put("name", cq.getString("name"));
        return ok(d);
    }

    /** Areas of overlap of the shape with each class of a layer. */
    static JSONArray overlay(Geometry shape, String layer) throws Exception {
        Map<String, double[]> areas = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, Geometry> parts = new LinkedHashMap<>();
        double total = area(shape);
        for (JSONObject f : store.where("layers", f -> layer.equals(f.getString("layer")))) {
            Geometry g = read(f.getString("wkt"));
            if (!g.intersects(shape)) {
                continue;
            }
            Geometry x = g.intersection(shape);
            double a = area(x);
            if (a <= 0) {
                continue;
            }
            String code = f.getString("code");
            areas.computeIfAbsent(code, k -> new double[1])[0] += a;
            names.put(code, f.getString("name"));
            parts.merge(code, x, Geometry::union);
        }
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, double[]> e : areas.entrySet()) {
            JSONObject row = new JSONObject(true);
            row.put("dlbm", e.getKey());
            row.put("dlmc", names.get(e.getKey()));
            row.put("mj", Math.round(e.getValue()[0] * 100) / 100.0);
            row.put("percent", total <= 0 ? "0%" : String.format("%.2f%%", e.getValue()[0] * 100 / total));
            row.put("shape", parts.get(e.getKey()).toText());
            rows.add(row);
        }
        return rows;
    }

    /** An item's name as the app names it in a query: its name, a dated item's with "_yyyyMMdd" of its time. */
    static String exchange(JSONObject it) {
        return it.getString("name") + (str(it, "time").isEmpty() ? "" : "_" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(it.getLongValue("time"))));
    }

    /**
     * The result package: one table per analysis item, rows carrying the cloudId, and the Summary table: a row per
     * analysis the query ran, under the name the query asked it by, isSuccess 1 (done), 0 for one asked that no item runs.
     */
    static void writePackage(File out, String cloudId, JSONArray summary, List<String> asked) throws Exception {
        Files.deleteIfExists(out.toPath());
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + out.getAbsolutePath())) {
            try (Statement st = db.createStatement()) {
                st.execute("CREATE TABLE android_metadata (locale TEXT)");
                st.execute("INSERT INTO android_metadata VALUES ('zh_CN')");
                st.execute("CREATE TABLE Summary (id NVARCHAR2, cloudId NVARCHAR2, analyzeType NVARCHAR2, isSuccess INT,"
                        + " finishTime NVARCHAR2, long_polygon INT, layerPic BLOB, imageTableName NVARCHAR2)");
            }
            try (PreparedStatement ps = db.prepareStatement("INSERT INTO Summary VALUES (?,?,?,?,?,0,?,?)")) {
                for (String name : asked) {
                    JSONObject ran = null;
                    for (Object o : summary) {
                        if (name.equals(((JSONObject) o).getString("analyzeType"))) {
                            ran = (JSONObject) o;
                        }
                    }
                    ps.setString(1, cloudId);
                    ps.setString(2, cloudId);
                    ps.setString(3, name);
                    ps.setInt(4, ran == null ? 0 : 1);
                    ps.setString(5, StandInServer.now());
                    ps.setBytes(6, ran == null ? null : ran.getBytes("picture"));
                    ps.setString(7, ran == null ? null : ran.getString("table") + "_Image");
                    ps.executeUpdate();
                }
            }
            for (Object o : summary) {
                JSONObject s = (JSONObject) o;
                String table = s.getString("table").replace("\"", "");
                try (Statement st = db.createStatement()) {
                    st.execute("CREATE TABLE IF NOT EXISTS \"" + table + "\" (id NVARCHAR2, cloudId NVARCHAR2, dlbm NVARCHAR2,"
                            + " dlmc NVARCHAR2, mj DOUBLE, percent NVARCHAR2, shape TEXT)");
                }
                try (PreparedStatement ps = db.prepareStatement("INSERT INTO \"" + table + "\" VALUES (?,?,?,?,?,?,?)")) {
                    for (Object row : s.getJSONArray("rows")) {
                        JSONObject x = (JSONObject) row;
                        ps.setString(1, cloudId);
                        ps.setString(2, cloudId);
                        ps.setString(3, x.getString("dlbm"));
                        ps.setString(4, x.getString("dlmc"));
                        ps.setDouble(5, Math.round(x.getDoubleValue("mj") / 666.66 * 100) / 100.0); // in 亩, as the app reads the class areas beside its own
                        ps.setString(6, x.getString("percent"));
                        ps.setString(7, x.getString("shape"));
                        ps.executeUpdate();
                    }
                }
                try (Statement st = db.createStatement()) {
                    st.execute("CREATE TABLE IF NOT EXISTS \"" + table + "_Image\" (id NVARCHAR2, cloudId NVARCHAR2, date NVARCHAR2, imageType INT, layerPic BLOB)");
                }
                try (PreparedStatement ps = db.prepareStatement("INSERT INTO \"" + table + "_Image\" VALUES (?,?,?,0,?)")) {
                    ps.setString(1, cloudId);
                    ps.setString(2, cloudId);
                    ps.setString(3, s.getString("date"));
                    ps.setBytes(4, s.getBytes("picture"));
                    ps.executeUpdate();
                }
            }
        }
    }

    /** A cloud query as the list, share and by-id answers carry it. */
    static JSONObject cloudRow(JSONObject c) {
        JSONObject row = new JSONObject(true);
        JSONObject param = JSON.parseObject(c.getString("param"));
        row.put("id", c.getString("id"));
        row.put("num", c.getString("num"));
        row.put("name", c.getString("name"));
        row.put("xzqdm", c.getString("xzqdm"));
        row.put("querytime", c.getString("querytime"));
        row.put("replyTime", c.getString("replyTime"));
        row.put("result", c.getString("result"));
        row.put("relId", c.getString("relId"));
        row.put("shareId", str(c, "shareId"));
        row.put("nodeId", c.getString("nodeId"));
        row.put("requestId", c.getString("requestId"));
        row.put("tag", c.getString("tag"));
        row.put("type", c.getIntValue("type"));
        row.put("mark", c.getIntValue("mark"));
        row.put("isDeleted", c.getBooleanValue("isDeleted") ? 1 : 0);
        row.put("isCollect", c.getBooleanValue("isCollect") ? 1 : 0);
        row.put("area", c.getDoubleValue("area"));
        row.put("param", c.getString("param"));
        for (String k : new String[]{"mj", "width", "height", "analyzetype", "anlysedisplay", "range", "lat", "lon", "missionId"}) {
            row.put(k, param.get(k) == null ? "" : param.get(k));
        }
        return row;
    }

    /** The configured analysis items; mark 0 = query, 1 = analysis, -1 = all. */
    static List<JSONObject> items(int mark) {
        return store.where("cloudItems", it -> mark < 0 || mark == it.getIntValue("mark"));
    }

    // ---- natural resources ----

    static JSONObject resources(Geometry area) throws Exception {
        JSONObject d = new JSONObject(true);
        Map<String, String> groups = new LinkedHashMap<>();
        groups.put("land", "耕地");
        groups.put("forest", "林地");
        groups.put("grassland", "草地");
        groups.put("wetlands", "湿地");
        JSONArray rows = overlay(area, "LandType");
        for (Map.Entry<String, String> g : groups.entrySet()) {
            JSONObject cat = new JSONObject(true);
            JSONArray sub = new JSONArray();
            double totalArea = 0, value = 0;
            for (Object o : rows) {
                JSONObject x = (JSONObject) o;
                JSONObject unit = store.find("resourceValues", "dlbm", x.getString("dlbm"));
                if (unit == null || !g.getKey().equals(unit.getString("group"))) {
                    continue;
                }
                double mu = x.getDoubleValue("mj") / 666.67;
                double worth = mu * unit.getDoubleValue("valuePerMu"); // in 元: the app shows it in 万元 (/10000)
                totalArea += x.getDoubleValue("mj");
                value += worth;
                JSONObject s = new JSONObject(true);
                s.put("dlmc", x.getString("dlmc"));
                s.put("tbmj", String.format("%.2f", x.getDoubleValue("mj")));
                s.put("jjjz", String.format("%.2f", worth));
                s.put("tbxj", String.format("%.2f", mu * unit.getDoubleValue("volumePerMu")));
                s.put("gccl", String.format("%.2f", mu * unit.getDoubleValue("hayPerMu")));
                s.put("myjz", String.format("%.2f", worth));
                sub.add(s);
            }
            cat.put("total", String.format("%.2f", totalArea));
            cat.put("nominal", "wetlands".equals(g.getKey()) ? String.format("%.2f", value) : ""); // 湿地's 名义价值, in 元
            cat.put("economic", String.format("%.2f", value));
            cat.put("subItem", sub);
            d.put(g.getKey(), cat);
        }
        d.put("desc", "2019");
        d.put("imgUrl", Store.url(store.putObject("naturalResources/" + Integer.toHexString(area.toText().hashCode()) + ".png", picture(area, rows, false))));
        return d;
    }

    /** A plain picture of a shape (drawn here, no imagery): each class's part in its colour of tables/styles.json, the outline in grey;
     *  with grain (an image item's) a photo's grain too, as large as imagery is (the app drops tiny pictures as empty tiles). */
    static byte[] picture(Geometry shape, JSONArray rows, boolean grain) throws Exception {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 240);
        Envelope e = shape.getEnvelopeInternal();
        double k = Math.min(300 / Math.max(e.getWidth(), 1e-9), 220 / Math.max(e.getHeight(), 1e-9));
        ShapeWriter w = new ShapeWriter((src, dest) -> dest.setLocation(10 + (src.x - e.getMinX()) * k, 230 - (src.y - e.getMinY()) * k));
        for (Object o : rows) {
            JSONObject style = store.find("styles", "code", ((JSONObject) o).getString("dlbm"));
            g.setColor(style == null ? Color.LIGHT_GRAY : Color.decode(style.getString("color")));
            g.fill(w.toShape(read(((JSONObject) o).getString("shape"))));
        }
        g.setColor(Color.GRAY);
        g.draw(w.toShape(shape));
        g.dispose();
        java.util.Random r = new java.util.Random(1);
        for (int i = 0; grain && i < 320 * 240; i++) {
            img.setRGB(i % 320, i / 320, img.getRGB(i % 320, i / 320) ^ r.nextInt(16) * 0x10101);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- interest groups ----

    static void ensureDefaultGroup(String me) {
        if (store.where("interestGroups", g -> me.equals(g.getString("owner")) && g.getIntValue("isDefault") == 1).isEmpty()) {
            JSONObject g = new JSONObject(true);
            g.put("owner", me);
            g.put("groupName", "");
            g.put("isDefault", 1);
            g.put("isDeleted", 0);
            g.put("createTime", String.valueOf(System.currentTimeMillis()));
            store.insert("interestGroups", g);
        }
    }

    static JSONObject group(String me, String groupId) {
        JSONObject g = "default".equals(groupId) ? null : store.find("interestGroups", "id", groupId);
        if (g == null) {
            ensureDefaultGroup(me);
            g = store.where("interestGroups", x -> me.equals(x.getString("owner")) && x.getIntValue("isDefault") == 1).get(0);
        }
        return g;
    }

    // ---- geometry ----

    static Geometry read(String wkt) throws Exception {
        return new WKTReader(GF).read(wkt);
    }

    /**
     * Area in square metres of a lon/lat geometry, computed as the app computes its own (MapUtil.getArea:
     * each exterior ring less its holes, by Spatialcalculate.toArea).
     */
    static double area(Geometry g) {
        double a = 0;
        for (int i = 0; i < g.getNumGeometries(); i++) {
            if (g.getGeometryN(i) instanceof com.vividsolutions.jts.geom.Polygon) {
                com.vividsolutions.jts.geom.Polygon p = (com.vividsolutions.jts.geom.Polygon) g.getGeometryN(i);
                a += ringArea(p.getExteriorRing().getCoordinates());
                for (int h = 0; h < p.getNumInteriorRing(); h++) {
                    a -= ringArea(p.getInteriorRingN(h).getCoordinates());
                }
            }
        }
        return a;
    }

    /**
     * Spatialcalculate.toArea: the vertices (E6, cut toward zero as GeoPoint keeps them) put in metres
     * east and north of the first one by Location's distances along its latitude
     * and its longitude, then the shoelace sum.
     */
    static double ringArea(Coordinate[] ring) {
        int n = ring.length;
        if (n < 3) {
            return 0;
        }
        double[] x = new double[n], y = new double[n];
        double lon0 = (int) (ring[0].x * 1e6) / 1e6, lat0 = (int) (ring[0].y * 1e6) / 1e6;
        for (int i = 1; i < n; i++) {
            double lon = (int) (ring[i].x * 1e6) / 1e6, lat = (int) (ring[i].y * 1e6) / 1e6;
            x[i] = geodesic(lat0, lon0, lat0, lon) * (lon < lon0 ? -1 : 1);
            y[i] = geodesic(lat0, lon0, lat, lon0) * (lat < lat0 ? -1 : 1);
        }
        double sum = 0;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            sum += x[i] * y[j] - x[j] * y[i];
        }
        return Math.abs(sum / 2.0);
    }

    /** The distance that Android's Location.distanceTo gives: the framework's own Location.distanceBetween. */
    static float geodesic(double lat1, double lon1, double lat2, double lon2) {
        float[] d = new float[1];
        android.location.Location.distanceBetween(lat1, lon1, lat2, lon2, d);
        return d[0];
    }

    /** Distance in metres between two lon/lat points. */
    static double distance(double lon1, double lat1, double lon2, double lat2) {
        double dx = (lon2 - lon1) * 111320.0 * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double dy = (lat2 - lat1) * 110574.0;
        return Math.sqrt(dx * dx + dy * dy);
    }

    static Geometry bbox(JSONObject reg) {
        double x0 = reg.getDoubleValue("xmin"), y0 = reg.getDoubleValue("ymin"), x1 = reg.getDoubleValue("xmax"), y1 = reg.getDoubleValue("ymax");
        return GF.createPolygon(new Coordinate[]{new Coordinate(x0, y0), new Coordinate(x1, y0), new Coordinate(x1, y1),
                new Coordinate(x0, y1), new Coordinate(x0, y0)});
    }

    /** The region of at most the given level (1 province .. 5 village) that holds the point. */
    static JSONObject regionAt(double lon, double lat, int maxLevel) {
        JSONObject best = null;
        for (JSONObject g : store.all("regions")) {
            int level = g.getIntValue("level");
            if (level > maxLevel || !g.containsKey("xmin")) {
                continue;
            }
            if (lon >= g.getDoubleValue("xmin") && lon <= g.getDoubleValue("xmax")
                    && lat >= g.getDoubleValue("ymin") && lat <= g.getDoubleValue("ymax")
                    && (best == null || level > best.getIntValue("level"))) {
                best = g;
            }
        }
        return best;
    }

    static JSONObject featureAt(String layer, double lon, double lat) throws Exception {
        Point p = GF.createPoint(new Coordinate(lon, lat));
        for (JSONObject f : store.where("layers", f -> layer.equals(f.getString("layer")))) {
            if (read(f.getString("wkt")).contains(p)) {
                return f;
            }
        }
        return null;
    }
}
