/*
 * Holds a host address string together with an array of float delay values.
 */
package com.aldelin.appcloud.voip.sdk.engine.binstack.json.module;

public class SnifferModule {
    public String HostAddr;
    public float[] ArrayDelay;
}
