/*
 * Stores the list of strings returned by the shared helper d.b(reader). a(reader) returns null,
 * and a() exposes the list.
 */
package com.netease.nimlib.avchat.a.c.a;

import com.netease.nimlib.c.d.b_2;

import java.util.List;

@b_2(a = 9, b = "3")
public class i extends com.netease.nimlib.c.d.a_2 {
    private List<String> c;

    @Override
    public final com.netease.nimlib.n.d.c.f a(com.netease.nimlib.n.d.c.f reader) {
        this.c = com.netease.nimlib.n.d.c.d.b(reader);
        return null;
    }

    public final List<String> a() {
        return this.c;
    }
}
