/*
 * Holds count, IP, interval, payload size, port and Protocal values, each kept as a String, with
 * no behavior of its own.
 */
package com.aldelin.appcloud.voip.sdk.engine.binstack.json.module;

public class SnifferNotifyModule {
    public String Count;
    public String IP;
    public String Interval;
    public String PayloadSize;
    public String Port;
    public String Protocal;
}
