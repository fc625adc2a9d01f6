/*
 * Keeps the whole property object returned by d.a(reader), without copying any index out of it,
 * and returns it from a().
 */
package com.netease.nimlib.avchat.a.c.a;

import com.netease.nimlib.c.d.b_2;

@b_2(a = 9, b = "11")
public class l extends com.netease.nimlib.c.d.a_2 {
    private com.netease.nimlib.n.d.b.c c;

    public final com.netease.nimlib.n.d.b.c a() {
        return this.c;
    }

    @Override
    public final com.netease.nimlib.n.d.c.f a(com.netease.nimlib.n.d.c.f reader) {
        this.c = com.netease.nimlib.n.d.c.d.a(reader);
        return null;
    }
}
