/*
 * Holds a single touch-zoom flag, enabled by default, and exports it as a parameter map.
 */
package com.ss.video.byteboard.model.page;

import java.util.HashMap;

public class ZoomOperation {
    private boolean enableTouchZoom = true;

    public ZoomOperation() {

    }

    public void setEnableTouchZoom(boolean enableTouchZoom) {
        this.enableTouchZoom = enableTouchZoom;
    }

    public boolean getEnableTouchZoom() {
        return enableTouchZoom;
    }

    /**
     * Each call builds a new map holding the current flag under key enableTouchZoom.
     */
    public HashMap<String, Object> getMapParams() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("enableTouchZoom", enableTouchZoom);
        return hashMap;
    }
}
