/*
 * Has no fields. a(reader) makes no reader calls and returns null. The annotation lists three b
 * values.
 */
package com.netease.nimlib.avchat.a.c.a;

import com.netease.nimlib.c.d.b_2;

@b_2(a = 9, b = {"8", "4", "6"})
public class d extends com.netease.nimlib.c.d.a_2 {
    @Override
    public final com.netease.nimlib.n.d.c.f a(com.netease.nimlib.n.d.c.f reader) {
        return null;
    }
}
