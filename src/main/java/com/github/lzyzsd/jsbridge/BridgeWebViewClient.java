/*
 * Sends each of the two bridge URL prefixes to the web view and lets every other URL load
 * normally. After each page load it runs the bridge script as a javascript: URL. It then clears
 * the web view's startup list and dispatches what the list held, so messages queued after that go
 * out at once. Both steps call back into the IBridgeWebView given to the constructor.
 */
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

/**
 * Consumes the bridge's URLs and, when a page has finished loading, injects the page-side script
 * (assets/WebViewJavascriptBridge.js) and sends the messages kept until then.
 */
public class BridgeWebViewClient {
   /** The page navigates here when messages wait in its queue. */
   public static final String QUEUE_URL = "yy://__QUEUE_MESSAGE__/";
   /** The page hands data back as RETURN_URL + function name + "/" + URI-encoded data. */
   public static final String RETURN_URL = "yy://return/";
   /**
    * Name under which flushMessageQueue registers its queue callback; the page's queue comes back
    * as RETURN_URL + this name.
    */
   public static final String FETCH_QUEUE = "_fetchQueue";
   private static final String SCRIPT = "WebViewJavascriptBridge.js";

   private final IBridgeWebView webView;

   public BridgeWebViewClient(IBridgeWebView webView) {
      this.webView = webView;
   }

   /**
    * RETURN_URL is tested first; returning true keeps the WebView from navigating to either bridge
    * URL.
    */
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (url.startsWith(RETURN_URL)) {
         webView.handlerReturnData(url);
         return true;
      } else if (url.startsWith(QUEUE_URL)) {
         webView.flushMessageQueue();
         return true;
      }
      return false;
   }

   public void onPageFinished(WebView view, String url) {
      // The \A delimiter makes next() return the whole asset as one token. A missing or unreadable
      // asset is only logged, and the startup messages are still sent.
      try (InputStream in = view.getContext().getAssets().open(SCRIPT);
           Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
         view.loadUrl("javascript:" + scanner.next());
      } catch (Exception e) {
         e.printStackTrace();
      }
      List<Message> startupMessage = webView.getStartupMessage();
      if (startupMessage != null) {
         // Cleared before dispatching, so messages queued from here on go straight to the page
         // instead of into a list that is being drained.
         webView.setStartupMessage(null);
         for (Message m : startupMessage) {
            webView.dispatchMessage(m);
         }
      }
   }
}
