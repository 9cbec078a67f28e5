/*
 * Enums passed to the page as their int values: drawing tool, view mode, server environment.
 */
package com.ss.video.byteboard.constant;

public class WhiteBoardDefine {
    /**
     * Each constant reaches the page as the number given here, read through intValue and not
     * through the ordinal. The two match (SELECT is 0 and ARROW is 7), so reordering the constants
     * keeps what is sent, but changing a number changes it.
     */
    public enum EditType {
        SELECT(0), PEN(1), ERASER(2), TEXT(3), RECTANGLE(4), CIRCLE(5), LINE(6), ARROW(7);

        private final int value;

        EditType(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    /**
     * setViewMode sends this int. getViewMode answers with a plain Integer, and nothing here maps
     * that back to a ViewMode, so callers compare it with intValue().
     */
    public enum ViewMode {
        FIT(0), FILL(1);

        private final int value;

        ViewMode(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    public enum Env {
        PRODUCT(0), TEST(1);

        private final int value;

        Env(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }
}
