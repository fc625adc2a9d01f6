/*
 * Holds a list of operation records and turns each record's stored JSON text into a Gallery or a
 * Media object. A record's objtype selects the parser: getGallery works only when it is 1 and
 * getMedia only when it is 3, so for any record at most one of the two can return non-null. Both
 * parse the data string and read each field under a short key when that key exists, or else under
 * an alternative key, mostly the same name with an "f_" prefix. Both return null when the
 * identifying ids are empty or parsing throws. Neither caches its result, so each call parses data
 * again.
 */
package com.garralin.cloudquery_cqhxjs.gallery.netbean;

import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_cqhxjs.app.GwJSONObject;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作记录列表
 */
public class OperRecordListNetBean {

    /**
     * Records of the list; null until setData assigns it, since the field has no initializer.
     */
    private List<OperRecordNetBean> data;

    public List<OperRecordNetBean> getData() {
        return data;
    }

    public void setData(List<OperRecordNetBean> data) {
        this.data = data;
    }

    /**
     * 单条操作记录实体
     */
    public static class OperRecordNetBean {

        private String id; // 操作记录id
        private String data; // 操作的目标数据
        private String objid;
        /**
         * Decides which parser accepts this record: getGallery needs 1 and getMedia needs 3, and
         * any other value makes both return null.
         */
        private int objtype;
        private String opttime;
        private int opttype;
        private int optori;
        private String optuserid;
        private String parentobjid;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getObjid() {
            return objid;
        }

        public void setObjid(String objid) {
            this.objid = objid;
        }

        public int getObjtype() {
            return objtype;
        }

        public void setObjtype(int objtype) {
            this.objtype = objtype;
        }

        public String getOpttime() {
            return opttime;
        }

        public void setOpttime(String opttime) {
            this.opttime = opttime;
        }

        public int getOpttype() {
            return opttype;
        }

        public void setOpttype(int opttype) {
            this.opttype = opttype;
        }

        public int getOptori() {
            return optori;
        }

        public void setOptori(int optori) {
            this.optori = optori;
        }

        public String getOptuserid() {
            return optuserid;
        }

        public void setOptuserid(String optuserid) {
            this.optuserid = optuserid;
        }

        public String getParentobjid() {
            return parentobjid;
        }

        public void setParentobjid(String parentobjid) {
            this.parentobjid = parentobjid;
        }

