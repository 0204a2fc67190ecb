package com.aldelin.appcloud.voip.sdk.bgstart;

import android.app.Application;

/**
 * Holds the application for the background-start helpers of the call screens.
 */
public class BgManager {
    private static final BgManager INSTANCE = new BgManager();
    private Application application;

    public static BgManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
