// Stand-in server: the object store that stands in for Aliyun OSS / Huawei OBS - PUT
// stores the bytes under the request path, GET and HEAD serve them, DELETE removes them.
package stubs.server;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

public class ObjectStore {

    /** The bucket /sts/applyOSSWritePermission.action names; the OBS client puts at /{key} (bucket in the host), a path-style client at /{bucket}/{key}. */
    static final String BUCKET = "local";

    static Object handle(Req q) throws Exception {
        String key = Req.decode(q.path, true).replaceAll("^/+", "");
        if (key.startsWith(BUCKET + "/")) {
            key = key.substring(BUCKET.length() + 1);
        }
        if (key.isEmpty()) {
            return new StandInServer.Raw(200, "text/plain;charset=UTF-8",
                    ("stand-in server " + StandInServer.base + ", " + StandInServer.routes.size() + " endpoints").getBytes("UTF-8"));
        }
        switch (q.method) {
            case "PUT":
            case "POST":
                StandInServer.store.putObject(key, q.body);
                StandInServer.Raw ok = new StandInServer.Raw(200, "text/plain", new byte[0]);
                // what an OSS client reads from a successful put
                ok.headers.put("ETag", "\"" + md5Hex(q.body) + "\"");
                ok.headers.put("x-oss-request-id", Long.toHexString(System.nanoTime()));
                return ok;
            case "DELETE":
                File d = StandInServer.store.object(key);
                return new StandInServer.Raw(d != null && d.delete() ? 204 : 404, "text/plain", new byte[0]);
            default:
                File f = StandInServer.store.object(key);
                if (f == null) {
                    return new StandInServer.Raw(404, "text/plain", ("no such object: " + key).getBytes("UTF-8"));
                }
                return file(q, f);
        }
    }

    /** A stored file, or the part a "Range: bytes=N-[M]" header asks for (resumed downloads). */
    static StandInServer.Raw file(Req q, File f) throws Exception {
        byte[] all = Files.readAllBytes(f.toPath());
        String range = q.ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.trim().toLowerCase().startsWith("bytes=")) {
            String[] se = range.trim().substring(6).split("-", -1);
            try {
                long start = se[0].isEmpty() ? Math.max(0, all.length - Long.parseLong(se[1])) : Long.parseLong(se[0]);
                long end = se[0].isEmpty() || se.length < 2 || se[1].isEmpty() ? all.length - 1 : Math.min(all.length - 1, Long.parseLong(se[1]));
                if (start >= all.length) {
                    StandInServer.Raw r = new StandInServer.Raw(416, "text/plain", new byte[0]);
                    r.headers.put("Content-Range", "bytes */" + all.length);
                    return r;
                }
                StandInServer.Raw r = new StandInServer.Raw(206, type(f.getName()),
                        java.util.Arrays.copyOfRange(all, (int) start, (int) end + 1));
                r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
                r.headers.put("Accept-Ranges", "bytes");
                return r;
            } catch (NumberFormatException ignored) {
                // an unreadable range: the whole file
            }
        }
        StandInServer.Raw r = new StandInServer.Raw(200, type(f.getName()), all);
        r.headers.put("Accept-Ranges", "bytes");
        return r;
    }

    static String md5Hex(byte[] b) {
        try {
            StringBuilder h = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(b)) {
                h.append(String.format("%02X", x));
            }
            return h.toString();
        } catch (Exception e) {
            return "";
        }
    }

    static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".mp4")) {
            return "video/mp4";
        } else if (n.endsWith(".pdf")) {
            return "application/pdf";
        } else if (n.endsWith(".xml")) {
            return "text/xml;charset=UTF-8";
        } else if (n.endsWith(".json")) {
            return "application/json;charset=UTF-8";
        }
        return "application/octet-stream";
    }

    /**
     * A URL on this server for a stored object: a bare key, or a URL of an outside store (its path
     * is the object key), becomes http://127.0.0.1:PORT/key.
     */
    static String localUrl(String source) {
        if (source == null || source.isEmpty()) {
            return "";
        }
        String key = source;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            try {
                key = new URI(source.replace(" ", "%20")).getPath();
            } catch (Exception e) {
                key = source.replaceFirst("^https?://[^/]+", "");
            }
        }
        return Store.url(key);
    }
}
