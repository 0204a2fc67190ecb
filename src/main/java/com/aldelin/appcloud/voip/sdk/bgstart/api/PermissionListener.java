package com.aldelin.appcloud.voip.sdk.bgstart.api;

/**
 * Result of a request for the background-start permission.
 */
public interface PermissionListener {

    void onGranted();

    void onDenied();
}
