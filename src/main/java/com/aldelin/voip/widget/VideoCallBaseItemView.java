/*
 * Shows one participant tile in a video call: a TQRtcVideoView with name and organisation labels,
 * microphone and camera icons, a caller tag, a join-state label, and more and full-screen buttons,
 * all inflated from one layout. setData stores the VoipUserStatusInfo and sets each control's
 * visibility and image from its uiState and flags. The stored status is what the more and
 * full-screen listeners receive on click. A new tile starts in the reset look, with video hidden.
 * setUIType hides the full-screen button in every case and may change its icon.
 */
package com.aldelin.voip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.bean.VoipUserStatusInfo;

/**
 * 视频呼叫基础视图
 */
public class VideoCallBaseItemView extends ConstraintLayout {
    /**
     * 视频视图
     */
    private TQRtcVideoView videoView;
    /**
     * 用户昵称
     */
    private TextView nicknameText;

    /**
     * 用户组织机构名称
     */
    private TextView orgNameText;
    /**
     * 静音 icon
     */
    private ImageView muteIcon;
    /**
     * 视频 icon
     */
    private ImageView videoIcon;
    /**
     * 标记呼叫者
     */
    private TextView callerTag;
    /**
     * 全屏按钮
     */
    private ImageView fullScreenIcon;
    /**
     * 等待用户加入时的标识语
     */
    private TextView joinStateText;
    /**
     * 更多
     */
    private ImageView moreIcon;
    /**
     * 顶部菜单栏
     */
    private View topMenu;

    /**
     * 用户状态
     */
    private VoipUserStatusInfo userStatus;

    public VideoCallBaseItemView(Context context) {
        super(context);
        initViews(context);
    }

    public VideoCallBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoCallBaseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * 更多按钮点击事件监听器
     */
    private VideoCallBaseItemView.MoreClickListener moreListener;

    /**
     * 全屏显示 item 监听器
     */
    private VideoCallBaseItemView.FullScreenClickListener fullScreenListener;

    public interface MoreClickListener {
        /**
         * 更多点击事件回调方法
         *
         * @param statusInfo 用户状态
         */
        void onMoreClick(VoipUserStatusInfo statusInfo);
    }

    private void initViews(Context context) {
        // Inflating with this view as root attaches the layout's views directly under it, so the
        // findViewById calls below must come after.
        ViewGroup.inflate(context, R.layout.video_group_video_call_view_base_layout, this);

        videoView = findViewById(R.id.video_view);
        topMenu = findViewById(R.id.ll_menu_top);
        nicknameText = findViewById(R.id.nickname_center);
        orgNameText = findViewById(R.id.orgname_center);
        joinStateText = findViewById(R.id.user_join_state);
        muteIcon = findViewById(R.id.iv_mute);
        videoIcon = findViewById(R.id.iv_video);
        moreIcon = findViewById(R.id.iv_more);
        // Both click handlers read userStatus at click time. They report the status from the
        // latest setData, or null before the first one.
        moreIcon.setOnClickListener(v -> {
            if (moreListener != null) {
                moreListener.onMoreClick(userStatus);
            }
        });

        callerTag = findViewById(R.id.tag_caller);
        fullScreenIcon = findViewById(R.id.iv_to_full_screen);
        fullScreenIcon.setImageResource(R.drawable.voip_video_group_icon_full_screen);
        fullScreenIcon.setOnClickListener(v -> {
            if (fullScreenListener != null) {
                fullScreenListener.onFullScreenClick(userStatus);
            }
        });
        // A fresh tile shows video hidden, names and the join label visible, and the top menu,
        // more button, caller tag and full-screen button hidden.
        resetViews();
    }

    private void resetViews() {
        videoView.setVisibility(INVISIBLE);

        nicknameText.setVisibility(VISIBLE);
        orgNameText.setVisibility(VISIBLE);

        muteIcon.setImageResource(R.drawable.voip_voice_off);
        videoIcon.setImageResource(R.drawable.voip_video_off);
        topMenu.setVisibility(INVISIBLE);
        joinStateText.setVisibility(VISIBLE);
        moreIcon.setVisibility(INVISIBLE);
        callerTag.setVisibility(GONE);
        fullScreenIcon.setVisibility(GONE);
    }

    /**
     * 返回视频视图
     *
     * @return TQRtcVideoView 对象, 可以通过该对象进行视频渲染
     */
    public TQRtcVideoView getVideoView() {
        return videoView;
    }

