/*
 * Fills a string, a long, a byte and a boolean, in that order, from successive reader calls, then
 * returns null. Getters a() to d() return them in the same order, so c() returns field e, not
 * field c.
 */
package com.netease.nimlib.avchat.a.c.a;

import com.netease.nimlib.c.d.b_2;

@b_2(a = 9, b = "5")
public class c extends com.netease.nimlib.c.d.a_2 {
    private boolean f;
    private String c;
    private byte d;
    private long e;

    @Override
    public final com.netease.nimlib.n.d.c.f a(com.netease.nimlib.n.d.c.f reader) {
        this.c = reader.a("utf-8");
        this.e = reader.g();
        this.d = reader.c();
        this.f = reader.j();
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

    public final boolean d() {
        return this.f;
    }
}
