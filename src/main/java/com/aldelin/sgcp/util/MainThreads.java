package com.aldelin.sgcp.util;

import android.os.Handler;
import android.widget.LinearLayout;

/**
 * Objects shared across screens: the main-thread handler that background requests post their
 * toasts and dialogs to, and the organisation breadcrumb container of the drawer.
 */
public class MainThreads {
	public static Handler handler;
	public static LinearLayout orgContainer;
}
