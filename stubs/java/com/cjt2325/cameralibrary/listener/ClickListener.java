// Stand-in for the CJT camera library (com.cjt2325.cameralibrary.listener.ClickListener), which no registry
// serves.
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
