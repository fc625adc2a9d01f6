// Stand-in server: builds the SQLite task packages the app downloads and imports, from
// the businesses, projects and parcels in state.
//  - configured tasks (ParserConfigTaskManager.parserTask): table_info, task_fields, tbtsk_group,
//    media and the task table <f_tablename> with the fields the business declares;
//  - daily tasks (GalleryDao.import*): <prj table> and <tb table> of the business type (the names
//    the upload template uses, e.g. tb_task_dczf_prj / tb_task_dczf) and media.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;

import static stubs.server.StandInServer.store;
import static stubs.server.UserApi.str;

public class TaskPackage {

    static final String[][] DAILY_TABLES = {{"1", "tb_app_task_prj", "tb_app_task"}, {"2", "tb_task_wjbs_prj", "tb_task_wjbs"},
            {"3", "tb_task_rcxc_prj", "tb_task_rcxc"}, {"4", "tb_task_xmjg_prj", "tb_task_xmjg"},
            {"5", "tb_task_complaint_prj", "tb_task_complaint"}, {"6", "tb_task_dczf_prj", "tb_task_dczf"},
            {"7", "tb_app_task_lzgd_prj", "tb_app_task_lzgd_zd"}};

    // the columns of both media tables the app keeps (configured tasks and gallery.db)
    static final String MEDIA = "CREATE TABLE media (f_id TEXT PRIMARY KEY, f_galleryid TEXT, f_type INTEGER, f_time TEXT, "
            + "f_localpath TEXT, f_lon DOUBLE, f_lat DOUBLE, f_azimuth TEXT, f_pitch TEXT, f_shape TEXT, f_videorecord TEXT, "
            + "f_serverpath TEXT, f_mediatimelength INTEGER, f_timelength INTEGER, f_mediasize DOUBLE, f_mark INTEGER, "
            + "f_ismark INTEGER, f_typetype INTEGER, f_isApply INTEGER, f_fileid TEXT, f_downloadurl TEXT, f_rname TEXT)";

    // the media table of configured tasks, with the columns of configtask DealAndUpateHelper.createMediaTable
    // (the 3D and 2D-flight columns that gallery/db Media3DStore and Fly2DMediaStore read, with their defaults)
    static final String CONFIG_MEDIA = "CREATE TABLE media (f_id NVARCHAR PRIMARY KEY NOT NULL UNIQUE, f_galleryid NVARCHAR2, "
            + "f_type INT (4), f_time NVARCHAR2, f_localpath NVARCHAR2, f_lon DOUBLE, f_lat DOUBLE, f_azimuth NVARCHAR2, "
            + "f_pitch NVARCHAR2, f_shape TEXT, f_videorecord TEXT, f_serverpath NVARCHAR2, f_mediatimelength INT (32), "
            + "f_mediasize DOUBLE, f_mark INTEGER (4) DEFAULT 0, f_typetype INTEGER (4) DEFAULT 0, f_isApply INTEGER (4) DEFAULT 0, "
            + "f_fileid NVARCHAR2, f_downloadurl NVARCHAR2, _3DdataLoadState INTEGER (4) DEFAULT 99, _3DzipState INTEGER (4) DEFAULT 96, "
            + "_3DdownLoadUrl VARCHAR, _3dUnzipPath VARCHAR, _3DtotalSize REAL DEFAULT 0, _3DdownSize REAL DEFAULT 0, "
            + "_2dflyViewUrl VARCHAR, _2dflyFormat VARCHAR)";

    // the version of the package layout, part of the package name: a package built by an older layout is built anew
    static final String FORMAT = "5";

    // tbtsk_group codes of configtask db/auto/dao/GroupCode: list, filter, search; any other group is a tab (202)
    static final java.util.Map<String, String> GROUP_CODES = java.util.Map.of("LIST", "100", "FILTER", "101", "SEARCH", "102");
    static final String TAB_CODE = "202";

