/*
 * Ranks business roots for sorting: a TaskBiz with id "6" goes first, one with id "1" goes last,
 * and every other pair compares equal.
 */
package com.garralin.cloudquery_cqhxjs.comparators;

import com.garralin.cloudquery_cqhxjs.dailytask.bean.BizRoot;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;

import java.util.Comparator;

public class BizRootComparator implements Comparator {
    public BizRootComparator() {

    }

    public int compareBizPriority(BizRoot b1, BizRoot b2) {
        //id为"6"的业务排在前面，id为"1"的业务排在后面
        if(b1 instanceof TaskBiz && b2 instanceof TaskBiz){
            if(((TaskBiz)b1).getId().equals(((TaskBiz)b2).getId())){
                return 0;
            }
            // A "6" on the left or a "1" on the right both put b1 first; e.g. ids ("3","1") return
            // -1.
            if(((TaskBiz)b1).getId().equals("6") || ((TaskBiz)b2).getId().equals("1")){
                return -1;
            }else if(((TaskBiz)b1).getId().equals("1") || ((TaskBiz)b2).getId().equals("6")){
                return 1;
            }
            return 0;
        }
        // Any pair that is not made of two TaskBiz objects ties.
        return 0;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareBizPriority((BizRoot) o1, (BizRoot) o2);
    }
}
