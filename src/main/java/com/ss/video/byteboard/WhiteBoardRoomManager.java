/*
 * Holds process-wide SDK settings and a single shared manager instance. The static setters store
 * device, app and log values that the implementation's constructor reads, so they must be set
 * before create. create builds the instance at most once until destroy clears it. The manager
 * reaches the caller only through the initResult callback.
 */
package com.ss.video.byteboard;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.internal.WhiteBoardRoomManagerImpl;
import com.ss.video.byteboard.jni.NativeFunctions;
import com.ss.video.byteboard.model.page.BoardInfo;

public abstract class WhiteBoardRoomManager {

    protected static String deviceID = null;
    protected static String aID = null;
    protected static String logPath = null;
    private static WhiteBoardRoomManagerImpl whiteBoardRoomManager;

    public static String getSdkVersion() {
        return NativeFunctions.nativeGetSdkVersion();
    }

    public static void setDeviceID(String deviceID) {
        WhiteBoardRoomManager.deviceID = deviceID;
    }

    public static void setAid(String aid) {
        WhiteBoardRoomManager.aID = aid;
    }

    public static void setLogLocation(String path) {
        WhiteBoardRoomManager.logPath = path;
    }

    public abstract void setEnv(WhiteBoardDefine.Env env);

    public static synchronized void create(Context context, String appID,
                                           ViewGroup viewGroup, OnResult<WhiteBoardRoomManager> initResult) {
        // A second create while an instance exists, or one with a null context, is ignored
        // silently, and its initResult never fires.
        if (whiteBoardRoomManager == null && context != null) {
            //noinspection ConstantConditions
            whiteBoardRoomManager = new WhiteBoardRoomManagerImpl(context, appID, viewGroup, initResult);
        }
    }

    public static synchronized void destroy() {
        // Tears the instance down first, then clears the field so that a later create can build a
        // fresh one.
        if (whiteBoardRoomManager != null) {
            whiteBoardRoomManager.doDestroy();
            whiteBoardRoomManager = null;
        }
    }

    public abstract void joinRoom(String roomID, String userID, String token, BoardInfo defaultBoardInfo, IWhiteBoardRoomEventHandler eventHandler,
                                  OnResult<WhiteBoardRoom> onResult);

    public abstract int destroyWhiteBoardRoom(WhiteBoardRoom whiteBoardRoom);

    public abstract WhiteBoardRoom getWhiteBoardRoom(String roomID);

    public abstract WebView getView();
}
