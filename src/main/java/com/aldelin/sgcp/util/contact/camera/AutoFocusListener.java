/*
 * Forwards one autofocus result to a Handler: setCallback stores the target, and onAutoFocus posts
 * requestCode with the success flag 1.5 seconds later, then clears the handler so later callbacks
 * are dropped until setCallback runs again.
 */
package com.aldelin.sgcp.util.contact.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

final class AutoFocusListener implements Camera.AutoFocusCallback {

	private static final String TAG = AutoFocusListener.class.getSimpleName();
	private Handler handler;
	private int requestCode;

	void setCallback(Handler handler, int requestCode) {
		this.handler = handler;
		this.requestCode = requestCode;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (handler != null) {
			Message message = handler.obtainMessage(requestCode, success);
			handler.sendMessageDelayed(message, 1500L);
			handler = null;
		}
	}

}
