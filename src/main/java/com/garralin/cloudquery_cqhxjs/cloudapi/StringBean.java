/*
 * Mutable holder for four strings with plain getters and setters; each field is null until its
 * setter runs, and nothing in the class checks the values or ties them to one another.
 */
package com.garralin.cloudquery_cqhxjs.cloudapi;

/**
 * 接口返回的四个字符串值
 */
public class StringBean {
    private String first;
    private String second;
    private String third;
    private String fourth;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }
}
