/*
 * Base for logic objects that report work back to a UI Handler as Message objects and watch
 * ContentProvider URIs for changes. attach(Context) stores the context and registers an observer
 * for every URI that getObservedUris returns, and each change is passed to onContentChanged. The
 * send methods build a Message with a what code, an optional obj and optional Bundle extras, and
 * post it to the bound Handler; while no Handler is bound they do nothing. Binding together with a
 * Lifecycle makes ON_DESTROY unregister the tracked observers, clear pending messages and drop the
 * Handler. dispatchResponse turns a Response that holds a LogicResult into a success or failure
 * message.
 */
package com.veldanix.jmb.framework.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseLogic implements LifecycleObserver {

    private static final String TAG = "BaseLogic";

    /**
     * Set by attach(Context). Registering or unregistering an observer before that throws
     * NullPointerException; onDestroy touches it only when observers are tracked.
     */
    private Context context;

    /**
     * Target of all send methods; while it is null, sends are dropped silently. It is also the
     * lock those methods synchronize on, so replacing the Handler also replaces the lock.
     */
    private Handler handler;

    /**
     * Holds at most one observer per URI, so that each can be unregistered later by URI or in
     * onDestroy.
     */
    private final ConcurrentHashMap<Uri, ContentObserver> observers = new ConcurrentHashMap<>();

    private boolean started = false;

    /**
     * Must run before any observer registration because it supplies the ContentResolver; a
     * subclass that returns null or an empty array from getObservedUris registers nothing here.
     */
    public void attach(Context context) {
        this.context = context;
        Uri[] observedUris = getObservedUris();
        if (observedUris != null) {
            for (Uri uri : observedUris) {
                registerUriObserver(uri);
            }
        }
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    public final void bindHandler(Handler handler) {
        setHandler(handler);
    }

    /**
     * addObserver here is what makes the annotated lifecycle methods below run. setHandler, the
     * one-argument bindHandler and init(Handler) skip it, so for those nothing clears the Handler
     * on destroy.
     */
    public final void bindHandler(Handler handler, Lifecycle lifecycle) {
        this.handler = handler;
        lifecycle.addObserver(this);
    }

    public void attach(Handler handler, Lifecycle lifecycle) {
        bindHandler(handler, lifecycle);
    }

    public void register(Handler handler, Lifecycle lifecycle) {
        bindHandler(handler, lifecycle);
    }

    public void init(Handler handler, Lifecycle lifecycle) {
        bindHandler(handler, lifecycle);
    }

    public void bind(Handler handler, Lifecycle lifecycle) {
        bindHandler(handler, lifecycle);
    }

    public void bindTo(Handler handler, Lifecycle lifecycle) {
        bindHandler(handler, lifecycle);
    }

    public void setup(Handler handler, Lifecycle lifecycle) {
        bindHandler(handler, lifecycle);
    }

    public void init(Handler handler) {
        setHandler(handler);
    }

    protected final void registerUriObserver(Uri uri) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, and onChange then runs on that thread.
        ContentObserver observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                onContentChanged(selfChange, uri);
            }
        };
        // Passing true also reports changes to URIs below this one, such as an item URI under its
        // table URI.
        context.getContentResolver().registerContentObserver(uri, true, observer);
        // One observer per URI is tracked. Registering the same URI again replaces the tracked
        // entry and unregisters the one it replaces.
        ContentObserver previous = observers.put(uri, observer);
        if (previous != null && previous != observer) {
            context.getContentResolver().unregisterContentObserver(previous);
        }
    }

    /**
     * Same bookkeeping as registerUriObserver, but with an observer the caller built. Passing the
     * same observer again for a URI keeps it registered, because the replaced entry is
     * unregistered only when it is a different object.
     */
    protected final void registerObserver(Uri uri, ContentObserver observer) {
        context.getContentResolver().registerContentObserver(uri, true, observer);
        ContentObserver previous = observers.put(uri, observer);
        if (previous != null && previous != observer) {
            context.getContentResolver().unregisterContentObserver(previous);
        }
    }

    /**
     * No-op for a URI that was never registered or has already been removed.
     */
    protected final void unregisterUriObserver(Uri uri) {
        ContentObserver observer = observers.get(uri);
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observers.remove(uri);
        }
    }

    /**
     * A null obj sends an empty message, so receivers see msg.obj as null in both cases.
     */
    public void sendMessage(int what, Object obj) {
        if(handler != null) {
            // Locking on the Handler makes senders that share it take turns; the IfAbsent methods
            // rely on the same lock for their check-then-send.
            synchronized (handler) {
                if (obj == null) {
                    handler.sendEmptyMessage(what);
                } else {
                    Message msg = new Message();
                    msg.what = what;
                    msg.obj = obj;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * @param obj 载有实际数据的Object
     * @param responseMessage 后台返回的消息字段
     * @param requestType 请求类型
     */
    public void sendMessageWithExtras(int what, Object obj,
                                      String responseMessage, String requestType) {
        // A Bundle is set even when both extras are null or empty, in which case it has no keys.
        // dispatchResponse fills "request_type" from LogicResult.getTitle.
        if(handler != null) {
            synchronized (handler) {
                Message msg = new Message();
                msg.what = what;
                msg.obj = obj;
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(responseMessage)) {
                    bundle.putString("response_message", responseMessage);
                }
                if (!TextUtils.isEmpty(requestType)) {
                    bundle.putString("request_type", requestType);
                }
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }

    public void sendMessage(int what) {
        sendEmptyMessage(what);
    }

    public void sendResult(int what) {
        sendEmptyMessage(what);
    }

    public void sendResult(int what, Object obj) {
        sendMessage(what, obj);
    }

    public void sendTaskResult(int what) {
        sendEmptyMessage(what);
    }

    public void sendTaskResult(int what, Object obj) {
        sendMessage(what, obj);
    }

    public void notifyListeners(int what) {
        sendEmptyMessage(what);
    }

    public void notifyListeners(int what, Object obj) {
        sendMessage(what, obj);
    }

    public void dispatchEvent(int what) {
        sendEmptyMessage(what);
    }

    public void dispatchEvent(int what, Object obj) {
        sendMessage(what, obj);
    }

    public void onHttpFinished(int what) {
        sendEmptyMessage(what);
    }

    /**
     * Sends the failed request's result (possibly null) as msg.obj.
     */
    public void sendErrorMessage(int what, LogicResult result) {
        sendMessage(what, result);
    }

    public void sendFailureMessage(int what, LogicResult result) {
        sendMessage(what, result);
    }

    public void sendEmptyMessage(int what) {
        if(handler != null) {
            synchronized (handler) {
                handler.sendEmptyMessage(what);
            }
        }
    }

    public void postMessage(int what, Object obj) {
        if(handler != null) {
            synchronized (handler) {
                Message msg = new Message();
                msg.what = what;
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * hasMessages matches any queued message with this what, whatever its obj, so while one is
     * pending this call is dropped together with its obj. The delay is in milliseconds.
     */
    public void sendMessageIfAbsent(int what, Object obj, long delay) {
        if(handler != null) {
            synchronized (handler) {
                if (!handler.hasMessages(what)) {
                    Message msg = new Message();
                    msg.what = what;
                    msg.obj = obj;
                    handler.sendMessageDelayed(msg, delay);
                }
            }
        }
    }

    public void sendEmptyMessageIfAbsent(int what, long delay) {
        if(handler != null) {
            synchronized (handler) {
                if (!handler.hasMessages(what)) {
                    handler.sendEmptyMessageDelayed(what, delay);
                }
            }
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Swaps the target without removing messages already queued on the old Handler and without
     * touching lifecycle registration.
     */
    public void replaceHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Override to list the URIs that attach(Context) should observe; the default null registers
     * nothing.
     */
    protected Uri[] getObservedUris() {
        return null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
        started = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {
        started = false;
    }

    /**
     * Observers are unregistered through the context before the map is cleared, and the Handler's
     * queue is emptied before the Handler is nulled, so later sends become no-ops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        started = false;
        for (ContentObserver observer : observers.values()) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
        observers.clear();
        if(handler != null) {
            // A null token removes every pending callback and message, not just those carrying a
            // particular obj.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Receives changes from observers created by registerUriObserver; the default ignores them.
     */
    protected void onContentChanged(boolean selfChange, Uri uri) {

    }

    public void sendResponse(Response response, int succeedCallback, int failedCallback) {
        dispatchResponse(response, succeedCallback, failedCallback);
    }

    public void onQueryFinished(Response response, int succeedCallback, int failedCallback) {
        dispatchResponse(response, succeedCallback, failedCallback);
    }

    /**
     * 此方法用于回调会话请求
     */
    public void dispatchResponse(Response response, int succeedCallback, int failedCallback) {
        // A result that is not a LogicResult throws ClassCastException here; a null result passes
        // the cast and falls to the last branch.
        LogicResult logicResult = (LogicResult) response.getResult();
        // Three outcomes. A valid success sends the payload to succeedCallback, with the message
        // and request type as extras. A success whose LogicResult is invalid sends its message
        // string as obj to failedCallback. Any other code, or a null result, sends an empty
        // failedCallback. Example: Succeed with valid=false and message "x" gives
        // what=failedCallback and obj="x".
        if(response.getCode() == Response.ResponseCode.Succeed && logicResult != null && logicResult.isValid()) {
            sendMessageWithExtras(succeedCallback, logicResult.getPayload(), logicResult.getResponseMessage(), logicResult.getTitle());
        } else if(response.getCode() == Response.ResponseCode.Succeed && logicResult != null && !logicResult.isValid()) {
            // A null message makes sendMessage fall back to an empty message.
            sendMessage(failedCallback, logicResult.getResponseMessage());
        } else {
            sendEmptyMessage(failedCallback);
        }
    }

    /**
     * Like dispatchResponse, but a valid success sends the whole LogicResult as msg.obj.
     */
    protected void dispatchResult(Response response, int succeedCallback, int failedCallback) {
        // On anything but a valid success, dispatchResponse reads the same Response again and
        // takes its failure branches, because the success test fails again. The success message
        // here carries no Bundle.
        LogicResult logicResult = (LogicResult) response.getResult();
        if(response.getCode() == Response.ResponseCode.Succeed && logicResult != null && logicResult.isValid()) {
            sendMessage(succeedCallback, logicResult);
        } else {
            dispatchResponse(response, succeedCallback, failedCallback);
        }
    }

    /**
     * The parameters of a query: the url with the values, and the request type when one is given.
     */
    protected HashMap<String, Object> queryParams(String url, ContentValues values, String requestType) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", StringUtils.buildUrl(url, values));
        // Only null is skipped, so an empty request type is still stored, whereas
        // sendMessageWithExtras drops empty strings.
        if (requestType != null) {
            params.put("request_type", requestType);
        }
        return params;
    }

}
