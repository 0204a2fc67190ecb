/*
 * Draws a needle gauge whose angle follows the amplitude of an attached SoundRecorder. Each onDraw
 * computes a target angle from the current amplitude; the needle rises to it at once but falls at
 * most 0.18 radians per frame. Frames repeat every 70 ms while the recorder is in the recording
 * state.
 */
package com.aldelin.sgcp.util.sound_recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VUMeter extends View
{

	Paint needlePaint, shadowPaint;

	SoundRecorder recorder;
	float needleAngle;

	void initPaints(Context context)
	{
		needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		needlePaint.setColor(Color.WHITE);
		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setColor(Color.argb(60, 0, 0, 0));
		recorder = null;
		needleAngle = 0;

	}

	public VUMeter(Context context)
	{
		super(context);
		initPaints(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The angle runs from π/8 at silence to 7π/8 at amplitude 32768; for example 16384 gives
		// π/8 + 3π/8 = π/2, a vertical needle.
		float newAngle = (float) Math.PI / 8;
		if (recorder != null)
			newAngle += 3 * (float) Math.PI / 4 * recorder.getAmplitude() / 32768;
		final float deltaA = 0.18f;
		if (newAngle > needleAngle)
			needleAngle = newAngle;
		else
			needleAngle = Math.max(newAngle, needleAngle - deltaA);
		needleAngle = Math.min((float) (7 * Math.PI / 8), needleAngle);
		float w = getWidth();
		float h = getHeight();
		final float halfN = 3.5f;
		final float wC = w / 2;
		// The pivot sits at bottom centre, raised by the hub radius plus 10 px; the needle is four
		// fifths of the view height long.
		final float hC = h - halfN - 10;
		final float hL = h * 4 / 5;
		float sinA = (float) Math.sin(needleAngle);
		float cosA = (float) Math.cos(needleAngle);
		// x subtracts the cosine, so the tip lies left of the pivot below π/2 and right of it
		// above.
		float xL = wC - hL * cosA;
		float yL = hC - hL * sinA;
		// The shadow is drawn first, offset 2 px down and right, so the white needle paints over
		// it.
		canvas.drawLine(xL + 2, yL + 2, wC + 2, hC + 2, shadowPaint);
		canvas.drawCircle(wC + 2, hC + 2, halfN, shadowPaint);
		canvas.drawLine(xL, yL, wC, hC, needlePaint);
		canvas.drawCircle(wC, hC, halfN, needlePaint);
		if (recorder != null && recorder.getState() == SoundRecorder.RECORDING_STATE)
		{
			// Redraws are scheduled only while recording; once the recorder leaves that state the
			// loop stops.
			postInvalidateDelayed(70);
		}
	}

	public void setRecorder(SoundRecorder recorder)
	{
		this.recorder = recorder;
		// Redraws at once so the loop starts if the recorder is already recording.
		invalidate();
	}

	public VUMeter(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaints(context);
	}

}
