/*
 * Another user's cursor on the board, typed by the tool it shows.
 */
package com.ss.video.byteboard.model.page;

public class UserCursorInfo {
    public enum CursorType {
        PEN, ERASER, TEXT, SHAPE, SELECT
    }
}
