/*
 * Implements both directions of the JS bridge on a WebView. callHandler turns a Java call into a
 * Message and remembers its callback under a generated id. queueMessage then either holds the
 * message in the startup list or dispatches it as a javascript: URL. When the page signals its
 * queue, flushMessageQueue asks for it, and handlerReturnData hands the returned text to the
 * one-shot fetch callback. That callback routes answers to waiting Java callbacks and calls to
 * registered handlers.
 */
package com.renrenia.app.web;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.IBridgeWebView;
import com.github.lzyzsd.jsbridge.Message;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The web view that carries the JS bridge. Messages to the page go out as javascript: URLs; the
 * page's messages come in through BridgeWebViewClient. Until the first page has finished loading,
 * outgoing messages wait in the startup list.
 */
public class OneinBridgeWebView extends WebView implements IBridgeWebView {
    /**
     * Holds callbacks keyed by callback id, plus the fetch-queue callback keyed by FETCH_QUEUE;
     * each one is removed when it is used.
     */
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    /**
     * Non-null until the first page finish; while it is non-null, outgoing messages collect here
     * instead of reaching a page that has no bridge script yet.
     */
    private List<Message> startupMessage = new ArrayList<>();
    /**
     * Counter mixed into callback ids; it is incremented before use, so the first id carries 1.
     */
    private long uniqueId = 0;

    public OneinBridgeWebView(Context context) {
        super(context);
    }

    public OneinBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneinBridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored; a second registration under the same name replaces the first.
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    @Override
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        Message m = new Message();
        m.setHandlerName(handlerName);
        m.setData(data);
        if (callBack != null) {
            // Example: the first call at thread time 42 ms gets JAVA_CB_1_42; the counter keeps
            // ids distinct even when the time repeats.
            String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + SystemClock.currentThreadTimeMillis();
            responseCallbacks.put(callbackId, callBack);
            m.setCallbackId(callbackId);
        }
        queueMessage(m);
    }

    private void queueMessage(Message m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    @Override
    public void dispatchMessage(Message message) {
        // The JSON goes inside a single-quoted JavaScript string. Backslashes are doubled first,
        // or the escapes added next would be doubled too. Then quotes, CR, LF and U+2028/U+2029
        // are escaped, because each would end or break the literal. Example: it's becomes it\'s.
        String json = message.toJson().replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative('" + json + "');");
    }

    /**
     * Asks the page for its queued messages; they come back through handlerReturnData. An answer
     * goes to the Java callback that waits for it; a call goes to its handler, whose answer is
     * queued for the page under the caller's callback id.
     */
    @Override
    public void flushMessageQueue() {
        // Registered fresh on every flush, replacing any earlier one; handlerReturnData removes it
        // when the page's queue comes back, so it runs once per flush.
        responseCallbacks.put(BridgeWebViewClient.FETCH_QUEUE, data -> {
            for (Message m : Message.toArrayList(data)) {
                // A message with a responseId answers an earlier callHandler; its callback is
                // removed, so a repeated answer is dropped.
                if (!TextUtils.isEmpty(m.getResponseId())) {
                    CallBackFunction function = responseCallbacks.remove(m.getResponseId());
                    if (function != null) {
                        function.onCallBack(m.getResponseData());
                    }
                    continue;
                }
                String callbackId = m.getCallbackId();
                // Each page call gets its own responder, which captures the page's callbackId;
                // with no id, the handler's answer is discarded. The answer goes through
                // queueMessage, so before the first page finish it waits in the startup list.
                CallBackFunction responseFunction = responseData -> {
                    if (!TextUtils.isEmpty(callbackId)) {
                        Message response = new Message();
                        response.setResponseId(callbackId);
                        response.setResponseData(responseData);
                        queueMessage(response);
                    }
                };
                BridgeHandler handler = messageHandlers.get(m.getHandlerName());
                // Calls that name no registered handler are dropped without an answer.
                if (handler != null) {
                    handler.handler(m.getData(), responseFunction);
                }
            }
        });
        loadUrl("javascript:WebViewJavascriptBridge." + BridgeWebViewClient.FETCH_QUEUE + "();");
    }

    @Override
    public void handlerReturnData(String url) {
        String rest = url.substring(BridgeWebViewClient.RETURN_URL.length());
        int slash = rest.indexOf('/');
        String functionName = slash < 0 ? rest : rest.substring(0, slash);
        // The callback is removed even if decoding then fails; that exception is only logged.
        CallBackFunction function = responseCallbacks.remove(functionName);
        if (function != null) {
            try {
                function.onCallBack(slash < 0 ? null : URLDecoder.decode(rest.substring(slash + 1), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<Message> getStartupMessage() {
        return startupMessage;
    }

    @Override
    public void setStartupMessage(List<Message> startupMessage) {
        this.startupMessage = startupMessage;
    }

    @Override
    public WebView getWebView() {
        return this;
    }
}
