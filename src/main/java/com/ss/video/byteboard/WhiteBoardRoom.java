/*
 * A joined room: its id, and the one way to reach the board it currently shows.
 */
package com.ss.video.byteboard;

public abstract class WhiteBoardRoom {
    public abstract String getRoomID();

    public abstract void getCurrentWhiteBoard(OnResult<WhiteBoard> onResult);
}
