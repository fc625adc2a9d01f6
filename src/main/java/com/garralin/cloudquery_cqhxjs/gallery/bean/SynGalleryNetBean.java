/*
 * Models a paged reply. At the top level it holds a total, a status and message, and a list of
 * rows. Each row is a record with place names, position, sharing and ownership fields, and its own
 * list of media entries. Field names and types mirror the reply's keys. The entry type's field
 * names equal the keys that Media.getShareJson writes, apart from fileId, typetype and rname,
 * which it lacks.
 */
package com.garralin.cloudquery_cqhxjs.gallery.bean;

import java.util.List;

public class SynGalleryNetBean {

    /**
     * Taken as given from the reply. Nothing ties it to rows.size(), and rows stays null until
     * setRows is called.
     */
    private int total;
    private String message;
    /**
     * Kept as a String, so compare it with equals rather than as a number.
     */
    private String status;
    private List<RowsBean> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    /**
     * One record row; it is a static nested class, so it can be built without a reply instance.
     */
    public static class RowsBean {

        private String city;
        /**
         * cloudId, myCloudId and vipCloudId are three separate strings on each row; this class
         * stores them independently and relates none of them.
         */
        private String cloudId;
        private String county;
        private String createtime;
        private String deleteTime;
        private String desc;
        private String heading;
        private String id;
        /**
         * isCollect and isDeleted are ints, not booleans; their codes are not defined in this
         * class.
         */
        private int isCollect;
        private int isDeleted;
        private double lat;
        private double lon;
        private String mj;
        private String myCloudId;
        private String name;
        private String province;
        private String requestId;
        private String shape;
        private String shareId;
        private String shareType;
        private String shareUser;
        /**
         * time is a long while createtime is a String, so the row's two time fields need different
         * handling.
         */
        private long time;
        /**
         * type is a String here, whereas the ListBean entry and Media both use an int type.
         */
        private String type;
        private String uploadStr;
        private String userid;
        private String username;
        private String villiage;
        private String vipCloudId;
        /**
         * A plain boolean that defaults to false; nothing in this class sets it.
         */
        private boolean needUpload;
        /**
         * Media entries of the row; the list is null until setList is called, so check it before
         * iterating.
         */
        private List<ListBean> list;

        public boolean isNeedUpload() {
            return needUpload;
        }

        public void setNeedUpload(boolean needUpload) {
            this.needUpload = needUpload;
        }

        public String getVipCloudId() {
            return vipCloudId;
        }

        public void setVipCloudId(String vipCloudId) {
            this.vipCloudId = vipCloudId;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCloudId() {
            return cloudId;
        }

        public void setCloudId(String cloudId) {
            this.cloudId = cloudId;
        }

        public String getCounty() {
            return county;
        }

        public void setCounty(String county) {
            this.county = county;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        /**
         * The field is a String, but this getter is declared to return Object, so callers need a
         * cast to use it as text.
         */
        public Object getDeleteTime() {
            return deleteTime;
        }

        public void setDeleteTime(String deleteTime) {
            this.deleteTime = deleteTime;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getHeading() {
            return heading;
        }

        public void setHeading(String heading) {
            this.heading = heading;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getIsCollect() {
            return isCollect;
        }

        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }

        public int getIsDeleted() {
            return isDeleted;
        }

        public void setIsDeleted(int isDeleted) {
            this.isDeleted = isDeleted;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public String getMj() {
            return mj;
        }

        public void setMj(String mj) {
            this.mj = mj;
        }

        public String getMyCloudId() {
            return myCloudId;
        }

        public void setMyCloudId(String myCloudId) {
            this.myCloudId = myCloudId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public String getShape() {
            return shape;
        }

        public void setShape(String shape) {
            this.shape = shape;
        }

        public String getShareId() {
            return shareId;
        }

        public void setShareId(String shareId) {
            this.shareId = shareId;
        }

        public String getShareType() {
            return shareType;
        }

        public void setShareType(String shareType) {
            this.shareType = shareType;
        }

        public String getShareUser() {
            return shareUser;
        }

        public void setShareUser(String shareUser) {
            this.shareUser = shareUser;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUploadStr() {
            return uploadStr;
        }

        public void setUploadStr(String uploadStr) {
            this.uploadStr = uploadStr;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getVilliage() {
            return villiage;
        }

        public void setVilliage(String villiage) {
            this.villiage = villiage;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One media entry inside a row; each field mirrors a key that Media.getShareJson writes.
         */
        public static class ListBean {

            private String azimuth;
            private String downloadUrl;
            /**
             * Matches the key Media writes from galleryOrDailyTaskId.
             */
            private String galleryid;
            private String id;
            private double lat;
            private double lon;
            /**
             * Holds the 1 or 0 form that Media writes from its boolean isMark.
             */
            private int mark;
            /**
             * An int here, while Media keeps its size as a double, so a fractional size would not
             * fit this field.
             */
            private int mediasize;
            private int mediatimelength;
            private String pitch;
            private String serverpath;
            private String shape;
            private String time;
            /**
             * An int, matching Media's type field rather than the String type on the enclosing
             * row.
             */
            private int type;
            private String videorecord;

            public String getAzimuth() {
                return azimuth;
            }

            public void setAzimuth(String azimuth) {
                this.azimuth = azimuth;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }

            public void setDownloadUrl(String downloadUrl) {
                this.downloadUrl = downloadUrl;
            }

            public String getGalleryid() {
                return galleryid;
            }

            public void setGalleryid(String galleryid) {
                this.galleryid = galleryid;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public double getLon() {
                return lon;
            }

            public void setLon(double lon) {
                this.lon = lon;
            }

            public int getMark() {
                return mark;
            }

            public void setMark(int mark) {
                this.mark = mark;
            }

            public int getMediasize() {
                return mediasize;
            }

            public void setMediasize(int mediasize) {
                this.mediasize = mediasize;
            }

            public int getMediatimelength() {
                return mediatimelength;
            }

            public void setMediatimelength(int mediatimelength) {
                this.mediatimelength = mediatimelength;
            }

            public String getPitch() {
                return pitch;
            }

            public void setPitch(String pitch) {
                this.pitch = pitch;
            }

            public String getServerpath() {
                return serverpath;
            }

            public void setServerpath(String serverpath) {
                this.serverpath = serverpath;
            }

            public String getShape() {
                return shape;
            }

            public void setShape(String shape) {
                this.shape = shape;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getVideorecord() {
                return videorecord;
            }

            public void setVideorecord(String videorecord) {
                this.videorecord = videorecord;
            }
        }
    }
}
