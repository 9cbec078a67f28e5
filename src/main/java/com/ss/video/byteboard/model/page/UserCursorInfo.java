/*
 * Another user's cursor on the board, typed by the tool it shows.
 */
package com.ss.video.byteboard.model.page;

public class UserCursorInfo {
    public enum CursorType {
        PEN, ERASER, TEXT, SHAPE, SELECT
    }

    private String userId;
    private CursorType cursorType;

    public UserCursorInfo(String userId, CursorType cursorType) {
        this.userId = userId;
        this.cursorType = cursorType;
    }
}
