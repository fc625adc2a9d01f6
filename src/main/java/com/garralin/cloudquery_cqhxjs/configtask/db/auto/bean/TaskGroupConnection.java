/*
 * Models one connection rule parsed from a group's f_connection JSON: a condition plus a list of
 * effects. TaskGroupInfo.getConnection builds lists of these through fastjson, which fills the
 * private fields through the setters. Because of that, the property names here must match the JSON
 * keys or the values stay unset.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean;

import java.util.List;

public class TaskGroupConnection {
    private ConditionBean condition;
    private List<EffectsBean> effects;

    public ConditionBean getCondition() {
        return condition;
    }

    public void setCondition(ConditionBean conditionBean) {
        this.condition = conditionBean;
    }

    public List<EffectsBean> getEffects() {
        return effects;
    }

    public void setEffects(List<EffectsBean> effectsBean) {
        this.effects = effectsBean;
    }

    /**
     * The condition value is typed Object, so it keeps whatever JSON type the source held, such as
     * a string, number or array.
     */
    public static class ConditionBean {
        private String type;
        private String judge;
        private Object value;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getJudge() {
            return judge;
        }

        public void setJudge(String judge) {
            this.judge = judge;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }

    /**
     * Each effect names a target field and a value. The editable and visiable fields are ints, so
     * they stay 0 when the JSON omits them.
     */
    public static class EffectsBean {
        private String targetFiled;
        private String value;
        private int editable;
        private int visiable;

        public int getEditable() {
            return editable;
        }

        public void setEditable(int editable) {
            this.editable = editable;
        }

        public int getVisiable() {
            return visiable;
        }

        public void setVisiable(int visiable) {
            this.visiable = visiable;
        }

        public String getTargetFiled() {
            return targetFiled;
        }

        public void setTargetFiled(String targetFiled) {
            this.targetFiled = targetFiled;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
