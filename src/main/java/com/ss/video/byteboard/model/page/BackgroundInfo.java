/*
 * A page's or board's background: an ARGB colour, an image address and an optional slide deck.
 */
package com.ss.video.byteboard.model.page;

public class BackgroundInfo {
    private int bgColor;
    private String bgImage;
    private PPTInfo pptInfo;

    public BackgroundInfo(int bgColor, String bgImage, PPTInfo pptInfo) {
        this.bgColor = bgColor;
        this.bgImage = bgImage;
        this.pptInfo = pptInfo;
    }

    public int getBgColor() {
        return bgColor;
    }

    public String getBgImage() {
        return bgImage;
    }

    public PPTInfo getPptInfo() {
        return pptInfo;
    }
}
