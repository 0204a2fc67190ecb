package com.aldelin.voip;

import android.app.Activity;
import android.view.View;

import com.aldelin.appcloud.sdk.voip.R;

/**
 * Asks the caller how to hang up. Mode 1 (someone else is in the call) offers leaving the call
 * (result 1) or ending it for everyone (result 2); mode 2 offers only ending it. Cancel just
 * closes the menu without a result.
 */
public class HangUpDialog extends MenuPopup {

    public interface OnResultListener {
        void onResult(int result);
    }

    private final OnResultListener listener;

    public HangUpDialog(Activity activity, OnResultListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void showAt(View anchor, int mode) {
        clearItems();
        if (mode == 1) {
            addItem(R.string.voip_hangup_leave, 1);
        }
        addItem(R.string.voip_hangup_end, 2);
        addItem(R.string.voip_action_cancel, 0);
        showAtBottom(anchor);
    }

    private void addItem(int labelRes, int result) {
        addItem(labelRes, () -> {
            if (result != 0) {
                listener.onResult(result);
            }
        });
    }
}
