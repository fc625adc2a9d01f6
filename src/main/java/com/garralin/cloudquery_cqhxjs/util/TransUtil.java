/*
 * Copies task records of four types into a caller-owned list, replacing its contents. Each method
 * clears the destination and then appends the source elements in order. A null destination makes
 * the call do nothing. The destination is a raw List, so one list can be refilled with any of the
 * four record types.
 */
package com.garralin.cloudquery_cqhxjs.util;

import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;

import java.util.List;

public class TransUtil {

    /**
     * Works in place: the same list object is kept, so every reference to it sees the new
     * contents.
     */
    public static void DczfTbsToGallerys(List<TaskDczfTb> list_after, List gallerys) {
        if (gallerys != null) {
            gallerys.clear();
            // A null or empty source leaves the destination emptied rather than untouched.
            if (list_after != null) {
                for (TaskDczfTb tb : list_after) {
                    gallerys.add(tb);
                }
            }
        }
    }

    public static void WjbsTbsToGrallerys(List<TaskWjbsTb> list_after, List gallerys) {
        if (gallerys != null) {
            gallerys.clear();
            if (list_after != null) {
                for (TaskWjbsTb tb : list_after) {
                    gallerys.add(tb);
                }
            }
        }
    }

    public static void XcJgTbsToGrallerys(List<TaskXcJgTb> list_after, List gallerys) {
        if (gallerys != null) {
            gallerys.clear();
            if (list_after != null) {
                for (TaskXcJgTb tb : list_after) {
                    gallerys.add(tb);
                }
            }
        }
    }

    public static void XfjbTbsToGallerys(List<TaskXfjbTb> list_after, List gallerys) {
        if (gallerys != null) {
            gallerys.clear();
            if (list_after != null) {
                for (TaskXfjbTb tb : list_after) {
                    gallerys.add(tb);
                }
            }
        }
    }
}
