// Stand-in for Logging of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: the native log switch; the stand-in keeps the severity asked for.
package org.webrtc;

public class Logging {

    public enum Severity {
        LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE
    }

    private static Severity severity = Severity.LS_NONE;

    public static synchronized void enableLogToDebugOutput(Severity severity) {
        Logging.severity = severity;
    }
}
