/*
 * Extracts readable text from a page's HTML when JavaScript in a WebView calls showSource with the
 * HTML and the page URL. Parsing runs with jsoup on a new thread for each call. The result travels
 * to the listener through a Handler message whose payload is the URL, the marker and the text
 * joined together. The lifecycle callbacks gate delivery: ON_START sets the started flag, and
 * ON_DESTROY clears it and drops the handler, after which later calls do nothing. setCollectAll
 * chooses between reading one content element and trying fallbacks as well.
 */
package com.veldanix.jmb.ui.main.knowledge;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class InJavaScriptLocalObj implements LifecycleObserver {
    public static final String JS_INTERFACE_NAME = "local_obj";
    /**
     * Separates the URL from the extracted text in each result, so URL "a" with text "b" is
     * delivered as "a@local_obj@b" and a receiver can split on it.
     */
    public static final String LOCAL_OBJ_MARKER = "@" + JS_INTERFACE_NAME + "@";

    private final int MSG_SUCCESS = 10000;
    private final int MSG_FAILED = 10001;

    /**
     * True only between ON_START and ON_DESTROY; any message handled outside that window is
     * dropped before it reaches the listener.
     */
    private boolean started = false;

    /**
     * Built with the no-argument constructor, so it is tied to the looper of the thread that
     * creates this object; results are delivered there, not on the parsing thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!started) {
                return;
            }

            String content = "";
            // Any other message, or a success message with no payload, gives an empty string, so
            // the listener never receives null.
            if (msg.what == MSG_SUCCESS && msg.obj != null) {
                content = msg.obj.toString();
            } else {
                content = "";
            }

            // With no listener set, results are discarded without error.
            if (listener != null) {
                listener.onResult(content);
            }
        }
    };

    private ResultListener listener;
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * When false, only the contentInfo element is read; when true, contextMax and then the tab
     * panels are tried in turn.
     */
    private boolean collectAll;
    public void setCollectAll(boolean collectAll) {
        this.collectAll = collectAll;
    }

    /**
     * 解析html，提取正文内容后回调
     */
    @JavascriptInterface
    public void showSource(String html, final String pageUrl) {
        // The handler is null after onDestroy, so no new parsing thread starts once the owner is
        // destroyed.
        if (handler == null) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Document document = org.jsoup.Jsoup.parse(html);

                    StringBuilder content = new StringBuilder();

                    Element contentInfo = document.getElementById("contentInfo");
                    // Fallback order: contentInfo, then contextMax, and the tab walk only when
                    // neither element exists.
                    if (collectAll) {
                        if (contentInfo == null) {
                            contentInfo = document.getElementById("contextMax");
                        }

                        if (contentInfo != null) {
                            content.append(contentInfo.text());
                        }

                        if (contentInfo == null) {

                            // Each role="tab" element names its panel through aria-controls; tab i
                            // adds "(i+1)、label、" and then the text of the first module_content
                            // inside that panel, so a second tab labelled "Diet" adds "2、Diet、"
                            // followed by its panel text.
                            Elements Elements = document.getElementsByAttributeValue("role", "tab");
                            for (int i = 0; i < Elements.size(); i++) {
                                Element tabE = Elements.get(i);
                                String tabId = tabE.attr("aria-controls");
                                String tabName = tabE.text();
                                if (!TextUtils.isEmpty(tabName)) {
                                    content.append((i + 1) + "、" + tabName + "、");
                                }

                                // When no element has that id, the tab contributes only its label.
                                Element tabContent = document.getElementById(tabId);
                                if (tabContent != null) {
                                    Elements moduleE = tabContent.getElementsByClass("module_content");
                                    if (moduleE != null && moduleE.size() > 0) {
                                        content.append(moduleE.get(0).text());
                                    }
                                }
                            }
                        }

                    } else {
                        if (contentInfo != null) {
                            content.append(contentInfo.text());
                        }
                    }

                    String contentString = content.toString();
                    // Checked again because onDestroy may clear the handler while parsing is still
                    // running.
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_SUCCESS;
                        msg.obj = pageUrl + LOCAL_OBJ_MARKER + contentString;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // A parse failure is still sent as MSG_SUCCESS, carrying the URL and marker
                    // with no text, so the listener gets a result with an empty content part
                    // rather than no callback.
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_SUCCESS;
                        msg.obj = pageUrl
                                + InJavaScriptLocalObj.LOCAL_OBJ_MARKER;
                        handler.sendMessage(msg);
                    }
                }
            }
        }).start();
    }

    /**
     * Delivery is enabled here; ON_STOP does not reset the flag, so results keep arriving while
     * stopped until destroy.
     */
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

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        // Threads still parsing at this point find a null handler and drop their results.
        started = false;
        handler = null;
    }

    /**
     * Receives URL + marker + text for success messages, and an empty string otherwise.
     */
    public interface ResultListener {
        void onResult(String content);
    }
}
