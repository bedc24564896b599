/*
 * Makes each method declared on IWebsiteMethod callable from page JavaScript through the bridge,
 * under the method's own name, and lets the native side answer the latest call. Handlers are
 * registered once, in the constructor. A JavaScript call stores its callback and then invokes the
 * matching method on websiteMethod with the message data.
 */
package com.renrenia.app.web;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.IBridgeWebView;
import com.renrenia.app.business.IWebsiteMethod;

import java.lang.reflect.Method;

public class WebMethodPresenter {

    private final IBridgeWebView bridgeWebView;
    private final IWebsiteMethod websiteMethod;
    private CallBackFunction pendingCallbackFunction;

    public WebMethodPresenter(IBridgeWebView bridgeWebView, IWebsiteMethod websiteMethod) {
        this.bridgeWebView = bridgeWebView;
        this.websiteMethod = websiteMethod;
        registerMessageHandler();
    }

    private void registerMessageHandler() {
        try {
            Method[] methods = IWebsiteMethod.class.getDeclaredMethods();
            if (methods != null && methods.length > 0) {
                for (Method method : methods) {
                    // Each declared method must accept the single data argument; a method with any
                    // other signature makes invoke throw, and the exception is printed and
                    // swallowed.
                    bridgeWebView.registerHandler(method.getName(), (data, jsCallback) -> {
                        try {
                            // Stored before invoking, so the method can answer at once through
                            // invokeJsCallback; a newer call overwrites it, so only the latest
                            // caller can be answered.
                            pendingCallbackFunction = jsCallback;
                            method.invoke(websiteMethod, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void invokeJsCallback(String result) {
        // The callback is not cleared, so calling this again reaches the same JavaScript callback;
        // before any call has arrived, it does nothing.
        if (pendingCallbackFunction != null) {
            pendingCallbackFunction.onCallBack(result);
        }
    }
}
