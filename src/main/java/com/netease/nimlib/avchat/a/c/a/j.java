/*
 * Unlike the other classes here, its annotation has a = 6. a(reader) takes one property object
 * from d.a(reader) and copies indexes 1 to 5 into fields. Each index is copied only when
 * property.f for it is true, so an absent one leaves its field null or zero. a(), b(), c() and d()
 * return indexes 1, 2, 3 and 5.
 */
package com.netease.nimlib.avchat.a.c.a;

import com.netease.nimlib.c.d.b_2;

@b_2(a = 6, b = "12")
public class j extends com.netease.nimlib.c.d.a_2 {
    private long f;
    private int e;
    private String c;
    private String g;
    private String d_3;

    @Override
    public final com.netease.nimlib.n.d.c.f a(com.netease.nimlib.n.d.c.f reader) {
        com.netease.nimlib.n.d.b.c property = com.netease.nimlib.n.d.c.d.a(reader);
        if (property.f(1)) {
            this.c = property.c(1);
        }
        if (property.f(4)) {
            this.f = property.e(4);
        }
        if (property.f(5)) {
            this.g = property.c(5);
        }
        if (property.f(3)) {
            this.e = property.d(3);
        }
        if (property.f(2)) {
            this.d_3 = property.c(2);
        }
        return null;
    }

    public final String a() {
        return this.c;
    }

    public final String b() {
        return this.d_3;
    }

    public final int c() {
        return this.e;
    }

    public final String d() {
        return this.g;
    }
}
