/*
 * Reads three longs, a byte, strings, a string-to-long map and a property object from the reader.
 * It exposes these through getters and converts the property object into an AVChatNotifyOption.
 * All reads happen only when the inherited n() returns true. Otherwise every field keeps its
 * default of null or zero, and i() returns an option with nothing set.
 */
package com.netease.nimlib.avchat.a.c.a;

import com.netease.nimlib.c.d.b_2;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;

import java.util.Map;

@b_2(a = 9, b = "2")
public class b extends com.netease.nimlib.c.d.a_2 {
    private String k;
    private Map<String, Long> h;
    private String i;
    private String f;
    private byte d_3;
    private long e;
    private long c;
    private long g;
    private com.netease.nimlib.n.d.b.c j;

    @Override
    public final com.netease.nimlib.n.d.c.f a(com.netease.nimlib.n.d.c.f reader) {
        if (n()) {
            this.c = reader.g();
            this.d_3 = reader.c();
            this.e = reader.g();
            this.f = reader.a("utf-8");
            this.g = reader.g();
            // The results of these three d.b calls, and of the reader.a call after the map, are
            // not stored.
            com.netease.nimlib.n.d.c.d.b(reader);
            com.netease.nimlib.n.d.c.d.b(reader);
            com.netease.nimlib.n.d.c.d.b(reader);
            com.netease.nimlib.n.d.b.d mapHolder = new com.netease.nimlib.n.d.b.d();
            reader.a(mapHolder);
            this.h = mapHolder.a;
            this.i = reader.a("utf-8");
            reader.a("utf-8");
            this.j = new com.netease.nimlib.n.d.b.c();
            reader.a(this.j);
            this.k = reader.a("utf-8");
        }
        return null;
    }

    /**
     * Getter letters do not follow field letters. a() returns the last string read, b() the first
     * string, and e(), d() and f() return the first, second and third longs.
     */
    public final String a() {
        return this.k;
    }

    public final String b() {
        return this.f;
    }

    public final byte c() {
        return this.d_3;
    }

    public final long d() {
        return this.e;
    }

    public final long e() {
        return this.c;
    }

    public final long f() {
        return this.g;
    }

    public final Map<String, Long> g() {
        return this.h;
    }

    public final String h() {
        return this.i;
    }

    public final AVChatNotifyOption i() {
        // withPrefix starts true. When j.f(3) is true, a value of 1 keeps apnsWithPrefix true and
        // any other number sets it false. When j.f(3) is false, the option's own default stands.
        boolean withPrefix = true;
        AVChatNotifyOption option = new AVChatNotifyOption();
        try {
            if (this.j != null) {
                if (this.j.f(1)) {
                    boolean inUse;
                    // Indexes 1 and 2 follow one rule: a value that parses to 1 gives true, and
                    // anything else gives false. For example, "1" gives true, while "0" or "2"
                    // gives false.
                    if (Integer.parseInt(this.j.c(1)) == 1) {
                        inUse = true;
                    } else {
                        inUse = false;
                    }
                    option.apnsInuse = inUse;
                }
                if (this.j.f(2)) {
                    boolean badge;
                    if (Integer.parseInt(this.j.c(2)) == 1) {
                        badge = true;
                    } else {
                        badge = false;
                    }
                    option.apnsBadge = badge;
                }
                if (this.j.f(3)) {
                    if (Integer.parseInt(this.j.c(3)) != 1) {
                        withPrefix = false;
                    }
                    option.apnsWithPrefix = withPrefix;
                }
                if (this.j.f(5)) {
                    option.extendMessage = this.j.c(5);
                }
                if (this.j.f(4)) {
                    option.apnsContent = this.j.c(4);
                }
                if (this.j.f(6)) {
                    option.apnsPayload = this.j.c(6);
                }
                if (this.j.f(7)) {
                    option.pushSound = this.j.c(7);
                }
            }
        } catch (Exception e) {
            // a malformed value leaves the options read so far
        }
        // If j.c(2) holds "yes", parseInt throws. apnsInuse from index 1 stays set, but indexes 3
        // to 7 are never applied.
        return option;
    }
}
