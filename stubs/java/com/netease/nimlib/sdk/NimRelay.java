// Stand-in for the NetEase IM SDK's connection to its servers (no registry serves the SDK and its servers
// can't be had): a client of the IM relay of the local stand-in server (stubs/server). All IM traffic of the
// services (AuthService, MsgService, TeamService, AVChatManager) goes through here; events are handed to the
// registered observers on the main thread.
//
// IM relay protocol: the one the stand-in server implements (stubs/server/.../ImRelay.java), described in
// stubs/server/README.md. Base http://HOST:PORT, HOST from the system property im.relay.host (default
// 127.0.0.1), PORT from im.relay.port (default 8080).
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class NimRelay {
    private static final String TAG = "NimRelay";

    /** Listener of AVChat room events ("roomJoin" / "roomLeave") relayed as notices. */
    public interface RoomListener {
        void onRoomEvent(String kind, String room, String account);
    }

    static volatile Context context;
    static volatile SDKOptions options = new SDKOptions();
    static volatile boolean notificationOn = true;
    private static volatile String account;
    private static volatile String token;
    private static volatile boolean loggedIn;
    private static volatile StatusCode status = StatusCode.UNLOGIN;
    private static volatile Thread poller;
    private static Handler mainHandler;

    public static final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<Observer<List<IMMessage>>>();
    public static final List<Observer<IMMessage>> statusObservers = new CopyOnWriteArrayList<Observer<IMMessage>>();
    public static final List<Observer<CustomNotification>> notificationObservers = new CopyOnWriteArrayList<Observer<CustomNotification>>();
    public static final List<Observer<StatusCode>> onlineObservers = new CopyOnWriteArrayList<Observer<StatusCode>>();
    public static volatile RoomListener roomListener;

    private static final ExecutorService requests = Executors.newSingleThreadExecutor(daemon("nim-relay-send"));
    private static final ExecutorService downloads = Executors.newSingleThreadExecutor(daemon("nim-relay-download"));

    private NimRelay() {
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    static void init(Context ctx, SDKOptions opts) {
        // One init a process in the app; a later init (a new Application in the same JVM) starts afresh,
        // so the observers of the earlier one are dropped.
        if (context != null) {
            receiveObservers.clear();
            statusObservers.clear();
            notificationObservers.clear();
            onlineObservers.clear();
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (opts != null) {
            options = opts;
        }
    }

    public static String base() {
        return "http://" + System.getProperty("im.relay.host", "127.0.0.1") + ":"
                + System.getProperty("im.relay.port", "8080");
    }

    /** The account logged in, or null. */
    public static String account() {
        return loggedIn ? account : null;
    }

    public static synchronized void runOnMain(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }

    /** Runs a request off the main thread, in order with the others. */
    public static void submit(Runnable r) {
        requests.execute(r);
    }

    public static <T> void register(List<Observer<T>> list, Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        } else {
            list.remove(observer);
        }
    }

    private static <T> void fire(final List<Observer<T>> list, final T event) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> o : list) {
                    o.onEvent(event);
                }
            }
        });
    }

    private static void setStatus(StatusCode code) {
        if (status != code) {
            status = code;
            fire(onlineObservers, code);
        }
    }

    // ---- HTTP ----

    /** POSTs a JSON body; answers the server's envelope. */
    public static JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        return request("POST", path, body.toString().getBytes("UTF-8"), "application/json; charset=utf-8", 15000);
    }

    /** The NIM code of an answer: 200 for OK, else its "code", else failCode. */
    public static int codeOf(JSONObject answer, int failCode) {
        return "OK".equals(answer.optString("status")) ? 200 : answer.optInt("code", failCode);
    }

    private static JSONObject request(String method, String path, byte[] body, String contentType, int readTimeout)
            throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(base() + path).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(readTimeout);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int http = conn.getResponseCode();
            InputStream in = http < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = in == null ? "" : new String(readAll(in), "UTF-8");
            if (text.trim().startsWith("{")) {
                return new JSONObject(text);
            }
            throw new IOException("IM relay answered HTTP " + http + " to " + path);
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    /** Stores a message's file in the server's object store; answers the url it is read from. */
    public static String upload(File file, String uuid) throws IOException {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String url = base() + "/nim/" + enc(account) + "/" + uuid + (dot >= 0 ? name.substring(dot) : "");
        byte[] bytes = readAll(new FileInputStream(file));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("PUT");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("upload refused: HTTP " + conn.getResponseCode());
            }
        } finally {
            conn.disconnect();
        }
        return url;
    }

    private static void download(String url, File dest) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            File dir = dest.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            byte[] bytes = readAll(conn.getInputStream());
            FileOutputStream out = new FileOutputStream(dest);
            out.write(bytes);
            out.close();
        } finally {
            conn.disconnect();
        }
    }

    // ---- login, poll ----

    public static void login(final LoginInfo info, final AbortableFuture<LoginInfo> future) {
        setStatus(StatusCode.LOGINING);
        submit(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject r = post("/im/login", new JSONObject().put("accid", info.getAccount()).put("token", info.getToken()));
                    int code = codeOf(r, 302);
                    if (code == 200) {
                        account = info.getAccount();
                        token = info.getToken();
                        loggedIn = true;
                        setStatus(StatusCode.LOGINED);
                        startPolling();
                    } else {
                        setStatus(code == 302 ? StatusCode.PWD_ERROR : StatusCode.UNLOGIN);
                    }
                    future.complete(code, info, null);
                } catch (Exception e) {
                    setStatus(StatusCode.UNLOGIN);
                    future.complete(0, null, e);
                }
            }
        });
    }

    public static void logout() {
        final String acc = account;
        final boolean was = loggedIn;
        loggedIn = false;
        poller = null;
        setStatus(StatusCode.UNLOGIN);
        if (acc == null || !was) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                try {
                    post("/im/logout", new JSONObject().put("accid", acc));
                } catch (Exception e) {
                    Log.w(TAG, "logout: " + e);
                }
            }
        });
    }

    private static synchronized void startPolling() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                pollLoop(Thread.currentThread());
            }
        }, "nim-relay-poll");
        t.setDaemon(true);
        poller = t;
        t.start();
    }

    private static void pollLoop(Thread self) {
        while (poller == self && loggedIn) {
            try {
                JSONObject r = request("GET", "/im/poll?accid=" + enc(account) + "&wait=20", null, null, 40000);
                if (poller != self) {
                    return;
                }
                if (codeOf(r, 0) != 200) {
                    throw new IOException("poll refused: " + r.optString("message"));
                }
                setStatus(StatusCode.LOGINED);
                JSONArray events = r.optJSONArray("data");
                for (int i = 0; events != null && i < events.length(); i++) {
                    handleEvent(events.getJSONObject(i));
                }
            } catch (Exception e) {
                if (poller != self) {
                    return;
                }
                setStatus(StatusCode.NET_BROKEN);
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private static void handleEvent(JSONObject ev) throws JSONException {
        if ("notification".equals(ev.optString("msgType"))) {
            JSONObject attach = parse(ev.optString("attach", null));
            final RoomListener l = roomListener;
            if (attach != null && attach.has("avchat")) {
                final String kind = "join".equals(attach.optString("avchat")) ? "roomJoin" : "roomLeave";
                final String room = attach.optString("room");
                final String who = ev.optString("from");
                if (l != null) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            l.onRoomEvent(kind, room, who);
                        }
                    });
                }
                return;
            }
            fire(notificationObservers, CustomNotification.fromJson(ev, attach));
            return;
        }
        final IMMessage msg = IMMessage.fromJson(ev, account);
        fire(receiveObservers, Collections.singletonList(msg));
        if (msg.getAttachment() instanceof FileAttachment && options.preloadAttach) {
            fetchAttachment(msg);
        }
    }

    /** A JSON object from its text, or null. */
    public static JSONObject parse(String text) {
        if (text == null || !text.trim().startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Fetches an incoming message's file to its local path, then tells the status observers. */
    private static void fetchAttachment(final IMMessage msg) {
        final FileAttachment a = (FileAttachment) msg.getAttachment();
        if (a.getUrl() == null || a.getPath() == null) {
            return;
        }
        msg.setAttachStatus(AttachStatusEnum.transferring);
        downloads.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(a.getUrl(), new File(a.getPath()));
                    msg.setAttachStatus(AttachStatusEnum.transferred);
                } catch (IOException e) {
                    Log.w(TAG, "attachment " + a.getUrl() + ": " + e);
                    msg.setAttachStatus(AttachStatusEnum.fail);
                }
                fire(statusObservers, msg);
            }
        });
    }

    /** Where an incoming message's file is kept. */
    public static String localPathFor(String uuid, String ext) {
        Context c = context;
        File dir = c == null ? new File(System.getProperty("java.io.tmpdir"), "nim") : new File(c.getCacheDir(), "nim");
        return new File(dir, uuid + (ext == null || ext.length() == 0 ? "" : "." + ext)).getAbsolutePath();
    }

    /** Sends one request whose answer is only OK or not; failCode is the code of an ERROR without one. */
    public static <T> void call(final String path, final JSONObject body, final int failCode, final AbortableFuture<T> future) {
        if (account() == null) {
            future.complete(1000, null, null);
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                try {
                    future.complete(codeOf(post(path, body), failCode), null, null);
                } catch (Exception e) {
                    future.complete(0, null, e);
                }
            }
        });
    }

    /** Sends a notice (msgType "notification") from the account logged in. */
    public static void notify(String to, String sessionType, String content, JSONObject attach) throws IOException, JSONException {
        post("/im/notify", new JSONObject().put("from", account).put("to", to).put("sessionType", sessionType)
                .put("content", content).put("attach", attach == null ? JSONObject.NULL : attach.toString()));
    }
}
