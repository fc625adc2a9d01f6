/*
 * Wraps an EnumDomain as a node in a selectable tree, with a selected flag, an expanded flag and
 * an optional list of child nodes. setTreeSel pushes selection down through all descendants, and
 * setTreeSelByChild sets a node's flag from its direct children. getSeledEnumDomains reads the
 * selection back as a flat list, which FilterFieldEntity uses. copy clones the whole subtree,
 * including each EnumDomain through its own copy method.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

import android.util.Log;

import com.garralin.cloudquery_cqhxjs.configtask.db.enumtb.EnumDomain;

import java.util.ArrayList;
import java.util.List;

public class SelectEnumDomain {
    private EnumDomain enumDomain;
    /**
     * Null marks a leaf; getSeledEnumDomains then returns null rather than an empty list.
     */
    private List<SelectEnumDomain> childEnumDomains;
    private boolean isSel=false;
    private boolean isExpand=true;

    /**
     * A new node starts unselected and expanded, with no child list.
     */
    public SelectEnumDomain(EnumDomain enumDomain){
        this.enumDomain=enumDomain;
    }
    public SelectEnumDomain(EnumDomain enumDomain,boolean sel){
        this.enumDomain=enumDomain;
        this.isSel=sel;
    }
    /**
     * Keeps the given child list itself rather than a copy.
     */
    public SelectEnumDomain(
            EnumDomain enumDomain,boolean sel,List<SelectEnumDomain> selectEnumDomains){
        this.enumDomain=enumDomain;
        this.isSel=sel;
        this.childEnumDomains=selectEnumDomains;
    }
    public boolean isExpand() {
        return isExpand;
    }
    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }

    public List<SelectEnumDomain> getChildEnumDomains() {
        return childEnumDomains;
    }

    public void setChildEnumDomains(List<SelectEnumDomain> childEnumDomains) {
        this.childEnumDomains = childEnumDomains;
    }

    public EnumDomain getEnumDomain() {
        return enumDomain;
    }

    /**
     * Pre-order walk that descends only through selected children. Example: children A (selected,
     * with A1 selected and A2 not) and B (unselected, with B1 selected) give [A, A1]. B1 is
     * skipped because B is unselected.
     */
    public List<EnumDomain> getSeledEnumDomains(){
        List<EnumDomain> enumDomains=null;
        if(childEnumDomains!=null){
            enumDomains=new ArrayList<>();
            for(SelectEnumDomain selectEnumDomain:childEnumDomains){
                if(selectEnumDomain.isSel()){
                    enumDomains.add(selectEnumDomain.getEnumDomain());
                    List<EnumDomain> enumDomainList = selectEnumDomain.getSeledEnumDomains();
                    if(enumDomainList!=null){
                        enumDomains.addAll(enumDomainList);
                    }
                }
            }
        }

        return enumDomains;
    }

    public void setEnumDomain(EnumDomain enumDomain) {
        this.enumDomain = enumDomain;
    } public void setTreeSelByChild(){
        // Looks one level down only. The node becomes selected when every direct child is
        // selected, or when there are no children, since a null or empty list leaves the flag
        // true. The loop does not stop early.
        boolean isTreeSel=true;
        if(childEnumDomains!=null){
            for(SelectEnumDomain selectEnumDomain:childEnumDomains){
                if(!selectEnumDomain.isSel()){
                    isTreeSel=false;
                }
            }
        }
        this.isSel=isTreeSel;
    }
    /**
     * Applies the flag to this node and, recursively, to every descendant, so a whole subtree is
     * selected or cleared in one call.
     */
    public void setTreeSel(boolean sel){
        this.isSel=sel;
        if(childEnumDomains!=null){
            for(SelectEnumDomain selectEnumDomain:childEnumDomains){
                selectEnumDomain.setTreeSel(this.isSel);
            }
        }
    }
    /**
     * isExpand is not carried over, so the copy and all its nodes start expanded. Each child is
     * copied recursively and logged as it is made.
     */
    public SelectEnumDomain copy(){
        EnumDomain domain=null;
        if(enumDomain!=null){
            domain=enumDomain.copy();
        }
        SelectEnumDomain selectEnumDomain=new SelectEnumDomain(domain,this.isSel);
        if(childEnumDomains!=null){
            List<SelectEnumDomain> domainList=new ArrayList<>();
            for(SelectEnumDomain child:childEnumDomains){
                domainList.add(child.copy());
            }
            selectEnumDomain.setChildEnumDomains(domainList);
        }
        Log.i("haha", "copy: "+selectEnumDomain.toString());
        return selectEnumDomain;
    }
    /**
     * Reports the domain and the number of direct children only; for example, a node with two
     * children ends with "child size: 2".
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder=new StringBuilder();
        // A null enumDomain is written as "null". copy() logs through this method.
        stringBuilder.append("select  ").
                append(String.valueOf(enumDomain)).append(", child size: ").append(childEnumDomains==null?0:childEnumDomains.size());
        return stringBuilder.toString();
    }

}
