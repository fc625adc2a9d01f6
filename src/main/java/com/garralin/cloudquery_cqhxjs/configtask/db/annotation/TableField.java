/*
 * Annotation binding a member variable to a table column name and a FieldType, with VARCHAR used
 * when no type is given.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD}) //作用在成员变量声明
@Retention(RetentionPolicy.RUNTIME) // 运行时可通过反射获取
public @interface TableField {
    // 字段名称
    String fieldName();
    // 字段类型
    FieldType fieldType() default FieldType.VARCHAR;

}
