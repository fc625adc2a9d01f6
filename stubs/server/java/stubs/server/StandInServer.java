// Stand-in for the app's own HTTP server, its config center, its object store (OSS/OBS) and the IM
// relay used by the NIM SDK stand-in. A plain program on the JDK's HTTP server, listening
// on 127.0.0.1 only. Start: main class stubs.server.StandInServer [port] (default 8080, or
// -Dserver.port); seed data is read from -Dserver.data (default stubs/server/data), state is kept in
// memory and written to -Dserver.state (default target/stand-in-server).
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One endpoint: answers a JSONObject (sent as JSON), a byte[] (sent as a file) or a Raw. */
    public interface Api {
        Object call(Req q) throws Exception;
    }

    /** A response that is not the JSON envelope. */
    public static class Raw {
        int status;
        String type;
        byte[] body;
        final Map<String, String> headers = new HashMap<>();

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public static int port = 8080;
    public static String base;
    public static Store store;
    static final Map<String, Api> routes = new HashMap<>();

    public static void main(String[] args) throws Exception {
        port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 8080);
        base = "http://127.0.0.1:" + port;
        store = new Store(new File(System.getProperty("server.data", "stubs/server/data")),
                new File(System.getProperty("server.state", "target/stand-in-server")));
        UserApi.register(routes);
        SocialApi.register(routes);
        TaskApi.register(routes);
        CloudApi.register(routes);
        MiscApi.register(routes);
        PlaceApi.register(routes);
        ImRelay.register(routes);
        CoordApi.register(routes);
        // the HTTP server sits on an inner port behind Front, which mends the app's raw request lines
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 64);
        server.createContext("/", StandInServer::dispatch);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        Front.start(port, server.getAddress().getPort());
        log("listening on " + base + " (" + routes.size() + " endpoints), state in " + store.stateDir);
    }

    static void dispatch(HttpExchange ex) {
        try {
            Req q = new Req(ex);
            Object out;
            Api api = routes.get(q.path);
            if (api == null && q.path.startsWith("/offline/")) {
                out = MiscApi.offlineFile(q);
            } else if (api == null && q.path.startsWith("/im/")) {
                out = new Raw(404, "text/plain", "no such relay call".getBytes(StandardCharsets.UTF_8));
            } else if (api == null) {
                synchronized (store) {
                    out = ObjectStore.handle(q);
                }
            } else if (q.path.equals("/im/poll")) {
                // a long poll waits on the relay's queues, outside the state lock
                out = api.call(q);
            } else {
                // one request at a time changes or reads the state
                synchronized (store) {
                    out = api.call(q);
                }
            }
            send(ex, q, out);
        } catch (Throwable e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            try {
                send(ex, null, fail("服务器处理失败：" + e.getMessage()));
            } catch (Exception ignored) {
            }
        }
    }

    static void send(HttpExchange ex, Req q, Object out) throws Exception {
        int status = 200;
        String type;
        byte[] body;
        if (out instanceof Raw) {
            Raw r = (Raw) out;
            status = r.status;
            type = r.type;
            body = r.body;
            for (Map.Entry<String, String> h : r.headers.entrySet()) {
                ex.getResponseHeaders().add(h.getKey(), h.getValue());
            }
        } else if (out instanceof byte[]) {
            type = "application/octet-stream";
            body = (byte[]) out;
        } else {
            type = "application/json;charset=UTF-8";
            body = JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        }
        if (q != null && q.newSession != null) {
            ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + q.newSession + "; Path=/; HttpOnly");
        }
        ex.getResponseHeaders().add("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            }
        }
        ex.close();
        if (q != null && !q.path.startsWith("/im/")) {
            log(q.method + " " + q.path + " -> " + status + (out instanceof JSONObject ? " " + ((JSONObject) out).getString("status") : ""));
        }
    }

    // ---- envelope ----

    public static JSONObject ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("status", "OK");
        o.put("message", "成功");
        o.put("data", data);
        return o;
    }

    public static JSONObject rows(java.util.List<?> rows) {
        JSONObject o = ok(null);
        o.put("rows", rows);
        o.put("total", rows.size());
        return o;
    }

    /** A page of rows (page is 1-based); total counts all rows. */
    public static JSONObject page(java.util.List<?> all, int page, int size) {
        JSONObject o = ok(null);
        o.put("rows", slice(all, page, size));
        o.put("total", all.size());
        return o;
    }

    public static <T> java.util.List<T> slice(java.util.List<T> all, int page, int size) {
        if (size <= 0) {
            return all;
        }
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return from >= all.size() ? new java.util.ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    public static JSONObject fail(String message) {
        JSONObject o = new JSONObject(true);
        o.put("status", "ERROR");
        o.put("message", message);
        o.put("data", null);
        return o;
    }

    public static String now() {
        return time(System.currentTimeMillis());
    }

    public static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    public static synchronized void log(String s) {
        System.out.println("[" + new SimpleDateFormat("HH:mm:ss").format(new Date()) + "] " + s);
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        for (Object o : items) {
            a.add(o);
        }
        return a;
    }
}
