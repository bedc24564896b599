/*
 * Stand-in for AgentWeb's DefaultWebClient (not served): only the enum that this app names.
 */
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
        DERECT, ASK, DISALLOW
    }
}
