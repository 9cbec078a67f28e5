/*
 * Stand-in for the board web page: a Robolectric shadow of WebView that speaks the bridge's
 * protocol. Loading Config.webUrl makes it say ready; it reads each message evaluated into it,
 * keeps the state of the manager, its rooms and their boards, and answers through
 * _dsb.returnValue on the main looper. Keyboard messages and _dsCallback answers are recorded.
 */
package com.ss.video.byteboard.page;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ss.video.byteboard.constant.Config;
import com.ss.video.byteboard.util.JsBaseParameterUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Imitates the board web page as a Robolectric shadow of WebView, handling bridge messages in
 * plain Java and keeping the manager's, rooms' and boards' state in public fields. Unlike a real
 * WebView, no JavaScript or network page is ever run; every answer is built here and posted to the
 * main looper.
 */
@Implements(WebView.class)
public class ShadowBoardPage extends ShadowWebView {
    /** One board of a room; the room's join request is kept with it. */
    public static class Board {
        public final String roomInstanceId;
        public final String instanceId;
        public final JSONObject join;
        public final int boardId;
        public final List<JSONObject> pages = new ArrayList<>();
        public final JSONObject props = new JSONObject();
        public final List<Object> redo = new ArrayList<>();
        public int current;
        public double zoom = 1;
        public double maxZoom = 10;

        Board(String roomInstanceId, JSONObject join, int boardId) {
            this.roomInstanceId = roomInstanceId;
            this.instanceId = roomInstanceId + ".board" + boardId;
            this.join = join;
            this.boardId = boardId;
        }

        public JSONObject page() {
            return pages.get(current);
        }
    }

    public int env = -1;
    public JSONObject monitor;
    public final List<String> keyboard = new ArrayList<>();
    public final List<String> callbacks = new ArrayList<>();
    /** Boards by the instance id of their room, and by their own. */
    public final Map<String, Board> rooms = new LinkedHashMap<>();
    public final Map<String, Board> boards = new LinkedHashMap<>();
    private String appId;
    private int nextId;

