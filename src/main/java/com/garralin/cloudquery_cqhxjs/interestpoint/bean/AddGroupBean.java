/*
 * Holds the result of creating a favourite group: one data object with the new group's id and
 * creation time.
 */
package com.garralin.cloudquery_cqhxjs.interestpoint.bean;

/**
 * 新建收藏分组返回：{data:{id,createTime}}
 */
public class AddGroupBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }
    /**
     * createTime is a long here, while the groups in InterestBeanNet keep it as a String.
     */
    public static class DataBean {
        private String id;
        private long createTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

    }
}
