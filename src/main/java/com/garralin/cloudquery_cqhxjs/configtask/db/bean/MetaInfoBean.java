/*
 * Holds a field's metadata: a regexp string plus a list of triggers. Each trigger pairs one
 * condition with a list of effects on other fields, in the shape shown by the sample JSON in the
 * comments. Field names, including the spellings jugde, targetFiled and visiable, match the keys
 * in that sample, so keep them aligned with the JSON. Every nested class is static and
 * Serializable, so the whole tree can be serialized from the outer bean down.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

import java.io.Serializable;
import java.util.List;

public class MetaInfoBean implements Serializable {
    /**
     * regexp :
     * triggers : [{"condition":{"type":"normal","value":"='403'","jugde":"DLBM"},"effects":[{"targetFiled":"XZQMC","editable":0,"visiable":0,"value":"'呼和浩特市'"},{"targetFiled":"DLMC","editable":1,"visiable":1,"value":"XZQMC"}]},{"condition":{"type":"normal","value":"='704'","jugde":"LXDM"},"effects":[{"targetFiled":"XZQMC","editable":1,"visiable":1,"value":""},{"targetFiled":"DLMC","editable":1,"visiable":1,"value":""}]}]
     */

    private String regexp;
    /**
     * Null until set; callers iterating it should allow for a missing list.
     */
    private List<TriggersBean> triggers;

    public String getRegexp() {
        return regexp;
    }

    public void setRegexp(String regexp) {
        this.regexp = regexp;
    }

    public List<TriggersBean> getTriggers() {
        return triggers;
    }

    public void setTriggers(List<TriggersBean> triggers) {
        this.triggers = triggers;
    }

    /**
     * One rule: a single condition followed by any number of effects, as in the sample above.
     */
    public static class TriggersBean implements Serializable {
        /**
         * condition : {"type":"normal","value":"='403'","jugde":"DLBM"}
         * effects : [{"targetFiled":"XZQMC","editable":0,"visiable":0,"value":"'呼和浩特市'"},{"targetFiled":"DLMC","editable":1,"visiable":1,"value":"XZQMC"}]
         */

        private ConditionBean condition;
        /**
         * Kept in list order as given; nothing here sorts or removes duplicates.
         */
        private List<EffectsBean> effects;

        public ConditionBean getCondition() {
            return condition;
        }

        public void setCondition(ConditionBean condition) {
            this.condition = condition;
        }

        public List<EffectsBean> getEffects() {
            return effects;
        }

        public void setEffects(List<EffectsBean> effects) {
            this.effects = effects;
        }

        /**
         * Describes what to test: a type, a value expression and the field named in jugde.
         */
        public static class ConditionBean implements Serializable {
            /**
             * type : normal
             * value : ='403'
             * jugde : DLBM
             */

            private String type;
            /**
             * Typed Object, so any value fits. Java serialization of the bean fails unless the
             * stored object is itself Serializable.
             */
            private Object value;
            private String jugde;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public Object getValue() {
                return value;
            }

            public void setValue(Object value) {
                this.value = value;
            }

            public String getJugde() {
                return jugde;
            }

            public void setJugde(String jugde) {
                this.jugde = jugde;
            }
        }

        /**
         * Describes the change made to the field named in targetFiled: whether it can be edited,
         * whether it is shown, and what value it gets.
         */
        public static class EffectsBean implements Serializable {
            /**
             * targetFiled : XZQMC
             * editable : 0
             * visiable : 0
             * value : '呼和浩特市'
             */

            private String targetFiled;
            /**
             * Plain ints, not booleans; the sample uses 0 and 1, and no other values are checked
             * here.
             */
            private int editable;
            private int visiable;
            /**
             * Held as text, unlike ConditionBean.value; in the sample it is either a quoted
             * literal or another field's name.
             */
            private String value;

            public String getTargetFiled() {
                return targetFiled;
            }

            public void setTargetFiled(String targetFiled) {
                this.targetFiled = targetFiled;
            }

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

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
