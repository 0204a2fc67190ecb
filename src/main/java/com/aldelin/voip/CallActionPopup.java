package com.aldelin.voip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.bean.VoipUserStatusInfo;

/**
 * The host's menu for one user of the call, shown at the bottom of the screen. A refused or busy
 * user can be invited again; a user in the call can have video and microphone switched and can be
 * removed. The chosen action goes to the listener: 0 cancel, 1 switch video, 2 switch microphone,
 * 4 invite again, 5 remove from the call.
 */
public class CallActionPopup extends PopupWindow {

    public interface OnActionListener {
        void onAction(VoipUserStatusInfo info, int action);
    }

    private final Context context;
    private final OnActionListener listener;
    private final LinearLayout items;
    private VoipUserStatusInfo info;

    public CallActionPopup(Context context, OnActionListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundColor(Color.WHITE);
        setContentView(items);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setInfo(VoipUserStatusInfo info) {
        this.info = info;
        items.removeAllViews();
        if (info == null) {
            return;
        }
        if (info.uiState == VoipUserStatusInfo.UIState.STATE_REFUSE || info.uiState == VoipUserStatusInfo.UIState.STATE_BUSY) {
            addItem(R.string.voip_action_reinvite, 4);
        } else {
            addItem(info.enableVideo ? R.string.voip_action_video_off : R.string.voip_action_video_on, 1);
            addItem(info.enableMicphone ? R.string.voip_action_mute : R.string.voip_action_unmute, 2);
        }
        addItem(R.string.voip_action_remove, 5);
        addItem(R.string.voip_action_cancel, 0);
    }

    public void setUserInfo(VoipUserStatusInfo info) {
        setInfo(info);
    }

    public void showAt(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void addItem(int labelRes, int action) {
        TextView item = new TextView(context);
        item.setText(labelRes);
        item.setGravity(Gravity.CENTER);
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(v -> {
            dismiss();
            listener.onAction(info, action);
        });
        items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
