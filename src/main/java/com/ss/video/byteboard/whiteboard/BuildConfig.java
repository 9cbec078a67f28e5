package com.ss.video.byteboard.whiteboard;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ss.video.byteboard.whiteboard";
  /**
   * @deprecated For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.ss.video.byteboard.whiteboard";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.8.2";
  public static final String GIT_BRANCH = "release_1.29_rc_fix";
  public static final String GIT_COMMIT_ID = "36df698d4325946a4dc595c32d39a226a032f746";
  public static final boolean RTC_WHITEBOARD_ENABLE_AUTO_TEST = false;
  public static final boolean SHOW_REPORT_LOG = false;
}
