/*
 * Models the feedback-list response as a data list of entries. Each entry holds its text, phone,
 * reply and attachments as plain get/set fields, with no parsing or validation.
 */
package com.garralin.cloudquery_cqhxjs.entity;

import java.util.List;

/**
 * 反馈列表（/feedback/getByCondition）返回的数据
 */
public class FeedBackNet {

    /**
     * Stays null until set, so callers that iterate getData() must handle a missing list.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One feedback entry. It keeps the submitted content with its creation time and the answer
     * with its reply time in the same object.
     */
    public static class DataBean {
        private String id;
        private String content;
        /**
         * Both timestamps are kept as raw strings, so any parsing or formatting happens in the
         * caller.
         */
        private String createtime;
        /**
         * level and status are bare ints whose codes are not defined in this class, and unset
         * values read as 0.
         */
        private int level;
        private int status;
        private String phone;
        private String answer;
        private String replytime;
        /**
         * Each entry carries its own attachment list, which is null when none was set.
         */
        private List<AttachListBean> attachList;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getReplytime() {
            return replytime;
        }

        public void setReplytime(String replytime) {
            this.replytime = replytime;
        }

        public List<AttachListBean> getAttachList() {
            return attachList;
        }

        public void setAttachList(List<AttachListBean> attachList) {
            this.attachList = attachList;
        }

        /**
         * One attachment: an int type code with no meaning defined here, and its URL as a string.
         */
        public static class AttachListBean {
            private int attachType;
            private String attachUrl;

            public int getAttachType() {
                return attachType;
            }

            public void setAttachType(int attachType) {
                this.attachType = attachType;
            }

            public String getAttachUrl() {
                return attachUrl;
            }

            public void setAttachUrl(String attachUrl) {
                this.attachUrl = attachUrl;
            }
        }
    }
}
