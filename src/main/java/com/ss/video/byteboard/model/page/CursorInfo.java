/*
 * How one kind of remote cursor is drawn: an image and its hot spot.
 */
package com.ss.video.byteboard.model.page;

public class CursorInfo {
    private String imageUrl;
    private int hotX;
    private int hotY;

    public CursorInfo(String imageUrl, int hotX, int hotY) {
        this.imageUrl = imageUrl;
        this.hotX = hotX;
        this.hotY = hotY;
    }
}
