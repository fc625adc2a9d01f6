/*
 * Reads two longs, then a string-to-long map taken from a holder passed to reader.a, then three
 * strings, and returns null. The getters follow read order. a() and b() return the first and
 * second longs, c() the map, and d(), e() and f() the three strings.
 */
package com.netease.nimlib.avchat.a.c.a;

import com.netease.nimlib.c.d.b_2;

import java.util.Map;

@b_2(a = 9, b = "14")
public class h extends com.netease.nimlib.c.d.a_2 {
    private String f;
    private long c;

    private Map<String, Long> e;

    private String g;
    private String h;

    private long d;

    public final long a() {
        return this.c;
    }

    @Override
    public final com.netease.nimlib.n.d.c.f a(com.netease.nimlib.n.d.c.f reader) {
        this.c = reader.g();
        this.d = reader.g();
        com.netease.nimlib.n.d.b.d mapHolder = new com.netease.nimlib.n.d.b.d();
        reader.a(mapHolder);
        this.e = mapHolder.a;
        this.f = reader.a("utf-8");
        this.g = reader.a("utf-8");
        this.h = reader.a("utf-8");
        return null;
    }

    public final long b() {
        return this.d;
    }

    public final Map<String, Long> c() {
        return this.e;
    }

    public final String d() {
        return this.f;
    }

    public final String e() {
        return this.g;
    }

    public final String f() {
        return this.h;
    }
}
