/*
 * Orders mission media ascending by their integer index.
 */
package com.garralin.cloudquery_cqhxjs.comparators;

import com.garralin.cloudquery_cqhxjs.wyjz.bean.MissionMedia;

import java.util.Comparator;

public class MissionMediaComparator implements Comparator {
    public MissionMediaComparator() {

    }

    public int compareByIndex(MissionMedia m1, MissionMedia m2) {
        // Returns only -1, 0 or 1; index 2 against 5 gives -1, so index 2 sorts first.
        return m1.index > m2.index ? 1 : m1.index == m2.index ? 0 : -1 ;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByIndex((MissionMedia) o1, (MissionMedia) o2);
    }
}
