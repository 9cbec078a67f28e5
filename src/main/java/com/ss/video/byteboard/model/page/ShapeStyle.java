/*
 * Border and fill of a drawn box, such as the selection box.
 */
package com.ss.video.byteboard.model.page;

public class ShapeStyle {
    private int borderColor;
    private float borderWidth;
    private int fillColor;

    public ShapeStyle(int borderColor, float borderWidth, int fillColor) {
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
        this.fillColor = fillColor;
    }
}
