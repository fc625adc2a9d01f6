/*
 * Holds a code, a name and a selection flag in public fields that callers may change directly
 * after construction.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

public class Type {
    public String num;
    public String name;
 public boolean isSelect;

    public Type(String num, String name,boolean isSelect) {
        this.num = num;
        this.name = name;
        this.isSelect =isSelect;
    }

}