    /** Builds the package of a business for a user and answers its URL on this server. */
    static synchronized String url(JSONObject biz, String userId) {
        try {
            // a daily package carries the user's parcels (its tables have no "is mine" column); a configured task's
            // carries the unassigned ones too, for the user to claim
            List<JSONObject> tbs = store.where("tbs", t -> biz.getString("id").equals(t.getString("bizId"))
                    && (str(t, "userid").isEmpty() && "config".equals(biz.getString("kind")) || userId.equals(t.getString("userid")))
                    && !t.getBooleanValue("revoked"));
            // the same state gives the same package: its name carries a digest of what goes in (and of the format)
            StringBuilder state = new StringBuilder(FORMAT + biz.toJSONString());
            for (JSONObject t : tbs) {
                state.append(t.toJSONString());
                state.append(store.where("media", m -> t.getString("id").equals(m.getString("galleryid"))));
            }
            // and of their projects as the user sees them (an upload of a shared project changes its uploader's alone)
            for (String prjId : tbs.stream().map(t -> str(t, "prjId")).distinct().toArray(String[]::new)) {
                JSONObject p = store.find("prjs", "id", prjId);
                if (p != null) {
                    state.append(TaskApi.seenBy(p, userId).toJSONString());
                }
            }
            String key = "task/" + biz.getString("id") + "/" + (userId.isEmpty() ? "all" : userId) + "_"
                    + UserApi.md5(state.toString()) + ".db";
            File out = new File(store.objectDir, key);
            if (out.isFile()) {
                return Store.url(key);
            }
            out.getParentFile().mkdirs();
            File tmp = new File(out.getPath() + ".tmp");
            Files.deleteIfExists(tmp.toPath());
            try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + tmp.getAbsolutePath())) {
                exec(db, "CREATE TABLE android_metadata (locale TEXT)");
                exec(db, "INSERT INTO android_metadata VALUES ('zh_CN')");
                exec(db, "config".equals(biz.getString("kind")) ? CONFIG_MEDIA : MEDIA);
                if ("config".equals(biz.getString("kind"))) {
                    config(db, biz, tbs, userId);
                } else {
                    daily(db, biz, tbs, userId);
                }
                media(db, tbs);
            }
            Files.move(tmp.toPath(), out.toPath());
            StandInServer.log("task package " + key + ": " + tbs.size() + " parcels");
            return Store.url(key);
        } catch (Exception e) {
            StandInServer.log("task package of " + biz.getString("id") + " failed: " + e);
            throw new IllegalStateException("任务数据包生成失败：" + e, e); // the request fails, as the app reports it
        }
    }

    /**
     * The enumeration database of configured tasks (EUMN.DB, table tbdm_enumeratordomain, read by
     * configtask EnumDataManager) built from the "enums" table; its user_version is the version
     * /appConfig/checkUpdate1.action answers. Returns the object key.
     */
    static synchronized String enumDb(int version) throws Exception {
        String key = "configtask/EUMN_" + version + ".DB";
        File out = new File(store.objectDir, key);
        if (out.isFile()) {
            return key;
        }
        out.getParentFile().mkdirs();
        File tmp = new File(out.getPath() + ".tmp");
        Files.deleteIfExists(tmp.toPath());
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + tmp.getAbsolutePath())) {
            exec(db, "CREATE TABLE android_metadata (locale TEXT)");
            exec(db, "INSERT INTO android_metadata VALUES ('zh_CN')");
            exec(db, "CREATE TABLE tbdm_enumeratordomain (f_id INTEGER PRIMARY KEY, f_code TEXT, f_name TEXT, f_dicno INTEGER, "
                    + "f_pid INTEGER, f_level INTEGER, f_corder INTEGER, f_remark TEXT)");
            for (JSONObject e : store.all("enums")) {
                insert(db, "tbdm_enumeratordomain", e.getIntValue("f_id"), str(e, "f_code"), str(e, "f_name"), e.getIntValue("f_dicno"),
                        e.getIntValue("f_pid"), e.getIntValue("f_level"), e.getIntValue("f_corder"), str(e, "f_remark"));
            }
            exec(db, "PRAGMA user_version = " + version);
        }
        Files.move(tmp.toPath(), out.toPath());
        return key;
    }

    static void config(Connection db, JSONObject biz, List<JSONObject> tbs, String userId) throws Exception {
        String table = biz.getString("tablename");
        exec(db, "CREATE TABLE table_info (f_bizid TEXT, f_bizname TEXT, f_tablename TEXT, f_needsign INTEGER, f_remark TEXT, "
                + "f_allownew INTEGER, f_allownedit INTEGER, f_tableversion INTEGER, f_configinfo TEXT, f_granularity TEXT, "
                + "f_pic_config TEXT, f_pic_isdefault INTEGER, f_busicode TEXT, f_mode INTEGER)");
        insert(db, "table_info", biz.getString("id"), biz.getString("name"), table, biz.getIntValue("needsign"), str(biz, "remark"),
                biz.getIntValue("allownew"), biz.getIntValue("allowedit"), biz.getIntValue("tableversion"),
                json(biz, "configinfo"), str(biz, "granularity"), json(biz, "picConfig"), 1, str(biz, "busicode"), biz.getIntValue("mode"));
        exec(db, "CREATE TABLE task_fields (f_tablename TEXT, f_fieldname TEXT, f_alias TEXT, f_fieldtype TEXT, f_length DOUBLE, "
                + "f_precision TEXT, f_nullable INTEGER, f_order TEXT, f_isbase INTEGER, f_isoutwork INTEGER, f_metainfo TEXT, "
                + "f_isedit INTEGER, f_displaytype TEXT, f_dicno TEXT, f_fieldinneroutersys TEXT, f_defaultvalue TEXT, f_autoval TEXT, "
                + "f_rulereg TEXT, f_unit TEXT, f_diclevel TEXT)");
        // a business configured without groups has no tbtsk_group (the app then opens its plain list)
        if (biz.getJSONArray("fields").stream().anyMatch(o -> ((JSONObject) o).getJSONArray("groups") != null && !((JSONObject) o).getJSONArray("groups").isEmpty())) {
            exec(db, "CREATE TABLE tbtsk_group (f_id TEXT, f_fieldname TEXT, f_tablename TEXT, f_fieldid TEXT, f_fieldtype TEXT, "
                    + "f_syscode TEXT, f_code TEXT, f_groupcode TEXT, f_subgroupname TEXT, f_controltype INTEGER, f_tip TEXT, f_regexp TEXT, "
                    + "f_grouporder INTEGER, f_casevalue TEXT, f_biztype INTEGER, f_visible INTEGER, f_allowsort INTEGER, f_fieldorder INTEGER, "
                    + "f_alias TEXT, f_subgroupcode TEXT, f_connection TEXT)");
        }
        StringBuilder create = new StringBuilder("CREATE TABLE \"" + table + "\" (");
        JSONArray fields = biz.getJSONArray("fields");
        List<String> tabs = new java.util.ArrayList<>();
        int order = 0;
        for (Object o : fields) {
            JSONObject f = (JSONObject) o;
            String type = f.getString("f_fieldtype");
            create.append(order == 0 ? "" : ", ").append(f.getString("f_fieldname")).append(' ')
                    .append(type.startsWith("int") ? "INTEGER" : type.equals("double") || type.equals("decimal") ? "DOUBLE" : "TEXT");
            insert(db, "task_fields", table, f.getString("f_fieldname"), f.getString("f_alias"), type, f.getDoubleValue("f_length"),
                    str(f, "f_precision"), f.getIntValue("f_nullable"), String.valueOf(order), f.getIntValue("f_isbase"),
                    f.getIntValue("f_isoutwork"), json(f, "f_metainfo"), f.containsKey("f_isedit") ? f.getIntValue("f_isedit") : f.getIntValue("f_isoutwork"),
                    str(f, "f_displaytype"), str(f, "f_dicno"), str(f, "f_fieldinneroutersys"), str(f, "f_defaultvalue"),
                    str(f, "f_autoval"), str(f, "f_rulereg"), str(f, "f_unit"), str(f, "f_diclevel"));
            for (String group : f.getJSONArray("groups") == null ? new java.util.ArrayList<String>() : f.getJSONArray("groups").toJavaList(String.class)) {
                // list/filter/search rows carry their code; a tab row carries 202 and the tab's name and code,
                // the tabs ordered as they first appear among the fields
                String code = GROUP_CODES.getOrDefault(group, TAB_CODE);
                boolean tab = TAB_CODE.equals(code);
                if (tab && !tabs.contains(group)) {
                    tabs.add(group);
                }
                // f_code "1": an editable control (TaskGroupInfo.isEditable), "0" read-only
                boolean editable = f.containsKey("f_isedit") ? f.getIntValue("f_isedit") == 1 : f.getIntValue("f_isoutwork") == 1;
                insert(db, "tbtsk_group", table + "_" + group + "_" + order, f.getString("f_fieldname"), table, String.valueOf(order), type,
                        "", editable ? "1" : "0", code, tab ? group : "", controlType(f), f.getString("f_alias"), str(f, "f_rulereg"),
                        tab ? tabs.indexOf(group) + 1 : 1, "", biz.getIntValue("id"), 1, 1, order, f.getString("f_alias"),
                        tab ? String.valueOf(tabs.indexOf(group) + 1) : "", json(f, "f_connection"));
            }
            order++;
        }
        exec(db, create.append(")").toString());
        for (JSONObject t : tbs) {
            JSONObject values = t.getJSONObject("values") == null ? new JSONObject() : t.getJSONObject("values");
            Object[] row = new Object[fields.size()];
            for (int i = 0; i < fields.size(); i++) {
                String name = fields.getJSONObject(i).getString("f_fieldname");
                // f_status is the parcel's state on the server (an uploaded row carries the one it had before its submit)
                row[i] = values.containsKey(name) && !"f_status".equals(name) ? values.get(name) : base(t, name, userId);
            }
            insert(db, table, row);
        }
    }

    /**
     * The numeric control type of a field's form row (configtask db/bean/AutoUICommom): the field's own
     * f_controltype when it is a number, else its f_displaytype (the same codes), else a text box:
     * editable (1) for a field surveyed in the field, plain text (0) otherwise.
     */
    static int controlType(JSONObject f) {
        for (String k : new String[]{"f_controltype", "f_displaytype"}) {
            if (str(f, k).matches("\\d+")) {
                return Integer.parseInt(str(f, k));
            }
        }
        return f.getIntValue("f_isoutwork") == 1 ? 1 : 0;
    }

    /** The value of a base column of a parcel. */
    static Object base(JSONObject t, String column, String userId) throws Exception {
        switch (column) {
            case "f_id":
                return t.getString("id");
            case "f_shape":
            case "f_shape1":
                return str(t, "shape");
            case "f_tbbh":
                return str(t, "tbbh");
            case "f_tbmc":
                return str(t, "name");
            case "f_xzqdm":
            case "f_xzqdmsys":
                return str(t, "xzqdm");
            case "f_tbmj":
                return mj(t);
            case "f_status":
                return t.getIntValue("status");
            case "f_lon":
            case "f_lat":
                return centre(t)[column.equals("f_lon") ? 0 : 1];
            case "f_ismy":
                return userId.equals(t.getString("userid")) ? 1 : 0;
            case "f_ismycreate":
                return t.getBooleanValue("ismycreate") ? 1 : 0;
            case "f_createtime": // epoch milliseconds as text, as the app writes it
                return String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(t, "createtime")).getTime());
            case "f_requestid":
                return str(t, "requestId");
            case "f_xzqmc":
            case "f_zdwz":
                return str(t, "xzqmc");
            default:
                return t.getJSONObject("attrs") == null ? null : t.getJSONObject("attrs").get(column);
        }
    }

    /** The area of a parcel in 亩, as the app reads f_tbmj and f_mj (e.g. Task2TaskUtil, the daily lists). */
    static double mj(JSONObject t) throws Exception {
        return t.containsKey("mj") ? t.getDoubleValue("mj") : shape(t).isEmpty() ? 0 : Math.round(CloudApi.area(CloudApi.read(shape(t))) / 666.67 * 100) / 100.0;
    }

    /** The outline of a parcel: the one it was issued with, else the one drawn on the device (shape1). */
    static String shape(JSONObject t) {
        return str(t, "shape").isEmpty() ? str(t, "shape1") : str(t, "shape");
    }

    /** The centre of a parcel's outline; a parcel uploaded with none drawn has its lon/lat, if any, else 0, 0. */
    static double[] centre(JSONObject t) throws Exception {
        if (shape(t).isEmpty()) {
            return new double[]{t.getDoubleValue("lon"), t.getDoubleValue("lat")};
        }
        com.vividsolutions.jts.geom.Point c = CloudApi.read(shape(t)).getCentroid();
        return new double[]{c.getX(), c.getY()};
    }

    static void daily(Connection db, JSONObject biz, List<JSONObject> tbs, String userId) throws Exception {
        String prjTable = "tb_task_dczf_prj", tbTable = "tb_task_dczf";
        for (String[] m : DAILY_TABLES) {
            if (m[0].equals(String.valueOf(Math.abs(biz.getIntValue("id"))))) {
                prjTable = m[1];
                tbTable = m[2];
            }
        }
        // columns named as in the app's gallery.db, which copies them by name
        exec(db, "CREATE TABLE " + prjTable + " (f_id TEXT PRIMARY KEY, f_num TEXT, f_name TEXT, f_state INTEGER, f_ori INTEGER, "
                + "f_fromid TEXT, f_userid TEXT, f_bizid TEXT, f_createtime TEXT, f_area TEXT, f_assigntime TEXT, f_tbnum INTEGER, "
                + "f_tbnumwdc INTEGER, f_ismytask INTEGER, f_xzqdm TEXT, f_xzqmc TEXT, f_tjstate INTEGER)");
        exec(db, "CREATE TABLE " + tbTable + " (f_id TEXT PRIMARY KEY, f_statu INTEGER, f_taskstate INTEGER, f_ismycreate INTEGER, "
                + "f_name TEXT, f_createtime TEXT, f_type TEXT, f_desc TEXT, f_shape TEXT, f_lon DOUBLE, f_lat DOUBLE, f_mj TEXT, "
                + "f_requestid TEXT, f_tbbh TEXT, f_xzqdm TEXT, f_xzqmc TEXT, f_assigntime TEXT, f_taskname TEXT, f_oritype TEXT, "
                + "f_oriid TEXT, f_bizid TEXT, f_prjid TEXT, f_shape1 TEXT, f_tbmj TEXT, f_userid TEXT)");
        java.util.Map<String, int[]> prjCounts = new java.util.LinkedHashMap<>();
        for (JSONObject t : tbs) {
            int[] n = prjCounts.computeIfAbsent(str(t, "prjId"), k -> new int[2]);
            n[0]++;
            if (t.getIntValue("status") == 0) {
                n[1]++;
            }
            double[] c = centre(t);
            insert(db, tbTable, t.getString("id"), t.getIntValue("status"), t.getIntValue("status"), t.getBooleanValue("ismycreate") ? 1 : 0,
                    str(t, "name"), str(t, "createtime"), str(t, "type"), str(t, "desc"), str(t, "shape"), c[0], c[1],
                    String.valueOf(mj(t)), str(t, "requestId"), str(t, "tbbh"), str(t, "xzqdm"), str(t, "xzqmc"), str(t, "assigntime"),
                    biz.getString("name"), "1", str(t, "prjId"), biz.getString("id"), str(t, "prjId"), str(t, "shape1"),
                    String.valueOf(mj(t)), str(t, "userid"));
        }
        // the field work a parcel was uploaded with, by the app's column (upload package column beside it): the 核实结果 code
        // (DczfHsjgDef: 3 有问题, 4 无问题, empty 未核实) read by the lists' 问题情况, 问题类型, 建设情况, 描述, 整改前/后, signature
        String[][] work = {{"f_result", "f_result"}, {"f_wtlx", "f_wtlx"}, {"f_outresult", "f_outresult"}, {"f_sign", "f_sign"},
                {"f_yjcds", "f_yjc_ds"}, {"f_yjcts", "f_yjc_ts"}, {"f_yjcmj", "f_yjc_mj"}, {"f_zjds", "f_zj_ds"}, {"f_zjts", "f_zj_ts"},
                {"f_zjmj", "f_zj_mj"}, {"f_outdescbefore", "f_ms_zzq"}, {"f_outdatebefore", "f_time_zzq"},
                {"f_outdescafter", "f_ms_zzh"}, {"f_outdateafter", "f_time_zzh"}};
        for (String[] w : work) {
            exec(db, "ALTER TABLE " + tbTable + " ADD COLUMN " + w[0] + " TEXT");
            for (JSONObject t : tbs) {
                if (t.getJSONObject("values") != null && !TaskApi.ci(t.getJSONObject("values"), w[1]).isEmpty()) {
                    try (PreparedStatement ps = db.prepareStatement("UPDATE " + tbTable + " SET " + w[0] + " = ? WHERE f_id = ?")) {
                        ps.setString(1, TaskApi.ci(t.getJSONObject("values"), w[1]));
                        ps.setString(2, t.getString("id"));
                        ps.executeUpdate();
                    }
                }
            }
        }
        for (java.util.Map.Entry<String, int[]> e : prjCounts.entrySet()) {
            JSONObject p = store.find("prjs", "id", e.getKey());
            if (p != null) {
                p = TaskApi.seenBy(p, userId); // her upload's submission and area, not another user's
                insert(db, prjTable, e.getKey(), str(p, "prjnum"), str(p, "prjName"), p.getIntValue("state"), p.getIntValue("ori"),
                        str(p, "fromId"), str(p, "userId"), biz.getString("id"), str(p, "createTime"), str(p, "area"),
                        str(p, "assignTime"), e.getValue()[0], e.getValue()[1], userId.equals(str(p, "userId")) ? 1 : 0,
                        str(p, "xzqdm"), "", p.getIntValue("tjState"));
            }
        }
        // 调查执法's issued projects carry their 批次 (f_batch), which its list's 筛选 offers as chips
        if ("6".equals(biz.getString("id"))) {
            exec(db, "ALTER TABLE " + prjTable + " ADD COLUMN f_batch TEXT");
            for (String id : prjCounts.keySet()) {
                JSONObject p = store.find("prjs", "id", id);
                try (PreparedStatement ps = db.prepareStatement("UPDATE " + prjTable + " SET f_batch = ? WHERE f_id = ?")) {
                    ps.setString(1, p == null ? "" : str(p, "batch"));
                    ps.setString(2, id);
                    ps.executeUpdate();
                }
            }
        }
        // 建房落章 (7) and 落章固地 (-7): a project is the parcel itself, with the data batch it was issued in (f_sjpc,
        // read by 筛选's 批次), its 坐落, number and outline, and its village code (f_xzqdmsys: without it the detail looks
        // the village up and overwrites the 坐落); the first house / sub-plot of a project is its main one, its area in
        // 平方米 (f_fwmj, read by 成果提交's rows of houses) the project's (f_area, read by those of parcels)
        if ("7".equals(biz.getString("id")) || "-7".equals(biz.getString("id"))) {
            for (String c : new String[]{"f_sjpc", "f_fwzl", "f_tbbh", "f_shape", "f_ismycreate", "f_xzqdmsys"}) {
                exec(db, "ALTER TABLE " + prjTable + " ADD COLUMN " + c + (c.equals("f_ismycreate") ? " INTEGER" : " TEXT"));
            }
            exec(db, "ALTER TABLE " + tbTable + " ADD COLUMN f_ismain INTEGER");
            exec(db, "ALTER TABLE " + tbTable + " ADD COLUMN f_fwzl TEXT");
            exec(db, "ALTER TABLE " + tbTable + " ADD COLUMN f_fwmj REAL");
            for (String prjId : prjCounts.keySet()) {
                JSONObject p = store.find("prjs", "id", prjId);
                JSONObject t = tbs.stream().filter(x -> prjId.equals(str(x, "prjId"))).findFirst().get();
                try (PreparedStatement ps = db.prepareStatement("UPDATE " + prjTable + " SET f_sjpc = ?, f_fwzl = ?, f_tbbh = ?, f_shape = ?, "
                        + "f_ismycreate = ?, f_xzqmc = ?, f_xzqdmsys = ? WHERE f_id = ?")) {
                    Object[] v = {p == null ? "" : str(p, "batch"), p == null ? "" : str(p, "fwzl"), str(t, "tbbh"), shape(t),
                            t.getBooleanValue("ismycreate") ? 1 : 0, str(t, "xzqmc"), p == null ? "" : str(p, "xzqdmsys"), prjId};
                    for (int i = 0; i < v.length; i++) {
                        ps.setObject(i + 1, v[i]);
                    }
                    ps.executeUpdate();
                }
            }
            exec(db, "UPDATE " + tbTable + " SET f_ismain = 1 WHERE f_id IN (SELECT min(f_id) FROM " + tbTable + " GROUP BY f_prjid)");
            exec(db, "UPDATE " + tbTable + " SET f_fwzl = (SELECT f_fwzl FROM " + prjTable + " WHERE " + prjTable + ".f_id = " + tbTable + ".f_prjid)");
            exec(db, "UPDATE " + tbTable + " SET f_fwmj = (SELECT cast(f_area AS REAL) FROM " + prjTable + " WHERE " + prjTable + ".f_id = " + tbTable + ".f_prjid) WHERE f_ismain = 1");
        }
    }

    /** The media of the parcels, into the columns the package's media table has (MEDIA or CONFIG_MEDIA). */
    static void media(Connection db, List<JSONObject> tbs) throws Exception {
        java.util.Set<String> columns = new java.util.HashSet<>();
        try (Statement st = db.createStatement(); java.sql.ResultSet rs = st.executeQuery("PRAGMA table_info(media)")) {
            while (rs.next()) {
                columns.add(rs.getString("name"));
            }
        }
        for (JSONObject t : tbs) {
            for (JSONObject m : store.where("media", m -> t.getString("id").equals(m.getString("galleryid")))) {
                java.util.Map<String, Object> row = new java.util.LinkedHashMap<>();
                row.put("f_id", m.getString("id"));
                row.put("f_galleryid", m.getString("galleryid"));
                row.put("f_type", m.getIntValue("type"));
                row.put("f_time", str(m, "time"));
                row.put("f_localpath", "");
                row.put("f_lon", m.getDoubleValue("lon"));
                row.put("f_lat", m.getDoubleValue("lat"));
                row.put("f_azimuth", str(m, "azimuth"));
                row.put("f_pitch", str(m, "pitch"));
                row.put("f_shape", str(m, "shape"));
                row.put("f_videorecord", str(m, "videorecord"));
                row.put("f_serverpath", str(m, "serverpath"));
                row.put("f_mediatimelength", m.getIntValue("mediatimelength"));
                row.put("f_timelength", m.getIntValue("mediatimelength"));
                row.put("f_mediasize", m.getDoubleValue("mediasize"));
                row.put("f_mark", m.getIntValue("mark"));
                row.put("f_ismark", m.getIntValue("mark"));
                row.put("f_typetype", m.getIntValue("typetype"));
                row.put("f_isApply", 0);
                row.put("f_fileid", str(m, "fileId"));
                row.put("f_downloadurl", str(m, "downloadUrl"));
                row.put("f_rname", str(m, "rname"));
                row.keySet().retainAll(columns);
                StringBuilder sql = new StringBuilder("INSERT INTO media (").append(String.join(", ", row.keySet())).append(") VALUES (");
                for (int i = 0; i < row.size(); i++) {
                    sql.append(i == 0 ? "?" : ",?");
                }
                try (PreparedStatement ps = db.prepareStatement(sql.append(")").toString())) {
                    int i = 1;
                    for (Object v : row.values()) {
                        ps.setObject(i++, v);
                    }
                    ps.executeUpdate();
                }
            }
        }
    }

    static String json(JSONObject o, String k) {
        Object v = o.get(k);
        return v == null ? "" : v instanceof String ? (String) v : com.alibaba.fastjson.JSON.toJSONString(v);
    }

    static void exec(Connection db, String sql) throws Exception {
        try (Statement st = db.createStatement()) {
            st.execute(sql);
        }
    }

    static void insert(Connection db, String table, Object... values) throws Exception {
        StringBuilder sql = new StringBuilder("INSERT INTO \"" + table + "\" VALUES (");
        for (int i = 0; i < values.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        try (PreparedStatement ps = db.prepareStatement(sql.append(")").toString())) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }
}
