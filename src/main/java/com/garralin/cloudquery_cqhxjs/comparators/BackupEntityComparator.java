/*
 * Orders backup entries by file name, descending, by comparing them with the arguments reversed.
 */
package com.garralin.cloudquery_cqhxjs.comparators;

import com.garralin.cloudquery_cqhxjs.app.PubDef;

import java.util.Comparator;

public class BackupEntityComparator implements Comparator {
    public BackupEntityComparator() {

    }

    public int compareByFileName(PubDef.BackupEntity one, PubDef.BackupEntity two) {
        // Reversed operands: comparing "b" against "a" yields a negative value, so "b" comes
        // first.
        return two.fileName.compareTo(one.fileName);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByFileName((PubDef.BackupEntity) o1, (PubDef.BackupEntity) o2);
    }
}
