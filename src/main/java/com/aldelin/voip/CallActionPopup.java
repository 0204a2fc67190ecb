package com.aldelin.voip;

import android.content.Context;
import android.view.View;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.bean.VoipUserStatusInfo;

/**
 * The host's menu for one user of the call, shown at the bottom of the screen. A refused or busy
 * user can be invited again; a user in the call can have video and microphone switched and can be
 * removed. The chosen action goes to the listener: 0 cancel, 1 switch video, 2 switch microphone,
 * 4 invite again, 5 remove from the call.
 */
public class CallActionPopup extends MenuPopup {

    public interface OnActionListener {
        void onAction(VoipUserStatusInfo info, int action);
    }

    private final OnActionListener listener;
    private VoipUserStatusInfo info;

    public CallActionPopup(Context context, OnActionListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setInfo(VoipUserStatusInfo info) {
        this.info = info;
        clearItems();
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
        showAtBottom(anchor);
    }

    private void addItem(int labelRes, int action) {
        addItem(labelRes, () -> listener.onAction(info, action));
    }
}
