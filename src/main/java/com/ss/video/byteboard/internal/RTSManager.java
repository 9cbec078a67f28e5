/*
 * Wraps the real-time messaging engine that the page's rooms use: login, room join and teardown.
 */
package com.ss.video.byteboard.internal;

import com.ss.bytertc.rts.engine.RTS;

class RTSManager {
    private RTS rts;

    RTSManager(String appId) {
        rts = new RTS(appId);
    }

    int login(String userId, String token) {
        return rts.login(userId, token);
    }

    int joinRoom(String roomId) {
        return rts.joinRoom(roomId);
    }

    boolean isLogin() {
        return rts != null && rts.isLogin();
    }

    void destroyAllRoom() {
        rts.destroyAllRoom();
    }

    void logout() {
        rts.logout();
    }

    void destroyRTS() {
        rts.destroy();
        rts = null;
    }
}
