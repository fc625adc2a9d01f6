// Stand-in server: its state - named tables of JSON records, loaded from the seed files
// (data/<table>.json, each an array) on first start and kept in <state>/state.json afterwards;
// uploaded files and stored objects live under <state>/objects.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Store {

    final File seedDir;
    final File stateDir;
    final File objectDir;
    private final File stateFile;
    private JSONObject db;

    Store(File seedDir, File stateDir) throws Exception {
        this.seedDir = seedDir;
        this.stateDir = stateDir;
        this.objectDir = new File(stateDir, "objects");
        objectDir.mkdirs();
        stateFile = new File(stateDir, "state.json");
        if (stateFile.exists()) {
            db = JSON.parseObject(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8));
        } else {
            db = new JSONObject(true);
            db.put("seq", 10000);
            File[] seeds = new File(seedDir, "tables").listFiles((d, n) -> n.endsWith(".json"));
            if (seeds != null) {
                for (File f : seeds) {
                    db.put(f.getName().substring(0, f.getName().length() - 5),
                            JSON.parseArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
                }
            }
            for (Object o : t("users")) {
                JSONObject u = (JSONObject) o;
                // Seed users carry their password in plain text; the app sends and we keep MD5.
                if (u.containsKey("password")) {
                    u.put("pwdMd5", UserApi.md5(u.getString("password")));
                    u.remove("password");
                }
            }
            save();
        }
    }

    public synchronized JSONArray t(String name) {
        JSONArray a = db.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            db.put(name, a);
        }
        return a;
    }

    public synchronized String newId() {
        int seq = db.getIntValue("seq") + 1;
        db.put("seq", seq);
        return String.valueOf(seq);
    }

    public synchronized JSONObject find(String table, String key, Object value) {
        if (value == null) {
            return null;
        }
        for (Object o : t(table)) {
            JSONObject r = (JSONObject) o;
            if (value.toString().equals(r.getString(key))) {
                return r;
            }
        }
        return null;
    }

    public synchronized List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : t(table)) {
            if (test.test((JSONObject) o)) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    public synchronized List<JSONObject> all(String table) {
        return where(table, r -> true);
    }

    /** Adds a record (an id is given when it has none), saves, and returns it. */
    public synchronized JSONObject insert(String table, JSONObject r) {
        if (r.getString("id") == null || r.getString("id").isEmpty()) {
            r.put("id", newId());
        }
        t(table).add(r);
        save();
        return r;
    }

    public synchronized int remove(String table, Predicate<JSONObject> test) {
        JSONArray a = t(table);
        int n = a.size();
        a.removeIf(o -> test.test((JSONObject) o));
        if (a.size() != n) {
            save();
        }
        return n - a.size();
    }

    public synchronized void save() {
        try {
            stateDir.mkdirs();
            File tmp = new File(stateDir, "state.json.tmp");
            Files.write(tmp.toPath(), JSON.toJSONString(db, SerializerFeature.DisableCircularReferenceDetect)
                    .getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), stateFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            StandInServer.log("state not saved: " + e);
        }
    }

    // ---- files ----

    /** Stores bytes under an object key (the path after the host); returns the key. */
    public String putObject(String key, byte[] data) throws Exception {
        key = key.replace("\\", "/").replaceAll("^/+", "").replace("..", "_");
        File f = new File(objectDir, key);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return key;
    }

    public File object(String key) {
        key = key.replaceAll("^/+", "").replace("..", "_");
        File f = new File(objectDir, key);
        if (!f.isFile()) {
            // files shipped with the seed data (documents, region data, ...)
            f = new File(seedDir, "files/" + key);
        }
        if (!f.isFile() && key.endsWith(".mbtiles")) {
            // offline base-map tiles of a region, drawn from the land layers
            try {
                File t = Tiles.ensure(key);
                f = t == null ? f : t;
            } catch (Exception e) {
                StandInServer.log("offline tiles " + key + " failed: " + e);
            }
        }
        return f.isFile() ? f : null;
    }

    /** A URL on this server for an object key. */
    public static String url(String key) {
        return StandInServer.base + "/" + key.replaceAll("^/+", "");
    }

    public File seed(String name) {
        return new File(seedDir, name);
    }
}
