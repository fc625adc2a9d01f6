/*
 * Holds the criteria for listing galleries: filter field entities, filter strings, and the field
 * and direction to sort by. Nothing here applies them; callers read the getters. A new instance
 * sorts on f_lastmodifytime in DESC order until the setters change that.
 */
package com.garralin.cloudquery_cqhxjs.gallery.bean;

import com.garralin.cloudquery_cqhxjs.configtask.db.bean.FilterFieldEntity;

import java.util.List;

public class FilterBean {
    private List<FilterFieldEntity> fieldEntityList;
    private List<String> filters;
    private SortField sortField = SortField.f_lastmodifytime;
    private SortInfo sort = SortInfo.DESC;

    /**
     * The constant names use the same spelling as the f_lastmodifytime and f_name keys that
     * Gallery.getOperJsonString writes.
     */
    public enum SortField{
        f_lastmodifytime,
        f_name
    }

    public enum SortInfo{
        ASC,
        DESC
    }

    public List<FilterFieldEntity> getFieldEntityList() {
        return fieldEntityList;
    }

    public List<String> getFilters() {
        return filters;
    }

    public SortInfo getSort() {
        return sort;
    }

    public SortField getSortField() {
        return sortField;
    }

    public void setFieldEntityList(List<FilterFieldEntity> fieldEntityList) {
        this.fieldEntityList = fieldEntityList;
    }

    public void setFilters(List<String> filters) {
        this.filters = filters;
    }

    public void setSort(SortInfo sort) {
        this.sort = sort;
    }

    public void setSortField(SortField sortField) {
        this.sortField = sortField;
    }
}
