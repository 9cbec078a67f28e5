/*
 * The manager's start: version, native settings and log, create, setEnv, the view, the keyboard
 * listener, the bridge's queue, and rooms: join, errors, RTS, lookup, destroy; all against the
 * page stand-in.
 */
package com.ss.video.byteboard.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.widget.FrameLayout;

import com.ss.video.byteboard.WhiteBoard;
import com.ss.video.byteboard.WhiteBoardRoom;
import com.ss.video.byteboard.WhiteBoardRoomManager;
import com.ss.video.byteboard.model.page.BackgroundInfo;
import com.ss.video.byteboard.model.page.BoardInfo;
import com.ss.video.byteboard.model.page.PPTInfo;
import com.ss.video.byteboard.model.page.PageInfo;
import com.ss.video.byteboard.constant.Config;
import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.jni.NativeFunctions;
import com.ss.video.byteboard.page.ShadowBoardPage;
import com.ss.video.byteboard.whiteboard.BuildConfig;

import ixdato.DWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Exercises WhiteBoardRoomManager and the room and board objects it hands out under Robolectric,
 * with ShadowBoardPage playing the web page and answering each bridge call by a post to the main
 * looper. Each test builds the manager through create(), then reads results through Recorder
 * callbacks or the shadow's recorded fields. Since answers are only posted, every sequence of
 * calls is followed by an idle of the main looper before any assertion. The manager and the native
 * settings are static, so tearDown destroys and resets them to keep one test from reaching into
 * the next.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteBoardRoomManagerTest {
    /**
     * Built and set up once per test instance; the layout below is attached to it as its content
     * view by create().
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final FrameLayout layout = new FrameLayout(activity);

    /** Creates the manager on an attached layout and lets the page come up. */
    Recorder<WhiteBoardRoomManager> create(String appId) {
        // The layout has to be in the activity's window before the manager adds its view, and the
        // keyboard test relies on this decor view.
        activity.setContentView(layout);
        Recorder<WhiteBoardRoomManager> result = new Recorder<>();
        WhiteBoardRoomManager.create(activity, appId, layout, result);
        // The page's ready signal and the answer to init are both posted by the shadow, so without
        // this idle the recorder would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    static ShadowBoardPage page(WhiteBoardRoomManager manager) {
        // The manager's view is the WebView the shadow is attached to, which gives direct access
        // to the page state it keeps.
        return Shadow.extract(manager.getView());
    }

    @After
    public void tearDown() {
        // Destroy is idled again because the page's answers and any view removal are posted, not
        // run inline.
        WhiteBoardRoomManager.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Nulls clear what nativeSettingsReachTheApiLog set, so later tests don't log with
        // device1, aid1 or a deleted temp folder.
        WhiteBoardRoomManager.setDeviceID(null);
        WhiteBoardRoomManager.setAid(null);
        WhiteBoardRoomManager.setLogLocation(null);
    }

    @Test
    public void sdkVersionIsTheBuildVersion() {
        assertEquals(BuildConfig.VERSION_NAME, WhiteBoardRoomManager.getSdkVersion());
    }

    @Test
    public void nativeSettingsReachTheApiLog() throws Exception {
        File logDir = Files.createTempDirectory("log").toFile();
        WhiteBoardRoomManager.setDeviceID("device1");
        WhiteBoardRoomManager.setAid("aid1");
        WhiteBoardRoomManager.setLogLocation(logDir.getPath());
        create("app").value.setEnv(WhiteBoardDefine.Env.TEST);
        String log = new String(Files.readAllBytes(new File(logDir, NativeFunctions.API_LOG).toPath()));
        assertTrue(log, log.contains("setEnv room=null board=0 page=null detail=TEST device=device1 aid=aid1"));

        // Runs the teardown by hand so the second create starts with no log location set.
        tearDown();
        create("app").value.setEnv(WhiteBoardDefine.Env.PRODUCT);
        assertTrue(new File(activity.getFilesDir(), NativeFunctions.API_LOG).exists());
    }

    @Test
    public void createLoadsThePageAndInitialises() {
        Recorder<WhiteBoardRoomManager> result = create("app");
        assertNotNull(result.value);
        assertSame(result.value.getView(), layout.getChildAt(0));
        // The shadow only signals ready for this exact URL, so loading anything else would leave
        // create waiting.
        assertEquals(Config.webUrl, shadowOf(result.value.getView()).getLastLoadedUrl());

        // A second create while one manager exists is expected to be ignored: its callback never
        // fires and no second view is added.
        Recorder<WhiteBoardRoomManager> second = create("other");
        assertEquals(0, second.calls);
        assertEquals(1, layout.getChildCount());
    }

    @Test
    public void createWithEmptyAppIdFails() {
        Recorder<WhiteBoardRoomManager> result = create("");
        assertNull(result.value);
        // The message comes from the page's answer to init, which refuses an empty appId.
        assertEquals("appId is empty", result.error);
    }

    @Test
    public void setEnvReachesThePage() {
        WhiteBoardRoomManager manager = create("app").value;
        manager.setEnv(WhiteBoardDefine.Env.TEST);
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow starts env at -1, so a match shows the call went through the bridge.
        assertEquals(WhiteBoardDefine.Env.TEST.intValue(), page(manager).env);
    }

    @Test
    public void keyboardShowAndHideReachThePage() throws Exception {
        WhiteBoardRoomManager manager = create("app").value;
        View root = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        float density = activity.getResources().getDisplayMetrics().density;
        // Laying the decor view out at twice the visible frame's height and then back gives one
        // layout pass that looks like the keyboard opening and one that looks like it closing.
        // With a frame bottom of 400 px and density 2, for example, the expected keyboardHeight is
        // 200 and clientHeight 400.
        root.layout(0, 0, root.getWidth(), frame.bottom * 2);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        root.layout(0, 0, root.getWidth(), frame.bottom);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowBoardPage page = page(manager);
        // Earlier layout passes may have sent their own keyboard messages, so only the last two
        // entries are checked.
        String show = page.keyboard.get(page.keyboard.size() - 2);
        assertTrue(show, show.startsWith("nativeWindow.OnKeyboardShow"));
        // The shadow records the API name, a space, then the params JSON, so everything from the
        // first space on parses as an object.
        JSONObject sizes = new JSONObject(show.substring(show.indexOf(' ')));
        assertEquals(frame.bottom / density, sizes.getDouble("keyboardHeight"), 0.01);
        assertEquals(frame.bottom * 2 / density, sizes.getDouble("clientHeight"), 0.01);
        assertEquals("nativeWindow.OnKeyboardHide", page.keyboard.get(page.keyboard.size() - 1));
    }

    @Test
    public void bridgeQueuesCallsUntilThePageIsReady() {
        // A bare DWebView with no manager around it tests the bridge on its own.
        DWebView view = new DWebView(activity, null);
        // Called before any page load, so the message must wait in the bridge's queue; env stays
        // at -1.
        view.callHandler("native2JsApiCall", new Object[]{com.ss.video.byteboard.util.JsBaseParameterUtils.getStaticJSApiCall("WhiteBoardRoomManager.setEnv", 1)});
        ShadowBoardPage page = Shadow.extract(view);
        assertEquals(-1, page.env);
        view.loadUrl(Config.webUrl);
        // Loading the board URL makes the shadow signal ready on the next idle, which flushes the
        // queued setEnv with value 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.env);
    }

    Recorder<WhiteBoardRoom> join(WhiteBoardRoomManager manager, String roomId, String userId, BoardInfo info) {
        Recorder<WhiteBoardRoom> result = new Recorder<>();
        // The token holds '+' and '/' so joinWithBoardInfoEncodesTokenAndBuildsBoard can check
        // that both are percent-encoded; no event handler is passed.
        manager.joinRoom(roomId, userId, "a+b/c", info, null, result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void joinLookupAndDestroy() {
        WhiteBoardRoomManager manager = create("app").value;
        WhiteBoardRoom room = join(manager, "r1", "u1", null).value;
        assertEquals("r1", room.getRoomID());
        assertSame(room, manager.getWhiteBoardRoom("r1"));
        assertNull(manager.getWhiteBoardRoom("r2"));
        // In a join the page asks for the RTS login before the room, so the first answer the
        // native side sends back through _dsCallback is expected to be the login's, with data 0
        // for success.
        assertTrue(page(manager).callbacks.get(0).contains("\"data\":0"));
        assertEquals(0, manager.destroyWhiteBoardRoom(room));
        // A second destroy of the same room is expected to return -1 rather than 0.
        assertEquals(-1, manager.destroyWhiteBoardRoom(room));
    }

    @Test
    public void joinWithBoardInfoEncodesTokenAndBuildsBoard() throws Exception {
        WhiteBoardRoomManager manager = create("app").value;
        join(manager, "r1", "u1", new BoardInfo(7, Arrays.asList(new PageInfo("p1", null), new PageInfo("p2", null))));
        // Only one room was joined, so the first entry of the shadow's room map is its board.
        ShadowBoardPage.Board board = page(manager).rooms.values().iterator().next();
        // '+' becomes %2B and '/' becomes %2F in the token the page receives.
        assertEquals("a%2Bb%2Fc", board.join.getString("token"));
        assertEquals(7, board.boardId);
        assertEquals(2, board.pages.size());
    }

    @Test
    public void emptyRoomOrUserIsRefused() {
        WhiteBoardRoomManager manager = create("app").value;
        // The page still sends rtsLogin and rtsJoinRoom before it checks the ids, so both the
        // refused login and the error answer go through.
        assertEquals("roomId and userId must not be empty", join(manager, "", "u1", null).error);
        assertEquals("roomId and userId must not be empty", join(manager, "r1", "", null).error);
        assertNull(manager.getWhiteBoardRoom(""));
    }

    @Test
    public void eventsAndCrashReachTheRoomHandler() throws Exception {
        WhiteBoardRoomManager manager = create("app").value;
        List<String> errors = new ArrayList<>();
        manager.joinRoom("r1", "u1", "t", null, (code, message) -> errors.add(code + ":" + message), new Recorder<>());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBoardPage page = page(manager);
        // Tells the page's WebViewClient about a resource load before the events are sent.
        shadowOf(manager.getView()).getWebViewClient().onLoadResource(manager.getView(), "data:,");
        // One event addressed to the room's instance id and one with none; the test expects both
        // to reach the room's error handler.
        page.sendEvent(page.rooms.keySet().iterator().next(), "onError", new JSONObject().put("code", "E1").put("message", "m1"));
        page.sendEvent(null, "onError", new JSONObject().put("code", "E2").put("message", "m2"));
        shadowOf(manager.getView()).getWebViewClient().onRenderProcessGone(manager.getView(), new RenderProcessGoneDetail() {
            public boolean didCrash() {
                return true;
            }

            public int rendererPriorityAtExit() {
                return 0;
            }
        });
        // Checked before idling, so the crash report reaches the handler at once, while the view
        // is only removed after the next idle.
        assertEquals(Arrays.asList("E1:m1", "E2:m2", "WEBVIEW_CRASH:WEBVIEW_CRASH"), errors);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void destroyAfterJoinTearsDownRtsThenTheView() {
        WhiteBoardRoomManager manager = create("app").value;
        join(manager, "r1", "u1", null);
        WhiteBoardRoomManager.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy and one idle the view is still attached; it only goes once delayed work
        // within 200 ms has run.
        assertEquals(1, layout.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, layout.getChildCount());
        // A fresh create after the delayed teardown is expected to succeed.
        assertTrue(create("app").value != null);
    }

    @Test
    public void destroyAfterRefusedLoginReleasesTheView() {
        // Joining with an empty user id makes the RTS login fail; destroy must still remove the
        // view within 200 ms.
        join(create("app").value, "r1", "", null);
        WhiteBoardRoomManager.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void boardPagesMediaAndZoom() {
        WhiteBoardRoomManager manager = create("app").value;
        Recorder<WhiteBoard> boardResult = new Recorder<>();
        join(manager, "r1", "u1", new BoardInfo(7, Arrays.asList(new PageInfo("p1", null), new PageInfo("p2", null))))
                .value.getCurrentWhiteBoard(boardResult);
        shadowOf(Looper.getMainLooper()).idle();
        WhiteBoard board = boardResult.value;
        assertEquals(7, board.getWhiteBoardId());
        Recorder<String> image = new Recorder<>();
        Recorder<String> empty = new Recorder<>();
        Recorder<Integer> index = new Recorder<>();
        Recorder<Double> zoom = new Recorder<>();
        board.flipNextPage();
        // With two pages the second flip asks for index 2, which the page ignores, so the index
        // stays at 1.
        board.flipNextPage();
        board.addImage("a.png", null, image);
        // An empty path is refused by the page with "path is empty".
        board.addImage("", null, empty);
        board.setMaxZoom(3);
        board.zoomIn(2);
        // Zoom starts at 1: the first zoomIn gives 2 and the second would give 4, capped by the
        // max zoom of 3.
        board.zoomIn(2);
        board.getCurrentPageIndex(index);
        board.getZoomFactor(zoom);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(1), index.value);
        assertTrue(image.value.startsWith("image"));
        assertEquals("path is empty", empty.error);
        assertEquals(3.0, zoom.value, 0.001);
    }

    @Test
    public void snapshotAndSlideSteps() {
        WhiteBoardRoomManager manager = create("app").value;
        Recorder<WhiteBoard> boardResult = new Recorder<>();
        // The page carries a background colour and a slide deck whose step count of 2 sets the
        // last step index to 1.
        BackgroundInfo slides = new BackgroundInfo(0xFF00FF00, null, new PPTInfo("deck", 2));
        join(manager, "r1", "u1", new BoardInfo(1, Arrays.asList(new PageInfo("p1", slides))))
                .value.getCurrentWhiteBoard(boardResult);
        shadowOf(Looper.getMainLooper()).idle();
        WhiteBoard board = boardResult.value;
        List<String> snapshots = new ArrayList<>();
        board.setEventHandler((pageIndex, png) -> snapshots.add(pageIndex + ":" + png.length()));
        Recorder<Integer> step = new Recorder<>();
        board.pptNextStep();
        // Steps start at 0; the first call moves to 1 and the second is clamped at 1.
        board.pptNextStep();
        board.getPptCurrentStep(step);
        // The page answers the call at once and then posts an onSnapshotExported event with the
        // PNG, so the handler only sees it after the idle below.
        board.exportSnapshot(null, true, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(1), step.value);
        assertEquals(1, snapshots.size());
        // No page index was given, so the snapshot is of the current page, index 0.
        assertTrue(snapshots.get(0), snapshots.get(0).startsWith("0:"));
    }

    @Test
    public void toolsUndoRedoPagesAndViewMode() throws Exception {
        WhiteBoardRoomManager manager = create("app").value;
        Recorder<WhiteBoard> boardResult = new Recorder<>();
        // No board info is passed, so the page starts the board with one page, page0.
        join(manager, "r1", "u1", null).value.getCurrentWhiteBoard(boardResult);
        shadowOf(Looper.getMainLooper()).idle();
        WhiteBoard board = boardResult.value;
        board.setPenColor(5);
        board.setEditType(WhiteBoardDefine.EditType.PEN);
        board.setViewMode(WhiteBoardDefine.ViewMode.FILL);
        board.addImage("a.png", null, new Recorder<>());
        board.addImage("b.png", null, new Recorder<>());
        board.undo();
        // Both images are undone, then redo restores one, leaving a single element.
        board.undo();
        board.redo();
        // The two new pages go in at index 1 with changePage true, giving page0, n1, n2 with n1
        // current.
        board.createPages(Arrays.asList(new PageInfo("n1", null), new PageInfo("n2", null)), 1, true);
        // Removing n1 leaves page0 and n2, and a change page index of 1 makes n2 current; hence a
        // count of 2 and id n2.
        board.removePages(Arrays.asList("n1"), 1);
        Recorder<Integer> mode = new Recorder<>();
        Recorder<Integer> count = new Recorder<>();
        Recorder<String> pageId = new Recorder<>();
        Recorder<PageInfo> missing = new Recorder<>();
        board.getViewMode(mode);
        board.getPageCount(count);
        board.getCurrentPageId(pageId);
        board.getPageInfoByIndex(5, missing);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBoardPage.Board state = page(manager).boards.values().iterator().next();
        assertEquals(5, state.props.getInt("setPenColor"));
        assertEquals(WhiteBoardDefine.EditType.PEN.intValue(), state.props.getInt("setEditType"));
        assertEquals(1, state.pages.get(0).getJSONArray("elements").length());
        // The page keeps the view mode as a stored property, so getViewMode returns what
        // setViewMode sent.
        assertEquals(Integer.valueOf(WhiteBoardDefine.ViewMode.FILL.intValue()), mode.value);
        assertEquals(Integer.valueOf(2), count.value);
        assertEquals("n2", pageId.value);
        assertEquals("no page at 5", missing.error);
    }
}
