/*
 * Gates map clicks behind an enabled flag; dispatchClick forwards the position to the single
 * registered listener only while enabled.
 */
package com.garralin.cloudquery_cqhxjs.geometry;

import com.garralin.mobile.core.MapPos;

/**
 * @Description: 地图点击事件集中处理器
 */
public class MapClickHandler {

    public interface ClickListener {
        void onClick(MapPos pos);
    }

    private ClickListener listener;
    /**
     * Starts disabled, so clicks are ignored until setEnabled(true).
     */
    private boolean enabled = false;


    /**
     * 设置点击回调监听器
     */
    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置是否启用点击处理
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 启用时回调监听器并返回 true，未启用时返回 false
     */
    public boolean dispatchClick(MapPos pos) {
        if (!enabled) return false;
        // With no listener set, an enabled handler still returns true.
        if (listener != null) {
            listener.onClick(pos);
        }
        return true;
    }
}
