/*
 * Holds favourite groups with their points in three nested layers: the root list, one DataBean per
 * group and one InterestPointsBean per point. The classes only store values; nothing here filters
 * entries by isDeleted or orders points by drawIndex, so callers decide what those fields mean.
 */
package com.garralin.cloudquery_cqhxjs.interestpoint.bean;

import java.util.List;

/**
 * 服务端的收藏分组及其收藏点（getMyInterestGroups）
 */
public class InterestBeanNet {
    /**
     * Stays null until set, so callers must check it before iterating.
     */
    private List<DataBean> data;

    /**
     * Returns the list itself, so changes made through it change this bean.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }
    /**
     * One favourite group; its createTime is a String, while each point's createTime is a long.
     */
    public static class DataBean {
        private String id;
        private String groupName;
        /**
         * isDefault and isDeleted are kept as raw ints as received; no code here turns them into
         * booleans.
         */
        private int isDefault;
        private int isDeleted;
        private String createTime;
        /**
         * Null until set, like the other object fields.
         */
        private List<InterestPointsBean> interestPoints;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public int getIsDefault() {
            return isDefault;
        }

        public void setIsDefault(int isDefault) {
            this.isDefault = isDefault;
        }

        public int getIsDeleted() {
            return isDeleted;
        }

        public void setIsDeleted(int isDeleted) {
            this.isDeleted = isDeleted;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public List<InterestPointsBean> getInterestPoints() {
            return interestPoints;
        }

        public void setInterestPoints(List<InterestPointsBean> interestPoints) {
            this.interestPoints = interestPoints;
        }

        /**
         * One point of a group, placed by lat and lon as doubles, which stay 0.0 when never set.
         */
        public static class InterestPointsBean {
            private String id;
            private String name;
            private double lat;
            private double lon;
            /**
             * city and cityName are separate strings, the same pair that AddNewInterestPointBean
             * returns when a point is created.
             */
            private String city;
            private String cityName;
            /**
             * Stored as given; nothing here orders points by it.
             */
            private int drawIndex;
            private int isDeleted;
            private long createTime;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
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

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public String getCityName() {
                return cityName;
            }

            public void setCityName(String cityName) {
                this.cityName = cityName;
            }

            public int getDrawIndex() {
                return drawIndex;
            }

            public void setDrawIndex(int drawIndex) {
                this.drawIndex = drawIndex;
            }

            public int getIsDeleted() {
                return isDeleted;
            }

            public void setIsDeleted(int isDeleted) {
                this.isDeleted = isDeleted;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

        }
    }
}