    /**
     * 设置用户数据
     *
     * @param statusInfo 用户状态数据
     */
    public void setData(VoipUserStatusInfo statusInfo) {
        // A null status leaves the tile and the stored userStatus unchanged.
        if (statusInfo == null) {
            return;
        }
        userStatus = statusInfo;

        // The caller tag appears only for the caller's tile in a meeting room.
        if (statusInfo.isCaller && statusInfo.isMeetingRoom) {
            callerTag.setVisibility(VISIBLE);
        } else {
            callerTag.setVisibility(GONE);
        }

        // The more button shows only when the local user is the caller in a meeting room and the
        // tile is not their own. Example: currentUserIsCaller, isMeetingRoom and isSelf all true
        // gives INVISIBLE.
        if (statusInfo.currentUserIsCaller && statusInfo.isMeetingRoom) {
            moreIcon.setVisibility(VISIBLE);
            if (statusInfo.isSelf) {
                moreIcon.setVisibility(INVISIBLE);
            }
        } else {
            moreIcon.setVisibility(INVISIBLE);
        }
        // uiState：0 等待加入，-1 已拒绝，-2 忙碌
        if (statusInfo.uiState != VoipUserStatusInfo.UIState.STATE_WAIT
                && statusInfo.uiState != VoipUserStatusInfo.UIState.STATE_REFUSE
                && statusInfo.uiState != VoipUserStatusInfo.UIState.STATE_BUSY) {

            // Any uiState other than STATE_WAIT, STATE_REFUSE or STATE_BUSY counts as joined.
            topMenu.setVisibility(VISIBLE);

            // 静音 视频 图标显示
            muteIcon.setVisibility(VISIBLE);
            videoIcon.setVisibility(VISIBLE);

            // 加入状态隐藏
            joinStateText.setVisibility(INVISIBLE);

            // STATE_JOIN shows the names without video, and STATE_PLAY shows video only when
            // enableVideo is set. Any other joined value keeps the video and name visibility from
            // the previous setData.
            if (statusInfo.uiState == VoipUserStatusInfo.UIState.STATE_JOIN) {
                videoView.setVisibility(INVISIBLE);
                nicknameText.setVisibility(VISIBLE);
                orgNameText.setVisibility(VISIBLE);
            } else if (statusInfo.uiState == VoipUserStatusInfo.UIState.STATE_PLAY) {
                if (!statusInfo.enableVideo) {
                    videoView.setVisibility(INVISIBLE);
                    nicknameText.setVisibility(VISIBLE);
                    orgNameText.setVisibility(VISIBLE);
                } else {
                    videoView.setVisibility(VISIBLE);
                    nicknameText.setVisibility(GONE);
                    orgNameText.setVisibility(GONE);
                }
            }

            // 静音
            if (statusInfo.enableMicphone) {
                muteIcon.setImageResource(R.drawable.voip_voice_on);
            } else {
                muteIcon.setImageResource(R.drawable.voip_voice_off);
            }

            // 视频
            if (statusInfo.enableVideo) {
                videoIcon.setImageResource(R.drawable.voip_video_on);
            } else {
                videoIcon.setImageResource(R.drawable.voip_video_off);
            }
        } else {
            // Waiting, refused and busy tiles never show video. Waiting hides the top menu but
            // keeps the icons; refused or busy show the menu and hide the icons.
            videoView.setVisibility(INVISIBLE);
            if (statusInfo.uiState == VoipUserStatusInfo.UIState.STATE_WAIT) {
                topMenu.setVisibility(INVISIBLE);
                muteIcon.setVisibility(VISIBLE);
                videoIcon.setVisibility(VISIBLE);

                joinStateText.setText(R.string.voip_waiting_user_join);
            } else {
                topMenu.setVisibility(VISIBLE);
                muteIcon.setVisibility(INVISIBLE);
                videoIcon.setVisibility(INVISIBLE);
                if (statusInfo.uiState == VoipUserStatusInfo.UIState.STATE_REFUSE) {
                    joinStateText.setText(R.string.voip_refused);
                } else if (statusInfo.uiState == VoipUserStatusInfo.UIState.STATE_BUSY) {
                    joinStateText.setText(R.string.voip_busy);
                }
            }

            joinStateText.setVisibility(VISIBLE);
            nicknameText.setVisibility(VISIBLE);
            orgNameText.setVisibility(VISIBLE);
        }

        // The names are set in every branch, including states where they are hidden.
        nicknameText.setText(statusInfo.nickname);
        orgNameText.setText(statusInfo.orgName);

    }

    /**
     * 设置全屏 item 的监听器
     *
     * @param listener 监听器
     */
    public void setFullScreenButtonClickListener(VideoCallBaseItemView.FullScreenClickListener listener) {
        this.fullScreenListener = listener;
    }

    public interface FullScreenClickListener {
        /**
         * 全屏显示 item 回调方法
         *
         * @param statusInfo 用户状态
         */
        void onFullScreenClick(VoipUserStatusInfo statusInfo);
    }

    /**
     * 设置更多按钮点击事件监听器
     *
     * @param listener 监听器
     */
    public void setMoreButtonClickListener(VideoCallBaseItemView.MoreClickListener listener) {
        this.moreListener = listener;
    }

    /**
     * 更多按钮显隐
     *
     * @param visibility VISIBLE（显现）|GONE （隐藏）
     */
    public void setMoreButtonVisibility(int visibility) {
        if (moreIcon != null) {
            moreIcon.setVisibility(visibility);
        }
    }

    /**
     * 设置全屏还是小窗口
     *
     * @param uiType 0、1、2 或其它值，决定全屏按钮的图标
     */
    public void setUIType(int uiType) {
        // Every uiType hides the button. 2 switches to the shrink icon, 0 or any unlisted value
        // restores the expand icon, and 1 keeps the current icon. Example: setUIType(2) then
        // setUIType(1) leaves the shrink icon.
        if (uiType == 0) {
            fullScreenIcon.setVisibility(GONE);
            fullScreenIcon.setImageResource(R.drawable.voip_video_group_icon_full_screen);
        } else if (uiType == 1) {
            fullScreenIcon.setVisibility(GONE);
        } else if (uiType == 2) {
            fullScreenIcon.setVisibility(GONE);
            fullScreenIcon.setImageResource(R.drawable.voip_video_group_icon_fullscreen_to_small);
        } else {
            fullScreenIcon.setVisibility(GONE);
            fullScreenIcon.setImageResource(R.drawable.voip_video_group_icon_full_screen);
        }
    }
}
