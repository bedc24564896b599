/*
 * Contract for a Java handler that the page calls by name; it answers through the callback.
 */
package com.github.lzyzsd.jsbridge;

/**
 * A named handler that the page calls through the bridge; it answers through the function.
 */
public interface BridgeHandler {
   void handler(String data, CallBackFunction function);
}
