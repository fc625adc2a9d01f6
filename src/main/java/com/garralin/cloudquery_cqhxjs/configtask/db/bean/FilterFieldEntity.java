/*
 * Holds a filter's group info plus a list of selectable enum-domain trees, and turns the current
 * selection into a flat list of domains. Selection state lives in the SelectEnumDomain nodes,
 * which this class reads through isSel and getSeledEnumDomains. fieldDicLevel decides whether
 * selected nodes at every level, or at just one level, are returned. copy duplicates each node, so
 * toggling selection in the copy leaves the original's nodes untouched. maxLevel and isExpand are
 * only stored and copied here.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

import android.util.Log;

import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.enumtb.EnumDomain;

import java.util.ArrayList;
import java.util.List;

public class FilterFieldEntity {
    /**
     * Top-level tree nodes, each possibly holding children; null is allowed and makes getSelValues
     * return null.
     */
    private List<SelectEnumDomain> values;
    private TaskGroupInfo groupInfo;
    private int maxLevel;
    /**
     * 0 collects selected domains at every level; any other value keeps only domains whose f_level
     * equals it.
     */
    private int fieldDicLevel;
    private boolean isExpand=true;

    public int getFieldDicLevel() {
        return fieldDicLevel;
    }

    public void setFieldDicLevel(int fieldDicLevel) {
        this.fieldDicLevel = fieldDicLevel;
    }

    /**
     * Stores the given references themselves. maxLevel and fieldDicLevel start at 0, so
     * getSelValues works across all levels until a level is set.
     */
    public FilterFieldEntity(TaskGroupInfo taskGroupInfo, List<SelectEnumDomain> values){
        this.groupInfo=taskGroupInfo;
        this.values=values;
    }
    public boolean isExpand() {
        return isExpand;
    }
    public void setExpand(boolean expand) {
        isExpand = expand;
    }
    public TaskGroupInfo getGroupInfo(){
        return this.groupInfo;
    }
    public void setGroupInfo(TaskGroupInfo taskGroupInfo){
        this.groupInfo=taskGroupInfo;
    }

    public List<SelectEnumDomain> getValues() {
        return values;
    }
    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public void setValues(List<SelectEnumDomain> values) {
        this.values = values;
    }

    /**
     * Null groupInfo or values stay null in the copy; otherwise each node is cloned through its
     * own copy, and the three scalar settings are carried over.
     */
    public FilterFieldEntity copy(){
        TaskGroupInfo info=null;
        if(groupInfo!=null){
            info=groupInfo.copy();
        }
        List<SelectEnumDomain> domains=null;
        if(values!=null){
            domains=new ArrayList<>();
            for(SelectEnumDomain domain:values){
                domains.add(domain.copy());
            }
        }
        FilterFieldEntity filterFieldEntity=new FilterFieldEntity(info,domains);
        filterFieldEntity.setMaxLevel(this.maxLevel);
        filterFieldEntity.setFieldDicLevel(this.fieldDicLevel);
        filterFieldEntity.setExpand(this.isExpand);
        Log.i("haha", "copy: "+filterFieldEntity.toString());
        return filterFieldEntity;
    }
    /**
     * Example with fieldDicLevel 0: a selected top node with a selected child returns both, while
     * an unselected top node contributes nothing, even if its children are selected. The result is
     * empty, not null, when values exist but nothing matches.
     */
    public List<EnumDomain> getSelValues(){
        List<EnumDomain> enumDomains=null;
        if(values!=null){
            enumDomains=new ArrayList<>();
            for(SelectEnumDomain selectEnumDomain:values){
                if(fieldDicLevel==0){
                    if(selectEnumDomain.isSel()){
                        enumDomains.add(selectEnumDomain.getEnumDomain());
                        List<EnumDomain> enumDomainList=selectEnumDomain.getSeledEnumDomains();
                        if(enumDomainList!=null){
                            enumDomains.addAll(enumDomainList);
                        }
                    }
                }else{
                    // The node's EnumDomain must be non-null here, or reading f_level throws. A
                    // node at the target level is returned only when selected, and its children
                    // are then not examined.
                    if(fieldDicLevel==selectEnumDomain.getEnumDomain().f_level){
                        if(selectEnumDomain.isSel()){
                            enumDomains.add(selectEnumDomain.getEnumDomain());
                        }
                    }else{
                        // This branch does not check the top node's own selection. Example:
                        // fieldDicLevel 2, an unselected level-1 node and a selected level-2
                        // child, so the child is returned.
                        List<EnumDomain> enumDomainList=selectEnumDomain.getSeledEnumDomains();
                        if(enumDomainList!=null){
                            for(EnumDomain entity:enumDomainList){
                                if(fieldDicLevel==entity.f_level){
                                    enumDomains.add(entity);
                                }
                            }
                        }
                    }
                }
            }
        }
        return enumDomains;
    }

    /**
     * Node strings are appended with no separator between them, after a fixed prefix.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("filterFieldEntity  ");
        if(values!=null){
            for(SelectEnumDomain selectEnumDomain:values){
                stringBuilder.append(selectEnumDomain.toString());
            }
        }
        return stringBuilder.toString();
    }
}
