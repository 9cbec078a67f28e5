/*
 * Stand-in for the SDK's native library: plain Java that keeps the log location, device id, aid
 * and an initialised flag, and appends one line per API call to byteboard_api.log in the log
 * location.
 */
package com.ss.video.byteboard.jni;

import com.ss.video.byteboard.whiteboard.BuildConfig;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class NativeFunctions {
    public static final String API_LOG = "byteboard_api.log";
    private static String logLocation;
    private static String deviceID;
    private static String aid;
    private static boolean initialised;

    public static String nativeGetSdkVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static void nativeSetLogLocation(String path) {
        logLocation = path;
    }

    public static void nativeSetDeviceID(String id) {
        deviceID = id;
    }

    public static void nativeSetAid(String id) {
        aid = id;
    }

    public static void nativeInitSdk() {
        initialised = true;
    }

    public static void nativeReleaseSdk() {
        initialised = false;
    }

    public static synchronized void nativeWhiteBoardAPICall(String api, String roomId, int boardId, String pageId, String detail) {
        if (logLocation == null) {
            return;
        }
        try (Writer writer = new FileWriter(logLocation + "/" + API_LOG, true)) {
            writer.write(api + " room=" + roomId + " board=" + boardId + " page=" + pageId + " detail=" + detail
                    + " device=" + deviceID + " aid=" + aid + " initialised=" + initialised + "\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
