/*
 * Describes one cloud query item through getters and setters, with nested beans for its image
 * table, its vector table and the vector table's typed fields. Two methods derive display text.
 * setExchangetext builds exchangeText and formatedTime from name and time.
 * FieldsBean.getDisplayValue turns a field's string value into display text chosen by its type.
 * Neither derived value follows later setter calls, so setName and setTime must come before
 * setExchangetext, and it must run again after either changes.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.util.Date;
import java.util.List;

public class CloudQueryItem {
    private String datasource;
    private String displayformat;
    private String displayname;
    private String displaytext;
    private String id;
    private String name;
    private String nodeId;
    private int order;
    private TableContentBean tableContent;
    private TableContentBean tableContentApp;
    private String tablename;
    private String tag;
    private String time;

    public String getDatasource() {
        return this.datasource;
    }

    public String getDisplayformat() {
        return this.displayformat;
    }

    public String getDisplayname() {
        return this.displayname;
    }

    public String getDisplaytext() {
        return this.displaytext;
    }

    //返回客户端实际在用的字段
    private String exchangeText;
    //格式化后的time
    private String formatedTime;
    public String getExchangeText() {
        return this.exchangeText;
    }
    public String getFormatedTime() {
        return this.formatedTime;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    public int getOrder() {
        return this.order;
    }

    public TableContentBean getTableContent() {
        return this.tableContent;
    }

    public TableContentBean getTableContentApp() {
        return this.tableContentApp;
    }

    public String getTablename() {
        return this.tablename;
    }

    public String getTag() {
        return this.tag;
    }

    public String getTime() {
        return this.time;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public void setDisplayformat(String displayformat) {
        this.displayformat = displayformat;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setDisplaytext(String displaytext) {
        this.displaytext = displaytext;
    }

    /**
     * Reads name and time through their getters, so both must be set first; until this runs,
     * exchangeText and formatedTime stay null. An empty or null time makes exchangeText equal to
     * the name and sets formatedTime to "". Otherwise the time string goes to StringUtil.getLong
     * with default 0L, and Date treats the number as epoch milliseconds. The formatted date is
     * then joined to the name with an underscore, so name "A" gives "A_" followed by the formatted
     * date. StringBuilder appends a null name as the text "null".
     */
    public void setExchangetext() {
        if (TextUtils.isEmpty(getTime())) {
            formatedTime = "";
            exchangeText = getName();
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(getName()).append("_");
            String tempStr;
            // If parsing or formatting throws, the raw time string takes the place of the
            // formatted date, and formatedTime keeps whatever value it had before this call.
            try {
                Date date = new Date(StringUtil.getLong(getTime(), 0L));
                tempStr = Constant.SDF_TEMPORAL_EXCHANGE.format(date);
                formatedTime = Constant.SDF_TEMPORAL_EXCHANGE.format(date);
            } catch (Exception e) {
                e.printStackTrace();
                tempStr = getTime();
            }
            builder.append(tempStr);
            exchangeText = builder.toString();
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTableContent(TableContentBean tableContent) {
        this.tableContent = tableContent;
    }

    public void setTableContentApp(TableContentBean tableContentApp) {
        this.tableContentApp = tableContentApp;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Wraps the two table descriptions an item can carry; either one is null when it was never
     * set.
     */
    public static class TableContentBean {
        private ImageTableBean imageTable;
        private VectorTableBean vectorTable;

        public ImageTableBean getImageTable() {
            return imageTable;
        }

        public VectorTableBean getVectorTable() {
            return vectorTable;
        }

        public void setImageTable(ImageTableBean imageTable) {
            this.imageTable = imageTable;
        }

        public void setVectorTable(VectorTableBean vectorTable) {
            this.vectorTable = vectorTable;
        }

        public static class ImageTableBean {
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Describes a vector table by its name, two flags and its list of fields; the list stays
         * null until setFields is called.
         */
        public static class VectorTableBean {
            private String name;
            private boolean showothers;
            private boolean summery;
            private List<FieldsBean> fields;

            public List<FieldsBean> getFields() {
                return fields;
            }

            public String getName() {
                return name;
            }

            public boolean isShowothers() {
                return showothers;
            }

            public boolean isSummery() {
                return summery;
            }

            public void setFields(List<FieldsBean> fields) {
                this.fields = fields;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setShowothers(boolean showothers) {
                this.showothers = showothers;
            }

            public void setSummery(boolean summery) {
                this.summery = summery;
            }

            /**
             * One column of a vector table: its name, display label, grouping flag, a type name
             * and the value kept as a string.
             */
            public static class FieldsBean {
                private String display;
                private boolean group;
                private String name;
                private String type;
                private String value;

                public String getDisplay() {
                    return display;
                }

                /**
                 * Returns null when value or type is null, and also when type is none of the
                 * listed names. Matching is exact, so a type such as "Int" or "Varchar" also gives
                 * null. Int values go through StringUtil.getInt with default 0. Number-like values
                 * go through StringUtil.getDouble with default 0.0 and are then formatted by
                 * Constant.DF_CLOUD_RESULT_DISPLAY. Varchar values are returned as they are.
                 */
                public String getDisplayValue() {
                    String displayValue = null;
                    if (value == null || type == null) {
                        return displayValue;
                    }
                    switch (type) {
                        case "int":
                        case "INT":
                            // 0 + int is integer addition, done before the string concatenation,
                            // so if StringUtil.getInt returns 5 the result is "5", not "05".
                            displayValue = 0 + StringUtil.getInt(value, 0) + "";
                            break;
                        case "double":
                        case "DOUBLE":
                        case "number":
                        case "NUMBER":
                            displayValue = Constant.DF_CLOUD_RESULT_DISPLAY.format(StringUtil.getDouble(value, 0.0));
                            break;
                        case "varchar":
                        case "VARCHAR":
                            displayValue = value;
                            break;
                    }
                    return displayValue;
                }

                public String getName() {
                    return name;
                }

                public String getType() {
                    return type;
                }

                public String getValue() {
                    return value;
                }

                public boolean isGroup() {
                    return group;
                }

                public void setDisplay(String display) {
                    this.display = display;
                }

                public void setGroup(boolean group) {
                    this.group = group;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public void setValue(String value) {
                    this.value = value;
                }
            }
        }
    }
}
