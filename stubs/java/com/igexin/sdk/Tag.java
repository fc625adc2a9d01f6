// Stand-in for the Getui push SDK (com.igexin.sdk.Tag), which no registry serves: one push tag.
package com.igexin.sdk;

public class Tag {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
