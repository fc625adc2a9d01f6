// Stand-in server: workmates - friends and friend requests, colleagues, work groups with
// members, admins and notices, and shares of galleries, tasks and cloud queries.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.StandInServer.fail;
import static stubs.server.StandInServer.ok;
import static stubs.server.StandInServer.store;
import static stubs.server.UserApi.NOT_LOGGED_IN;
import static stubs.server.UserApi.person;
import static stubs.server.UserApi.str;

public class SocialApi {

    static void register(Map<String, StandInServer.Api> r) {
        // ---- friends ----
        r.put("/friends/apply.action", q -> {
            JSONObject me = q.user();
            if (me == null) {
                return fail(NOT_LOGGED_IN);
            }
            JSONObject to = store.find("users", "id", q.s("userid"));
            if (to == null) {
                return fail("用户不存在");
            }
            if (to.getString("id").equals(me.getString("id"))) {
                return fail("不能添加自己为好友");
            }
            if (areFriends(me.getString("id"), to.getString("id"))) {
                return fail("对方已经是您的好友");
            }
            store.remove("friendApplies", a -> me.getString("id").equals(a.getString("ownerid"))
                    && to.getString("id").equals(a.getString("userid")) && "0".equals(a.getString("status")));
            JSONObject a = new JSONObject(true);
            a.put("ownerid", me.getString("id"));
            a.put("userid", to.getString("id"));
            a.put("status", "0");
            a.put("applyReason", q.s("applyReason"));
            a.put("refuseReason", "");
            a.put("createTime", StandInServer.now());
            store.insert("friendApplies", a);
            return ok(a.getString("id"));
        });
        r.put("/friends/getToBeAgreedFriends.action", q -> {
            String me = q.uid();
            JSONArray rows = new JSONArray();
            for (JSONObject a : store.where("friendApplies", x -> me.equals(x.getString("userid")) && !x.getBooleanValue("ignored"))) {
                JSONObject owner = store.find("users", "id", a.getString("ownerid"));
                if (owner == null) {
                    continue;
                }
                JSONObject row = new JSONObject(true);
                row.put("id", a.getString("id"));
                row.put("ownerid", owner.getString("id"));
                row.put("ownerName", str(owner, "rname"));
                row.put("status", a.getString("status"));
                row.put("applyReason", a.getString("applyReason"));
                row.put("refuseReason", a.getString("refuseReason"));
                JSONObject info = new JSONObject(true);
                info.put("post", str(owner, "post"));
                info.put("company", str(owner, "dept"));
                info.put("phoneNumber", str(owner, "tel"));
                info.put("desc", str(owner, "desc"));
                info.put("business", str(owner, "business"));
                info.put("accid", str(owner, "accid"));
                info.put("myFriend", String.valueOf(areFriends(me, owner.getString("id"))));
                info.put("imgUrl", str(owner, "imgUrl"));
                row.put("ownerInfo", info);
                rows.add(row);
            }
            return StandInServer.rows(rows);
        });
        r.put("/friends/agreeOrRefuseApply.action", q -> {
            JSONObject a = store.find("friendApplies", "id", q.s("id"));
            if (a == null || !a.getString("userid").equals(q.uid())) {
                return fail("好友申请不存在");
            }
            a.put("status", q.s("status"));
            a.put("refuseReason", q.s("refuseReason"));
            if ("1".equals(q.s("status")) && !areFriends(a.getString("ownerid"), a.getString("userid"))) {
                JSONObject f = new JSONObject();
                f.put("a", a.getString("ownerid"));
                f.put("b", a.getString("userid"));
                store.insert("friends", f);
            }
            store.save();
            return ok(null);
        });
        r.put("/friends/ignoreApply.action", q -> {
            JSONObject a = store.find("friendApplies", "id", q.s("id"));
            if (a == null || !a.getString("userid").equals(q.uid())) {
                return fail("好友申请不存在");
            }
            a.put("ignored", true);
            store.save();
            return ok(null);
        });
        r.put("/friends/delete.action", q -> {
            String me = q.uid();
            String other = q.s("userid");
            int n = store.remove("friends", f -> (me.equals(f.getString("a")) && other.equals(f.getString("b")))
                    || (other.equals(f.getString("a")) && me.equals(f.getString("b"))));
            return n == 0 ? fail("对方不是您的好友") : ok(null);
        });
        r.put("/friends/getMyFriends.action", q -> {
            String me = q.uid();
            JSONArray rows = new JSONArray();
            for (JSONObject f : store.where("friends", f -> me.equals(f.getString("a")) || me.equals(f.getString("b")))) {
                JSONObject u = store.find("users", "id", me.equals(f.getString("a")) ? f.getString("b") : f.getString("a"));
                if (u != null) {
                    rows.add(person(u));
                }
            }
            return StandInServer.rows(rows);
        });
        r.put("/friends/getMyColleagues1.action", q -> {
            JSONObject me = q.user();
            if (me == null) {
                return fail(NOT_LOGGED_IN);
            }
            JSONArray rows = new JSONArray();
            for (JSONObject u : store.where("users", u -> str(me, "depId").equals(str(u, "depId")) && !u.getString("id").equals(me.getString("id")))) {
                rows.add(person(u));
            }
            return StandInServer.rows(rows);
        });
        r.put("/friends/getMyColleagues2.action", q -> {
            JSONObject me = q.user();
            if (me == null) {
                return fail(NOT_LOGGED_IN);
            }
            // colleagues of my region, one group per organisation
            JSONObject groups = new JSONObject(true);
            for (JSONObject u : store.where("users", u -> str(me, "regionCode").equals(str(u, "regionCode")) && !u.getString("id").equals(me.getString("id")))) {
                String dept = str(u, "dept").isEmpty() ? "其他" : str(u, "dept");
                JSONArray l = groups.getJSONArray(dept);
                if (l == null) {
                    l = new JSONArray();
                    groups.put(dept, l);
                }
                l.add(person(u));
            }
            return ok(groups);
        });

        // ---- work groups ----
        r.put("/workGroup/create.action", q -> {
            JSONObject me = q.user();
            if (me == null) {
                return fail(NOT_LOGGED_IN);
            }
            if (q.s("groupName").trim().isEmpty()) {
                return fail("群组名称不能为空");
            }
            JSONObject g = new JSONObject(true);
            g.put("id", store.newId());
            g.put("name", q.s("groupName").trim());
            g.put("accid", "t" + g.getString("id"));
            g.put("owner", me.getString("id"));
            g.put("createTime", System.currentTimeMillis());
            g.put("state", 1);
            g.put("members", new JSONArray());
            addMember(g, me.getString("id"), 2);
            for (String id : ids(q.s("ids"))) {
                if (role(g, id) < 0 && store.find("users", "id", id) != null) { // the app lists the creator too
                    addMember(g, id, 0);
                }
            }
            store.insert("groups", g);
            return ok(groupRow(g, me.getString("id")));
        });
        r.put("/workGroup/WorkGroupsIHave.action", q -> {
            String me = q.uid();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : store.where("groups", g -> role(g, me) >= 0)) {
                rows.add(groupRow(g, me));
            }
            return StandInServer.page(rows, q.i("page", 1), q.i("rows", 0));
        });
        r.put("/workGroup/WorkGroupsICreate.action", q -> {
            String me = q.uid();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : store.where("groups", g -> me.equals(g.getString("owner")))) {
                rows.add(groupRow(g, me));
            }
            return StandInServer.rows(rows);
        });
        r.put("/workGroup/getWorkGroupById.action", q -> {
            JSONObject g = store.find("groups", "id", q.s("workGroupId"));
            if (g == null) {
                return fail("群组不存在或已解散");
            }
            JSONObject row = groupRow(g, q.uid());
            JSONArray members = new JSONArray();
            for (Object o : g.getJSONArray("members")) {
                JSONObject m = (JSONObject) o;
                JSONObject u = store.find("users", "id", m.getString("userId"));
                if (u != null) {
                    JSONObject p = person(u);
                    p.put("workGroupRole", m.getIntValue("role"));
                    p.put("createTime", m.getString("createTime"));
                    members.add(p);
                }
            }
            row.put("members", members);
            return ok(row);
        });
        r.put("/workGroup/addUsers.action", q -> groupEdit(q, (g, ids) -> {
            for (String id : ids) {
                if (role(g, id) < 0 && store.find("users", "id", id) != null) {
                    addMember(g, id, 0);
                }
            }
            return null;
        }));
        r.put("/workGroup/removeUsers.action", q -> groupEdit(q, (g, ids) -> {
            for (String id : ids) {
                if (role(g, id) == 2) {
                    return "不能移除群主";
                }
            }
            g.getJSONArray("members").removeIf(m -> ids.contains(((JSONObject) m).getString("userId")));
            return null;
        }));
        r.put("/workGroup/addAdmins.action", q -> groupEdit(q, (g, ids) -> setRole(g, ids, 1)));
        r.put("/workGroup/removeAdmins.action", q -> groupEdit(q, (g, ids) -> setRole(g, ids, 0)));
        r.put("/workGroup/rename.action", q -> {
            JSONObject g = store.find("groups", "id", q.s("workGroupId"));
            if (g == null || role(g, q.uid()) < 1) {
                return fail("只有群主和管理员可以修改群名称");
            }
            if (q.s("newName").trim().isEmpty()) {
                return fail("群组名称不能为空");
            }
            g.put("name", q.s("newName").trim());
            store.save();
            return ok(null);
        });
        r.put("/workGroup/quitFromWorkGroup.action", q -> {
            JSONObject g = store.find("groups", "id", q.s("workGroupId"));
            String me = q.uid();
            if (g == null || role(g, me) < 0) {
                return fail("您不在该群组中");
            }
            if (role(g, me) == 2) {
                String next = q.s("nextGroupOwner");
                if (role(g, next) != 1) {
                    return fail("请先指定一个管理员作为新群主");
                }
                setRole(g, Arrays.asList(next), 2);
                g.put("owner", next);
            }
            g.getJSONArray("members").removeIf(m -> me.equals(((JSONObject) m).getString("userId")));
            store.save();
            return ok(null);
        });
        r.put("/workGroup/deleteWorkGroup.action", q -> {
            JSONObject g = store.find("groups", "id", q.s("id"));
            if (g == null || role(g, q.uid()) != 2) {
                return fail("只有群主可以解散群组");
            }
            store.remove("groups", x -> x == g);
            store.remove("groupNotices", n -> g.getString("id").equals(n.getString("workgroupid")));
            return ok(null);
        });
        r.put("/workGroup/getQRCodeOfWorkGroup.action", q -> {
            JSONObject g = store.find("groups", "id", q.s("workGroupId"));
            if (g == null) {
                return fail("群组不存在或已解散");
            }
            return new StandInServer.Raw(200, "image/png", Qr.png("workGroup:" + g.getString("id")));
        });
        r.put("/workGroup/applyWorkGroupByQRCode.action", q -> {
            String code = q.s("QRCode");
            JSONObject g = store.find("groups", "id", code.startsWith("workGroup:") ? code.substring(10) : code);
            if (g == null) {
                return fail("二维码无效或群组已解散");
            }
            if (role(g, q.uid()) >= 0) {
                return fail("您已在该群组中");
            }
            addMember(g, q.uid(), 0);
            store.save();
            return ok(groupRow(g, q.uid()));
        });
        r.put("/workGroup/face2face.action", q -> face2face(q, false));
        r.put("/workGroup/face2faceJoin.action", q -> face2face(q, true));
        r.put("/workGroup/saveNotice.action", q -> {
            JSONObject g = store.find("groups", "id", q.s("workgroupid"));
            JSONObject me = q.user();
            if (g == null || me == null || role(g, me.getString("id")) < 1) {
                return fail("只有群主和管理员可以发布公告");
            }
            // a notice that carries the id of one of the group's notices (pinned, unpinned or edited) replaces it
            JSONObject n = store.find("groupNotices", "id", JSON.parseObject(q.s("notice")).getString("id"));
            if (n != null && g.getString("id").equals(n.getString("workgroupid"))) {
                n.put("notice", q.s("notice"));
                store.save();
                return ok(noticeRow(n));
            }
            n = new JSONObject(true);
            n.put("workgroupid", g.getString("id"));
            n.put("userid", me.getString("id"));
            n.put("notice", q.s("notice"));
            n.put("createtime", System.currentTimeMillis());
            store.insert("groupNotices", n);
            return ok(noticeRow(n));
        });
        r.put("/workGroup/getWorkgroupNotice.action", q -> {
            List<JSONObject> l = store.where("groupNotices", n -> q.s("workGroupid").equals(n.getString("workgroupid")));
            l.sort((a, b) -> Long.compare(b.getLongValue("createtime"), a.getLongValue("createtime")));
            JSONArray out = new JSONArray();
            for (JSONObject n : StandInServer.slice(l, q.i("page", 1), q.i("rows", 0))) {
                out.add(noticeRow(n));
            }
            JSONObject o = ok(out);
            o.put("total", l.size());
            return o;
        });
        r.put("/workGroup/getNotice.action", q -> {
            JSONObject n = store.find("groupNotices", "id", q.s("id"));
            return n == null ? fail("公告不存在或已删除") : ok(noticeRow(n));
        });
        r.put("/workGroup/deleteNotice.action", q -> {
            JSONObject n = store.find("groupNotices", "id", q.s("id"));
            if (n == null) {
                return fail("公告不存在或已删除");
            }
            JSONObject g = store.find("groups", "id", n.getString("workgroupid"));
            if (g != null && role(g, q.uid()) < 1 && !q.uid().equals(n.getString("userid"))) {
                return fail("没有删除权限");
            }
            store.remove("groupNotices", x -> x == n);
            return ok(null);
        });

        // ---- shares of galleries and tasks ----
        r.put("/share/launchShare.action", q -> launch(q, "gallery", ids(q.s("targetUsers")), new ArrayList<>(), q.s("id")));
        r.put("/share/shareByWorkGroupIds.action", q -> launch(q, "gallery", new ArrayList<>(), ids(q.s("workGroupIds")), q.s("ids")));
        r.put("/share/previewShare.action", q -> shareContent(q, q.s("id"), false));
        r.put("/share/previewShareNew.action", q -> shareContent(q, q.s("shareId"), false));
        r.put("/share/previewShareTask.action", q -> shareContent(q, q.s("shareId"), false));
        r.put("/share/acceptShare.action", q -> shareContent(q, q.s("id"), true));
        r.put("/share/acceptShareNew.action", q -> shareContent(q, q.s("shareId"), true));
        r.put("/share/acceptShareTask.action", q -> acceptTask(q));
        r.put("/share/acceptShareInWorkGroup.action", q -> shareContent(q, q.s("shareId"), true));
        r.put("/share/acceptShareInWorkGroupTask.action", q -> acceptTask(q));
        r.put("/share/cancleShare.action", q -> {
            String me = q.uid();
            List<String> ids = ids(q.any("shareIds", "id"));
            int n = 0;
            for (String id : ids) {
                JSONObject s = store.find("shares", "id", id);
                if (s == null || !me.equals(s.getString("owner"))) {
                    continue;
                }
                if (!q.s("userTarget").isEmpty()) {
                    s.getJSONArray("targets").remove(q.s("userTarget"));
                } else {
                    s.put("canceled", true);
                }
                n++;
            }
            store.save();
            return n == 0 ? fail("分享不存在或不是您发起的") : ok(null);
        });
        r.put("/share/getShareList.action", q -> {
            String me = q.uid();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject s : store.where("shares", s -> canSee(s, me) && !s.getBooleanValue("canceled") && !"cloud".equals(s.getString("kind")))) {
                JSONObject c = JSON.parseObject(s.getString("content"));
                JSONObject row = new JSONObject(true);
                row.put("id", s.getString("id"));
                row.put("name", c.getString("name") == null ? c.getString("heading") : c.getString("name"));
                row.put("createtime", s.getString("createtime"));
                row.put("type", str(c, "type"));
                row.put("desc", str(c, "desc"));
                row.put("shape", str(c, "shape"));
                row.put("cloudId", str(c, "cloudId"));
                row.put("vipCloudId", str(c, "vipCloudId"));
                row.put("requestid", str(c, "requestId"));
                row.put("isCollect", 0);
                row.put("isDeleted", 0);
                row.put("lon", c.getDoubleValue("lon"));
                row.put("lat", c.getDoubleValue("lat"));
                rows.add(row);
            }
            return StandInServer.page(rows, q.i("page", 1), q.i("rows", 0));
        });
        r.put("/share/apkShare.action", q -> {
            JSONObject pub = store.find("publish", "fProId", "landwork-cq-hx");
            String path = pub == null ? "" : StandInServer.base + "/" + pub.getString("fPath");
            String html = "<html><head><meta charset=\"utf-8\"></head><body><p>分享：" + q.s("ids")
                    + "</p><p><a href=\"" + path + "\">下载安装</a></p></body></html>";
            return new StandInServer.Raw(200, "text/html;charset=UTF-8", html.getBytes("UTF-8"));
        });

        // ---- shares of cloud queries ----
        r.put("/cloudQueryShare/addOne.action", q -> launch(q, "cloud", ids(q.s("targetUsers")), new ArrayList<>(), q.s("ids")));
        r.put("/cloudQueryShare/addOneToWorkGroups.action", q -> launch(q, "cloud", new ArrayList<>(), ids(q.s("targetUsers")), q.s("ids")));
        r.put("/cloudQueryShare/preview.action", q -> cloudShare(q, false));
        r.put("/cloudQueryShare/accept.action", q -> cloudShare(q, true));
        r.put("/cloudQueryShare/acceptInWorkGroup.action", q -> cloudShare(q, true));
        r.put("/cloudQueryShare/cancel.action", q -> {
            JSONObject s = store.find("shares", "id", q.s("shareId"));
            if (s == null || !q.uid().equals(s.getString("owner"))) {
                return fail("分享不存在或不是您发起的");
            }
            s.put("canceled", true);
            store.save();
            return ok(null);
        });
    }

    // ---- friends ----

    static boolean areFriends(String a, String b) {
        return !store.where("friends", f -> (a.equals(f.getString("a")) && b.equals(f.getString("b")))
                || (b.equals(f.getString("a")) && a.equals(f.getString("b")))).isEmpty();
    }

    static List<String> ids(String s) {
        List<String> out = new ArrayList<>();
        for (String x : s.split("[,;]")) {
            if (!x.trim().isEmpty()) {
                out.add(x.trim());
            }
        }
        return out;
    }

    // ---- groups ----

    /** My role in a group: 2 owner, 1 admin, 0 member, -1 not a member. */
    static int role(JSONObject g, String userId) {
        for (Object o : g.getJSONArray("members")) {
            JSONObject m = (JSONObject) o;
            if (m.getString("userId").equals(userId)) {
                return m.getIntValue("role");
            }
        }
        return -1;
    }

    static void addMember(JSONObject g, String userId, int role) {
        JSONObject m = new JSONObject(true);
        m.put("userId", userId);
        m.put("role", role);
        m.put("createTime", StandInServer.now());
        g.getJSONArray("members").add(m);
    }

    static String setRole(JSONObject g, List<String> ids, int role) {
        for (Object o : g.getJSONArray("members")) {
            JSONObject m = (JSONObject) o;
            if (ids.contains(m.getString("userId")) && (m.getIntValue("role") != 2 || role == 2)) {
                m.put("role", role);
            }
        }
        return null;
    }

    interface GroupChange {
        String apply(JSONObject g, List<String> ids);
    }

    static Object groupEdit(Req q, GroupChange change) {
        JSONObject g = store.find("groups", "id", q.s("workGroupId"));
        if (g == null) {
            return fail("群组不存在或已解散");
        }
        if (role(g, q.uid()) < 1) {
            return fail("只有群主和管理员可以执行此操作");
        }
        String err = change.apply(g, ids(q.s("userIds")));
        if (err != null) {
            return fail(err);
        }
        store.save();
        return ok(null);
    }

    /** Accids of a team's members (the IM relay delivers team messages with it). */
    static List<String> teamAccids(String teamAccid) {
        List<String> out = new ArrayList<>();
        JSONObject g = store.find("groups", "accid", teamAccid);
        if (g != null) {
            for (Object o : g.getJSONArray("members")) {
                JSONObject u = store.find("users", "id", ((JSONObject) o).getString("userId"));
                if (u != null) {
                    out.add(u.getString("accid"));
                }
            }
        }
        return out;
    }

    static JSONObject groupRow(JSONObject g, String me) {
        JSONObject row = new JSONObject(true);
        JSONObject owner = store.find("users", "id", g.getString("owner"));
        row.put("id", g.getString("id"));
        row.put("name", g.getString("name"));
        row.put("accid", g.getString("accid"));
        row.put("createTime", g.getLongValue("createTime"));
        row.put("myRole", Math.max(0, role(g, me)));
        row.put("owner", g.getString("owner"));
        row.put("ownerName", str(owner, "rname"));
        row.put("orgIdOfOwner", str(owner, "depId"));
        row.put("orgNameOfOwner", str(owner, "dept"));
        row.put("picNum", store.where("shares", s -> s.getJSONArray("groups").contains(g.getString("id"))).size());
        StringBuilder some = new StringBuilder();
        int n = 0;
        for (Object o : g.getJSONArray("members")) {
            JSONObject u = store.find("users", "id", ((JSONObject) o).getString("userId"));
            if (u != null && n++ < 4) {
                some.append(some.length() > 0 ? "," : "").append(str(u, "rname"));
            }
        }
        row.put("someOfmembers", some.toString());
        row.put("state", g.getIntValue("state"));
        return row;
    }

    static JSONObject noticeRow(JSONObject n) {
        JSONObject u = store.find("users", "id", n.getString("userid"));
        JSONObject row = new JSONObject(true);
        row.put("id", n.getString("id"));
        row.put("createtime", n.getLongValue("createtime"));
        row.put("userid", n.getString("userid"));
        row.put("rname", str(u, "rname"));
        row.put("imgUrl", str(u, "imgUrl"));
        row.put("notice", n.getString("notice"));
        String serverpath = "";
        try {
            JSONArray list = JSON.parseObject(n.getString("notice")).getJSONArray("list");
            if (list != null && !list.isEmpty()) {
                Object first = list.get(0);
                serverpath = first instanceof JSONObject ? str((JSONObject) first, "serverpath") : String.valueOf(first);
            }
        } catch (Exception ignored) {
        }
        row.put("serverpath", serverpath);
        return row;
    }

    /** Face to face: people at most 1 km apart who typed the same code in the last 10 minutes. */
    static Object face2face(Req q, boolean join) {
        JSONObject me = q.user();
        if (me == null) {
            return fail(NOT_LOGGED_IN);
        }
        String code = q.s("code");
        double lon = q.d("lon", 0), lat = q.d("lat", 0);
        long now = System.currentTimeMillis();
        store.remove("face2face", f -> now - f.getLongValue("time") > 10 * 60 * 1000
                || f.getString("userId").equals(me.getString("id")));
        JSONObject mine = new JSONObject(true);
        mine.put("userId", me.getString("id"));
        mine.put("code", code);
        mine.put("lon", lon);
        mine.put("lat", lat);
        mine.put("time", now);
        store.insert("face2face", mine);
        List<JSONObject> near = store.where("face2face", f -> code.equals(f.getString("code"))
                && CloudApi.distance(lon, lat, f.getDoubleValue("lon"), f.getDoubleValue("lat")) < 1000);
        if (!join) {
            JSONArray out = new JSONArray();
            for (JSONObject f : near) {
                JSONObject u = store.find("users", "id", f.getString("userId"));
                if (u != null) {
                    out.add(person(u));
                }
            }
            return ok(out);
        }
        JSONObject g = null;
        for (JSONObject x : store.where("groups", x -> ("f2f:" + code).equals(x.getString("f2f")))) {
            g = x;
        }
        if (g == null) {
            g = new JSONObject(true);
            g.put("id", store.newId());
            g.put("name", "面对面群组" + code);
            g.put("accid", "t" + g.getString("id"));
            g.put("owner", me.getString("id"));
            g.put("createTime", now);
            g.put("state", 1);
            g.put("f2f", "f2f:" + code);
            g.put("members", new JSONArray());
            store.insert("groups", g);
        }
        for (JSONObject f : near) {
            if (role(g, f.getString("userId")) < 0) {
                addMember(g, f.getString("userId"), g.getString("owner").equals(f.getString("userId")) ? 2 : 0);
            }
        }
        store.save();
        return ok(groupRow(g, me.getString("id")));
    }

    // ---- shares ----

    static boolean canSee(JSONObject s, String me) {
        if (me.equals(s.getString("owner")) || s.getJSONArray("targets").contains(me)) {
            return true;
        }
        for (Object gid : s.getJSONArray("groups")) {
            JSONObject g = store.find("groups", "id", gid);
            if (g != null && role(g, me) >= 0) {
                return true;
            }
        }
        return false;
    }

    static Object launch(Req q, String kind, List<String> users, List<String> groups, String resource) {
        JSONObject me = q.user();
        if (me == null) {
            return fail(NOT_LOGGED_IN);
        }
        if (users.isEmpty() && groups.isEmpty()) {
            return fail("请选择分享对象");
        }
        JSONObject s = new JSONObject(true);
        s.put("kind", kind);
        s.put("owner", me.getString("id"));
        s.put("targets", new JSONArray(new ArrayList<>(users)));
        s.put("groups", new JSONArray(new ArrayList<>(groups)));
        s.put("resource", resource);
        s.put("sharetype", q.s("sharetype"));
        s.put("createtime", StandInServer.now());
        String image = "";
        if ("cloud".equals(kind)) {
            JSONArray clouds = new JSONArray();
            for (String id : ids(resource)) {
                // the app names a query by its requestId (all its records), or a record by its id
                for (JSONObject c : store.where("cloudQueries", x -> id.equals(x.getString("id")) || id.equals(x.getString("requestId")))) {
                    clouds.add(c.getString("id"));
                    if (image.isEmpty()) {
                        image = str(c, "image");
                    }
                }
            }
            if (clouds.isEmpty()) {
                return fail("云查询记录不存在");
            }
            s.put("clouds", clouds);
        } else {
            String info = q.s("appBasicInfo");
            JSONObject c;
            try {
                c = JSON.parseObject(info);
            } catch (Exception e) {
                return fail("分享内容格式错误");
            }
            if (c == null) {
                return fail("分享内容不能为空");
            }
            s.put("content", c.toJSONString());
            image = firstMedia(c);
        }
        store.insert("shares", s);
        JSONObject row = new JSONObject(true);
        row.put("id", s.getString("id"));
        row.put("image", image.isEmpty() || image.startsWith("http") ? image : ObjectStore.localUrl(image));
        JSONObject o = ok(StandInServer.arr(row));
        o.put("rows", StandInServer.arr(row));
        return o;
    }

    static String firstMedia(Object o) {
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            if (!str(j, "serverpath").isEmpty()) {
                return str(j, "serverpath");
            }
            for (Object v : j.values()) {
                String s = firstMedia(v);
                if (!s.isEmpty()) {
                    return s;
                }
            }
        } else if (o instanceof JSONArray) {
            for (Object v : (JSONArray) o) {
                String s = firstMedia(v);
                if (!s.isEmpty()) {
                    return s;
                }
            }
        }
        return "";
    }

    static Object shareContent(Req q, String shareId, boolean accept) {
        JSONObject s = store.find("shares", "id", shareId);
        String me = q.uid();
        if (s == null || s.getBooleanValue("canceled")) {
            return fail("该分享已被取消");
        }
        if (!canSee(s, me)) {
            return fail("您无权查看该分享");
        }
        JSONObject c = JSON.parseObject(s.getString("content"));
        c.put("shareId", s.getString("id"));
        if (accept) {
            JSONArray acc = s.getJSONArray("accepted");
            if (acc == null) {
                acc = new JSONArray();
                s.put("accepted", acc);
            }
            if (!acc.contains(me)) {
                acc.add(me);
            }
            store.save();
        }
        return ok(c);
    }

    /** A daily task accepted: the receiver keeps it as one of his 调查执法 records (one per project it came from), as the app saves it. */
    static Object acceptTask(Req q) {
        JSONObject o = (JSONObject) shareContent(q, q.s("shareId"), true);
        JSONObject prj = o.getJSONObject("data") == null ? null : o.getJSONObject("data").getJSONObject("prj");
        if (prj != null && store.where("sharedTasks", t -> q.uid().equals(t.getString("userid")) && str(prj, "prj_fromid").equals(t.getString("fromId"))).isEmpty()) {
            JSONObject t = new JSONObject(true);
            t.put("userid", q.uid());
            t.put("bizId", "6");
            t.put("fromId", str(prj, "prj_fromid"));
            t.put("shape", str(prj.getJSONObject("tb"), "tb_shape")); // the parcel the receiver's copy uploads, unless redrawn
            t.put("shareId", q.s("shareId"));
            store.insert("sharedTasks", t);
        }
        return o;
    }

    static Object cloudShare(Req q, boolean accept) {
        JSONObject s = store.find("shares", "id", q.s("shareId"));
        String me = q.uid();
        if (s == null || s.getBooleanValue("canceled")) {
            return fail("该分享已被取消");
        }
        if (!canSee(s, me)) {
            return fail("您无权查看该分享");
        }
        JSONArray out = new JSONArray();
        Map<String, String> copies = new LinkedHashMap<>();
        for (Object id : s.getJSONArray("clouds")) {
            JSONObject c = store.find("cloudQueries", "id", id);
            if (c == null) {
                continue;
            }
            if (accept && !me.equals(c.getString("owner"))) {
                // the receiver gets an own copy of the record, pointing at the same result package
                JSONObject copy = (JSONObject) c.clone();
                copy.put("id", store.newId());
                copy.put("owner", me);
                copy.put("shareId", s.getString("id"));
                String rel = copies.get(c.getString("relId"));
                copy.put("relId", rel != null ? rel : copy.getString("id"));
                copies.put(c.getString("id"), copy.getString("id"));
                store.insert("cloudQueries", copy);
                c = copy;
            }
            JSONObject row = CloudApi.cloudRow(c);
            row.put("shareId", s.getString("id"));
            out.add(row);
        }
        return ok(out);
    }
}
