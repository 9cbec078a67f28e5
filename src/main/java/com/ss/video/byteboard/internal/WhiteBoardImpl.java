/*
 * A board on the page, addressed by its instance id. Every operation is one page call
 * WhiteBoard.<method>, logged to the native layer; queries turn the reply's data into their type.
 */
package com.ss.video.byteboard.internal;

import android.graphics.Rect;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ss.video.byteboard.IWhiteBoardEventHandler;
import com.ss.video.byteboard.OnResult;
import com.ss.video.byteboard.WhiteBoard;
import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.jni.NativeFunctions;
import com.ss.video.byteboard.model.page.BackgroundInfo;
import com.ss.video.byteboard.model.page.CursorInfo;
import com.ss.video.byteboard.model.page.PPTInfo;
import com.ss.video.byteboard.model.page.PageInfo;
import com.ss.video.byteboard.model.page.ShapeStyle;
import com.ss.video.byteboard.model.page.UserCursorInfo;
import com.ss.video.byteboard.model.page.ZoomOperation;
import com.ss.video.byteboard.util.AnalysisJsonUtils;
import com.ss.video.byteboard.util.JsBaseParameterUtils;

import ixdato.DWebView;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only ids and an event handler. Every query asks the page again. WhiteBoardRoomImpl creates
 * one instance per board instance id and caches it, so the same object keeps receiving that
 * board's snapshot events.
 */
public class WhiteBoardImpl extends WhiteBoard {
    /**
     * One Gson for all boards. It writes the params for the native log and reads each reply's data
     * into the caller's type.
     */
    private static final Gson GSON = new Gson();
    /**
     * boardId and roomId go only to the native log. instanceId is what tells the page which board
     * runs the call.
     */
    private final int boardId;
    private final String roomId;
    private final String instanceId;
    private final DWebView dWebView;
    /**
     * WhiteBoardRoomImpl.onEvent reads this when a snapshot arrives. While it is null, snapshot
     * events for this board are dropped.
     */
    private IWhiteBoardEventHandler eventHandler;

    WhiteBoardImpl(int boardId, String roomId, String instanceId, DWebView dWebView) {
        this.boardId = boardId;
        this.roomId = roomId;
        this.instanceId = instanceId;
        this.dWebView = dWebView;
    }

    IWhiteBoardEventHandler getEventHandler() {
        return eventHandler;
    }

    /**
     * Sends WhiteBoard.method with params; with onResult, the reply's data is read as type.
     */
    private <T> void call(String method, Object params, OnResult<T> onResult, Type type) {
        // The native log gets the params as JSON before the page call is made. Null params are
        // logged as the text "null".
        NativeFunctions.nativeWhiteBoardAPICall(method, roomId, boardId, null, GSON.toJson(params));
        // Builds the page call {api: "WhiteBoard.<method>", className: "WhiteBoard", instanceId,
        // params}. params may be a bare value, a map or a model object; DWebView serializes it
        // with Gson together with the rest of the call.
        Map<String, Object> apiCallMap = JsBaseParameterUtils.getInstanceRTSApiCall("WhiteBoard." + method, "WhiteBoard", instanceId, params);
        // Runs when the page answers through _dsb.returnValue, on the thread that delivers that
        // bridge call, which need not be the main thread.
        dWebView.callHandler(JsBaseParameterUtils.NATIVE2JS_API_CALL, new Object[]{apiCallMap}, retValue -> {
            // Checked even when there is no onResult, so a failing fire-and-forget call still gets
            // logged with its method name.
            String handleStr = AnalysisJsonUtils.doApiResult("WhiteBoard." + method, (JSONObject) retValue);
            if (onResult == null) {
                return;
            }
            if (handleStr != null) {
                onResult.onError(handleStr);
                return;
            }
            // Gson needs JSON text, so string data is quoted again. Data abc becomes "abc" and
            // reads as the String abc. The number 3 becomes 3 and reads as Integer 3. A JSONObject
            // gives its own JSON. Missing data gives "null", and onSuccess then receives null.
            Object data = ((JSONObject) retValue).opt("data");
            onResult.onSuccess(GSON.fromJson(data instanceof String ? JSONObject.quote((String) data) : String.valueOf(data), type));
        });
    }

