/*
 * Reads a long into d, a string into c and a long into e, then returns null. a() gives the string,
 * b() the first long and c() the second.
 */
package com.netease.nimlib.avchat.a.c.a;

import com.netease.nimlib.c.d.b_2;

@b_2(a = 9, b = "7")
public class g extends com.netease.nimlib.c.d.a_2 {
    private long e;
    private long d;
    private String c;

    @Override
    public final com.netease.nimlib.n.d.c.f a(com.netease.nimlib.n.d.c.f reader) {
        this.d = reader.g();
        this.c = reader.a("utf-8");
        this.e = reader.g();
        return null;
    }

    public final String a() {
        return this.c;
    }

    public final long b() {
        return this.d;
    }

    public final long c() {
        return this.e;
    }
}
