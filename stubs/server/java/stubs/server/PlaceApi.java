// Stand-in server: AMap's search web service as the app's AMap search stand-in (stubs/java/com/amap/api/services)
// calls it at the setting cloudquery.amapapi, answering from the stand-in's own place data (tables/places.json,
// locations in GCJ-02 as AMap gives them) and its regions (tables/regions.json): /v3/place/around (keyword near
// a point, nearest first, pages), /v3/place/detail (a place by id), /v3/assistant/inputtips (tips: districts,
// then places), /v3/config/district (districts by name, their centres). Answers in AMap's form, status "1".
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.server.StandInServer.store;

public class PlaceApi {

    static void register(Map<String, StandInServer.Api> r) {
        r.put("/v3/place/around", q -> {
            List<JSONObject> found = near(q, store.where("places", p -> p.getString("name").contains(q.s("keywords"))));
            int offset = Math.max(1, q.i("offset", 20)), page = Math.max(1, q.i("page", 1));
            JSONArray pois = new JSONArray();
            pois.addAll(found.subList(Math.min(found.size(), (page - 1) * offset), Math.min(found.size(), page * offset)));
            return answer("pois", pois).fluentPut("count", String.valueOf(found.size()));
        });
        r.put("/v3/place/detail", q -> {
            JSONArray pois = new JSONArray();
            pois.addAll(store.where("places", p -> p.getString("id").equals(q.s("id"))));
            return answer("pois", pois).fluentPut("count", String.valueOf(pois.size()));
        });
        r.put("/v3/assistant/inputtips", q -> {
            JSONArray tips = new JSONArray();
            for (JSONObject d : districts(q.s("keywords"))) {
                tips.add(new JSONObject().fluentPut("id", "").fluentPut("name", d.getString("name"))
                        .fluentPut("district", d.getString("name")).fluentPut("adcode", d.getString("adcode"))
                        .fluentPut("location", "").fluentPut("address", "").fluentPut("typecode", "190104"));
            }
            for (JSONObject p : near(q, store.where("places", p -> p.getString("name").contains(q.s("keywords"))))) {
                tips.add(new JSONObject().fluentPut("id", p.getString("id")).fluentPut("name", p.getString("name"))
                        .fluentPut("district", "重庆市" + p.getString("adname")).fluentPut("location", p.getString("location"))
                        .fluentPut("address", p.getString("address")).fluentPut("typecode", p.getString("typecode")));
            }
            return answer("tips", tips).fluentPut("count", String.valueOf(tips.size()));
        });
        r.put("/v3/config/district", q -> {
            JSONArray out = new JSONArray();
            out.addAll(districts(q.s("keywords")));
            return answer("districts", out).fluentPut("count", String.valueOf(out.size()));
        });
    }

    static JSONObject answer(String key, JSONArray list) {
        return new JSONObject().fluentPut("status", "1").fluentPut("info", "OK").fluentPut("infocode", "10000").fluentPut(key, list);
    }

    /** Regions whose name holds the word, as AMap districts (name, adcode, centre "lon,lat", level). */
    static List<JSONObject> districts(String word) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : store.where("regions", g -> !word.isEmpty() && g.getString("name").contains(word))) {
            out.add(new JSONObject().fluentPut("name", g.getString("name")).fluentPut("adcode", g.getString("code"))
                    .fluentPut("center", g.getString("x") + "," + g.getString("y")).fluentPut("level", g.getIntValue("level") == 3 ? "district" : "city"));
        }
        return out;
    }

    /** The places, each with its distance in metres from the request's location ("lon,lat"), nearest first. */
    static List<JSONObject> near(Req q, List<JSONObject> places) {
        String[] c = q.s("location").split(",");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : places) {
            JSONObject row = (JSONObject) p.clone();
            if (c.length == 2) {
                String[] l = p.getString("location").split(",");
                double dx = (Double.parseDouble(l[0]) - Double.parseDouble(c[0])) * 111320 * Math.cos(Math.toRadians(Double.parseDouble(c[1])));
                double dy = (Double.parseDouble(l[1]) - Double.parseDouble(c[1])) * 110540;
                row.put("distance", String.valueOf((int) Math.round(Math.sqrt(dx * dx + dy * dy))));
            }
            out.add(row);
        }
        out.sort((a, b) -> Integer.compare(a.getIntValue("distance"), b.getIntValue("distance")));
        return out;
    }
}
