/*
 * Forwards each candidate point reported by the ZXing decoder to the ViewfinderView, which
 * collects it for the next draw.
 */
package com.aldelin.sgcp.util.qr_code.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 功能描述：
 * 图像识别回调
 */
public final class ViewfinderResultCallback implements ResultPointCallback {

	private final ViewfinderView view;

	public ViewfinderResultCallback(ViewfinderView viewfinderView) {
		this.view = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		view.addPossibleResultPoint(point);
	}

}
