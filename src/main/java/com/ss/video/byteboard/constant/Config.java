/*
 * Where the board page is loaded from.
 */
package com.ss.video.byteboard.constant;

public class Config {
    public static String webUrl = "file:///android_asset/byteboard/index.html";
}
