// Stand-in server: accounts - login (password, SMS, token), registration, password and
// profile changes, regions and organisations, the config center, and the object-store settings.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubs.server.StandInServer.fail;
import static stubs.server.StandInServer.ok;
import static stubs.server.StandInServer.store;

public class UserApi {

    static final SecureRandom RANDOM = new SecureRandom();
    static final String NOT_LOGGED_IN = "登录已失效，请重新登录";

    static void register(Map<String, StandInServer.Api> r) {
        r.put("/security/loginMobileSthx.action", UserApi::loginPassword);
        r.put("/security/loginMobilePhoneSthx.action", UserApi::loginSms);
        r.put("/security/loginMobileImei.action", UserApi::loginToken);
        r.put("/login/sendsmscodeSthx", q -> sendLoginCode(q));
        // WeChat OAuth (setting cloudquery.weixinapi; the WeChat app is not rebuilt): the code WeChat hands
        // back is taken to be the openid of a WeChat account bound to a user (users' wxOpenid, wxUnionid)
        r.put("/sns/oauth2/access_token", q -> {
            // Real WeChat requires appid, secret and grant_type with the code and accepts each
            // code only once. This stub ignores those parameters, and a bound account's code works
            // on every call. Its success answer carries only access_token and openid, without the
            // expires_in, refresh_token and scope fields that WeChat returns.
            JSONObject u = store.find("users", "wxOpenid", q.s("code"));
            return u == null ? wx("errcode", 40029, "errmsg", "invalid code") : wx("access_token", "wx" + u.getString("wxOpenid"), "openid", u.getString("wxOpenid"));
        });
        r.put("/sns/userinfo", q -> {
            // Real WeChat accepts only an access token it issued for that openid. Here any token
            // equal to "wx" plus the openid passes. The answer carries only nickname and unionid,
            // without the openid, sex, headimgurl and location fields that WeChat's userinfo
            // returns.
            JSONObject u = q.s("access_token").equals("wx" + q.s("openid")) ? store.find("users", "wxOpenid", q.s("openid")) : null;
            return u == null ? wx("errcode", 40001, "errmsg", "invalid credential") : wx("nickname", u.getString("rname"), "unionid", u.getString("wxUnionid"));
        });
        r.put("/login/sendsmscode", q -> sendLoginCode(q));
        r.put("/security/getUserPswtip.action", q -> {
            JSONObject u = byName(q.s("username"));
            return u == null ? fail("用户不存在") : ok(u.getString("pswtip") == null ? "" : u.getString("pswtip"));
        });
        r.put("/security/sendVertifyCode2.action", q -> {
            String phone = q.s("phone");
            if (!phone.matches("1\\d{10}")) {
                return fail("手机号格式不正确");
            }
            if (store.find("users", "tel", phone) != null) {
                return fail("该手机号已注册");
            }
            return sendCode(phone, "register");
        });
        r.put("/security/register1.action", UserApi::registerUser);
        r.put("/security/sendVertifyCode.action", q -> {
            JSONObject u = byName(q.s("userName"));
            if (u == null) {
                return fail("用户不存在");
            }
            if (!q.s("phone").equals(u.getString("tel"))) {
                return fail("手机号与账号绑定的手机号不一致");
            }
            return sendCode(q.s("phone"), "reset");
        });
        r.put("/security/resetPassWord.action", q -> {
            JSONObject u = byName(q.s("userName"));
            if (u == null || !q.s("phone").equals(u.getString("tel"))) {
                return fail("用户名与手机号不匹配");
            }
            if (!checkCode(q.s("phone"), "reset", q.s("code"), q.s("passWord").isEmpty())) {
                return fail("验证码错误或已过期");
            }
            if (!q.s("passWord").isEmpty()) {
                u.put("pwdMd5", q.s("passWord"));
                u.put("pwdTime", System.currentTimeMillis());
                if (!q.s("pswtip").isEmpty()) {
                    u.put("pswtip", q.s("pswtip"));
                }
                dropSessions(u.getString("id"));
                store.save();
            }
            return ok(null);
        });
        r.put("/security/changePassword.action", q -> {
            JSONObject u = q.s("username").isEmpty() ? q.user() : byName(q.s("username")); // the account named, else the session's
            if (u == null) {
                return fail("用户不存在");
            }
            if (!sameMd5(u.getString("pwdMd5"), q.s("oldPassword"))) {
                return fail("原密码错误");
            }
            u.put("pwdMd5", q.s("password"));
            u.put("pwdTime", System.currentTimeMillis());
            if (!q.s("pswtip").isEmpty()) {
                u.put("pswtip", q.s("pswtip"));
            }
            store.save();
            return ok(null);
        });
        r.put("/security/updateUserInfo.action", q -> {
            JSONObject u = q.user();
            if (u == null) {
                return fail(NOT_LOGGED_IN);
            }
            String[][] map = {{"phone", "tel"}, {"regionCode", "regionCode"}, {"depId", "depId"}, {"post", "post"},
                    {"desc", "desc"}, {"business", "business"}, {"qqNumber", "qqNumber"}};
            for (String[] m : map) {
                if (q.p.containsKey(m[0]) && !"null".equals(q.p.get(m[0]))) {
                    u.put(m[1], q.s(m[0]));
                }
            }
            if (q.p.containsKey("depId")) {
                JSONObject org = store.find("orgs", "id", q.s("depId"));
                u.put("dept", org == null ? "" : org.getString("name"));
            }
            if (q.p.containsKey("regionCode")) {
                JSONObject reg = store.find("regions", "code", q.s("regionCode"));
                u.put("regionName", reg == null ? "" : reg.getString("name"));
            }
            store.save();
            return ok(null);
        });
        r.put("/security/sendVertifyCode3.action", q -> phoneChangeCode(q));
        r.put("/security/sendVertifyCode3Sthx.action", q -> phoneChangeCode(q));
        r.put("/security/renewPhoneNum.action", UserApi::renewPhone);
        r.put("/security/renewPhoneNumSthx.action", UserApi::renewPhone);
        r.put("/user/modifyUserRname.do", q -> {
            JSONObject u = store.find("users", "id", q.s("id").isEmpty() ? q.uid() : q.s("id"));
            if (u == null || !u.getString("id").equals(q.uid())) {
                return fail("只能修改自己的姓名");
            }
            if (q.s("rname").trim().isEmpty()) {
                return fail("姓名不能为空");
            }
            u.put("rname", q.s("rname").trim());
            store.save();
            return ok(null);
        });
        r.put("/user/uploadUserImgUrl.action", q -> {
            JSONObject u = q.user();
            if (u == null) {
                return fail(NOT_LOGGED_IN);
            }
            u.put("imgUrl", q.s("url"));
            store.save();
            return ok(q.s("url"));
        });
        r.put("/security/getTitleEnum.action", q -> {
            JSONObject data = new JSONObject(true);
            for (JSONObject t : store.all("titles")) {
                data.put(t.getString("id"), t.getString("name"));
            }
            return ok(data);
        });
        r.put("/security/getQRCodeById.action", q -> {
            JSONObject u = store.find("users", "id", q.s("userId"));
            if (u == null) {
                return fail("用户不存在");
            }
            return new StandInServer.Raw(200, "image/png", Qr.png(u.getString("id")));
        });
        r.put("/security/getUserInfo.action", q -> {
            JSONObject u = null; // the search field takes an id, IM account, account name or phone number
            for (String k : new String[] {"id", "accid", "username", "tel"}) {
                u = u == null ? store.find("users", k, q.s("userId")) : u;
            }
            if (u == null) {
                return ok("null"); // nobody: empty data (as SurveyLogic reads it), the app shows its own "no such user"
            }
            JSONObject info = new JSONObject(true);
            info.put("userId", u.getString("id"));
            info.put("userRefName", u.getString("rname"));
            info.put("post", str(u, "post"));
            info.put("company", str(u, "dept"));
            info.put("phoneNumber", str(u, "tel"));
            info.put("desc", str(u, "desc"));
            info.put("gender", str(u, "sex"));
            info.put("myFriend", String.valueOf(SocialApi.areFriends(q.uid(), u.getString("id"))));
            info.put("business", str(u, "business"));
            info.put("accid", u.getString("accid"));
            info.put("imgUrl", str(u, "imgUrl"));
            return ok(info.toJSONString());
        });
        r.put("/security/applyRegion.action", q -> {
            JSONObject u = q.user();
            if (u == null) {
                return fail(NOT_LOGGED_IN);
            }
            JSONObject reg = store.find("regions", "code", q.s("regionCode"));
            if (reg == null) {
                return fail("行政区不存在");
            }
            JSONArray regs = u.getJSONArray("regions");
            if (regs == null) {
                regs = new JSONArray();
                u.put("regions", regs);
            }
            if (regs.contains(reg.getString("code"))) {
                return fail("已拥有该行政区权限");
            }
            regs.add(reg.getString("code"));
            store.save();
            return ok(null);
        });
        r.put("/userManager/unregister.json", q -> {
            JSONObject u = q.user();
            if (u == null) {
                return fail(NOT_LOGGED_IN);
            }
            String id = u.getString("id");
            store.remove("users", x -> id.equals(x.getString("id")));
            store.remove("friends", x -> id.equals(x.getString("a")) || id.equals(x.getString("b")));
            dropSessions(id);
            return ok(null);
        });
        r.put("/login/loginQRCode.do", q -> {
            if (q.user() == null) {
                return fail(NOT_LOGGED_IN);
            }
            if (q.s("key").isEmpty()) {
                return fail("二维码无效");
            }
            JSONObject rec = new JSONObject();
            rec.put("key", q.s("key"));
            rec.put("userId", q.uid());
            rec.put("time", StandInServer.now());
            store.insert("qrLogins", rec);
            return ok(null);
        });

        // regions, organisations, roles
        r.put("/region/queryByPcode.json", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject g : store.where("regions", x -> q.s("pCode").equals(x.getString("pcode")))) {
                out.add(g);
            }
            return ok(out);
        });
        r.put("/region/queryAllRegion.json", q -> ok(store.all("regions")));
        r.put("/organization/getOrganizationByRegionName.action", q -> {
            List<JSONObject> l = orgs(q.s("sjsf"), q.s("keyWord"), q.s("orgType"));
            return ok(StandInServer.slice(l, q.i("page", 1), q.i("rows", 0)));
        });
        r.put("/organization/getLikelyParentOrg.action", q -> {
            String region = q.s("sjsf");
            JSONObject reg = store.find("regions", "code", region);
            // the parent organisations sit in the regions above the chosen one
            List<JSONObject> l = orgs(reg == null ? "" : reg.getString("pcode"), q.s("keyWord"), q.s("orgType"));
            l.addAll(orgs(region, q.s("keyWord"), q.s("orgType")));
            return StandInServer.page(l, q.i("page", 1), q.i("rows", 0));
        });
        r.put("/organization/getOrganizationByKeyWord.action", q -> ok(orgs("", q.s("keyWord"), "")));
        r.put("/organization/getOrgInRegion.action", q -> {
            String region = "1".equals(q.s("regionCode")) ? "" : q.s("regionCode");
            for (JSONObject o : store.all("orgs")) {
                if (o.getString("name").equals(q.s("orgName").trim())
                        && (region.isEmpty() || region.equals(o.getString("regionCode")))) {
                    return ok(o);
                }
            }
            return ok("");
        });
        r.put("/organization/getColleaguesOfNotUsed.json", q -> colleaguesNotUsed(q));
        r.put("/organization/getColleaguesOfNotUsedForApp.json", q -> colleaguesNotUsed(q));
        r.put("/role/getRoleList.json", q -> ok(store.all("roles")));

        // object store and temporary URLs
        r.put("/sts/applyOSSWritePermission.action", q -> {
            if (q.user() == null) {
                return fail(NOT_LOGGED_IN);
            }
            JSONObject id = new JSONObject(true);
            id.put("ossType", "huawei");
            id.put("accessKeyId", "local-" + q.uid());
            id.put("accessKeySecret", q.session);
            id.put("token", q.session);
            // The app reads objects at http://{bucket}.{endPoint}/{key}; with this endpoint that is
            // http://local.@127.0.0.1:PORT/{key} (user part "local.", host 127.0.0.1). The OBS
            // client (type huawei) puts virtual-host style to https://local.@127.0.0.1:PORT/{key}:
            // the same address over TLS, which Front answers on the same port. (An OSS client can't
            // be served: it needs an endpoint with "http://" for plain HTTP, which breaks the read
            // URL, and refuses https to an IP.)
            id.put("bucket", ObjectStore.BUCKET);
            id.put("endPoint", "@127.0.0.1:" + StandInServer.port);
            JSONObject o = ok(null);
            o.put("identify", id.toJSONString());
            return o;
        });
        r.put("/tempUrl/getUrl.action", q -> ok(ObjectStore.localUrl(q.s("sourceUrl"))));

        // config center
        r.put("/t/app/publish/findUpdate", q -> {
            JSONObject pub = store.find("publish", "fProId", q.s("proId"));
            if (pub == null) {
                return fail("没有该产品的发布信息");
            }
            JSONObject d = (JSONObject) pub.clone();
            d.put("fPath", StandInServer.base + "/" + pub.getString("fPath"));
            return ok(d);
        });
        r.put("/t/appconfig/findByRegionAndProId", q -> {
            if (q.s("proId").isEmpty()) {
                return fail("proId不能为空");
            }
            JSONObject d = new JSONObject(true);
            d.put("fRegion", q.s("region"));
            d.put("fProId", q.s("proId"));
            d.put("fServerurl", StandInServer.base);
            return ok(d.toJSONString());
        });
        r.put("/t/app/publish/apkPath", q -> {
            JSONObject pub = store.find("publish", "fProId", q.s("proId"));
            if (pub == null) {
                return fail("没有该产品的发布信息");
            }
            return new StandInServer.Raw(200, "image/png", Qr.png(StandInServer.base + "/" + pub.getString("fPath")));
        });
    }

    // ---- login ----

    /** WeChat's own answer (no envelope). */
    static JSONObject wx(String k1, Object v1, String k2, Object v2) {
        JSONObject o = new JSONObject(true);
        o.put(k1, v1);
        o.put(k2, v2);
        return o;
    }

    static Object loginPassword(Req q) {
        // type 1: WeChat login, the password is the WeChat unionid of the bound account
        boolean wx = "1".equals(q.s("type"));
        JSONObject u = wx ? store.find("users", "wxUnionid", q.s("password")) : byName(q.s("username"));
        if (u == null) {
            return fail("1");
        }
        if (!wx && !sameMd5(u.getString("pwdMd5"), q.s("password"))) {
            return fail("2");
        }
        return loginAnswer(q, u);
    }

    static Object loginSms(Req q) {
        String code = q.s("verifyCode");
        if (code.length() != 6) {
            return fail("验证码不能为空,且长度必须是6位！");
        }
        JSONObject u = store.find("users", "tel", q.s("phoneNumber"));
        if (u == null) {
            return fail("1");
        }
        if (!checkCode(q.s("phoneNumber"), "login", code, false)) {
            // the text LoginActivity tells from other failures (any other one means "go offline")
            return fail("短信验证码不正确！");
        }
        return loginAnswer(q, u);
    }

    static Object loginToken(Req q) {
        JSONObject u = store.find("users", "tel", q.s("phoneNumber"));
        if (u == null) {
            return fail("1");
        }
        if (q.s("token").isEmpty() || !q.s("token").equals(u.getString("token"))) {
            return fail("token已过期");
        }
        return loginAnswer(q, u);
    }

    static Object loginAnswer(Req q, JSONObject u) {
        if ("6".equals(u.getString("state"))) {
            return fail("6");
        }
        if (u.getString("token") == null) {
            u.put("token", UUID.randomUUID().toString().replace("-", ""));
        }
        u.put("lastLogin", StandInServer.now());
        u.put("imei", q.s("imei"));
        q.login(u);
        JSONObject o = ok(null);
        o.put("message", "登录成功");
        o.put("uistoken", q.session);
        o.put("accid", u.getString("accid"));
        o.put("token", u.getString("token"));
        o.put("userId", u.getString("id"));
        o.put("username", u.getString("username"));
        o.put("rname", str(u, "rname"));
        o.put("tel", str(u, "tel"));
        o.put("imgUrl", str(u, "imgUrl"));
        JSONArray roles = new JSONArray();
        for (String id : str(u, "roleIds").split(",")) {
            JSONObject role = store.find("roles", "id", id.trim());
            if (role != null) {
                roles.add(role);
            }
        }
        o.put("roles", roles);
        o.put("regionCode", str(u, "regionCode"));
        o.put("dept", str(u, "dept"));
        o.put("orgId", str(u, "depId"));
        o.put("post", str(u, "post"));
        o.put("business", str(u, "business"));
        o.put("qqNumber", str(u, "qqNumber"));
        o.put("desc", str(u, "desc"));
        o.put("userLevel", u.getIntValue("userLevel"));
        o.put("regionName", str(u, "regionName"));
        o.put("sjsf", str(u, "regionCode"));
        o.put("problemTypeNames", str(u, "problemTypeNames"));
        o.put("edit", u.getIntValue("edit"));
        o.put("isNew", u.containsKey("lastLogin0") ? 0 : 1);
        u.put("lastLogin0", true);
        o.put("newAnswer", (int) MiscApi.newAnswers(u.getString("id")));
        JSONArray regions = new JSONArray();
        JSONArray taskInfos = new JSONArray();
        JSONArray codes = u.getJSONArray("regions");
        JSONObject home = store.find("regions", "code", str(u, "regionCode"));
        if (codes != null) {
            for (Object c : codes) {
                JSONObject reg = store.find("regions", "code", c);
                if (reg != null) {
                    regions.add(reg);
                }
                for (JSONObject ti : store.where("regionData", x -> c.toString().equals(x.getString("xzqdm")))) {
                    JSONObject t = (JSONObject) ti.clone();
                    t.put("domain", StandInServer.base);
                    taskInfos.add(t);
                }
            }
        }
        o.put("regions", regions);
        o.put("taskInfos", taskInfos);
        JSONObject center = new JSONObject();
        center.put("centerX", home == null ? 106.55 : home.getDoubleValue("x"));
        center.put("centerY", home == null ? 29.56 : home.getDoubleValue("y"));
        o.put("centerPoint", center);
        long maxAge = 180L * 24 * 3600 * 1000;
        o.put("outTime", u.getLongValue("pwdTime") > 0 && System.currentTimeMillis() - u.getLongValue("pwdTime") > maxAge);
        store.save();
        return o;
    }

    // ---- SMS codes (the gateway is this server's log) ----

    static Object sendLoginCode(Req q) {
        String phone = q.s("phoneNumber");
        if (store.find("users", "tel", phone) == null) {
            return fail("该手机号未注册");
        }
        return sendCode(phone, "login");
    }

    static Object phoneChangeCode(Req q) {
        if (q.user() == null) {
            return fail(NOT_LOGGED_IN);
        }
        if (store.find("users", "tel", q.s("phone")) != null) {
            return fail("该手机号已被使用");
        }
        return sendCode(q.s("phone"), "phone");
    }

    static Object sendCode(String phone, String purpose) {
        if (phone.isEmpty()) {
            return fail("手机号不能为空");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        store.remove("smsCodes", x -> phone.equals(x.getString("phone")) && purpose.equals(x.getString("purpose")));
        JSONObject c = new JSONObject();
        c.put("phone", phone);
        c.put("purpose", purpose);
        c.put("code", code);
        c.put("time", System.currentTimeMillis());
        store.insert("smsCodes", c);
        StandInServer.log("SMS to " + phone + " (" + purpose + "): 验证码 " + code + "，10分钟内有效");
        return ok(null);
    }

    /** Checks a code sent within 10 minutes; keep leaves it valid for a following step. */
    static boolean checkCode(String phone, String purpose, String code, boolean keep) {
        JSONObject c = null;
        for (JSONObject x : store.where("smsCodes", x -> phone.equals(x.getString("phone")) && purpose.equals(x.getString("purpose")))) {
            c = x;
        }
        if (c == null || !c.getString("code").equals(code.trim())
                || System.currentTimeMillis() - c.getLongValue("time") > 10 * 60 * 1000) {
            return false;
        }
        if (!keep) {
            JSONObject used = c;
            store.remove("smsCodes", x -> x == used);
        }
        return true;
    }

    static Object renewPhone(Req q) {
        JSONObject u = q.user();
        if (u == null) {
            return fail(NOT_LOGGED_IN);
        }
        if (!checkCode(q.s("newPhoneNum"), "phone", q.s("verifyCode"), false)) {
            return fail("验证码错误或已过期");
        }
        u.put("tel", q.s("newPhoneNum"));
        store.save();
        return ok(null);
    }

    // ---- registration ----

    static Object registerUser(Req q) {
        String name = q.s("name").trim();
        if (name.isEmpty() || q.s("password").isEmpty()) {
            return fail("用户名和密码不能为空");
        }
        if (byName(name) != null) {
            return fail("用户名已存在");
        }
        if (store.find("users", "tel", q.s("phone")) != null) {
            return fail("该手机号已注册");
        }
        if (!checkCode(q.s("phone"), "register", q.s("vertify"), false)) {
            return fail("验证码错误或已过期");
        }
        JSONObject org = store.find("orgs", "id", q.s("depNo"));
        if (org == null && !q.any("depName", "postId").isEmpty()) {
            // an organisation of that name in that region is the same one (e.g. 社会公众)
            String orgName = q.any("depName", "postId"), orgRegion = q.any("sjsf", "bizRegion");
            List<JSONObject> same = store.where("orgs", o -> orgName.equals(o.getString("name")) && orgRegion.equals(o.getString("regionCode")));
            org = same.isEmpty() ? null : same.get(0);
        }
        if (org == null && !q.any("depName", "postId").isEmpty()) {
            org = new JSONObject(true);
            org.put("name", q.any("depName", "postId"));
            org.put("code", "");
            org.put("pid", q.s("parentDepNo"));
            org.put("regionCode", q.any("sjsf", "bizRegion"));
            org.put("level", "4");
            org.put("orgType", "社会公众");
            org.put("description", "");
            org.put("email", "");
            org.put("phone", q.s("phone"));
            org.put("registerTime", StandInServer.now());
            org.put("state", "1");
            store.insert("orgs", org);
        }
        JSONObject u = new JSONObject(true);
        u.put("id", store.newId());
        u.put("username", name);
        u.put("pwdMd5", q.s("password"));
        u.put("pwdTime", System.currentTimeMillis());
        u.put("rname", q.s("rname"));
        u.put("tel", q.s("phone"));
        u.put("roleIds", q.s("roleIds"));
        u.put("regionCode", q.s("sjsf"));
        JSONObject reg = store.find("regions", "code", q.s("sjsf"));
        u.put("regionName", reg == null ? "" : reg.getString("name"));
        // a public user (10007) names the regions of his work in bizRegion
        JSONArray regs = new JSONArray();
        for (String c : q.any("bizRegion", "sjsf").split(",")) {
            if (!c.trim().isEmpty()) {
                regs.add(c.trim());
            }
        }
        u.put("regions", regs);
        u.put("depId", org == null ? "" : org.getString("id"));
        u.put("dept", org == null ? "" : org.getString("name"));
        u.put("post", "");
        u.put("accid", "u" + u.getString("id"));
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
        u.put("state", "1");
        u.put("registerTime", StandInServer.now());
        store.insert("users", u);
        StandInServer.log("registered user " + name + " (" + u.getString("id") + ")");
        JSONObject o = ok(u.getString("id"));
        o.put("message", "注册成功");
        return o;
    }

    // ---- helpers ----

    static List<JSONObject> orgs(String region, String keyWord, String orgType) {
        return store.where("orgs", o -> (region.isEmpty() || region.equals(o.getString("regionCode")))
                && (keyWord.isEmpty() || o.getString("name").contains(keyWord))
                && (orgType.isEmpty() || orgType.equals(o.getString("orgType")) || "全部".equals(orgType)));
    }

    static Object colleaguesNotUsed(Req q) {
        JSONObject me = q.user();
        if (me == null) {
            return fail(NOT_LOGGED_IN);
        }
        // colleagues of my organisation who have never logged in from the app
        JSONArray out = new JSONArray();
        for (JSONObject u : store.where("users", x -> str(me, "depId").equals(str(x, "depId"))
                && !x.containsKey("lastLogin") && !x.getString("id").equals(me.getString("id")))) {
            out.add(person(u));
        }
        return StandInServer.page(out, q.i("page", 1), q.i("rows", 0));
    }

    static JSONObject byName(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        JSONObject u = store.find("users", "username", name);
        return u != null ? u : store.find("users", "tel", name);
    }

    static void dropSessions(String userId) {
        store.remove("sessions", s -> userId.equals(s.getString("userId")));
    }

    /** The person record the contact lists read. */
    static JSONObject person(JSONObject u) {
        JSONObject p = new JSONObject(true);
        p.put("id", u.getString("id"));
        p.put("rname", str(u, "rname"));
        p.put("name", str(u, "username"));
        p.put("username", str(u, "username"));
        p.put("sex", str(u, "sex"));
        p.put("depId", str(u, "dept"));
        p.put("desc", str(u, "desc"));
        p.put("post", str(u, "post"));
        p.put("phone", str(u, "tel"));
        p.put("business", str(u, "business"));
        p.put("accid", str(u, "accid"));
        p.put("roleIds", str(u, "roleIds"));
        p.put("imgUrl", str(u, "imgUrl"));
        return p;
    }

    static String str(JSONObject o, String k) {
        String v = o == null ? null : o.getString(k);
        return v == null ? "" : v;
    }

    /** MD5 as the app computes it (hex of the positive BigInteger, leading zeros dropped). */
    public static String md5(String s) {
        try {
            MessageDigest d = MessageDigest.getInstance("MD5");
            return new BigInteger(1, d.digest(s.getBytes("UTF-8"))).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean sameMd5(String a, String b) {
        if (a == null || b == null || b.isEmpty()) {
            return false;
        }
        return a.replaceFirst("^0+", "").equalsIgnoreCase(b.replaceFirst("^0+", ""));
    }
}
