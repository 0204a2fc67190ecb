/*
 * Turns raw touch events into drag, pinch-scale and fling callbacks on a TransformListener,
 * picking a detector that suits the device's API level. The three detectors form a chain. The base
 * one handles single-pointer drags, the multi-pointer layer chooses which finger's coordinates it
 * reads, and the scale layer passes each event to a platform ScaleGestureDetector before handing
 * it down. Each detector keeps per-gesture state between calls, so one instance should receive one
 * ordered stream of events.
 */
package com.aldelin.sgcp.widget.attachments.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class TouchGestureDetector {
	TransformListener listener;

	/**
	 * Below Eclair only single-touch drag is available. From Eclair up to Froyo, pointer tracking
	 * is added. From Froyo on, pinch scaling is layered on top.
	 */
	public static TouchGestureDetector create(Context context, TransformListener listener) {
		TouchGestureDetector result = null;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR) {
			result = new DragTouchDetector(context);
		} else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
			result = new MultiPointerTouchDetector(context);
		} else {
			result = new ScaleTouchDetector(context);
		}
		// The listener is assigned only here, after construction, so detectors must be obtained
		// through create.
		result.listener = listener;
		return result;
	}

	public abstract boolean onTouchEvent(MotionEvent ev);

	public abstract boolean isScaling();

	public static interface TransformListener {
		public void onDrag(float dx, float dy);

		public void onScale(float scaleFactor, float focusX, float focusY);

		public void onFling(float x, float y, float velocityX, float velocityY);
	}

	private static class DragTouchDetector extends TouchGestureDetector {
		final float minFlingVelocity;
		final float touchSlop;

		/**
		 * Last point a drag was reported from. Until dragging starts it stays at the press point,
		 * so the slop test measures total travel since the press.
		 */
		float lastX;
		float lastY;
		private VelocityTracker velocityTracker;
		private boolean dragging;

		public DragTouchDetector(Context context) {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
			this.touchSlop = configuration.getScaledTouchSlop();
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					velocityTracker = VelocityTracker.obtain();
					if (velocityTracker != null) {
						velocityTracker.addMovement(ev);
					}
					lastX = getEventX(ev);
					lastY = getEventY(ev);
					dragging = false;
					break;
				case MotionEvent.ACTION_CANCEL:
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (dragging) {
						if (velocityTracker != null) {
							lastX = getEventX(ev);
							lastY = getEventY(ev);

							// Compute velocity in pixels per second
							velocityTracker.addMovement(ev);
							// 1000 gives pixels per second, the unit of minFlingVelocity.
							velocityTracker.computeCurrentVelocity(1000);

							final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

							// If the velocity is greater than minVelocity, perform a fling
							if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
								// Velocities are negated, so a finger moving right reports a
								// negative velocityX.
								listener.onFling(lastX, lastY, -vX, -vY);
							}
						}
					}

					// Recycle Velocity Tracker
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					float x = getEventX(ev);
					float y = getEventY(ev);
					float dx = x - lastX;
					float dy = y - lastY;

					if (!dragging) {
						// Use Pythagoras to see if drag length is larger than
						// touch slop
						dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
					}

					if (dragging) {
						listener.onDrag(dx, dy);
						lastX = x;
						lastY = y;

						if (velocityTracker != null) {
							velocityTracker.addMovement(ev);
						}
					}
					break;
				default:
					break;
			}
			return true;
		}

		float getEventX(MotionEvent ev) {
			return ev.getX();
		}

		float getEventY(MotionEvent ev) {
			return ev.getY();
		}

		@Override
		public boolean isScaling() {
			return false;
		}
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private static class MultiPointerTouchDetector extends DragTouchDetector {
		private int activePointerId = MotionEvent.INVALID_POINTER_ID;
		private int activePointerIndex = 0;

		public MultiPointerTouchDetector(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					activePointerId = event.getPointerId(0);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					activePointerId = MotionEvent.INVALID_POINTER_ID;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					int pointerId = event.getPointerId(pointerIndex);
					if (pointerId == activePointerId) {
						// This was our active pointer going up. Choose a new
						// active pointer and adjust accordingly.
						final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
						activePointerId = event.getPointerId(newPointerIndex);
						// Resetting the last position to the new finger stops the next move from
						// jumping by the distance between the two fingers.
						lastX = event.getX(newPointerIndex);
						lastY = event.getY(newPointerIndex);
					}
					break;
			}
			// Recomputed before each delegated event so the overridden getEventX and getEventY
			// read the active finger. Outside a gesture, pointer id 0 is looked up.
			activePointerIndex = event.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
			return super.onTouchEvent(event);
		}

		@Override
		float getEventX(MotionEvent ev) {
			try {
				return ev.getX(activePointerIndex);
			} catch (Exception e) {
				return ev.getX();
			}
		}

		@Override
		float getEventY(MotionEvent ev) {
			try {
				return ev.getY(activePointerIndex);
			} catch (Exception e) {
				return ev.getY();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private static class ScaleTouchDetector extends MultiPointerTouchDetector {
		private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				final float scaleFactor = detector.getScaleFactor();
				final float focusX = detector.getFocusX();
				final float focusY = detector.getFocusY();
				listener.onScale(scaleFactor, focusX, focusY);
				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true; // Always indicate that we are interested in scale
				// changes.
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// Do Nothing.
			}
		};
		private final ScaleGestureDetector scaleDetector;

		public ScaleTouchDetector(Context context) {
			super(context);

			scaleDetector = new ScaleGestureDetector(context, scaleListener);
		}

		@Override
		public boolean isScaling() {
			return scaleDetector.isInProgress();
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// The scale detector sees every event first, and the event then also goes down the
			// drag chain. A two-finger gesture can therefore produce both onScale and onDrag
			// calls, and isScaling tells them apart.
			scaleDetector.onTouchEvent(ev);
			return super.onTouchEvent(ev);
		}
	}
}
