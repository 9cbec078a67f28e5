/*
 * A joined room on the page, addressed by its instance id. It hands out the room's current board,
 * keeps the boards it handed out so that their events reach them, and tells the page when it goes.
 */
package com.ss.video.byteboard.internal;

import com.ss.video.byteboard.IWhiteBoardRoomEventHandler;
import com.ss.video.byteboard.OnResult;
import com.ss.video.byteboard.WhiteBoard;
import com.ss.video.byteboard.WhiteBoardRoom;
import com.ss.video.byteboard.jni.NativeFunctions;
import com.ss.video.byteboard.util.AnalysisJsonUtils;
import com.ss.video.byteboard.util.JsBaseParameterUtils;

import ixdato.DWebView;
import ixdato.OnReturnValue;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps boards in a ConcurrentHashMap because getCurrentWhiteBoard's callback and onEvent run on
 * bridge callbacks, which need not be the main thread.
 */
public class WhiteBoardRoomImpl extends WhiteBoardRoom {
    private final String roomID;
    private final String userID;
    private final String instanceId;
    private final DWebView dWebView;
    private final IWhiteBoardRoomEventHandler eventHandler;
    /**
     * Keyed by the page's board instance id. Nothing here removes entries, not even destroy, so a
     * board object lives as long as its room.
     */
    private final Map<String, WhiteBoardImpl> boards = new ConcurrentHashMap<>();

    public WhiteBoardRoomImpl(String roomID, String userID, String instanceId, DWebView dWebView,
                              IWhiteBoardRoomEventHandler eventHandler) {
        this.roomID = roomID;
        this.userID = userID;
        this.instanceId = instanceId;
        this.dWebView = dWebView;
        this.eventHandler = eventHandler;
    }

    @Override
    public String getRoomID() {
        return roomID;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public IWhiteBoardRoomEventHandler getWhiteBoardRoomEventHandler() {
        return eventHandler;
    }

    @Override
    public void getCurrentWhiteBoard(OnResult<WhiteBoard> onResult) {
        // The reply has the form {code, data: {_instanceId, boardId}}.
        callPage("getCurrentWhiteBoard", retValue -> {
            String handleStr = AnalysisJsonUtils.doApiResult("WhiteBoardRoom.getCurrentWhiteBoard", (JSONObject) retValue);
            AnalysisJsonUtils.JSRoomManager board = AnalysisJsonUtils.fromJsonJSRoomManager((JSONObject) retValue);
            // Both checks are needed: a code 0 reply without data._instanceId makes board null
            // while handleStr is null, and onError then receives null as its message.
            if (handleStr != null || board == null) {
                onResult.onError(handleStr);
                return;
            }
            // data is present here because fromJsonJSRoomManager returns non-null only when it is.
            // A missing boardId gives 0.
            int boardId = ((JSONObject) retValue).optJSONObject("data").optInt("boardId");
            // For a known instance id the cached board comes back, so repeated calls return the
            // same object with its event handler still set. A different boardId in a later reply
            // is then ignored.
            onResult.onSuccess(boards.computeIfAbsent(board._instanceId,
                    id -> new WhiteBoardImpl(boardId, roomID, id, dWebView)));
        });
    }

    public void destroy() {
        // The page's answer is only logged, and the caller is never told whether the destroy
        // worked.
        callPage("destroy", retValue -> AnalysisJsonUtils.doApiResult("WhiteBoardRoom.destroy", (JSONObject) retValue));
    }

    /**
     * onSnapshotExported goes to the board named by data.boardInstanceId, onError to the room's
     * handler.
     */
    void onEvent(String event, JSONObject data) {
        // Only these two events are handled; any other name is silently ignored.
        if ("onSnapshotExported".equals(event)) {
            // A missing boardInstanceId gives "", which matches no cached board, so the snapshot
            // is dropped.
            WhiteBoardImpl board = boards.get(data.optString("boardInstanceId"));
            if (board != null && board.getEventHandler() != null) {
                board.getEventHandler().onSnapshotExported(data.optInt("pageIndex"), data.optString("png"));
            }
        } else if ("onError".equals(event) && eventHandler != null) {
            eventHandler.onError(data.optString("code"), data.optString("message"));
        }
    }

    private void callPage(String method, OnReturnValue<Object> onReturnValue) {
        // Room calls carry no params, so the native log gets board id 0 and the text userID:<id>
        // in their place.
        NativeFunctions.nativeWhiteBoardAPICall(method, roomID, 0, null, "userID:" + userID);
        dWebView.callHandler(JsBaseParameterUtils.NATIVE2JS_API_CALL, new Object[]{JsBaseParameterUtils.getInstanceRTSApiCall(
                "WhiteBoardRoom." + method, "WhiteBoardRoom", instanceId, null)}, onReturnValue);
    }
}
