/*
 * Receives a room's error events from the page, and the WEBVIEW_CRASH notice.
 */
package com.ss.video.byteboard;

public interface IWhiteBoardRoomEventHandler {
    void onError(String code, String message);
}
