/*
 * Holds one list row's VideoCallStyleItemView and fills it with a user's status when the adapter
 * binds that row.
 */
package com.aldelin.voip.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.bean.VoipUserStatusInfo;

public class VideoCallItemViewHolder extends RecyclerView.ViewHolder {

    public VideoCallStyleItemView callView;

    public VideoCallItemViewHolder(@NonNull View itemView) {
        super(itemView);
        // The inflated row must contain a VideoCallStyleItemView with id root, because the adapter
        // uses callView straight after construction.
        callView = itemView.findViewById(R.id.root);
    }

    public void bind(VoipUserStatusInfo userStatusInfo, int position) {
        callView.setData(userStatusInfo);
    }

}
