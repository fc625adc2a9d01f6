// Stand-in for the AMap search SDK (com.amap.api.services.help.Inputtips): input tips from the web service
// /v3/assistant/inputtips (see core.ServiceSettings).
package com.amap.api.services.help;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int code);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        ServiceSettings.async(() -> {
            JSONObject answer = ServiceSettings.get("/v3/assistant/inputtips", "keywords", query.keyword, "city", query.city,
                    "location", query.location == null ? null : query.location.toString());
            final List<Tip> tips = new ArrayList<>();
            if (answer != null) {
                for (Object o : answer.getJSONArray("tips")) {
                    JSONObject t = (JSONObject) o;
                    Tip tip = new Tip();
                    tip.setID(t.getString("id"));
                    tip.setName(t.getString("name"));
                    tip.setDistrict(t.getString("district"));
                    tip.setAddress(t.getString("address"));
                    tip.setTypeCode(t.getString("typecode"));
                    tip.setPostion(LatLonPoint.parse(t.getString("location")));
                    tips.add(tip);
                }
            }
            ServiceSettings.onMain(() -> {
                if (listener != null) {
                    listener.onGetInputtips(tips, answer == null ? 1804 : 1000);
                }
            });
        });
    }

}
