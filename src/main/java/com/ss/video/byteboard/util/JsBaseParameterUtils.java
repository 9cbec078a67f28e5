/*
 * Names of the page's handlers and the maps that describe one page call.
 */
package com.ss.video.byteboard.util;

import java.util.HashMap;

public class JsBaseParameterUtils {
    /**
     * Name of the page's handler that every board and room call in this SDK is sent to.
     */
    public static final String NATIVE2JS_API_CALL = "native2JsApiCall";
    public static final String Native2JS_INIT_MONITOR = "native2JsInitMonitor";

    /**
     * The params key is always put, even when null. Gson then leaves it out of the JSON the page
     * receives.
     */
    public static HashMap<String, Object> getStaticJSApiCall(String api, Object params) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("api", api);
        map.put("params", params);
        return map;
    }

    /**
     * className and instanceId together pick the object on the page that runs the api. A null
     * instanceId is left out of the JSON in the same way.
     */
    public static HashMap<String, Object> getInstanceRTSApiCall(String api, String className, String instanceId, Object params) {
        HashMap<String, Object> map = getStaticJSApiCall(api, params);
        map.put("className", className);
        map.put("instanceId", instanceId);
        return map;
    }

    /**
     * Shorthand with instanceId and params both null.
     */
    public static HashMap<String, Object> getInstanceRTSApiCall(String api, String className) {
        return getInstanceRTSApiCall(api, className, null, null);
    }
}
