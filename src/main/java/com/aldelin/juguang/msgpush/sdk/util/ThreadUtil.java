package com.aldelin.juguang.msgpush.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the push SDK's network work off the calling thread.
 */
public class ThreadUtil {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void executThread(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
