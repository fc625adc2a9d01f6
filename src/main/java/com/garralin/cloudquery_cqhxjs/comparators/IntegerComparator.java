/*
 * Orders Integers ascending or descending, as chosen at construction.
 */
package com.garralin.cloudquery_cqhxjs.comparators;

import java.util.Comparator;

public class IntegerComparator implements Comparator {
    boolean ascending;

    public IntegerComparator(boolean ascending) {
        this.ascending = ascending;
    }

    public int compareInts(Integer n1, Integer n2) {
        int value_n1, value_n2;
        // Descending swaps the operands so one comparison serves both directions; e.g. descending
        // (3,5) compares 5 with 3 and returns 1, putting 5 first.
        if(ascending) {
            value_n1 = n1;
            value_n2 = n2;
        }else {
            value_n1 = n2;
            value_n2 = n1;
        }
        return value_n1 > value_n2 ? 1 : value_n1 == value_n2 ? 0 : -1 ;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareInts((Integer) o1, (Integer) o2);
    }
}
