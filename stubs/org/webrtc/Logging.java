// Stand-in for Logging of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: the native log switch; the stand-in has no native log to switch.
package org.webrtc;

public class Logging {

    public enum Severity {
        LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE
    }

    public static void enableLogToDebugOutput(Severity severity) {
    }
}
