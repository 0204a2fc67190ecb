package com.aldelin.voip;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldelin.appcloud.sdk.voip.R;

/**
 * Asks the caller how to hang up. Mode 1 (someone else is in the call) offers leaving the call
 * (result 1) or ending it for everyone (result 2); mode 2 offers only ending it. Cancel just
 * closes the menu without a result.
 */
public class HangUpDialog extends PopupWindow {

    public interface OnResultListener {
        void onResult(int result);
    }

    private final Activity activity;
    private final OnResultListener listener;
    private final LinearLayout items;

    public HangUpDialog(Activity activity, OnResultListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundColor(Color.WHITE);
        setContentView(items);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void showAt(View anchor, int mode) {
        items.removeAllViews();
        if (mode == 1) {
            addItem(R.string.voip_hangup_leave, 1);
        }
        addItem(R.string.voip_hangup_end, 2);
        addItem(R.string.voip_action_cancel, 0);
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void addItem(int labelRes, int result) {
        TextView item = new TextView(activity);
        item.setText(labelRes);
        item.setGravity(Gravity.CENTER);
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(v -> {
            dismiss();
            if (result != 0) {
                listener.onResult(result);
            }
        });
        items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
