/*
 * Wraps an RtcVideoView in a FrameLayout and draws watermarks over it: static or animated images,
 * text labels and a clock. The watermark views are added after the centred video view, so they
 * draw on top of it, and each is placed from the top-left corner by its margins. Image animations
 * and the clock run as self-reposting Runnables on MainThreadHandler. Their references are kept,
 * so detaching from the window stops them and attaching restarts them. setWatermarkConfig applies
 * a config inside a posted Runnable, removing the old views and callbacks before building the new
 * ones.
 */
package com.aldelin.voip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.rtc.sdk.media.RtcVideoView;
import com.aldelin.voip.overlay.ImageOverlayConfig;
import com.aldelin.voip.overlay.TextOverlayConfig;
import com.aldelin.voip.overlay.TimeOverlayConfig;
import com.aldelin.voip.overlay.WatermarkConfig;
import com.aldelin.voip.prefs.MainThreadHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * RtcVideoView 封装类
 * 添加水印等功能
 */

public class TQRtcVideoView extends FrameLayout {
    /**
     * 渲染视频画面的 RtcVideoView
     */
    public RtcVideoView rtcVideoView;
    /**
     * The config in effect. TimeTicker reads its timeOverlay on every tick and stops once it is
     * gone.
     */
    private WatermarkConfig config;
    private TextView timeTextView;
    /**
     * The views for the current text watermarks, kept so the next config can remove them.
     */
    private ArrayList<TextView> textOverlayViews;
    /**
     * Holds static and animated image views alike, because createImageView records every view it
     * creates.
     */
    private ArrayList<ImageView> imageOverlayViews;
    /**
     * One ImageAnimator per animated image, kept so its callbacks can be removed on detach or
     * reset and reposted on attach.
     */
    private ArrayList<Runnable> animatorRunnables;
    /**
     * The clock's repeating callback, or null when no clock watermark is active.
     */
    private Runnable timeTicker;

    public TQRtcVideoView(Context context) {
        super(context);
        initView(context);
    }

    public TQRtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 创建视频渲染视图并居中添加
     */
    private void initView(Context context) {
        // The video view is added first, so every watermark added later draws above it.
        rtcVideoView = new RtcVideoView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(rtcVideoView, params);
    }

    /**
     * 渲染时：画面是否镜像
     * @param mirror 画面是否镜像
     */
    public void setMirror(final boolean mirror) {
        rtcVideoView.setMirror(mirror);
    }

    /**
     * 渲染时：画面如何适配
     * @param scaleType 画面缩放方式
     */
    public void setScalingType(RtcVideoView.ScaleType scaleType) {
        rtcVideoView.setScalingType(scaleType);
    }

    /**
     * 设置画面渲染的缩放类型
     * @param mode 值类型：0-SCALE_ASPECT_FIT；1-SCALE_ASPECT_FILL；2-SCALE_ASPECT_BALANCED；其它-SCALE_ASPECT_FIT；
     */
    public void setScalingType(int mode) {
        RtcVideoView.ScaleType scaleType;
        switch (mode) {
            case 1:
                scaleType = RtcVideoView.ScaleType.SCALE_ASPECT_FILL;
                break;
            case 2:
                scaleType = RtcVideoView.ScaleType.SCALE_ASPECT_BALANCED;
                break;
            default:
                scaleType = RtcVideoView.ScaleType.SCALE_ASPECT_FIT;
        }

        setScalingType(scaleType);
    }

    /**
     * UID 设置（空实现）
     * @param uid 对应 SDK UID
     */
    public void setUId(final long uid) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Overlay callbacks stopped at detach resume here.
        if (timeTicker != null) {
            // Any queued copy is removed before posting. Otherwise two self-reposting chains would
            // run and the clock or animation would update twice per period.
            MainThreadHandler.getHandler().removeCallbacks(timeTicker);
            MainThreadHandler.getHandler().post(timeTicker);
        }
        if (animatorRunnables != null) {
            for (Runnable runnable : animatorRunnables) {
                MainThreadHandler.getHandler().removeCallbacks(runnable);
                MainThreadHandler.getHandler().post(runnable);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending callbacks are removed so a view that is off the window stops updating. The
        // Runnables are kept so they can be reposted on reattach.
        if (timeTicker != null) {
            MainThreadHandler.getHandler().removeCallbacks(timeTicker);
        }
        if (animatorRunnables != null) {
            for (Runnable runnable : animatorRunnables) {
                MainThreadHandler.getHandler().removeCallbacks(runnable);
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        // 和当前 View 同步
        rtcVideoView.setVisibility(visibility);
        super.setVisibility(visibility);
    }

    /**
     * 设置水印信息
     * @param config 水印配置信息
     */
    public void setWatermarkConfig(final WatermarkConfig config) {
        // The config takes effect on a later turn of the handler's loop, not before this method
        // returns.
        MainThreadHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                TQRtcVideoView.this.config = config;
                // All previous watermarks are cleared first, so a null config leaves the video
                // with no overlays.
                resetOverlays();

                // Images are added before text, and the clock view is only created by its first
                // tick, so the stacking order from bottom to top is images, text, clock.
                if (TQRtcVideoView.this.config != null) {
                    // 添加图片
                    if (TQRtcVideoView.this.config.imageOverlays != null) {
                        addImageOverlays(TQRtcVideoView.this.config.imageOverlays);
                    }

                    // 添加文字
                    if (TQRtcVideoView.this.config.textOverlays != null) {
                        addTextOverlays(TQRtcVideoView.this.config.textOverlays);
                    }

                    // 添加时间
                    if (TQRtcVideoView.this.config.timeOverlay != null) {
                        startTimeOverlay();
                    }
                }
            }
        });
    }

