// Stand-in for the CJT camera library (com.cjt2325.cameralibrary.listener.ClickListener), which no registry
// serves; called by the app under its short name a.b, with a() = onClick.
package com.cjt2325.cameralibrary.a;

public interface b {
    void a();
}
