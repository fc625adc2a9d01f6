/*
 * Keeps the single long from reader.g() and returns null from a(reader); a() returns that long.
 */
package com.netease.nimlib.avchat.a.c.a;

import com.netease.nimlib.c.d.b_2;

@b_2(a = 9, b = "13")
public class f extends com.netease.nimlib.c.d.a_2 {
    private long c;

    @Override
    public final com.netease.nimlib.n.d.c.f a(com.netease.nimlib.n.d.c.f reader) {
        this.c = reader.g();
        return null;
    }

    public final long a() {
        return this.c;
    }
}
