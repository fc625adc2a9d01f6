/*
 * Fills a string, a byte and a long, in that order, from successive reader calls, and returns
 * null. Getters a(), b() and c() return them in that order.
 */
package com.netease.nimlib.avchat.a.c.a;

import com.netease.nimlib.c.d.b_2;

@b_2(a = 9, b = "9")
public class e extends com.netease.nimlib.c.d.a_2 {
    private String c;
    private byte d;
    private long e;

    @Override
    public final com.netease.nimlib.n.d.c.f a(com.netease.nimlib.n.d.c.f reader) {
        this.c = reader.a("utf-8");
        this.d = reader.c();
        this.e = reader.g();
        return null;
    }

    public final String a() {
        return this.c;
    }

    public final byte b() {
        return this.d;
    }

    public final long c() {
        return this.e;
    }
}
