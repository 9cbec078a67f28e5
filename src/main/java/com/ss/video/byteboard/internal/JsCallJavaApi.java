/*
 * The object the board page calls through the bridge: page ready, events, and the RTS login and
 * room join that the page asks for while joining a room.
 */
package com.ss.video.byteboard.internal;

import android.webkit.JavascriptInterface;

import com.ss.video.byteboard.util.LogUtil;

import ixdato.CompletionHandler;

import org.json.JSONObject;

class JsCallJavaApi {
    private final WhiteBoardRoomManagerImpl manager;
    /** Created on the page's first rtsLogin. */
    RTSManager rtsManager;

    JsCallJavaApi(WhiteBoardRoomManagerImpl manager) {
        this.manager = manager;
    }

    @JavascriptInterface
    public void initWebViewFinished(Object args) {
        manager.initWebViewFinished();
    }

    /**
     * args: {instanceId, event, data}; without an instance id the event goes to the first room.
     */
    @JavascriptInterface
    public void onEvent(Object args) {
        JSONObject event = (JSONObject) args;
        String instanceId = event.optString("instanceId", null);
        WhiteBoardRoomImpl room = (WhiteBoardRoomImpl) (instanceId == null
                ? manager.getWhiteBoardRoomForNull() : manager.getWhiteBoardRoomForId(instanceId));
        if (room == null) {
            LogUtil.E("event for no room: " + event);
            return;
        }
        room.onEvent(event.optString("event"), event.optJSONObject("data"));
    }

    @JavascriptInterface
    public void rtsLogin(Object args, CompletionHandler<Object> handler) {
        JSONObject login = (JSONObject) args;
        if (rtsManager == null) {
            rtsManager = new RTSManager(login.optString("appId"));
        }
        handler.complete(rtsManager.login(login.optString("userId"), login.optString("token")));
    }

    @JavascriptInterface
    public void rtsJoinRoom(Object args, CompletionHandler<Object> handler) {
        handler.complete(rtsManager == null ? -1 : rtsManager.joinRoom(((JSONObject) args).optString("roomId")));
    }
}
