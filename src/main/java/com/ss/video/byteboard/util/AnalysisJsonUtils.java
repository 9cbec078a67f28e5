/*
 * Reads the page's replies, {"code":0,"message":"","data":...}.
 */
package com.ss.video.byteboard.util;

import org.json.JSONObject;

public class AnalysisJsonUtils {
    public static class JSRoomManager {
        public String _instanceId;
    }

    /**
     * Returns null when the reply's code is 0, else its error text, which is logged with the tag.
     */
    public static String doApiResult(String tag, JSONObject ret) {
        String error;
        if (ret == null) {
            error = "no reply";
        } else if (ret.optInt("code", -1) == 0) {
            return null;
        } else {
            error = ret.optString("message", "code " + ret.optInt("code", -1));
        }
        LogUtil.E(tag + " failed: " + error);
        return error;
    }

    public static JSRoomManager fromJsonJSRoomManager(JSONObject ret) {
        JSONObject data = ret == null ? null : ret.optJSONObject("data");
        if (data == null || !data.has("_instanceId")) {
            return null;
        }
        JSRoomManager roomManager = new JSRoomManager();
        roomManager._instanceId = data.optString("_instanceId");
        return roomManager;
    }
}