    /**
     * 设置画面渲染层级
     * @param zOrderMediaOverlay 值类型：true 显示在其它视图上层；false 显示在其它视图下层；
     */
    public void setZOrderMediaOverlay(final boolean zOrderMediaOverlay) {
        rtcVideoView.setZOrderMediaOverlay(zOrderMediaOverlay);
    }

    /**
     * 重置所有水印
     */
    private void resetOverlays() {
        // 移除多个 TextView 水印
        removeTextOverlays();
        // 移除时间水印
        removeTimeView();
        // 移除图片
        removeImageOverlays();
    }

    /**
     * 移除图片
     */
    private void removeImageOverlays() {
        // 移除图片关联动画
        if (animatorRunnables != null && !animatorRunnables.isEmpty()) {
            // Callbacks are removed before the list is dropped, so no animator keeps running after
            // its view is gone.
            for (Runnable runnable : animatorRunnables) {
                MainThreadHandler.getHandler().removeCallbacks(runnable);
            }
            animatorRunnables = null;
        }

        // 移除图片
        if (imageOverlayViews != null && !imageOverlayViews.isEmpty()) {
            // This also removes animated images, because ImageAnimator builds its view through
            // createImageView.
            for (ImageView imageView : imageOverlayViews) {
                removeView(imageView);
            }
            imageOverlayViews = null;
        }
    }

    /**
     * 移除多个文字
     */
    private void removeTextOverlays() {
        if (textOverlayViews != null && !textOverlayViews.isEmpty()) {
            for (TextView textView : textOverlayViews) {
                removeView(textView);
            }
        }
        textOverlayViews = null;
    }

    /**
     * 移除时间水印
     */
    private void removeTimeView() {
        // The callback is removed before the view, so no later tick can create the clock view
        // again.
        if (timeTicker != null) {
            MainThreadHandler.getHandler().removeCallbacks(timeTicker);
            timeTicker = null;
        }

        if (timeTextView != null) {
            removeView(timeTextView);
            timeTextView = null;
        }
    }

    /**
     * 设置图片水印
     * @param imageOverlayConfigs 图片水印配置数组
     */
    private void addImageOverlays(ImageOverlayConfig[] imageOverlayConfigs) {
        // Clearing first keeps repeated calls from stacking views and animators.
        removeImageOverlays();
        if (imageOverlayConfigs == null) {
            return;
        }

        imageOverlayViews = new ArrayList<>();
        animatorRunnables = new ArrayList<>();

        for (ImageOverlayConfig config : imageOverlayConfigs) {
            // Entries without frames are skipped.
            if (config == null || config.frames == null || config.frames.length <= 0) {
                continue;
            }

            // Only several frames with a positive frameRate animate, and ImageAnimator creates
            // that view on its first run. One frame, or several frames at frameRate 0 or less,
            // become a static view. Example: 3 frames at frameRate 0 show frames[2] only.
            if (config.frames.length > 1) {
                if (config.frameRate > 0) {
                    // 创建动画
                    Runnable runnable = new ImageAnimator(config);

                    animatorRunnables.add(runnable);
                    MainThreadHandler.getHandler().post(runnable);
                } else {
                    addView(createImageView(config));
                }
            } else {
                addView(createImageView(config));
            }
        }
    }

    /**
     * 创建 ImageView
     * @param config 图片配置
     * @return ImageView
     */
    private ImageView createImageView(ImageOverlayConfig config) {
        ImageView imageView = new ImageView(getContext());
        FrameLayout.LayoutParams imageViewParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The size overrides apply only when both values are positive; otherwise the view wraps
        // the bitmap.
        if (config.frameWidth > 0 && config.frameHeight > 0) {
            imageViewParams.width = config.frameWidth;
            imageViewParams.height = config.frameHeight;
        }

        imageViewParams.gravity = Gravity.LEFT;
        imageViewParams.leftMargin = config.marginLeft;
        imageViewParams.topMargin = config.marginTop;
        imageView.setLayoutParams(imageViewParams);

        // The last frame is the static image. For animated overlays, ImageAnimator replaces it
        // with the current frame right after creating the view.
        imageView.setImageBitmap(config.frames[config.frames.length - 1]);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Recording the view here is what lets removeImageOverlays remove it. addImageOverlays
        // creates this list before any view or animator is made.
        imageOverlayViews.add(imageView);

        return imageView;
    }

