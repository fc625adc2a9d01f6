/*
 * Holds a long and a string-to-long map filled by a(reader). The long comes from reader.g(). A
 * holder is then passed to reader.a, and the holder's field a supplies the map that a() exposes.
 * a(reader) always returns null.
 */
package com.netease.nimlib.avchat.a.c.a;

import com.netease.nimlib.c.d.b_2;

import java.util.Map;

@b_2(a = 9, b = "15")
public class a_2 extends com.netease.nimlib.c.d.a_2 {
    private Map<String, Long> d;
    private long c;

    @Override
    public final com.netease.nimlib.n.d.c.f a(com.netease.nimlib.n.d.c.f reader) {
        this.c = reader.g();
        com.netease.nimlib.n.d.b.d mapHolder = new com.netease.nimlib.n.d.b.d();
        reader.a(mapHolder);
        this.d = mapHolder.a;
        return null;
    }

    public final Map<String, Long> a() {
        return this.d;
    }
}
