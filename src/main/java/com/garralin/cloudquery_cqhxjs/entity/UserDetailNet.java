/*
 * Models a nested user-detail record whose data object carries account, device and department
 * fields plus a list of roles, each role holding its own list of rights. Reading goes getData,
 * then getRoles on the DataBean, then getRights on each RoleBean. Any of these steps can return
 * null if that part was never set. Nothing here validates or converts values: each getter returns
 * exactly what its setter stored.
 */
package com.garralin.cloudquery_cqhxjs.entity;

import java.util.List;

public class UserDetailNet {

    /**
     * data is null until setData runs, and calling getData().getRoles() before then throws
     * NullPointerException, so check it first.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * DataBean is a static nested class, as are RoleBean and RightBean, so each can be created
     * without an enclosing UserDetailNet instance, for example by reflection-based builders.
     */
    public static class DataBean {

        /**
         * The int fields (id, devicesource, deviceType, hasRoot, isdel, state) read 0 when never
         * set, so a stored 0 cannot be told apart from a missing value.
         */
        private int id;
        private String name;
        private String sjsf;
        private String phone;
        private int devicesource;
        private int deviceType;
        private String deviceId;
        private String producter;
        private String model;
        private int hasRoot;
        /**
         * rname and name are separate strings; neither setter fills the other.
         */
        private String rname;
        private String createTime;
        private int isdel;
        /**
         * opinion, desc, email, sex, bday and approver are typed Object, so any value can be
         * stored in them. Callers must check the runtime type with instanceof before casting, or a
         * ClassCastException follows.
         */
        private Object opinion;
        private String problemTypeNames;
        private Object desc;
        private Object email;
        private Object sex;
        private Object bday;
        private int state;
        private String depId;
        private Object approver;
        /**
         * This refers to the RoleBean declared directly in UserDetailNet below, not a class inside
         * DataBean.
         */
        private List<RoleBean> roles;
        public String getProblemTypeNames() {
			return problemTypeNames;
		}

		public void setProblemTypeNames(String problemTypeNames) {
			this.problemTypeNames = problemTypeNames;
		}

		public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSjsf() {
            return sjsf;
        }

        public void setSjsf(String sjsf) {
            this.sjsf = sjsf;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getDevicesource() {
            return devicesource;
        }

        public void setDevicesource(int devicesource) {
            this.devicesource = devicesource;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getProducter() {
            return producter;
        }

        public void setProducter(String producter) {
            this.producter = producter;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public int getHasRoot() {
            return hasRoot;
        }

        public void setHasRoot(int hasRoot) {
            this.hasRoot = hasRoot;
        }

        public String getRname() {
            return rname;
        }

        public void setRname(String rname) {
            this.rname = rname;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getIsdel() {
            return isdel;
        }

        public void setIsdel(int isdel) {
            this.isdel = isdel;
        }

        public Object getDesc() {
            return desc;
        }

        public void setDesc(Object desc) {
            this.desc = desc;
        }

        /**
         * Returns the stored list itself, so edits through it change this DataBean's roles; it is
         * null when no roles were set.
         */
        public List<RoleBean> getRoles() {
            return roles;
        }

        public void setRoles(List<RoleBean> roles) {
            this.roles = roles;
        }
        public Object getEmail() {
            return email;
        }

        public void setEmail(Object email) {
            this.email = email;
        }

        public Object getSex() {
            return sex;
        }

        public void setSex(Object sex) {
            this.sex = sex;
        }

        public Object getBday() {
            return bday;
        }

        public void setBday(Object bday) {
            this.bday = bday;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getDepId() {
            return depId;
        }

        public void setDepId(String depId) {
            this.depId = depId;
        }

        public Object getApprover() {
            return approver;
        }

        public void setApprover(Object approver) {
            this.approver = approver;
        }
        public Object getOpinion() {
            return opinion;
        }

        public void setOpinion(Object opinion) {
            this.opinion = opinion;
        }
    }

    /**
     * A role entry whose id is a String, unlike DataBean's int id, so role ids are compared with
     * equals rather than ==.
     */
    public static class RoleBean {

        private String id;
        private String name;
        private String tag;
        private String desc;
        /**
         * rights is null until setRights is called, so a role may report null or an empty list;
         * callers should check both.
         */
        private List<RightBean> rights;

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

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public List<RightBean> getRights() {
            return rights;
        }

        public void setRights(List<RightBean> rights) {
            this.rights = rights;
        }
    }

    /**
     * A single right with id, name and code, all strings, reached only through RoleBean.getRights.
     */
    public static class RightBean {

        private String id;
        private String name;
        private String code;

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

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
