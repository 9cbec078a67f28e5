/*
 * Example: one short run of the SDK as an app uses it, hosted by Robolectric with the page
 * stand-in; prints each result as one line. Run: mvn -B -q test -Dtest=WhiteBoardExample
 */
package com.ss.video.byteboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.model.page.BoardInfo;
import com.ss.video.byteboard.model.page.PageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Each step stores its result in last, and the next step casts it. idle() runs the main looper's
 * pending work so that results arrive before last is read.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteBoardExample {
    /**
     * Only successes set this, so after a failed step it still holds the previous value, and the
     * next cast can throw ClassCastException.
     */
    Object last;

    <T> OnResult<T> print(String step) {
        // Prints "step: result" on success and "step failed: message" on error.
        return new OnResult<T>() {
            public void onSuccess(T result) {
                last = result;
                System.out.println(step + ": " + result);
            }

            public void onError(String message) {
                System.out.println(step + " failed: " + message);
            }
        };
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        // Static settings, given here before create.
        WhiteBoardRoomManager.setDeviceID("device-1");
        WhiteBoardRoomManager.setAid("1234");
        WhiteBoardRoomManager.setLogLocation(activity.getFilesDir().getPath());
        WhiteBoardRoomManager.create(activity, "example-app", layout, print("create"));
        idle();
        WhiteBoardRoomManager manager = (WhiteBoardRoomManager) last;
        manager.setEnv(WhiteBoardDefine.Env.TEST);
        // Board id 1 with two pages, page-1 and page-2, neither with a background.
        BoardInfo info = new BoardInfo(1, Arrays.asList(new PageInfo("page-1", null), new PageInfo("page-2", null)));
        // The lambda is the room's IWhiteBoardRoomEventHandler, so the room's onError events print
        // as "room error".
        manager.joinRoom("room-1", "user-1", "token", info, (code, message) -> System.out.println("room error: " + code + " " + message), print("joinRoom"));
        idle();
        WhiteBoardRoom room = (WhiteBoardRoom) last;
        room.getCurrentWhiteBoard(print("getCurrentWhiteBoard"));
        idle();
        WhiteBoard board = (WhiteBoard) last;
        // Prints only the length of the base64 image, not the image itself.
        board.setEventHandler((pageIndex, png) -> System.out.println("snapshot of page " + pageIndex + ": " + png.length() + " characters"));
        board.setEditType(WhiteBoardDefine.EditType.PEN);
        // Opaque red as ARGB; the page receives it as -65536.
        board.setPenColor(0xFFFF0000);
        // These calls are all sent before the single idle below, so their printed lines follow the
        // order of the page's answers.
        board.addImage("picture.png", null, print("addImage"));
        board.flipNextPage();
        board.zoomIn(1.5);
        board.getCurrentPageIndex(print("getCurrentPageIndex"));
        board.getPageCount(print("getPageCount"));
        board.getZoomFactor(print("getZoomFactor"));
        // A null page index leaves the key out. The result arrives through the event handler set
        // above, not through a callback.
        board.exportSnapshot(null, true, true);
        idle();
        System.out.println("destroyWhiteBoardRoom: " + manager.destroyWhiteBoardRoom(room));
        // An empty room id and null info and handler, to show what joinRoom reports for that
        // input.
        manager.joinRoom("", "user-1", "token", null, null, print("joinRoom with empty room id"));
        idle();
        // Static teardown, followed by idle so that any work it posted runs before the last line
        // prints.
        WhiteBoardRoomManager.destroy();
        idle();
        System.out.println("destroy: done");
    }
}
