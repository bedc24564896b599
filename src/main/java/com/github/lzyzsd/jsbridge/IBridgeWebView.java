/*
 * Contract for a WebView bridge: register named handlers, call handlers with data and a callback,
 * queue, flush and dispatch messages, and handle data returned through URLs.
 */
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;

import java.util.List;

public interface IBridgeWebView {
   void callHandler(String handlerName, String data, CallBackFunction callBack);

   void dispatchMessage(Message message);

   void flushMessageQueue();

   List<Message> getStartupMessage();

   WebView getWebView();

   void handlerReturnData(String url);

   void registerHandler(String handlerName, BridgeHandler handler);

   void setStartupMessage(List<Message> startupMessage);
}
