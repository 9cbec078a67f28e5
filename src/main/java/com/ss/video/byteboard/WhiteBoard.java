/*
 * Declares the per-board operations a caller uses once a board exists: tool and style setters,
 * media insertion, page management, zoom, snapshot and slide-step control. Most queries return
 * nothing and hand their value to an OnResult callback instead, so callers must wait for that
 * callback rather than read a value when the call returns.
 */
package com.ss.video.byteboard;

import android.graphics.Rect;

import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.model.page.BackgroundInfo;
import com.ss.video.byteboard.model.page.CursorInfo;
import com.ss.video.byteboard.model.page.PPTInfo;
import com.ss.video.byteboard.model.page.PageInfo;
import com.ss.video.byteboard.model.page.ShapeStyle;
import com.ss.video.byteboard.model.page.UserCursorInfo;
import com.ss.video.byteboard.model.page.ZoomOperation;

import java.util.HashMap;
import java.util.List;

public abstract class WhiteBoard {

    /**
     * getWhiteBoardId and getWhiteBoardRoomId return their value synchronously, unlike the other
     * queries here.
     */
    public abstract int getWhiteBoardId();

    public abstract String getWhiteBoardRoomId();

    public abstract void setEventHandler(IWhiteBoardEventHandler eventHandler);

    public abstract void setWritable(boolean writable);

    public abstract void setZoomOperation(ZoomOperation zoomOperation);

    public abstract void setEditType(WhiteBoardDefine.EditType editType);

    public abstract void setPenSize(float penSize);

    public abstract void setPenColor(int color);

    public abstract void setShapeSize(float shapeSize);

    public abstract void setShapeColor(int color);

    public abstract void setTextFontSize(float fontSize);

    public abstract void setTextColor(int color);

    public abstract void setSelectionBoxStyle(ShapeStyle style);

    public abstract void enableCursorSync(boolean enable);

    public abstract void setCursorStyle(HashMap<UserCursorInfo.CursorType, CursorInfo> cursorStyle);

    /**
     * 添加一张图片到当前页(相对白板的排布),需要指定一个屏幕区域矩形框,图片大小会自适应该矩形框.
     */
    public abstract void addImage(String path, Rect rect, OnResult<String> onResult);

    /**
     * Like addImage, it reports its outcome as a String through onResult rather than as a return
     * value, but it takes no placement rectangle.
     */
    public abstract void addVideo(String path, String poster, OnResult<String> onResult);

    public abstract void addAudio(String path, String cover, OnResult<String> onResult);

    public abstract void undo();

    public abstract void redo();

    public abstract void clearPage();

    public abstract void createPages(List<PageInfo> infos, int index, boolean changePage);

    public abstract void removePages(List<String> uids, int changePageIndex);

    public abstract void flipPage(int jumpIndex);

    public abstract void flipNextPage();

    public abstract void flipPrevPage();

    public abstract void setPageBackground(BackgroundInfo info);

    public abstract void setBoardBackground(BackgroundInfo info);

    /**
     * 获取当前页页面信息.
     */
    public abstract void getCurrentPageInfo(OnResult<PageInfo> onResult);

    public abstract void getCurrentPageIndex(OnResult<Integer> onResult);

    public abstract void getPageInfoByIndex(int index, OnResult<PageInfo> onResult);

    public abstract void getAllPageInfo(OnResult<List<PageInfo>> onResult);

    public abstract void getPageCount(OnResult<Integer> onResult);

    public abstract void setViewMode(WhiteBoardDefine.ViewMode mode);

    /**
     * The mode is set with a WhiteBoardDefine.ViewMode value but comes back as an Integer through
     * onResult.
     */
    public abstract void getViewMode(OnResult<Integer> onResult);

    public abstract void zoomIn(double scale);

    public abstract void zoomOut(double scale);

    public abstract void zoomTo(double newScale, int x, int y);

    public abstract void resetZoom();

    public abstract void getZoomFactor(OnResult<Double> onResult);

    public abstract void setMaxZoom(double zoom);

    /**
     * No OnResult is taken, so the snapshot does not come back from this call. pageIndex is a
     * boxed Integer and can therefore be passed as null.
     */
    public abstract void exportSnapshot(Integer pageIndex, boolean background, boolean graphic);

    public abstract void getCurrentPageId(OnResult<String> onResult);

    public abstract void getPptInfo(OnResult<PPTInfo> onResult);

    /**
     * The step controls pptNextStep and pptPrevStep return nothing. The current position and the
     * total are read separately through the getPptCurrentStep and getPptStepCount callbacks.
     */
    public abstract void pptNextStep();

    public abstract void pptPrevStep();

    public abstract void getPptCurrentStep(OnResult<Integer> onResult);

    public abstract void getPptStepCount(OnResult<Integer> onResult);
}
