/*
 * Hosts the whiteboard in a WebView loaded from Config.webUrl and bridges native calls to its
 * script through DWebView.callHandler. Each request is wrapped with JsBaseParameterUtils and each
 * reply is read with AnalysisJsonUtils. The constructor builds and attaches the view, starts a
 * keyboard listener and configures native logging; init then asks the page to initialise and
 * reports to initResult. joinRoom creates a WhiteBoardRoomImpl for each successful join, keyed by
 * room id in a concurrent map that lookups, crash reporting and destroyWhiteBoardRoom share.
 * doDestroy clears that map and releases the view, delaying the release while an RTS manager
 * exists.
 */
package com.ss.video.byteboard.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.ss.bytertc.rts.engine.RTS;
import com.ss.video.byteboard.IWhiteBoardRoomEventHandler;
import com.ss.video.byteboard.OnResult;
import com.ss.video.byteboard.WhiteBoardRoom;
import com.ss.video.byteboard.WhiteBoardRoomManager;
import com.ss.video.byteboard.constant.Config;
import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.jni.NativeFunctions;
import com.ss.video.byteboard.model.page.BoardInfo;
import com.ss.video.byteboard.util.AnalysisJsonUtils;
import com.ss.video.byteboard.util.JsBaseParameterUtils;
import com.ss.video.byteboard.util.LogUtil;

