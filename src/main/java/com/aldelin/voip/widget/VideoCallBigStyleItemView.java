/*
 * Presents one participant as a large tile. It inflates a layout holding a VideoCallBaseItemView
 * and restyles that tile's inner views: a call background, larger name text, and a hidden top menu
 * and join label. setData and getVideoView delegate to the inner tile, and full-screen clicks are
 * forwarded to this view's own listener.
 */
package com.aldelin.voip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.bean.VoipUserStatusInfo;

/**
 * 大窗视频画面渲染样式视图
 */
public class VideoCallBigStyleItemView extends FrameLayout {

    private VideoCallBaseItemView baseItemView;

    private ViewGroup topMenuContainer;

    private TextView joinStateText;

    /**
     * 全屏显示 item 监听器
     */
    private VideoCallBigStyleItemView.FullScreenListener fullScreenListener;

    public interface FullScreenListener {
        /**
         * 全屏显示 item 回调方法
         *
         * @param statusInfo 用户状态
         */
        void onFullScreenClick(VoipUserStatusInfo statusInfo);
    }

    public VideoCallBigStyleItemView(Context context) {
        super(context);
        initViews(context);
    }

    public VideoCallBigStyleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoCallBigStyleItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * 设置全屏 item 的监听器
     *
     * @param listener 监听器
     */
    public void setFullScreenButtonClickListener(VideoCallBigStyleItemView.FullScreenListener listener) {
        this.fullScreenListener = listener;
    }

    private void initViews(Context context) {
        inflate(context, R.layout.voip_video_group_listitem_big_style_layout, this);

        baseItemView = findViewById(R.id.video_call_base_view);
        baseItemView.setBackgroundResource(R.color.voip_call_background);
        // These are the inner tile's own views, looked up by id so this class can override what
        // the inner setData shows.
        topMenuContainer = baseItemView.findViewById(R.id.ll_menu_top);
        topMenuContainer.setVisibility(INVISIBLE);
        joinStateText = baseItemView.findViewById(R.id.user_join_state);
        joinStateText.setVisibility(INVISIBLE);
        TextView nickname = baseItemView.findViewById(R.id.nickname_center);
        // The sizes are in sp: 18 for the name and 16 for the organisation.
        nickname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        TextView orgNameText = baseItemView.findViewById(R.id.orgname_center);
        orgNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The inner listener is installed once and reads fullScreenListener at click time, so a
        // listener set later still receives clicks.
        baseItemView.setFullScreenButtonClickListener((statusInfo) -> {
            if (fullScreenListener != null) {
                fullScreenListener.onFullScreenClick(statusInfo);
            }
        });
    }

    /**
     * 返回视频视图
     *
     * @return TQRtcVideoView 对象, 可以通过该对象进行视频渲染
     */
    public TQRtcVideoView getVideoView() {
        return baseItemView.getVideoView();
    }

    /**
     * 设置用户数据
     *
     * @param statusInfo 用户状态数据
     */
    public void setData(VoipUserStatusInfo statusInfo) {
        baseItemView.setData(statusInfo);

        // This runs after the inner setData, which makes these views visible for some states, so
        // the big tile never shows the top menu or join label.
        topMenuContainer.setVisibility(INVISIBLE);
        joinStateText.setVisibility(INVISIBLE);
    }
}
