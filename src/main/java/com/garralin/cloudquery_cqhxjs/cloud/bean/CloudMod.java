/*
 * Layer mode of a cloud query, each constant carrying a stored int value.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

public enum CloudMod {
    Normal(0),//普通图层模式
    Wy(1),
    Gallery(2), //图库模式
    ;
    private int value = 0;

    private CloudMod(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Maps a stored int back to its constant. Any value other than 0, 1 or 2 returns null, so
     * callers must check.
     */
    public static CloudMod valueOf(int value) {    //    从int到enum的转换函数
        switch (value) {
            case 0:
                return Normal;
            case 1:
                return Wy;
            case 2:
                return Gallery;
            default:
                return null;
        }
    }
}
