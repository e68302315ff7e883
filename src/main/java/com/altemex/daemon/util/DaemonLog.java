/*
 * Logging entry points whose bodies are all empty, so every call discards its tag and content.
 */
package com.altemex.daemon.util;

public class DaemonLog {
    public static void logVerbose(String tag, String content) {
    }

    public static void logDebug(String tag, String content) {
    }

    public static void logInfo(String tag, String content) {
    }

    public static void logError(String tag, String content) {
    }

}
