/*
 * Plain holder for an image source's code and name, each set and read through its own unchecked
 * setter and getter.
 */
package com.garralin.cloudquery_cqhxjs.app;

/**
 * 影像数据源：代码与名称
 */
public class ImageSourceEntity {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
