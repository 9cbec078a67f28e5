/*
 * A slide deck shown as a page background: its address and how many animation steps it has.
 */
package com.ss.video.byteboard.model.page;

public class PPTInfo {
    private String url;
    private int stepCount;

    public PPTInfo(String url, int stepCount) {
        this.url = url;
        this.stepCount = stepCount;
    }

    public String getUrl() {
        return url;
    }

    public int getStepCount() {
        return stepCount;
    }
}
