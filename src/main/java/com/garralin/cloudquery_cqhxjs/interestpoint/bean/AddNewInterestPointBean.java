/*
 * Holds the result of creating a favourite point: the new point's id together with the city and
 * cityName strings attached to it.
 */
package com.garralin.cloudquery_cqhxjs.interestpoint.bean;

/**
 * 新建收藏点返回：{data:{id,city,cityName}}
 */
public class AddNewInterestPointBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }
    /**
     * All three fields are strings that stay null until set; the getters do no checking.
     */
    public static class DataBean {
        private String id;
        private String city;
        private String cityName;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

    }
}