        /**
         * 获取相册对象
         */
        public Gallery getGallery() {
            // Stays null unless objtype is 1, data is non-empty and a non-empty id is found, so
            // callers get null for every other record.
            Gallery gallery = null;
            if (objtype == 1) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        // Malformed JSON text makes this constructor throw JSONException, which
                        // the catch below turns into a null result.
                        JSONObject d = new JSONObject(data);
                        GwJSONObject obj = new GwJSONObject(d);
                        if (obj != null){
                            String id = "";
                            // The id is read from "id" when that key exists, else from "f_id"; the
                            // same has-then-fallback pattern repeats for nearly every field below.
                            if (obj.has("id")) {
                                id = obj.getString("id", "null", "");
                            } else {
                                id = obj.getString("f_id", "null", "");
                            }

                            // Without a non-empty id no Gallery is built and null is returned.
                            if (!TextUtils.isEmpty(id)) {
                                gallery = new Gallery();
                                gallery.setId(id);
                                if (obj.has("createtime")){
                                    gallery.setCreatTime(obj.getString("createtime", "null", ""));
                                } else {
                                    gallery.setCreatTime(obj.getString("f_createtime", "null", ""));
                                }
                                // Last-modify time comes from "time" or else "f_lastmodifytime",
                                // so the two forms of this key differ by more than the prefix.
                                if (obj.has("time")){
                                    gallery.setLastModifyTime(obj.getString("time", "null", ""));
                                } else {
                                    gallery.setLastModifyTime(obj.getString("f_lastmodifytime", "null", ""));
                                }
                                // When no modify time was found, the creation time is copied in,
                                // so a record without a modify time shows its creation time in
                                // both fields.
                                if (TextUtils.isEmpty(gallery.getLastModifyTime())) {
                                    gallery.setLastModifyTime(gallery.getCreatTime());
                                }
                                if (obj.has("type")){
                                    gallery.setType(obj.getString("type", "null", ""));
                                } else {
                                    gallery.setType(obj.getString("f_type", "null", ""));
                                }
                                if (obj.has("desc")){
                                    gallery.setDesc(obj.getString("desc", "null", ""));
                                } else {
                                    gallery.setDesc(obj.getString("f_desc", "null", ""));
                                }
                                if (obj.has("shape")){
                                    gallery.setShape(obj.getString("shape", "null", ""));
                                } else {
                                    gallery.setShape(obj.getString("f_shape", "null", ""));
                                }
                                if (obj.has("cloudId")){
                                    gallery.setCloudId(obj.getString("cloudId", "null", ""));
                                } else {
                                    gallery.setCloudId(obj.getString("f_cloudId", "null", ""));
                                }
                                if (obj.has("vipCloudId")){
                                    gallery.setVipCloudId(obj.getString("vipCloudId", "null", ""));
                                } else {
                                    gallery.setVipCloudId(obj.getString("f_vipCloudId", "null", ""));
                                }
                                // The web cloud id is read from "myCloudId" or, failing that, from
                                // "f_webCloudId".
                                if (obj.has("myCloudId")){
                                    gallery.setWebCloudId(obj.getString("myCloudId", "null", ""));
                                } else {
                                    gallery.setWebCloudId(obj.getString("f_webCloudId", "null", ""));
                                }
                                // The request id comes only from "f_requestid"; there is no
                                // short-key form.
                                String requestid = "";
                                if (obj.has("f_requestid")){
                                    requestid = obj.getString("f_requestid", "null", "");
                                }
                                gallery.setRequestId(requestid);
                                // An empty request id falls back to the cloud id, then to the web
                                // cloud id; e.g. with f_requestid absent, cloudId empty and
                                // myCloudId "w1", the request id becomes "w1", and if all three
                                // are empty it stays empty.
                                if (TextUtils.isEmpty(gallery.getRequestId())) {
                                    if (!TextUtils.isEmpty(gallery.getCloudId())) {
                                        gallery.setRequestId(gallery.getCloudId());
                                    } else if (!TextUtils.isEmpty(gallery.getWebCloudId())) {
                                        gallery.setRequestId(gallery.getWebCloudId());
                                    }
                                }
                                // Coordinates and mj use GwJSONObject's single-argument getters,
                                // not the three-argument getString used for the text fields.
                                if (obj.has("lon")){
                                    gallery.setLon(obj.getDouble("lon"));
                                } else {
                                    gallery.setLon(obj.getDouble("f_lon"));
                                }
                                if (obj.has("lat")){
                                    gallery.setLat(obj.getDouble("lat"));
                                } else {
                                    gallery.setLat(obj.getDouble("f_lat"));
                                }
                                if (obj.has("mj")){
                                    gallery.setMj(obj.getString("mj"));
                                } else {
                                    gallery.setMj(obj.getString("f_mj"));
                                }
                                if (obj.has("name")){
                                    gallery.setName(obj.getString("name", "null", ""));
                                } else {
                                    gallery.setName(obj.getString("f_name", "null", ""));
                                }
                                // The gallery name comes from "heading" or "f_GalleryName",
                                // separate from the name field above, which uses "name" or
                                // "f_name".
                                if (obj.has("heading")){
                                    gallery.setGalleryName(obj.getString("heading", "null", ""));
                                } else {
                                    gallery.setGalleryName(obj.getString("f_GalleryName", "null", ""));
                                }
                                // The from id is read only from "shareId", with no "f_"
                                // alternative.
                                gallery.setFromId(obj.getString("shareId", "null", ""));
                                // The gallery type is an int taken from "ori" or else
                                // "f_gallery_type".
                                if (obj.has("ori")){
                                    gallery.setGalleryType(obj.getInt("ori"));
                                } else {
                                    gallery.setGalleryType(obj.getInt("f_gallery_type"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // a partially parsed gallery is not returned
                        gallery = null;
                        // Only JSONException reaches this handler; other exceptions thrown while
                        // reading fields propagate to the caller, whereas getMedia catches every
                        // Exception.
                        e.printStackTrace();
                        Log.e("haha", "getGallery: " + e.getMessage());
                    }
                }
            }
            return gallery;
        }

        /**
         * 获取媒体或图像对象
         */
        public Media getMedia() {
            // Stays null unless objtype is 3, data is non-empty, and both the media id and its
            // gallery id are found.
            Media media = null;
            if (objtype == 3) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject d = new JSONObject(data);
                        GwJSONObject obj = new GwJSONObject(d);
                        if (obj != null){
                            String id = "";
                            if (obj.has("id")) {
                                id = obj.getString("id", "null", "");
                            } else {
                                id = obj.getString("f_id", "null", "");
                            }

                            // The gallery id comes from "galleryid" or "f_galleryid" and is stored
                            // as the media's gallery-or-daily-task id.
                            String gid = "";
                            if (obj.has("galleryid")) {
                                gid = obj.getString("galleryid", "null", "");
                            } else {
                                gid = obj.getString("f_galleryid", "null", "");
                            }

                            // Both ids must be non-empty; e.g. an id "m1" with an empty gallery id
                            // gives null.
                            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(gid)) {
                                media = new Media();
                                media.setId(id);
                                media.setGalleryOrDailyTaskId(gid);
                                if (obj.has("type")){
                                    media.setType(obj.getInt("type"));
                                } else {
                                    media.setType(obj.getInt("f_type"));
                                }
                                if (obj.has("time")){
                                    media.setTime(obj.getString("time", "null", ""));
                                } else {
                                    media.setTime(obj.getString("f_time", "null", ""));
                                }

                                if (obj.has("lon")){
                                    media.setLon(obj.getDouble("lon"));
                                } else {
                                    media.setLon(obj.getDouble("f_lon"));
                                }
                                if (obj.has("lat")){
                                    media.setLat(obj.getDouble("lat"));
                                } else {
                                    media.setLat(obj.getDouble("f_lat"));
                                }
                                if (obj.has("azimuth")){
                                    media.setAzimuth(obj.getString("azimuth", "null", ""));
                                } else {
                                    media.setAzimuth(obj.getString("f_azimuth", "null", ""));
                                }
                                if (obj.has("pitch")){
                                    media.setPitch(obj.getString("pitch", "null", ""));
                                } else {
                                    media.setPitch(obj.getString("f_pitch", "null", ""));
                                }
                                if (obj.has("shape")){
                                    media.setShape(obj.getString("shape", "null", ""));
                                } else {
                                    media.setShape(obj.getString("f_shape", "null", ""));
                                }
                                if (obj.has("videorecord")){
                                    media.setVideorecord(obj.getString("videorecord", "null", ""));
                                } else {
                                    media.setVideorecord(obj.getString("f_videorecord", "null", ""));
                                }
                                // Time length and size are read as ints, and the size is then
                                // widened to double for setMediaSize, e.g. 2048 becomes 2048.0.
                                if (obj.has("mediatimelength")){
                                    media.setTimeLength(obj.getInt("mediatimelength"));
                                } else {
                                    media.setTimeLength(obj.getInt("f_mediatimelength"));
                                }
                                if (obj.has("mediasize")){
                                    media.setMediaSize((double) obj.getInt("mediasize"));
                                } else {
                                    media.setMediaSize((double) obj.getInt("f_mediasize"));
                                }
                                // Server path: "serverpath" when that key exists; otherwise
                                // "f_downloadurl", and if that gives an empty string,
                                // "f_serverpath"; e.g. f_downloadurl empty and f_serverpath
                                // "a/b.jpg" gives "a/b.jpg".
                                String path = "";
                                if (obj.has("serverpath")){
                                    path = obj.getString("serverpath", "null", "");
                                } else {
                                    path = obj.getString("f_downloadurl", "null", "");
                                    if (TextUtils.isEmpty(path)) {
                                        path = obj.getString("f_serverpath", "null", "");
                                    }
                                }
                                media.setServerpath(path);
                                // mark and typetype are set only when their keys exist, so a
                                // missing key leaves the Media's own values; mark is true only for
                                // the value 1, so 0 or 2 give false.
                                if (obj.has("mark")){
                                    media.setMark(obj.getInt("mark") == 1);
                                }
                                if (obj.has("typetype")){
                                    media.setTypeType(obj.getInt("typetype"));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // a partially parsed media is not returned
                        media = null;
                        // Because this handler catches every Exception, any failure while reading
                        // fields also results in null.
                        e.printStackTrace();
                        Log.e("haha", "getMedia: " + e.getMessage());
                    }
                }
            }
            return media;
        }


    }
}
