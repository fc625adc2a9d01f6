/*
 * Reads two longs, a byte, a boolean and a byte, in that order, from successive reader calls, and
 * returns null. a() and b() return the longs, c() and e() the first and second bytes, and d() the
 * boolean.
 */
package com.netease.nimlib.avchat.a.c.a;

import com.netease.nimlib.c.d.b_2;

@b_2(a = 9, b = "12")
public class k extends com.netease.nimlib.c.d.a_2 {
    private long c;
    private long d;
    private byte e;
    private boolean f;
    private byte g;

    public final long a() {
        return this.c;
    }

    @Override
    public final com.netease.nimlib.n.d.c.f a(com.netease.nimlib.n.d.c.f reader) {
        this.c = reader.g();
        this.d = reader.g();
        this.e = reader.c();
        this.f = reader.j();
        this.g = reader.c();
        return null;
    }

    public final long b() {
        return this.d;
    }

    public final byte c() {
        return this.e;
    }

    public final boolean d() {
        return this.f;
    }

    public final byte e() {
        return this.g;
    }
}
