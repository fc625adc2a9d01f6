/*
 * Sort keys a contact entry gives PersonNameComparator.
 */
package com.garralin.cloudquery_cqhxjs.workmate.Comparator;

/**
 * 联系人实体比较接口
 */
public interface INamePinYin {

    String getPinyin();

    String getFirstPinYin();

    boolean isTitle();

    boolean isNotEnable();
}