    /**
     * 显示时间文字水印
     */
    private void startTimeOverlay() {
        // Any running ticker and clock view are cleared first, so the clock is rebuilt with the
        // new style.
        removeTimeView();

        timeTicker = new TimeTicker();
        MainThreadHandler.getHandler().post(timeTicker);
    }

    /**
     * 添加文字水印
     * @param textOverlays 文字水印配置数据
     */
    private void addTextOverlays(TextOverlayConfig[] textOverlays) {
        removeTextOverlays();
        textOverlayViews = new ArrayList<>();

        // The caller passes only a non-null array. Null entries are skipped.
        for (TextOverlayConfig config : textOverlays) {
            if (config == null) {
                continue;
            }

            TextView overlayTextView = new TextView(getContext());
            LayoutParams textViewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.gravity = Gravity.LEFT;
            textViewLayoutParams.leftMargin = config.marginLeft;
            textViewLayoutParams.topMargin = config.marginTop;

            // The fixed size and background colour apply only when width and height are both
            // positive; otherwise the label wraps its text with no background.
            if (config.width > 0 && config.height > 0) {
                textViewLayoutParams.width = config.width;
                textViewLayoutParams.height = config.height;
                overlayTextView.setBackgroundColor(config.backgroundColor);
            }

            // setTextSize(float) takes scaled pixels, so fontSize is in sp.
            overlayTextView.setTextSize(config.fontSize);
            overlayTextView.setTextColor(config.textColor);
            overlayTextView.setText(config.text);

            addView(overlayTextView, textViewLayoutParams);
            textOverlayViews.add(overlayTextView);
        }
    }

    /**
     * 时间水印刷新 Task
     */
    private class TimeTicker implements Runnable {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        @Override
        public void run() {
            // Returning without reposting ends the tick chain once the config no longer has a
            // clock.
            if (config == null || config.timeOverlay == null) {
                return;
            }

            // The clock view is built on the first tick, with the style read from the config at
            // that moment.
            if (timeTextView == null) {
                timeTextView = new TextView(getContext());
                LayoutParams timeTextViewParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TimeOverlayConfig timeOverlayConfig = config.timeOverlay;
                timeTextViewParams.gravity = Gravity.LEFT;
                timeTextView.setTextSize(timeOverlayConfig.fontSize);
                timeTextView.setTextColor(timeOverlayConfig.textColor);
                timeTextViewParams.leftMargin = timeOverlayConfig.marginLeft;
                timeTextViewParams.topMargin = timeOverlayConfig.marginTop;
                if (timeOverlayConfig.width > 0 && timeOverlayConfig.height > 0) {
                    timeTextViewParams.width = timeOverlayConfig.width;
                    timeTextViewParams.height = timeOverlayConfig.height;
                    timeTextView.setBackgroundColor(timeOverlayConfig.backgroundColor);
                }

                addView(timeTextView, timeTextViewParams);
            }

            String timeText = format.format(Calendar.getInstance().getTime());
            timeTextView.setText(timeText);
            // The ticker reposts itself every second until removeTimeView or detach removes the
            // callback.
            MainThreadHandler.getHandler().postDelayed(this, 1000);
        }
    }

    /**
     * 图片动画执行类
     */
    private class ImageAnimator implements Runnable {
        /**
         * Index of the next frame to show. After a non-looping run ends, it stays at
         * frames.length.
         */
        private int frameIndex = 0;
        private ImageOverlayConfig config;
        private ImageView imageView;

        ImageAnimator(ImageOverlayConfig config) {
            this.config = config;
        }

        @Override
        public void run() {
            // Once a non-looping animation has finished, every later run returns here, including
            // reposts from onAttachedToWindow.
            if (config == null || config.frames == null || frameIndex >= config.frames.length) {
                return;
            }

            if (imageView == null) {
                imageView = createImageView(config);
                addView(imageView);
            }

            imageView.setImageBitmap(config.frames[frameIndex]);
            ++frameIndex;

            // frameRate is positive here, because animators are only created for frameRate > 0.
            // Example: 4 frames at frameRate 20 show one frame every 1000/20 = 50 ms. After
            // frames[3], a looping overlay goes back to frames[0]; otherwise the view is hidden
            // and nothing more is scheduled.
            if (frameIndex >= config.frames.length) {
                if (config.loop) {
                    frameIndex = 0;
                    MainThreadHandler.getHandler().postDelayed(this, 1000 / config.frameRate);
                } else {
                    imageView.setVisibility(GONE);
                }
            } else {
                MainThreadHandler.getHandler().postDelayed(this, 1000 / config.frameRate);
            }
        }
    }
}
