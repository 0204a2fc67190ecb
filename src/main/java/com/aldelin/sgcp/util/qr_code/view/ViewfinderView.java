/*
 * Draws the scanner overlay: everything outside the framing rect from
 * FileUtil.get().getFramingRect() is dimmed, and inside the rect it shows either a captured result
 * bitmap or green corners, a moving scan line, hint text and candidate points. Points arrive
 * through addPossibleResultPoint into a set. Each draw swaps in a fresh set and keeps the drawn
 * one as the previous generation, which the next draw shows smaller and fainter. While no result
 * bitmap is set, each draw schedules a redraw of just the frame area 10 ms later, which drives the
 * animation. setResultBitmap stops the animation, and clearResultBitmap starts it again.
 */
package com.aldelin.sgcp.util.qr_code.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.contact.camera.FileUtil;

import java.util.Collection;
import java.util.HashSet;

/**
 * 功能描述：二维码扫描取景框View
 */
public final class ViewfinderView extends View {

    /**
     * Static, so the last constructed instance sets the value for all.
     */
    private static float density;// 屏幕密度
    private final int maskColor;// 遮罩颜色
    private final int resultColor;// 结果颜色
    private final int pointColor;// 识别结果点颜色
    private int cornerLength;// 扫描框4个角的线条边长
    private int scanLineY;// 表示线条在扫描框中Y轴上的位置
    private Paint paint;
    private Bitmap resultBitmap;
    private Collection<ResultPoint> possibleResultPoints;
    private Collection<ResultPoint> lastPossibleResultPoints;
    /**
     * While false, the next draw places the scan line at the frame top.
     */
    boolean scanLineInitialized = false;// 扫描线位置是否已初始化

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = context.getResources().getDisplayMetrics().density;
        // For example, a density of 2.0 gives corners 40 px long.
        cornerLength = (int) (20 * density);

        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        pointColor = resources.getColor(R.color.possible_result_points);
        possibleResultPoints = new HashSet<ResultPoint>(5);
    }

    public void clearResultBitmap() {
        resultBitmap = null;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = FileUtil.get().getFramingRect();
        // With no frame, nothing is drawn and no redraw is scheduled.
        if (frame == null) {
            return;
        }

        if (!scanLineInitialized) {
            scanLineInitialized = true;
            scanLineY = frame.top;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 先绘制遮罩层
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four bands cover the areas above, left, right and below the frame. The +1 offsets leave
        // the frame's edge rows and columns uncovered.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
                paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        if (resultBitmap != null) {
            // 如果缓存中有扫描结果图片，画出
            paint.setAlpha(255);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {

            // 绘制四个角
            paint.setColor(Color.GREEN);
            // Each corner gets two bars 10 px thick and cornerLength long.
            canvas.drawRect(frame.left, frame.top, frame.left + cornerLength,
                    frame.top + 10, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + 10, frame.top
                    + cornerLength, paint);
            canvas.drawRect(frame.right - cornerLength, frame.top, frame.right,
                    frame.top + 10, paint);
            canvas.drawRect(frame.right - 10, frame.top, frame.right, frame.top
                    + cornerLength, paint);
            canvas.drawRect(frame.left, frame.bottom - 10, frame.left
                    + cornerLength, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left
                    + 10, frame.bottom, paint);
            canvas.drawRect(frame.right - cornerLength, frame.bottom - 10,
                    frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - 10, frame.bottom - cornerLength,
                    frame.right, frame.bottom, paint);

            // 绘制扫描线
            scanLineY += 5;
            // The line moves 5 px per draw and wraps to the top, so a 300 px frame wraps after 60
            // draws.
            if (scanLineY >= frame.bottom) {
                scanLineY = frame.top;
            }
            canvas.drawRect(frame.left + 5, scanLineY - 3, frame.right - 5,
                    scanLineY + 3, paint);

            // 绘制预览提示文字
            paint.setColor(Color.WHITE);
            paint.setTextSize(16 * density);
            // The alpha is set after the color, which makes the white text faint; it is drawn 30
            // dp below the frame.
            paint.setAlpha(0x40);
            paint.setTypeface(Typeface.create("System", Typeface.BOLD));
            canvas.drawText(getResources().getString(R.string.scan_text),
                    frame.left, (frame.bottom + 30 * density), paint);

            // 绘制识别结果的点
            Collection<ResultPoint> currentPossible = possibleResultPoints;
            Collection<ResultPoint> currentLast = lastPossibleResultPoints;
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                // A fresh set is installed before drawing, so points added from now on belong to
                // the next generation.
                possibleResultPoints = new HashSet<ResultPoint>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(0xFF);
                paint.setColor(pointColor);
                for (ResultPoint point : currentPossible) {
                    // Point coordinates are relative to the frame, so they are offset by its left
                    // and top edges.
                    canvas.drawCircle(frame.left + point.getX(), frame.top
                            + point.getY(), 6.0f, paint);
                }
            }
            // The previous generation is drawn at half alpha with a 3 px radius.
            if (currentLast != null) {
                paint.setAlpha(0x7F);
                paint.setColor(pointColor);
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frame.left + point.getX(), frame.top
                            + point.getY(), 3.0f, paint);
                }
            }

            // 10ms后仅重绘扫描框区域
            postInvalidateDelayed(10L, frame.left, frame.top, frame.right,
                    frame.bottom);
        }
    }

    /**
     * A non-null bitmap sends onDraw down the branch that schedules no redraw, which stops the
     * animation.
     */
    public void setResultBitmap(Bitmap result) {
        this.resultBitmap = result;
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint resultPoint) {
        possibleResultPoints.add(resultPoint);
    }

}
