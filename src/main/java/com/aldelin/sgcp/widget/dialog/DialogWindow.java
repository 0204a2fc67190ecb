/*
 * Dialog window that applies its stored width, height, gravity and background each time it is
 * shown, and keeps DialogBuilder's static list of open dialogs in step. show appends the window
 * after displaying it, and an internal dismiss listener removes it. Listeners passed to
 * setOnDismissListener are stored and called from that internal listener rather than replacing it.
 */
package com.aldelin.sgcp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.ToastUtil;

public class DialogWindow extends Dialog {

	private int backgroundRes = R.color.Transparent;
	private int gravity = Gravity.CENTER;
	/**
	 * Ninety percent of the first value ToastUtil.getScreenSize returns, fixed when the window is
	 * created.
	 */
	private int width = (int) (ToastUtil.getScreenSize()[0].intValue() * 0.9);
	private int height = LayoutParams.WRAP_CONTENT;
	private OnDismissListener dismissListener = null;

	public DialogWindow(Context context) {
		super(context, R.style.FullHeightDialog);
		// Features must be requested before content is set, so this runs in the constructor.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setupDismissListener();
	}

	private void setupDismissListener() {
		super.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DialogBuilder.removeOpenDialog(DialogWindow.this);
				NullConsumer.consume("size on show----->" + DialogBuilder.getOpenDialogs().size());
				if (null != dismissListener)
					dismissListener.onDismiss(dialog);
			}
		});
	}

	/*This method will apply the window params*/
	private void applyWindowParams() {
		// The resource background set below replaces the colour drawable set here.
		getWindow().setWindowAnimations(R.style.Dialog_Animation);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x0000));
		WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();
		this.getWindow().setBackgroundDrawableResource(backgroundRes);
		windowParams.width = width;
		windowParams.height = height;
		// Overwritten to 0.7 by applyDimAmount, which show calls right after.
		windowParams.dimAmount = 0.0f;
		windowParams.gravity = gravity;
		this.getWindow().setAttributes(windowParams);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	@Override
	public void setOnDismissListener(OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void show() {
		// Attributes are applied before super.show so the window opens at its stored size and
		// position.
		applyWindowParams();
		applyDimAmount();
		super.show();
		DialogBuilder.addOpenDialog(this);
		NullConsumer.consume("size on show----->" + DialogBuilder.getOpenDialogs().size());
	}

	private void applyDimAmount() {
		LayoutParams windowParams = getWindow().getAttributes();
		windowParams.dimAmount = 0.7f;
		getWindow().setAttributes(windowParams);
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

}
