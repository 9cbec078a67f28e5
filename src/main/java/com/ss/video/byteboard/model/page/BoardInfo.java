/*
 * The board a room starts with when joined: its id and its pages.
 */
package com.ss.video.byteboard.model.page;

import java.util.List;

public class BoardInfo {
    private int boardId;
    private List<PageInfo> pages;

    public BoardInfo(int boardId, List<PageInfo> pages) {
        this.boardId = boardId;
        this.pages = pages;
    }
}
