// Stand-in server: the IM relay that the NIM SDK stand-in uses instead of NetEase's
// servers - login with the accid/token the app login hands out, P2P and team messages queued for
// the receivers' long poll, custom notifications, team mute flags and AVChat rooms.
// Protocol: stubs/server/README.md.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubs.server.StandInServer.fail;
import static stubs.server.StandInServer.ok;
import static stubs.server.StandInServer.store;

public class ImRelay {

    static final Map<String, Deque<JSONObject>> QUEUES = new HashMap<>();
    static final Map<String, Set<String>> ROOMS = new HashMap<>();
    static final Set<String> ONLINE = new LinkedHashSet<>();

    static void register(Map<String, StandInServer.Api> r) {
        r.put("/im/login", q -> {
            JSONObject p = params(q);
            JSONObject u = store.find("users", "accid", p.getString("accid"));
            if (u == null || !String.valueOf(u.getString("token")).equals(p.getString("token"))) {
                JSONObject o = fail("帐号或密码错误");
                o.put("code", 302);
                return o;
            }
            synchronized (QUEUES) {
                ONLINE.add(u.getString("accid"));
            }
            JSONObject d = new JSONObject(true);
            d.put("accid", u.getString("accid"));
            d.put("name", u.getString("rname"));
            return ok(d);
        });
        r.put("/im/logout", q -> {
            synchronized (QUEUES) {
                ONLINE.remove(params(q).getString("accid"));
                QUEUES.notifyAll();
            }
            return ok(null);
        });
        r.put("/im/send", q -> send(params(q), null));
        r.put("/im/notify", q -> send(params(q), "notification"));
        r.put("/im/poll", q -> {
            String accid = params(q).getString("accid");
            int wait = Math.min(30, Math.max(0, params(q).getIntValue("wait") == 0 && !params(q).containsKey("wait") ? 20 : params(q).getIntValue("wait")));
            long end = System.currentTimeMillis() + wait * 1000L;
            JSONArray out = new JSONArray();
            synchronized (QUEUES) {
                Deque<JSONObject> queue = QUEUES.computeIfAbsent(accid, k -> new ArrayDeque<>());
                while (queue.isEmpty() && ONLINE.contains(accid) && System.currentTimeMillis() < end) {
                    QUEUES.wait(Math.max(1, end - System.currentTimeMillis()));
                }
                while (ONLINE.contains(accid) && !queue.isEmpty()) {
                    out.add(queue.poll());
                }
            }
            return ok(out);
        });
        r.put("/im/team/mute", q -> {
            JSONObject p = params(q);
            JSONObject m = null;
            for (JSONObject x : store.where("teamMutes", x -> String.valueOf(p.getString("teamId")).equals(x.getString("teamId")) && String.valueOf(p.getString("accid")).equals(x.getString("accid")))) {
                m = x;
            }
            if (m == null) {
                m = new JSONObject(true);
                m.put("teamId", p.getString("teamId"));
                m.put("accid", p.getString("accid"));
                m.put("mute", false);
                if ("POST".equals(q.method)) {
                    store.insert("teamMutes", m);
                }
            }
            if ("POST".equals(q.method)) {
                m.put("mute", "true".equals(p.getString("mute")));
                store.save();
            }
            return ok(m);
        });
        r.put("/im/team/muteAll", q -> {
            JSONObject p = params(q);
            JSONObject g = store.find("groups", "accid", p.getString("teamId"));
            JSONObject u = store.find("users", "accid", p.getString("accid"));
            if (g == null || u == null) {
                return fail("群组不存在");
            }
            if (SocialApi.role(g, u.getString("id")) < 1) {
                JSONObject o = fail("只有群主和管理员可以设置全员禁言");
                o.put("code", 803);
                return o;
            }
            g.put("muteAll", "true".equals(p.getString("mute")));
            store.save();
            JSONObject d = new JSONObject(true);
            d.put("teamId", g.getString("accid"));
            d.put("muteAll", g.getBooleanValue("muteAll"));
            return ok(d);
        });
        r.put("/im/team/members", q -> ok(SocialApi.teamAccids(params(q).getString("teamId"))));
        r.put("/im/avchat/join", q -> room(params(q), true));
        r.put("/im/avchat/leave", q -> room(params(q), false));
    }

