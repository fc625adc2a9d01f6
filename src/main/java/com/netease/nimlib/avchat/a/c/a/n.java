/*
 * Reads three longs, then calls d.b(reader) four times but stores only the fourth list. It then
 * reads a string-to-long map through a holder, followed by two strings. a(reader) returns null.
 * Because the three earlier d.b results are dropped, c() returns the list from the fourth call.
 */
package com.netease.nimlib.avchat.a.c.a;

import com.netease.nimlib.c.d.b_2;

import java.util.List;
import java.util.Map;

@b_2(a = 9, b = "1")
public class n extends com.netease.nimlib.c.d.a_2 {
    private List<String> f;
    private Map<String, Long> g;
    private long d_3;
    private long c;
    private long e;
    private String h;
    private String i;

    /**
     * Getters a(), d() and b() return the first, second and third longs read, so getter letters do
     * not follow read order. c(), e(), f() and g() return the list, the map and the two strings.
     */
    public final long a() {
        return this.c;
    }

    @Override
    public final com.netease.nimlib.n.d.c.f a(com.netease.nimlib.n.d.c.f reader) {
        this.c = reader.g();
        this.d_3 = reader.g();
        this.e = reader.g();
        com.netease.nimlib.n.d.c.d.b(reader);
        com.netease.nimlib.n.d.c.d.b(reader);
        com.netease.nimlib.n.d.c.d.b(reader);
        this.f = com.netease.nimlib.n.d.c.d.b(reader);
        com.netease.nimlib.n.d.b.d mapHolder = new com.netease.nimlib.n.d.b.d();
        reader.a(mapHolder);
        this.g = mapHolder.a;
        this.h = reader.a("utf-8");
        this.i = reader.a("utf-8");
        return null;
    }

    public final long b() {
        return this.e;
    }

    public final List<String> c() {
        return this.f;
    }

    public final long d() {
        return this.d_3;
    }

    public final Map<String, Long> e() {
        return this.g;
    }

    public final String f() {
        return this.h;
    }

    public final String g() {
        return this.i;
    }
}
