/*
 * Receives a board's events from the page: the result of WhiteBoard.exportSnapshot.
 */
package com.ss.video.byteboard;

public interface IWhiteBoardEventHandler {
    void onSnapshotExported(int pageIndex, String pngBase64);
}