    static JSONObject params(Req q) {
        JSONObject p = new JSONObject(true);
        p.putAll(q.p);
        String type = String.valueOf(q.ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("json") && q.body.length > 0) {
            JSONObject j = JSON.parseObject(new String(q.body, StandardCharsets.UTF_8));
            if (j != null) {
                p.putAll(j);
            }
        }
        return p;
    }

    static Object send(JSONObject p, String forcedType) {
        String from = p.getString("from");
        JSONObject sender = store.find("users", "accid", from);
        if (sender == null) {
            return fail("发送者未登录");
        }
        String to = p.getString("to");
        boolean team = "Team".equalsIgnoreCase(p.getString("sessionType"));
        List<String> receivers = new ArrayList<>();
        if (team) {
            List<String> members = SocialApi.teamAccids(to);
            if (!members.contains(from)) {
                JSONObject o = fail("不在该群组中");
                o.put("code", 802);
                return o;
            }
            JSONObject g = store.find("groups", "accid", to);
            if (g != null && g.getBooleanValue("muteAll") && SocialApi.role(g, sender.getString("id")) < 1
                    && !"notification".equals(forcedType)) {
                JSONObject o = fail("群组已开启全员禁言");
                o.put("code", 803);
                return o;
            }
            for (String a : members) {
                if (!a.equals(from)) {
                    receivers.add(a);
                }
            }
        } else {
            if (store.find("users", "accid", to) == null) {
                return fail("接收者不存在");
            }
            receivers.add(to);
        }
        JSONObject m = new JSONObject(true);
        m.put("uuid", p.getString("uuid") == null || p.getString("uuid").isEmpty() ? UUID.randomUUID().toString() : p.getString("uuid"));
        m.put("from", from);
        m.put("fromName", sender.getString("rname"));
        m.put("to", to);
        m.put("sessionType", team ? "Team" : "P2P");
        m.put("msgType", forcedType != null ? forcedType : p.getString("msgType") == null ? "text" : p.getString("msgType"));
        m.put("content", p.getString("content") == null ? "" : p.getString("content"));
        m.put("attach", p.getString("attach") == null ? "" : p.getString("attach"));
        m.put("remoteExt", p.getString("remoteExt") == null ? "" : p.getString("remoteExt"));
        m.put("time", p.getLongValue("time") > 0 ? p.getLongValue("time") : System.currentTimeMillis());
        synchronized (QUEUES) {
            for (String a : receivers) {
                QUEUES.computeIfAbsent(a, k -> new ArrayDeque<>()).add(m);
            }
            QUEUES.notifyAll();
        }
        StandInServer.log("im " + m.getString("msgType") + " " + from + " -> " + to + " (" + receivers.size() + " receivers)");
        JSONObject d = new JSONObject(true);
        d.put("uuid", m.getString("uuid"));
        d.put("time", m.getLongValue("time"));
        return ok(d);
    }

    static Object room(JSONObject p, boolean join) {
        String room = p.getString("room");
        if (room == null || room.isEmpty()) {
            return fail("房间号不能为空");
        }
        JSONObject d = new JSONObject(true);
        List<String> others;
        synchronized (ROOMS) {
            Set<String> members = ROOMS.computeIfAbsent(room, k -> new LinkedHashSet<>());
            if (join) {
                members.add(p.getString("accid"));
            } else {
                members.remove(p.getString("accid"));
            }
            d.put("room", room);
            d.put("members", new ArrayList<>(members));
            others = new ArrayList<>(members);
            others.remove(p.getString("accid"));
            if (members.isEmpty()) {
                ROOMS.remove(room);
            }
        }
        // the others in the room are told who joined or left, by a notification {"avchat","room"}
        for (String a : others) {
            JSONObject attach = new JSONObject(true);
            attach.put("avchat", join ? "join" : "leave");
            attach.put("room", room);
            JSONObject n = new JSONObject(true);
            n.put("from", p.getString("accid"));
            n.put("to", a);
            n.put("sessionType", "P2P");
            n.put("content", room);
            n.put("attach", attach.toJSONString());
            send(n, "notification");
        }
        return ok(d);
    }
}
