/*
 * Shows group call participants in a horizontal RecyclerView row and routes each participant's
 * video into that row's render view. Setters on this view write the room, caller fields and
 * fullscreen holder straight into the adapter, whose public users list supplies the rows. On each
 * bind, the adapter records which RtcVideoView shows which user, in separate maps for the local
 * sender and for remote streams. It then detaches views that have been recycled to another user
 * and attaches the current user's sender or stream. One popup, opened from a row's more button,
 * changes the room subscription for the chosen user.
 */
package com.aldelin.voip.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.bean.VoipUserStatusInfo;
import com.aldelin.rtc.sdk.media.PushSession;
import com.aldelin.rtc.sdk.media.RtcVideoView;
import com.aldelin.rtc.sdk.signal.protocol.Room;
import com.aldelin.voip.CallActionPopup;
import com.aldelin.voip.prefs.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoGroupMainView extends RecyclerView {

    public VideoGroupAdapter adapter;
    public FullscreenCallHolder fullscreenHolder;

    public VideoGroupMainView(Context context) {
        super(context);
        initView(context);
    }
    private void initView(Context context) {

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(HORIZONTAL);
        setLayoutManager(manager);
        // The 10dp spacing counts from adapter position 0, so the row has 10dp before the first
        // tile and after every tile.
        addItemDecoration(new ItemSpacingDecoration(DensityUtils.dpToPx(10.0F), false, 0));
        adapter = new VideoGroupAdapter(context);
        setAdapter(adapter);

    }

    public VideoGroupAdapter getVideoViewAdapter() {
        return adapter;
    }

    public void setCallerId(String callerId) {
        adapter.callerId = callerId;
    }

    public void setCurrentUserIsCaller(boolean currentUserIsCaller) {
        adapter.currentUserIsCaller = currentUserIsCaller;
    }

    public void setFullscreenCallView(VideoCallBigStyleItemView fullscreenCallView) {

        // The first call creates the holder; later calls only swap its view, so anything already
        // holding this holder sees the new view.
        if (fullscreenHolder == null) {
            fullscreenHolder = new FullscreenCallHolder(fullscreenCallView);
        } else {
            fullscreenHolder.fullscreenView = fullscreenCallView;
        }
        adapter.fullscreenHolder = fullscreenHolder;
    }

    /**
     * The room must be set before any row is bound, because binding calls room methods without
     * checking for null.
     */
    public void setRoom(Room room) {

        adapter.room = room;
    }

    public VideoGroupMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoGroupMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Static, so it holds no reference to the outer view; all the state it needs arrives through
     * its public fields.
     */
    public static class VideoGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        public Room room;
        public List<VoipUserStatusInfo> users = new ArrayList<>();
        public String callerId;
        public boolean currentUserIsCaller;
        public FullscreenCallHolder fullscreenHolder;

        private CallActionPopup userMenu;

        /**
         * Each map links a user id to the render view last bound for that user. Local (isSelf)
         * users are fed by the media session's sender, and remote users by their stream's sink.
         */
        private HashMap<String, RtcVideoView> remoteRenderViews = new HashMap<>();
        private HashMap<String, RtcVideoView> localRenderViews = new HashMap<>();


        public VideoGroupAdapter(Context context) {
            this.context = context;
            new Handler(Looper.getMainLooper());

        }

        @Override
        public int getItemCount() {
            return users == null ? 0 : users.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // A position past the end of the list hides the row instead of throwing.
            if (users == null || users.size() <= position) {
                holder.itemView.setVisibility(GONE);
                return;
            }
            holder.itemView.setVisibility(VISIBLE);
            VoipUserStatusInfo userInfo = users.get(position);
            // Every holder comes from onCreateViewHolder, so this cast holds.
            VideoCallItemViewHolder callItemViewHolder = (VideoCallItemViewHolder) holder;
            callItemViewHolder.bind(userInfo, position);

            // The latest render view for a user id is recorded. An earlier view for the same id is
            // detached from that user.
            if (userInfo.isSelf) {

                // put returns the view stored before for this id. If a different view now shows
                // the user, the old view is removed from the sender so a recycled row stops
                // drawing this video.
                RtcVideoView oldView = localRenderViews.put(userInfo.userId, callItemViewHolder.callView.getVideoView().rtcVideoView);
                if (oldView != null && oldView != callItemViewHolder.callView.getVideoView().rtcVideoView && room.getMediaSession().getSender() != null) {
                    room.getMediaSession().getSender().removeRenderer(oldView);
                }
            } else {
                // This is the remote counterpart; the old view is detached only when the user's
                // stream and sink both exist.
                RtcVideoView oldView = remoteRenderViews.put(userInfo.userId, callItemViewHolder.callView.getVideoView().rtcVideoView);
                if (oldView != null && oldView != callItemViewHolder.callView.getVideoView().rtcVideoView && room.getStream(userInfo.userId) != null && room.getStream(userInfo.userId).getSink() != null) {
                    room.getStream(userInfo.userId).getSink().removeRenderer(oldView);
                }
            }
            // This must run after the put above, because it drops entries holding this same view
            // under other ids. For example, if view V was stored for remote user A and is now
            // bound to B, A's entry is removed and V is detached from A's sink, while B's new
            // entry stays.
            unbindRenderViews(callItemViewHolder.callView.getVideoView().rtcVideoView, userInfo.userId, userInfo.isSelf);

            // Attaching comes last, after earlier bindings of this view have been dropped.
            if (userInfo.isSelf) {
                PushSession pushSession = room.getMediaSession();
                if (pushSession.getSender() != null) {
                    pushSession.getSender().addRenderer(callItemViewHolder.callView.getVideoView().rtcVideoView);
                }
            } else {
                if (room.getStream(userInfo.userId) != null) {
                    // With no stream yet for this user, nothing is attached, and the row shows no
                    // remote video until it is bound again.
                    room.getStream(userInfo.userId).getSink().addRenderer(callItemViewHolder.callView.getVideoView().rtcVideoView);
                }
            }

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Every row uses one layout, whatever the viewType.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voip_video_group_listitem_user_style_layout, parent, false);
            VideoCallItemViewHolder videoCallItemViewHolder = new VideoCallItemViewHolder(view);
            // The lambda captures this holder, so the menu anchors on this row and shows the info
            // the base view passes.
            videoCallItemViewHolder.callView.setMoreButtonClickListener(info -> {
                showUserMenu(videoCallItemViewHolder.callView, info);
            });
            return videoCallItemViewHolder;
        }




        // Drops earlier bindings of a recycled render view that now shows another user.
        private void unbindRenderViews(RtcVideoView renderTarget, String userId, boolean isSelf) {
            // The local map is scanned only when a remote user is bound. A view that showed the
            // local preview and now shows someone else is detached from the sender, and its entry
            // is dropped.
            if (userId != null && !isSelf) {
                Set<Map.Entry<String, RtcVideoView>> views = localRenderViews.entrySet();
                Iterator<Map.Entry<String, RtcVideoView>> iterator = views.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, RtcVideoView> entry = iterator.next();
                    RtcVideoView v = entry.getValue();
                    if (renderTarget == v) {
                        if (room.getMediaSession().getSender() != null) {
                            room.getMediaSession().getSender().removeRenderer(v);
                        }
                        iterator.remove();
                    }
                }
            }

            // Remote entries holding this view are dropped unless their key is userId, whose entry
            // the caller has just put.
            Set<Map.Entry<String, RtcVideoView>> views = remoteRenderViews.entrySet();
            Iterator<Map.Entry<String, RtcVideoView>> iterator = views.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, RtcVideoView> entry = iterator.next();
                RtcVideoView v = entry.getValue();
                if (renderTarget == v) {
                    if (!entry.getKey().equals(userId)) {
                        if (room.getStream(entry.getKey()) != null && room.getStream(entry.getKey()).getSink() != null) {
                            room.getStream(entry.getKey()).getSink().removeRenderer(v);
                        }
                        iterator.remove();
                    }
                }
            }
        }
        /**
         * A single popup is built lazily and reused for every row; the callback's type value picks
         * the action.
         */
        private void showUserMenu(View itemView, VoipUserStatusInfo userInfo) {

            if (userMenu == null) {
                userMenu = new CallActionPopup(context, (user, type) -> {
                    switch (type) {
                        case 1:
                            // toggle the user's video
                            if (room != null && user != null) {
                                // Negates only the video flag and passes true for the second
                                // argument; for a user with enableVideo true, this passes false,
                                // true.
                                room.subscribeWithOptions(!user.enableVideo, true, new String[]{user.userId});
                            }
                            break;
                        case 2:
                            // toggle the user's microphone
                            if (room != null && user != null) {
                                // Passes true for video and the negated enableMicphone; for a user
                                // with enableMicphone true, this passes true, false.
                                room.subscribeWithOptions(true, !user.enableMicphone, new String[]{user.userId});
                            }
                            break;
                        case 3:
                            if (room != null && user != null) {
                                // Type 3 resubscribes the user with plain subscribe; any other
                                // type value does nothing.
                                room.subscribe(new String[]{user.userId});
                            }

                            break;

                    }
                });
            }
            // An open popup is dismissed first, so it reopens with the new user's info at the
            // bottom centre of itemView's window.
            if (userMenu.isShowing()) {
                userMenu.dismiss();
            }

            userMenu.setUserInfo(userInfo);
            userMenu.showAtLocation(itemView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

}
