package com.aldelin.sgcp.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SchedulerUtil {

	public static ScheduledExecutorService newScheduler(int threads) {
		return Executors.newScheduledThreadPool(threads);
	}

	public static void scheduleAtFixedRate(ScheduledExecutorService scheduler, Runnable task, int delayMs, int periodMs) {
		scheduler.scheduleAtFixedRate(task, delayMs, periodMs, TimeUnit.MILLISECONDS);
	}
}
