// Stand-in for the CJT camera library (com.cjt2325.cameralibrary.listener.ErrorListener), which no registry
// serves; called by the app under its short name a.c: a() = onError (camera can't be opened),
// b() = AudioPermissionError.
package com.cjt2325.cameralibrary.a;

public interface c {
    void a();

    void b();
}
