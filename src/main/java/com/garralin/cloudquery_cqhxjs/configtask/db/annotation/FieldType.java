/*
 * Enumerates the column types a TableField annotation can declare.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.annotation;

public enum FieldType {
    VARCHAR,
    TEXT,
    VARCHAR2,
    BOLB,
    INT,
    STRING,
    DOUBLE
}
