/*
 * Callback interface that reports a changed integer type to its implementer.
 */
package com.garralin.cloudquery_cqhxjs.configtask.util;

public interface ChangeMediaTypetypeListener {
    void onChange(int type);
}
