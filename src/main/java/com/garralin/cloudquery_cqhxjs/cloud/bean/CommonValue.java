/*
 * Holds up to four field beans in numbered slots alongside a field count, fieldNums. The
 * constructor or setFieldNums sets the count, and each slot has its own setter. Nothing here ties
 * the count to how many slots are filled, and an unset slot returns null.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean;

public class CommonValue {
    private int fieldNums;
    private FieldsBean fieldValue1;
    private FieldsBean fieldValue2;
    private FieldsBean fieldValue3;
    private FieldsBean fieldValue4;

    /**
     * Leaves all four slots null; only the count is stored.
     */
    public CommonValue(int fieldNums) {
        this.fieldNums = fieldNums;
    }

    public int getFieldNums() {
        return fieldNums;
    }

    public FieldsBean getFieldValue1() {
        return fieldValue1;
    }

    public FieldsBean getFieldValue2() {
        return fieldValue2;
    }

    public FieldsBean getFieldValue3() {
        return fieldValue3;
    }

    public FieldsBean getFieldValue4() {
        return fieldValue4;
    }

    public void setFieldNums(int fieldNums) {
        this.fieldNums = fieldNums;
    }

    public void setFieldValue1(FieldsBean fieldValue1) {
        this.fieldValue1 = fieldValue1;
    }

    public void setFieldValue2(FieldsBean fieldValue2) {
        this.fieldValue2 = fieldValue2;
    }

    public void setFieldValue3(FieldsBean fieldValue3) {
        this.fieldValue3 = fieldValue3;
    }

    public void setFieldValue4(FieldsBean fieldValue4) {
        this.fieldValue4 = fieldValue4;
    }
}
