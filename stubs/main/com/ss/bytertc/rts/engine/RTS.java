/*
 * Stand-in for the real-time messaging SDK, in memory: one engine per app id, a login that
 * refuses an empty user id, room joins that need a login, logout and destroy.
 */
package com.ss.bytertc.rts.engine;

import java.util.HashSet;
import java.util.Set;

public class RTS {
    private final String appId;
    private final Set<String> rooms = new HashSet<>();
    private String userId;
    private boolean destroyed;

    public RTS(String appId) {
        this.appId = appId;
    }

    public static String getSdkVersion() {
        return "rts-stand-in-1.0";
    }

    /** Returns 0 when logged in, -1 when refused. */
    public int login(String userId, String token) {
        if (destroyed || userId == null || userId.isEmpty()) {
            return -1;
        }
        this.userId = userId;
        return 0;
    }

    public boolean isLogin() {
        return userId != null;
    }

    /** Returns 0 when joined, -1 without a login or a room id. */
    public int joinRoom(String roomId) {
        if (!isLogin() || roomId == null || roomId.isEmpty()) {
            return -1;
        }
        rooms.add(roomId);
        return 0;
    }

    public void destroyAllRoom() {
        rooms.clear();
    }

    public void logout() {
        userId = null;
    }

    public void destroy() {
        destroyAllRoom();
        logout();
        destroyed = true;
    }
}