    /**
     * Fire-and-forget form: no result type and no callback, so a failure only shows in the log.
     */
    private void call(String method, Object params) {
        call(method, params, null, null);
    }

    /**
     * Builds a map from alternating keys and values: params("x", 1, "y", 2) gives {x=1, y=2}. Keys
     * must be Strings, and an odd count throws ArrayIndexOutOfBoundsException at the last key.
     * Null values stay in the map, but Gson's default output leaves them out, so the page sees no
     * such key.
     */
    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Override
    public int getWhiteBoardId() {
        return boardId;
    }

    @Override
    public String getWhiteBoardRoomId() {
        return roomId;
    }

    @Override
    public void setEventHandler(IWhiteBoardEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Override
    public void setWritable(boolean writable) {
        // A bare value is the whole of params, so the page receives params: true or false rather
        // than a map.
        call("setWritable", writable);
    }

    @Override
    public void setZoomOperation(ZoomOperation zoomOperation) {
        call("setZoomOperation", zoomOperation.getMapParams());
    }

    @Override
    public void setEditType(WhiteBoardDefine.EditType editType) {
        // Sent as its number, so PEN goes to the page as 1.
        call("setEditType", editType.intValue());
    }

    @Override
    public void setPenSize(float penSize) {
        call("setPenSize", penSize);
    }

    @Override
    public void setPenColor(int color) {
        // The colour is a signed ARGB int: 0xFFFF0000 is sent as -65536.
        call("setPenColor", color);
    }

    @Override
    public void setShapeSize(float shapeSize) {
        call("setShapeSize", shapeSize);
    }

    @Override
    public void setShapeColor(int color) {
        call("setShapeColor", color);
    }

    @Override
    public void setTextFontSize(float fontSize) {
        call("setTextFontSize", fontSize);
    }

    @Override
    public void setTextColor(int color) {
        call("setTextColor", color);
    }

    @Override
    public void setSelectionBoxStyle(ShapeStyle style) {
        // Gson writes ShapeStyle by its field names: borderColor, borderWidth, fillColor.
        call("setSelectionBoxStyle", style);
    }

    @Override
    public void enableCursorSync(boolean enable) {
        call("enableCursorSync", enable);
    }

    @Override
    public void setCursorStyle(HashMap<UserCursorInfo.CursorType, CursorInfo> cursorStyle) {
        // Gson writes each enum key by its name, such as "PEN", and each CursorInfo as imageUrl,
        // hotX, hotY.
        call("setCursorStyle", cursorStyle);
    }

    @Override
    public void addImage(String path, Rect rect, OnResult<String> onResult) {
        // The Rect's edges become [left, top, right, bottom]: Rect(10, 20, 110, 220) is sent as
        // [10,20,110,220], edges and not width and height. A null rect leaves out the rect key.
        int[] bounds = rect == null ? null : new int[]{rect.left, rect.top, rect.right, rect.bottom};
        call("addImage", params("path", path, "rect", bounds), onResult, String.class);
    }

    @Override
    public void addVideo(String path, String poster, OnResult<String> onResult) {
        call("addVideo", params("path", path, "poster", poster), onResult, String.class);
    }

    @Override
    public void addAudio(String path, String cover, OnResult<String> onResult) {
        call("addAudio", params("path", path, "cover", cover), onResult, String.class);
    }

    @Override
    public void undo() {
        // With null params the call map still carries a params key, and Gson leaves it out when
        // serializing.
        call("undo", null);
    }

    @Override
    public void redo() {
        call("redo", null);
    }

    @Override
    public void clearPage() {
        call("clearPage", null);
    }

    @Override
    public void createPages(List<PageInfo> infos, int index, boolean changePage) {
        // Each PageInfo is written by its fields pageId and backgroundInfo, nested all the way
        // down to PPTInfo.
        call("createPages", params("infos", infos, "index", index, "changePage", changePage));
    }

    @Override
    public void removePages(List<String> uids, int changePageIndex) {
        // The Java list uids goes to the page under the key "ids".
        call("removePages", params("ids", uids, "changePageIndex", changePageIndex));
    }

    @Override
    public void flipPage(int jumpIndex) {
        call("flipPage", jumpIndex);
    }

    @Override
    public void flipNextPage() {
        call("flipNextPage", null);
    }

    @Override
    public void flipPrevPage() {
        call("flipPrevPage", null);
    }

    @Override
    public void setPageBackground(BackgroundInfo info) {
        call("setPageBackground", info);
    }

    @Override
    public void setBoardBackground(BackgroundInfo info) {
        call("setBoardBackground", info);
    }

    @Override
    public void getCurrentPageInfo(OnResult<PageInfo> onResult) {
        // Gson fills PageInfo by field names from data and does not run its constructor. Fields
        // missing from the reply stay null.
        call("getCurrentPageInfo", null, onResult, PageInfo.class);
    }

    @Override
    public void getCurrentPageIndex(OnResult<Integer> onResult) {
        // If the reply carries no data, onSuccess receives null, and auto-unboxing it in the
        // callback throws NullPointerException.
        call("getCurrentPageIndex", null, onResult, Integer.class);
    }

    @Override
    public void getPageInfoByIndex(int index, OnResult<PageInfo> onResult) {
        call("getPageInfoByIndex", index, onResult, PageInfo.class);
    }

    @Override
    public void getAllPageInfo(OnResult<List<PageInfo>> onResult) {
        // The TypeToken keeps the element type, so each item comes back as a PageInfo and not as
        // Gson's default map.
        call("getAllPageInfo", null, onResult, new TypeToken<List<PageInfo>>() { }.getType());
    }

    @Override
    public void getPageCount(OnResult<Integer> onResult) {
        call("getPageCount", null, onResult, Integer.class);
    }

    @Override
    public void setViewMode(WhiteBoardDefine.ViewMode mode) {
        call("setViewMode", mode.intValue());
    }

    @Override
    public void getViewMode(OnResult<Integer> onResult) {
        call("getViewMode", null, onResult, Integer.class);
    }

    @Override
    public void zoomIn(double scale) {
        call("zoomIn", scale);
    }

    @Override
    public void zoomOut(double scale) {
        call("zoomOut", scale);
    }

    @Override
    public void zoomTo(double newScale, int x, int y) {
        call("zoomTo", params("scale", newScale, "x", x, "y", y));
    }

    @Override
    public void resetZoom() {
        call("resetZoom", null);
    }

    @Override
    public void getZoomFactor(OnResult<Double> onResult) {
        // As with the Integer queries, missing data arrives as a null Double.
        call("getZoomFactor", null, onResult, Double.class);
    }

    @Override
    public void setMaxZoom(double zoom) {
        call("setMaxZoom", zoom);
    }

    @Override
    public void exportSnapshot(Integer pageIndex, boolean background, boolean graphic) {
        // pageIndex is a boxed Integer so it can be null, which leaves out the key. The image
        // itself arrives later through IWhiteBoardEventHandler.onSnapshotExported, not through a
        // result here.
        call("exportSnapshot", params("pageIndex", pageIndex, "background", background, "graphic", graphic));
    }

    @Override
    public void getCurrentPageId(OnResult<String> onResult) {
        call("getCurrentPageId", null, onResult, String.class);
    }

    @Override
    public void getPptInfo(OnResult<PPTInfo> onResult) {
        call("getPptInfo", null, onResult, PPTInfo.class);
    }

    @Override
    public void pptNextStep() {
        call("pptNextStep", null);
    }

    @Override
    public void pptPrevStep() {
        call("pptPrevStep", null);
    }

    @Override
    public void getPptCurrentStep(OnResult<Integer> onResult) {
        call("getPptCurrentStep", null, onResult, Integer.class);
    }

    @Override
    public void getPptStepCount(OnResult<Integer> onResult) {
        call("getPptStepCount", null, onResult, Integer.class);
    }
}
