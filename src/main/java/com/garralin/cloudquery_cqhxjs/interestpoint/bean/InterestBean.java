/*
 * Holds one named group of saved map points together with the points themselves, as plain
 * getter/setter beans with no validation. The group and its nested point type both implement
 * Serializable, so a whole group, point list included, can travel as an Intent extra. The group
 * fragment does this when it opens the detail screen.
 */
package com.garralin.cloudquery_cqhxjs.interestpoint.bean;

import java.io.Serializable;
import java.util.List;

public class InterestBean implements Serializable{
    private String groupId;
    private String groupName;
    private int icon;
    private int isDel;
    private String creatGroupTime;
    /**
     * May be null; the group list screen shows a null list as zero points. Every element must be
     * Serializable for the enclosing bean to serialize, which the nested point type satisfies.
     */
    private List<InterestPointBean> intPoints;

    public String getCreatGroupTime() {
        return creatGroupTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getIcon() {
        return icon;
    }

    public List<InterestPointBean> getIntPoints() {
        return intPoints;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setCreatGroupTime(String creatGroupTime) {
        this.creatGroupTime = creatGroupTime;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setIntPoints(List<InterestPointBean> intPoints) {
        this.intPoints = intPoints;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    /**
     * Static, so points can be created and serialized on their own without an enclosing group
     * instance. A point carries its own groupName string rather than a reference back to its
     * group.
     */
    public static class InterestPointBean implements Serializable{
        private String pointId;
        /**
         * Coordinates are plain doubles with no range check; a point whose setters were never
         * called reads 0.0 for both.
         */
        private double lon;
        private double lat;
        private String groupName;
        private String creatTime;
        private String name;
        private int drawbleIndex;
        /**
         * Kept as an int rather than a boolean, like the group's isDel; nothing in these beans
         * gives any value a meaning.
         */
        private int isDel;

        private String city;
        private String cityName;
        private boolean isSelect;

        public String getCity() {
            return city;
        }

        public String getCityName() {
            return cityName;
        }

        public String getCreatTime() {
            return creatTime;
        }

        public int getDrawbleIndex() {
            return drawbleIndex;
        }

        public String getGroupName() {
            return groupName;
        }

        public int getIsDel() {
            return isDel;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public String getName() {
            return name;
        }

        public String getPointId() {
            return pointId;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public void setCreatTime(String creatTime) {
            this.creatTime = creatTime;
        }

        public void setDrawbleIndex(int drawbleIndex) {
            this.drawbleIndex = drawbleIndex;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setIsDel(int isDel) {
            this.isDel = isDel;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPointId(String pointId) {
            this.pointId = pointId;
        }

        /**
         * The parameter is named select, so the assignment needs no this qualifier. The field
         * keeps its isSelect name, while the accessor pair is isSelect()/setSelect().
         */
        public void setSelect(boolean select) {
            isSelect = select;
        }
    }


}
