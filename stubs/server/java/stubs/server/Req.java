// Stand-in server: one parsed request - query, form or multipart body, session and user.
package stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Req {

    /** An uploaded file part. */
    public static class Part {
        public String name;
        public String filename;
        public byte[] data;
    }

    public final HttpExchange ex;
    public final String method;
    public final String path;
    public final Map<String, String> p = new LinkedHashMap<>();
    public final Map<String, Part> files = new LinkedHashMap<>();
    public byte[] body = new byte[0];
    public String session;
    String newSession;

    Req(HttpExchange ex) throws Exception {
        this.ex = ex;
        method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        while (path.contains("//")) {
            path = path.replace("//", "/");
        }
        this.path = path;
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        // NetworkUtil writes its bodies unencoded with "charset=utf-8"; there '+' stays '+'.
        boolean raw = type.contains("charset=utf-8");
        parseForm(ex.getRequestURI().getRawQuery(), true);
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            body = StandInServer.readAll(ex.getRequestBody());
        }
        if (type.startsWith("multipart/")) {
            parseMultipart(type);
        } else if (body.length > 0 && (type.contains("x-www-form-urlencoded") || type.equals("null"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), raw);
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            int i = cookie.indexOf("SESSION=");
            if (i >= 0) {
                String s = cookie.substring(i + 8);
                int e = s.indexOf(';');
                session = (e >= 0 ? s.substring(0, e) : s).trim();
            }
        }
    }

    void parseForm(String s, boolean keepPlus) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            p.put(decode(k, keepPlus), decode(v, keepPlus));
        }
    }

    /** Decodes %XX escapes; a '+' becomes a space only when keepPlus is false. Bad escapes stay. */
    static String decode(String s, boolean keepPlus) {
        // Unlike URLDecoder.decode, which throws IllegalArgumentException on a malformed escape
        // and always turns '+' into a space, this keeps a malformed escape as text and leaves '+'
        // alone when keepPlus is true.
        if (!keepPlus) {
            s = s.replace('+', ' ');
        }
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
                out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static int hex(byte c) {
        return Character.digit((char) c, 16);
    }

    void parseMultipart(String type) throws Exception {
        int bi = type.indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = ct.substring(ct.toLowerCase().indexOf("boundary=") + 9).trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        // NetworkUtil.createFileBytes URL-encodes its text parts; OkHttp sends them as they are.
        boolean encoded = boundary.startsWith("===GwAndroidBoundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) {
                break;
            }
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                next = body.length;
            }
            int dataEnd = next;
            if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                dataEnd -= 2;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            if (filename != null) {
                Part part = new Part();
                part.name = name;
                part.filename = filename;
                part.data = data;
                files.put(name, part);
            } else if (name != null) {
                String v = new String(data, StandardCharsets.UTF_8);
                p.put(name, encoded ? URLDecoder.decode(v, "UTF-8") : v);
            }
            pos = next < body.length ? next : -1;
        }
    }

    static String attr(String head, String key) {
        String k = " " + key + "=\"";
        int i = head.indexOf(k);
        if (i < 0) {
            k = ";" + key + "=\"";
            i = head.indexOf(k);
        }
        if (i < 0) {
            return null;
        }
        int s = i + k.length();
        int e = head.indexOf('"', s);
        return e < 0 ? head.substring(s) : head.substring(s, e);
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- parameters ----

    public String s(String k) {
        String v = p.get(k);
        return v == null || "null".equals(v) ? "" : v;
    }

    /** The first non-empty of several parameter names (the app spells some of them two ways). */
    public String any(String... keys) {
        for (String k : keys) {
            if (!s(k).isEmpty()) {
                return s(k);
            }
        }
        return "";
    }

    public int i(String k, int def) {
        try {
            return Integer.parseInt(s(k).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public double d(String k, double def) {
        try {
            return Double.parseDouble(s(k).trim());
        } catch (Exception e) {
            return def;
        }
    }

    // ---- session ----

    /** The logged-in user of this request, or null. */
    public JSONObject user() {
        if (session == null) {
            return null;
        }
        JSONObject s = StandInServer.store.find("sessions", "id", session);
        return s == null ? null : StandInServer.store.find("users", "id", s.getString("userId"));
    }

    public String uid() {
        JSONObject u = user();
        return u == null ? "" : u.getString("id");
    }

    /** Opens a new session for the user; the response carries its SESSION cookie. */
    public void login(JSONObject user) {
        Store st = StandInServer.store;
        newSession = UUID.randomUUID().toString().replace("-", "");
        JSONObject s = new JSONObject();
        s.put("id", newSession);
        s.put("userId", user.getString("id"));
        s.put("time", System.currentTimeMillis());
        st.insert("sessions", s);
        session = newSession;
    }
}