import ixdato.DWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class WhiteBoardRoomManagerImpl extends WhiteBoardRoomManager {
    private final OnResult<WhiteBoardRoomManager> initResult;
    /**
     * Rooms keyed by room id. The map is filled only in the join callbacks, read by lookups and
     * crash reporting, and emptied by destroyWhiteBoardRoom and doDestroy.
     */
    private final ConcurrentHashMap<String, WhiteBoardRoom> whiteBoardRoomConcurrentHashMap = new ConcurrentHashMap<>();
    private final String appId;
    private final ViewGroup viewGroup;
    private final View rootView;
    private static final String WEBVIEW_CRASH_ERROR = "WEBVIEW_CRASH";
    private JsCallJavaApi jsCallJavaApi;
    private DWebView dWebView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Bound to the main looper so that destroyWebView's teardown of the view runs on the main
     * thread, whichever thread calls it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first destroyWebView call, so later calls return without posting the teardown
     * again.
     */
    private boolean isDestroy;

    public WhiteBoardRoomManagerImpl(Context context, String appID, ViewGroup viewGroup, OnResult<WhiteBoardRoomManager> initResult) {
        this.appId = appID;
        this.initResult = initResult;
        this.viewGroup = viewGroup;
        // The context must be an Activity, or this cast throws ClassCastException. Its decor view
        // is the root that the keyboard listener measures.
        Window window = ((Activity) context).getWindow();
        rootView = window.getDecorView();
        Context applicationContext = context.getApplicationContext();
        // dWebView is assigned here first, because the keyboard listener registered next sends its
        // messages through it.
        initWebViewStart(applicationContext);
        observeKeyboard(applicationContext);
        // When no log path was set through setLogLocation (null or empty), native logs go to the
        // app's private files directory.
        if (TextUtils.isEmpty(logPath)) {
            NativeFunctions.nativeSetLogLocation(applicationContext.getFilesDir().getPath());
        } else {
            NativeFunctions.nativeSetLogLocation(logPath);
        }
        // Device and app ids are passed as stored. They stay null if their setters were not called
        // before create.
        NativeFunctions.nativeSetDeviceID(deviceID);
        NativeFunctions.nativeSetAid(aID);
    }

    private void initWebViewStart(Context applicationContext) {
        // Wipes all web storage, then the new view's cache, history and form data. Together with
        // LOAD_NO_CACHE below, this makes each manager load the board page without leftover state.
        WebStorage.getInstance().deleteAllData();
        dWebView = new DWebView(applicationContext, null);
        dWebView.clearCache(true);
        dWebView.clearHistory();
        dWebView.clearFormData();
        WebSettings webSettings = dWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        //允许H5视频自动播放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page start media playback without a user tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view fills the host container; destroyWebView removes it again.
        viewGroup.addView(dWebView, layoutParams);

        dWebView.requestFocus(View.FOCUS_DOWN);
        dWebView.requestFocusFromTouch();
        dWebView.setEnabled(true);

        dWebView.loadUrl(Config.webUrl);
        // The bridge object receives calls from the page and holds a back-reference to this
        // manager. doDestroy reads its rtsManager field to choose how to tear down.
        jsCallJavaApi = new JsCallJavaApi(this);
        dWebView.addJavascriptObject(jsCallJavaApi, null);
        dWebView.setScrollContainer(false);
        dWebView.setVerticalScrollBarEnabled(false);
        dWebView.setHorizontalScrollBarEnabled(false);
        dWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        dWebView.setWebChromeClient(new WebChromeClient() {
            @Nullable
            @Override
            public Bitmap getDefaultVideoPoster() {
                // Supplies a blank 100 by 50 ARGB_8888 bitmap as the default poster for video
                // elements. If that allocation throws, it falls back to the system default.
                try {
                    return Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    return super.getDefaultVideoPoster();
                }
            }
        });
        dWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String requestStr = "";
                // Each detail is read only on API levels where its accessor exists. On older
                // devices the log line carries an empty string for it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    requestStr = request.getUrl().toString();
                }
                String descriptionStr = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    descriptionStr = error.getDescription().toString();
                }
                String errorCode = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    errorCode = String.valueOf(error.getErrorCode());
                }
                LogUtil.E("Webview error, url:" + requestStr + ", getDescription:" + descriptionStr + ",error code:" + errorCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps navigation inside the board. A matching URL is loaded in this same view
                // and anything else is only logged; returning true stops the WebView from handling
                // the link itself in both cases.
                if (isBoardPageUrl(url)) {
                    view.loadUrl(url);
                } else {
                    LogUtil.E("Webview navigation ignored, url:" + url);
                }
                //return true; 表示处理打开新网页的请求
                //return false; 让webview自己处理链接(跳转网页页面,网络错误等)
                return true;
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // The extra log line and the release of the dead view happen only when the renderer
                // belonged to this manager's view; the notification below is sent regardless.
                if (dWebView == view) {
                    LogUtil.E("webview crash!!");
                    destroyWebView();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LogUtil.E("webview crash,didCrash:" + detail.didCrash() + "," + detail.rendererPriorityAtExit() + ",toString:" + detail.toString());
                }
                notifyWebviewCrash();
                // Returning true tells the system the app handled the renderer loss, so the app
                // process is not killed along with it. The view is released, not recreated.
                return true;
            }

            private void notifyWebviewCrash() {
                // Only one room hears about the crash: whichever one the map's key iterator yields
                // first, and none if no room has joined. Both the error code and the message are
                // WEBVIEW_CRASH.
                WhiteBoardRoomImpl whiteBoardRoomImpl = (WhiteBoardRoomImpl) getWhiteBoardRoomForNull();
                if (whiteBoardRoomImpl != null) {
                    IWhiteBoardRoomEventHandler whiteBoardRoomEventHandler = whiteBoardRoomImpl.getWhiteBoardRoomEventHandler();
                    if (whiteBoardRoomEventHandler != null) {
                        whiteBoardRoomEventHandler.onError(WEBVIEW_CRASH_ERROR, WEBVIEW_CRASH_ERROR);
                    }
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                //屏蔽部分资源加载
                if (url.startsWith("http")) {
                    super.onLoadResource(view, url);
                } else if (url.startsWith("file:///android_asset/")) {
                    //正常加载本地资源文件
                    super.onLoadResource(view, url);
                } else {
                    LogUtil.E("invalid url: " + url);
                }
            }
        });
    }

    private static boolean isBoardPageUrl(String url) {
        if (url == null || Config.webUrl == null) {
            return false;
        }
        Uri base = Uri.parse(Config.webUrl);
        Uri target = Uri.parse(url);
        if (base.getScheme() == null || !base.getScheme().equalsIgnoreCase(target.getScheme())
                || !TextUtils.equals(base.getHost(), target.getHost()) || base.getPort() != target.getPort()) {
            return false;
        }
        if ("file".equalsIgnoreCase(base.getScheme())) {
            String basePath = base.getPath();
            String targetPath = target.getPath();
            if (basePath == null || targetPath == null || target.getPathSegments().contains("..")) {
                return false;
            }
            String baseDir = basePath.substring(0, basePath.lastIndexOf('/') + 1);
            return targetPath.startsWith(baseDir);
        }
        return true;
    }

    private void observeKeyboard(Context context) {
        // Runs on every global layout of the activity root and sends either a show or a hide
        // message each time. The keyboard counts as shown when the gap between the root height and
        // the bottom of the visible frame exceeds 15% of the root height. With a 2400 px root the
        // threshold is 360, so a 1000 px gap sends show, while a 120 px gap such as a navigation
        // bar sends hide.
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            final float density = displayMetrics.density;
            final int clientHeight = rootView.getRootView().getHeight();
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);

            int heightDifference = clientHeight - r.bottom;
            int offsetHeight = viewGroup.getHeight();
            int[] location = new int[2];
            viewGroup.getLocationInWindow(location);
            final int offsetTop = location[1];

            if (heightDifference > clientHeight * 0.15) {
                HashMap<String, Object> ret = new HashMap<>();
                // Every size is divided by density before it goes to the page; at density 3.0, a
                // 1000 px keyboard becomes about 333.3. offsetTop is the board's top edge in
                // window coordinates.
                ret.put("keyboardHeight", heightDifference / density);
                ret.put("clientHeight", clientHeight / density);
                ret.put("offsetTop", offsetTop / density);
                ret.put("offsetHeight", offsetHeight / density);

                HashMap<String, Object> apiCallMap = JsBaseParameterUtils.getInstanceRTSApiCall("nativeWindow.OnKeyboardShow", "nativeWindow", null, ret);
                dWebView.callHandler(JsBaseParameterUtils.NATIVE2JS_API_CALL, new Object[]{apiCallMap});
            } else {
                HashMap<String, Object> apiCallMap = JsBaseParameterUtils.getInstanceRTSApiCall("nativeWindow.OnKeyboardHide", "nativeWindow");
                dWebView.callHandler(JsBaseParameterUtils.NATIVE2JS_API_CALL, new Object[]{apiCallMap});
            }
        };

        // Kept so that unObserveKeyboard can remove this same listener instance.
        this.layoutListener = layoutListener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                layoutListener);
    }

    private void unObserveKeyboard() {
        // The null check turns a second call into a no-op.
        if (layoutListener == null) return;
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        layoutListener = null;
    }

    protected void initWebViewFinished() {
        init();
    }

    @Override
    public void setEnv(WhiteBoardDefine.Env env) {
        // The environment goes to the native layer as a string and to the page as its integer
        // value. The page's reply only passes through doApiResult, and nothing is reported to the
        // caller.
        NativeFunctions.nativeWhiteBoardAPICall("setEnv", null, 0, null, env.toString());
        HashMap<String, Object> apiCallMap = JsBaseParameterUtils.getStaticJSApiCall("WhiteBoardRoomManager.setEnv", env.intValue());
        dWebView.callHandler(JsBaseParameterUtils.NATIVE2JS_API_CALL, new Object[]{apiCallMap}, retValue -> {
            AnalysisJsonUtils.doApiResult("WhiteBoard.setEnv", (JSONObject) retValue);
        });
    }

    private void init() {
        // domId is sent as null alongside the app id.
        HashMap<String, String> initJsonHashMap = new HashMap<>();
        initJsonHashMap.put("domId", null);
        initJsonHashMap.put("appId", appId);
        HashMap<String, Object> apiCallMap = JsBaseParameterUtils.getStaticJSApiCall("WhiteBoardRoomManager.init", initJsonHashMap);
        dWebView.callHandler(JsBaseParameterUtils.NATIVE2JS_API_CALL, new Object[]{apiCallMap}, retValue -> {
            // doApiResult returns null on success, which triggers onSuccess with this manager; any
            // other string is passed to onError. With no initResult, the reply is still parsed but
            // nothing is reported.
            String handleStr = AnalysisJsonUtils.doApiResult("WhiteBoard.getRoomStatus", (JSONObject) retValue);
            if (initResult == null) {
                return;
            }
            if (handleStr == null) {
                initResult.onSuccess(WhiteBoardRoomManagerImpl.this);
            } else {
                initResult.onError(handleStr);
            }
        });
    }

    @Override
    public synchronized void joinRoom(String roomID, String userID, String token, BoardInfo defaultBoardInfo, IWhiteBoardRoomEventHandler eventHandler,
                                      OnResult<WhiteBoardRoom> onResult) {
        // Native SDK init runs on every join, before the monitoring info and the join request are
        // sent to the page.
        NativeFunctions.nativeInitSdk();
        //设置监控日志中需要用的信息
        HashMap<String, Object> monitorHashMap = new HashMap<>();
        // The session id is the join time in milliseconds, so each join call gets its own id.
        String sessionId = String.valueOf(System.currentTimeMillis());
        monitorHashMap.put("sessionId", sessionId);
        monitorHashMap.put("device_brand", Build.BRAND);
        monitorHashMap.put("device_model", Build.MODEL);
        monitorHashMap.put("device_id", deviceID);
        monitorHashMap.put("os_version", Build.VERSION.SDK_INT);
        monitorHashMap.put("os", "android");
        monitorHashMap.put("rtm_version", RTS.getSdkVersion());
        dWebView.callHandler(JsBaseParameterUtils.Native2JS_INIT_MONITOR, new Object[]{monitorHashMap}, retValue -> {
            AnalysisJsonUtils.doApiResult("WhiteBoard.sessionId", (JSONObject) retValue);
        });

        // Supplying a board info selects the variant that URL-encodes the token and sends the
        // request as a Gson JSON string. Without one, the token goes unencoded and the map is
        // passed to callHandler as is.
        if (defaultBoardInfo != null) {
            joinRoomBoardInfo(roomID, userID, token, defaultBoardInfo, eventHandler, onResult);
        } else {
            joinRoomNoBoardInfo(roomID, userID, token, eventHandler, onResult);
        }

    }

    private void joinRoomNoBoardInfo(String roomID, String userID, String token, IWhiteBoardRoomEventHandler eventHandler, OnResult<WhiteBoardRoom> onResult) {
        HashMap<String, Object> joinRoomHashMap = new HashMap<>();
        joinRoomHashMap.put("roomId", roomID);
        joinRoomHashMap.put("userId", userID);
        joinRoomHashMap.put("token", token);
        HashMap<String, Boolean> optionsHashMap = new HashMap<>();
        joinRoomHashMap.put("options", optionsHashMap);
        HashMap<String, Object> apiCallMap = JsBaseParameterUtils.getStaticJSApiCall("WhiteBoardRoomManager.joinRoom", joinRoomHashMap);
        NativeFunctions.nativeWhiteBoardAPICall("joinRoom", roomID, 0, null, "userID:" + userID);
        // On success with a returned _instanceId, a room is built around the shared dWebView and
        // stored under roomID, replacing any room already stored under that id. A success reply
        // that lacks an instance id is reported as onError(null).
        dWebView.callHandler(JsBaseParameterUtils.NATIVE2JS_API_CALL, new Object[]{apiCallMap}, retValue -> {
            String handleStr = AnalysisJsonUtils.doApiResult("WhiteBoard.joinRoom", (JSONObject) retValue);
            if (handleStr == null) {
                AnalysisJsonUtils.JSRoomManager fromJsonJSRoomManager = AnalysisJsonUtils.fromJsonJSRoomManager((JSONObject) retValue);
                if (fromJsonJSRoomManager != null && fromJsonJSRoomManager._instanceId != null) {
                    WhiteBoardRoom whiteBoardRoom = new WhiteBoardRoomImpl(roomID, userID, fromJsonJSRoomManager._instanceId, dWebView, eventHandler);
                    whiteBoardRoomConcurrentHashMap.put(roomID, whiteBoardRoom);
                    onResult.onSuccess(whiteBoardRoom);
                } else {
                    onResult.onError(null);
                }
            } else {
                onResult.onError(handleStr);
            }
        });
    }


    private void joinRoomBoardInfo(String roomID, String userID, String token, BoardInfo defaultBoardInfo, IWhiteBoardRoomEventHandler eventHandler, OnResult<WhiteBoardRoom> onResult) {
        HashMap<String, Object> joinRoomHashMap = new HashMap<>();
        joinRoomHashMap.put("roomId", roomID);
        joinRoomHashMap.put("userId", userID);
        if (token != null) {
            try {
                // Encodes with UTF-8, so a token "a+b/c" becomes "a%2Bb%2Fc". If encoding fails,
                // the unencoded token is kept.
                token = URLEncoder.encode(token, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        joinRoomHashMap.put("token", token);
        HashMap<String, Boolean> optionsHashMap = new HashMap<>();
        joinRoomHashMap.put("options", optionsHashMap);
        joinRoomHashMap.put("defaultBoardInfo", defaultBoardInfo);

        HashMap<String, Object> apiCallMap = JsBaseParameterUtils.getStaticJSApiCall("WhiteBoardRoomManager.joinRoom", joinRoomHashMap);
        // The map now holds the BoardInfo object and is serialised with Gson, then passed to the
        // page as a string rather than as a map.
        String apiCallJson = new Gson().toJson(apiCallMap);
        NativeFunctions.nativeWhiteBoardAPICall("joinRoom", roomID, 0, null, "userID:" + userID);

        // The reply is handled the same way as in joinRoomNoBoardInfo.
        dWebView.callHandler(JsBaseParameterUtils.NATIVE2JS_API_CALL, new Object[]{apiCallJson}, true, true, true, retValue -> {
            String handleStr = AnalysisJsonUtils.doApiResult("WhiteBoard.joinRoom", (JSONObject) retValue);
            if (handleStr == null) {
                AnalysisJsonUtils.JSRoomManager fromJsonJSRoomManager = AnalysisJsonUtils.fromJsonJSRoomManager((JSONObject) retValue);
                if (fromJsonJSRoomManager != null && fromJsonJSRoomManager._instanceId != null) {
                    WhiteBoardRoom whiteBoardRoom = new WhiteBoardRoomImpl(roomID, userID,
                            fromJsonJSRoomManager._instanceId, dWebView, eventHandler);
                    whiteBoardRoomConcurrentHashMap.put(roomID, whiteBoardRoom);
                    onResult.onSuccess(whiteBoardRoom);
                } else {
                    onResult.onError(null);
                }
            } else {
                onResult.onError(handleStr);
            }
        });
    }

    @Override
    public synchronized int destroyWhiteBoardRoom(WhiteBoardRoom whiteBoardRoom) {
        // The room is cast to WhiteBoardRoomImpl and destroyed even when it is not in the map. The
        // result is 0 when an entry was removed under its room id and -1 when none was.
        NativeFunctions.nativeWhiteBoardAPICall("destroyWhiteBoardRoom", whiteBoardRoom.getRoomID(), 0, null, null);
        WhiteBoardRoomImpl whiteBoardRoomImpl = (WhiteBoardRoomImpl) whiteBoardRoom;
        whiteBoardRoomImpl.destroy();
        return whiteBoardRoomConcurrentHashMap.remove(whiteBoardRoom.getRoomID()) == null ? -1 : 0;
    }

    @Override
    public WhiteBoardRoom getWhiteBoardRoom(String roomID) {
        NativeFunctions.nativeWhiteBoardAPICall("getWhiteBoardRoom", roomID, 0, null, null);
        // Returns null when no room has joined under this id.
        return whiteBoardRoomConcurrentHashMap.get(roomID);
    }

    @Override
    public WebView getView() {
        return dWebView;
    }

    /**
     * Scans linearly for a room whose instance id matches. instanceId must not be null, since
     * equals is called on it; the method returns null when no room matches.
     */
    protected WhiteBoardRoom getWhiteBoardRoomForId(String instanceId) {
        for (String key : whiteBoardRoomConcurrentHashMap.keySet()) {
            WhiteBoardRoomImpl whiteBoardRoom = (WhiteBoardRoomImpl) whiteBoardRoomConcurrentHashMap.get(key);
            if (whiteBoardRoom != null && instanceId.equals(whiteBoardRoom.getInstanceId())) {
                return whiteBoardRoom;
            }
        }
        return null;
    }

    /**
     * Returns the room at the first key the iterator yields, or null when the map is empty. Among
     * several rooms, no order is set.
     */
    protected WhiteBoardRoom getWhiteBoardRoomForNull() {
        Iterator<String> iterator = whiteBoardRoomConcurrentHashMap.keySet().iterator();
        if (iterator.hasNext()) {
            String next = iterator.next();
            return whiteBoardRoomConcurrentHashMap.get(next);
        }
        return null;
    }

    public void doDestroy() {
        NativeFunctions.nativeWhiteBoardAPICall("doDestroy", null, 0, null, null);
        // Forgets every room, so later lookups return null.
        whiteBoardRoomConcurrentHashMap.clear();
        //RTS manager destroy后才销毁webView
        if (jsCallJavaApi.rtsManager == null) {
            destroyWebView();
        }
        if (jsCallJavaApi.rtsManager != null) {
            handler.postDelayed(this::destroyRTS, 200);
        }
        // The native release and the listener removal happen immediately, before any delayed RTS
        // teardown.
        NativeFunctions.nativeReleaseSdk();
        unObserveKeyboard();
    }

    protected void destroyWebView() {
        if (isDestroy) {
            return;
        }
        // The teardown is posted to the main thread. isDestroy is set right away, before the
        // posted work runs, so a repeat call in between does not post it twice.
        handler.post(() -> {
            viewGroup.removeView(dWebView);
            dWebView.clearCache(true);
            dWebView.clearView();
            dWebView.clearHistory();
            dWebView.destroy();
        });
        isDestroy = true;
    }

    protected void destroyRTS() {
        // Room teardown, logout and the RTS destroy run only while the RTS manager reports being
        // logged in; the view is released in any case.
        if (jsCallJavaApi.rtsManager.isLogin()) {
            jsCallJavaApi.rtsManager.destroyAllRoom();
            jsCallJavaApi.rtsManager.logout();
            jsCallJavaApi.rtsManager.destroyRTS();
        }
        destroyWebView();
    }

    protected DWebView getDWebView() {
        return dWebView;
    }
}
