/*
 * The WebView that hosts the board page, with a two-way bridge. Native calls go to the page as
 * window._handleMessageFromNative({method, callbackId, data}) on the main thread, queued until the
 * page says ready (_dsb.dsinit). The page calls _dsbridge.call(method, argJson), which reaches the
 * objects given to addJavascriptObject, and answers native calls through _dsb.returnValue.
 */
package ixdato;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Page calls reach Java only through the single _dsbridge object registered in the constructor.
 * Answers to native calls are matched by callbackId in handlerMap.
 */
public class DWebView extends WebView {
    private static final Gson GSON = new Gson();
    /**
     * Maps a namespace to the object that serves it. The key "" serves method names that have no
     * dot.
     */
    private final Map<String, Object> javaScriptNamespaceInterfaces = new ConcurrentHashMap<>();
    /**
     * Waiting callbacks, keyed by the callbackId sent to the page. An entry stays until a complete
     * answer for it arrives.
     */
    private final Map<Integer, OnReturnValue<Object>> handlerMap = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Messages waiting for the page to be ready; null once it is. */
    private List<String> callQueue = new ArrayList<>();
    /**
     * Pre-incremented under send's lock, so the first message gets id 1 and no two messages share
     * an id.
     */
    private int callID = 0;

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argJson) {
                return DWebView.this.call(methodName, argJson);
            }
        }, "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        // A null namespace is stored as "", so a page call such as onEvent, with no dot, reaches
        // this object.
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    public void callHandler(String method, Object[] args, OnReturnValue<Object> handler) {
        // The args become a JSON array: one map as the only arg is sent as data [{...}].
        send(method, GSON.toJson(args), handler);
    }

    /**
     * With jsonArgs the args are JSON texts already and go to the page unchanged. The message is
     * queued until the page is ready and sent on the main thread whatever the other two flags say.
     */
    public void callHandler(String method, Object[] args, boolean jsonArgs, boolean queue, boolean mainThread,
                            OnReturnValue<Object> handler) {
        if (!jsonArgs) {
            callHandler(method, args, handler);
            return;
        }
        // Each arg is inserted as raw JSON text, with commas between them: the args "\"a\"" and
        // "1" give ["a",1], and no args give [].
        StringBuilder data = new StringBuilder("[");
        for (Object arg : args) {
            data.append(data.length() > 1 ? "," : "").append(arg);
        }
        send(method, data.append(']').toString(), handler);
    }

    private synchronized void send(String method, String argsJson, OnReturnValue<Object> handler) {
        // An id is taken even without a handler, so every message carries a unique callbackId.
        int id = ++callID;
        if (handler != null) {
            handlerMap.put(id, handler);
        }
        // The method name is quoted. argsJson goes in unchanged, so it must already be valid JSON.
        String message = "{\"method\":" + JSONObject.quote(method) + ",\"callbackId\":" + id + ",\"data\":" + argsJson + "}";
        // Until the page reports ready, messages are held in order rather than evaluated.
        if (callQueue != null) {
            callQueue.add(message);
        } else {
            evaluate("window._handleMessageFromNative(" + message + ")");
        }
    }

    private synchronized void dispatchStartupQueue() {
        List<String> queue = callQueue;
        // The lock covers both send and this method, so once callQueue is null every later send
        // evaluates directly after the queued messages. A second dsinit finds null and does
        // nothing.
        callQueue = null;
        if (queue != null) {
            for (String message : queue) {
                evaluate("window._handleMessageFromNative(" + message + ")");
            }
        }
    }

    private void evaluate(String script) {
        // WebView must be used from the main thread. Calls from other threads are posted, and
        // posts keep their order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }

    private String call(String methodName, String argJson) {
        try {
            // A null argJson is treated as an empty object, so data and the callback stub are then
            // absent.
            JSONObject arg = new JSONObject(argJson == null ? "{}" : argJson);
            Object data = arg.opt("data");
            // A _dscbstub means the page wants its answer later through window._dsCallback rather
            // than as this call's return value.
            String callback = arg.has("_dscbstub") ? arg.getString("_dscbstub") : null;
            if ("_dsb.dsinit".equals(methodName)) {
                dispatchStartupQueue();
                return result(0, null);
            }
            if ("_dsb.returnValue".equals(methodName)) {
                JSONObject ret = (JSONObject) data;
                int id = ret.getInt("id");
                // complete defaults to true. An answer with complete false is progress, and it
                // leaves the handler registered for further values.
                OnReturnValue<Object> handler = ret.optBoolean("complete", true) ? handlerMap.remove(id) : handlerMap.get(id);
                if (handler != null) {
                    handler.onValue(ret.opt("data"));
                }
                return result(0, null);
            }
            // "manager.rtsLogin" splits into namespace "manager" and name "rtsLogin". "onEvent"
            // has no dot, so the namespace is "" and substring(0) keeps the whole name.
            int dot = methodName.lastIndexOf('.');
            Object target = javaScriptNamespaceInterfaces.get(dot < 0 ? "" : methodName.substring(0, dot));
            String name = methodName.substring(dot + 1);
            for (Method method : target == null ? new Method[0] : target.getClass().getMethods()) {
                // Only methods marked @JavascriptInterface can be reached from the page.
                if (!method.getName().equals(name) || method.getAnnotation(JavascriptInterface.class) == null) {
                    continue;
                }
                // Needed because the target's class need not be public; JsCallJavaApi is
                // package-private, for example.
                method.setAccessible(true);
                // The call's form must fit the method. With a stub only (data, CompletionHandler)
                // methods match, and without one only single-argument methods. A mismatch keeps
                // searching, and if nothing fits the result is code -1.
                if (callback != null && method.getParameterCount() == 2) {
                    method.invoke(target, data, completionHandler(callback));
                    // An async method gets code 0 at once, and its real answer comes later through
                    // the completion handler.
                    return result(0, null);
                }
                if (callback == null && method.getParameterCount() == 1) {
                    return result(0, method.invoke(target, data));
                }
            }
            return result(-1, "method not found: " + methodName);
        } catch (Exception e) {
            // Any failure, including an exception thrown by the invoked method, goes back to the
            // page as code -1 with the exception's text.
            return result(-1, String.valueOf(e));
        }
    }

    private static String result(int code, Object data) {
        try {
            // Every synchronous answer has the form {code, data}. wrap turns maps, collections and
            // wrapper types into JSON values.
            return new JSONObject().put("code", code).put("data", JSONObject.wrap(data)).toString();
        } catch (Exception e) {
            // Used when the result cannot be built, for example when put rejects a NaN or infinite
            // number.
            return "{\"code\":-1}";
        }
    }

    /**
     * Each handler keeps the page's callback stub name. complete() marks the answer final, while
     * setProgressData sends complete false so the page can expect more.
     */
    private CompletionHandler<Object> completionHandler(String callbackName) {
        return new CompletionHandler<Object>() {
            @Override
            public void complete(Object retValue) {
                answer(retValue, true);
            }

            @Override
            public void complete() {
                answer(null, true);
            }

            @Override
            public void setProgressData(Object progressValue) {
                answer(progressValue, false);
            }

            private void answer(Object value, boolean complete) {
                try {
                    // Here id is the page's stub name, not one of this class's numeric callIDs.
                    JSONObject ret = new JSONObject().put("id", callbackName).put("data", JSONObject.wrap(value)).put("complete", complete);
                    evaluate("window._dsCallback(" + ret + ")");
                } catch (Exception e) {
                    // A JSON failure is rethrown unchecked to whoever called complete or
                    // setProgressData.
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
