/*
 * One page of a board: its id and background.
 */
package com.ss.video.byteboard.model.page;

public class PageInfo {
    private String pageId;
    private BackgroundInfo backgroundInfo;

    public PageInfo(String pageId, BackgroundInfo backgroundInfo) {
        this.pageId = pageId;
        this.backgroundInfo = backgroundInfo;
    }

    public String getPageId() {
        return pageId;
    }

    public BackgroundInfo getBackgroundInfo() {
        return backgroundInfo;
    }
}