    /**
     * A real WebView would fetch and run the page; here loading the board URL only posts the
     * bridge's ready calls, and any other URL gets no answer.
     */
    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (Config.webUrl.equals(url)) {
            later(() -> {
                bridge("_dsb.dsinit", null, null);
                bridge("initWebViewFinished", null, null);
            });
        }
    }

    /**
     * Unlike a real WebView, the script is not executed: the text between the first '(' and the
     * last ')' is parsed as one bridge message and answered through _dsb.returnValue.
     */
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
        String body = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
        if (script.startsWith("window._dsCallback(")) {
            callbacks.add(body);
            return;
        }
        try {
            JSONObject message = new JSONObject(body);
            JSONObject reply = handle(message.getString("method"), message.getJSONArray("data").opt(0));
            JSONObject ret = new JSONObject().put("id", message.getInt("callbackId")).put("data", reply).put("complete", true);
            later(() -> bridge("_dsb.returnValue", ret, null));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends an event {instanceId, event, data} to the native side. */
    public void sendEvent(String instanceId, String event, JSONObject data) {
        try {
            bridge("onEvent", new JSONObject().put("instanceId", instanceId).put("event", event).put("data", data), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Calls _dsbridge.call(method, {data, _dscbstub}) and returns its answer. */
    private String bridge(String method, Object data, String callbackName) {
        try {
            Object bridge = getJavascriptInterface("_dsbridge");
            Method call = bridge.getClass().getMethod("call", String.class, String.class);
            call.setAccessible(true);
            JSONObject arg = new JSONObject().put("data", data == null ? JSONObject.NULL : data);
            return (String) call.invoke(bridge, method, (callbackName == null ? arg : arg.put("_dscbstub", callbackName)).toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "").put("data", data == null ? JSONObject.NULL : data);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("code", 1).put("message", message);
    }

    private JSONObject handle(String method, Object arg) throws JSONException {
        if (method.equals(JsBaseParameterUtils.Native2JS_INIT_MONITOR)) {
            monitor = (JSONObject) arg;
            return ok(null);
        }
        JSONObject call = (JSONObject) arg;
        String api = call.getString("api");
        Object params = call.opt("params");
        switch (api) {
            case "WhiteBoardRoomManager.init":
                appId = ((JSONObject) params).optString("appId");
                return appId.isEmpty() ? error("appId is empty") : ok(null);
            case "WhiteBoardRoomManager.setEnv":
                env = (Integer) params;
                return ok(null);
            case "nativeWindow.OnKeyboardShow":
            case "nativeWindow.OnKeyboardHide":
                keyboard.add(params == null ? api : api + " " + params);
                return ok(null);
            case "WhiteBoardRoomManager.joinRoom":
                return join((JSONObject) params);
            case "WhiteBoardRoom.getCurrentWhiteBoard":
            case "WhiteBoardRoom.destroy":
                Board room = api.endsWith("destroy") ? rooms.remove(call.optString("instanceId")) : rooms.get(call.optString("instanceId"));
                return room == null ? error("no such room") : ok(new JSONObject().put("_instanceId", room.instanceId).put("boardId", room.boardId));
            default:
                Board board = boards.get(call.optString("instanceId"));
                return board == null || !rooms.containsKey(board.roomInstanceId) ? error("no such board: " + api)
                        : board(board, api.substring(api.indexOf('.') + 1), params);
        }
    }

    /** Asks native for the RTS login and room first, then checks the request and builds the room. */
    private JSONObject join(JSONObject params) throws JSONException {
        String roomId = params.optString("roomId");
        String userId = params.optString("userId");
        bridge("rtsLogin", new JSONObject().put("appId", appId).put("userId", userId).put("token", params.optString("token")), "login" + nextId);
        bridge("rtsJoinRoom", new JSONObject().put("roomId", roomId), "join" + nextId);
        if (roomId.isEmpty() || userId.isEmpty()) {
            return error("roomId and userId must not be empty");
        }
        JSONObject info = params.optJSONObject("defaultBoardInfo");
        Board board = new Board("room" + ++nextId, params, info == null ? 0 : info.optInt("boardId"));
        JSONArray pages = info == null ? null : info.optJSONArray("pages");
        for (int i = 0; pages != null && i < pages.length(); i++) {
            board.pages.add(pages.getJSONObject(i));
        }
        if (board.pages.isEmpty()) {
            board.pages.add(new JSONObject().put("pageId", "page0"));
        }
        rooms.put(board.roomInstanceId, board);
        boards.put(board.instanceId, board);
        return ok(new JSONObject().put("_instanceId", board.roomInstanceId));
    }

    private JSONObject board(Board board, String method, Object params) throws JSONException {
        JSONObject page = board.page();
        JSONObject args = params instanceof JSONObject ? (JSONObject) params : new JSONObject();
        JSONArray elements = page.optJSONArray("elements");
        if (elements == null) {
            page.put("elements", elements = new JSONArray());
        }
        JSONObject ppt = page.optJSONObject("backgroundInfo") == null ? null : page.getJSONObject("backgroundInfo").optJSONObject("pptInfo");
        int step = page.optInt("pptStep");
        switch (method) {
            case "addImage":
            case "addVideo":
            case "addAudio":
                if (args.optString("path").isEmpty()) {
                    return error("path is empty");
                }
                String id = method.substring(3).toLowerCase() + ++nextId;
                elements.put(id);
                board.redo.clear();
                return ok(id);
            case "undo":
                if (elements.length() > 0) {
                    board.redo.add(elements.remove(elements.length() - 1));
                }
                return ok(null);
            case "redo":
                if (!board.redo.isEmpty()) {
                    elements.put(board.redo.remove(board.redo.size() - 1));
                }
                return ok(null);
            case "clearPage":
                page.put("elements", new JSONArray());
                board.redo.clear();
                return ok(null);
            case "createPages":
                int index = Math.max(0, Math.min(args.getInt("index"), board.pages.size()));
                JSONArray infos = args.getJSONArray("infos");
                for (int i = 0; i < infos.length(); i++) {
                    board.pages.add(index + i, infos.getJSONObject(i));
                }
                board.current = args.getBoolean("changePage") ? index : board.current + (index <= board.current ? infos.length() : 0);
                return ok(null);
            case "removePages":
                String ids = args.getJSONArray("ids").toString();
                board.pages.removeIf(p -> board.pages.size() > 1 && ids.contains(JSONObject.quote(p.optString("pageId"))));
                board.current = Math.max(0, Math.min(args.getInt("changePageIndex"), board.pages.size() - 1));
                return ok(null);
            case "flipPage":
                return flip(board, (Integer) params);
            case "flipNextPage":
                return flip(board, board.current + 1);
            case "flipPrevPage":
                return flip(board, board.current - 1);
            case "setPageBackground":
                page.put("backgroundInfo", params);
                page.remove("pptStep");
                return ok(null);
            case "getCurrentPageInfo":
                return ok(page);
            case "getCurrentPageIndex":
                return ok(board.current);
            case "getPageInfoByIndex":
                int at = (Integer) params;
                return at < 0 || at >= board.pages.size() ? error("no page at " + at) : ok(board.pages.get(at));
            case "getAllPageInfo":
                return ok(new JSONArray(board.pages));
            case "getPageCount":
                return ok(board.pages.size());
            case "getCurrentPageId":
                return ok(page.optString("pageId"));
            case "getViewMode":
                return ok(board.props.optInt("setViewMode"));
            case "zoomIn":
            case "zoomOut":
            case "zoomTo":
            case "resetZoom":
            case "setMaxZoom":
                double value = params instanceof Number ? ((Number) params).doubleValue() : args.optDouble("scale", 1);
                board.maxZoom = method.equals("setMaxZoom") ? value : board.maxZoom;
                board.zoom = Math.min(board.maxZoom, method.equals("zoomIn") ? board.zoom * value
                        : method.equals("zoomOut") ? board.zoom / value : method.equals("setMaxZoom") ? board.zoom : value);
                return ok(null);
            case "getZoomFactor":
                return ok(board.zoom);
            case "exportSnapshot":
                return snapshot(board, args.has("pageIndex") ? args.getInt("pageIndex") : board.current);
            case "getPptInfo":
                return ppt == null ? error("no slides on this page") : ok(ppt);
            case "pptNextStep":
            case "pptPrevStep":
                if (ppt != null) {
                    page.put("pptStep", Math.max(0, Math.min(ppt.optInt("stepCount") - 1, step + (method.equals("pptNextStep") ? 1 : -1))));
                }
                return ok(null);
            case "getPptCurrentStep":
                return ppt == null ? error("no slides on this page") : ok(step);
            case "getPptStepCount":
                return ppt == null ? error("no slides on this page") : ok(ppt.optInt("stepCount"));
            default:
                if (!method.startsWith("set") && !method.equals("enableCursorSync")) {
                    return error("unknown api " + method);
                }
                board.props.put(method, params == null ? JSONObject.NULL : params);
                return ok(null);
        }
    }

    private static JSONObject flip(Board board, int index) throws JSONException {
        if (index >= 0 && index < board.pages.size()) {
            board.current = index;
        }
        return ok(null);
    }

    /** Answers at once, then sends the page as a PNG of its background colour in an event. */
    private JSONObject snapshot(Board board, int index) throws JSONException {
        if (index < 0 || index >= board.pages.size()) {
            return error("no page at " + index);
        }
        JSONObject background = board.pages.get(index).optJSONObject("backgroundInfo");
        if (background == null) {
            background = board.props.optJSONObject("setBoardBackground");
        }
        int color = background == null ? 0xFFFFFFFF : background.optInt("bgColor");
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 16; i++) {
            image.setRGB(i % 4, i / 4, color);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        JSONObject data = new JSONObject().put("boardInstanceId", board.instanceId).put("pageIndex", index)
                .put("png", Base64.getEncoder().encodeToString(png.toByteArray()));
        later(() -> sendEvent(board.roomInstanceId, "onSnapshotExported", data));
        return ok(null);
    }
}
