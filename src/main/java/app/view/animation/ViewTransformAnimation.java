/*
 * Gives a View rotation, scale, translation, pivot and alpha by attaching a zero-length Animation
 * that holds those values and applies them on every draw. getOrCreate keeps one instance per view.
 * Each transform setter captures the view's transformed bounds, changes the value, then
 * invalidates the parent over the union of the old and new bounds. applyMatrix builds the
 * transform used both for drawing and for those bounds. The view is held weakly, so methods that
 * need it do nothing or return 0 once it is gone.
 */
package app.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {

    public static final boolean SDK_BELOW_HONEYCOMB =
            Integer.valueOf(Build.VERSION.SDK).intValue() < 11;

    /**
     * Weak keys let a View be collected while an instance is still registered for it.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> ANIMATORS =
            new WeakHashMap<View, ViewTransformAnimation>();

    private final Camera camera = new Camera();
    private final WeakReference<View> viewRef;

   private float alpha = 1.0f;

    private float pivotX;
    private float pivotY;
    private boolean pivotSet;

    private float rotationX;
    private float rotationY;
    private float rotationZ;

    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    private float translationX;
    private float translationY;

    private final RectF bounds = new RectF();
    private final RectF dirtyRect = new RectF();
    private final Matrix matrix = new Matrix();

    private ViewTransformAnimation(View view) {
        // Zero duration with fill-after keeps the final transformation applied after the animation
        // ends, so the stored values stay in effect until the view's animation is replaced.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);

        viewRef = new WeakReference<View>(view);
    }

    public static ViewTransformAnimation getOrCreate(View view) {
        ViewTransformAnimation animator = ANIMATORS.get(view);
        // A new instance is made when none exists, or when the view's current animation is
        // something else (for example after other code replaced or cleared it), because the stored
        // instance would no longer be drawn.
        if (animator == null || animator != view.getAnimation()) {
            animator = new ViewTransformAnimation(view);
            ANIMATORS.put(view, animator);
        }
        return animator;
    }

    private void invalidateParent() {
        View view = viewRef.get();
        if (view != null && view.getParent() != null) {
            RectF rect = dirtyRect;
            computeBounds(rect, view);
            // bounds holds the area captured before the change, so the union covers both where the
            // view was and where it is now.
            rect.union(bounds);

            // Rounding outward keeps fractional edges inside the dirty area: left 10.4 becomes 10
            // and right 20.2 becomes 21.
            int left = (int) Math.floor(rect.left);
            int top = (int) Math.floor(rect.top);
            int right = (int) Math.ceil(rect.right);
            int bottom = (int) Math.ceil(rect.bottom);

            ((View) view.getParent()).invalidate(left, top, right, bottom);
        }
    }

    private void captureBounds() {
        View view = viewRef.get();

        if (view != null) {
            computeBounds(bounds, view);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        View view = viewRef.get();

        if (view != null) {
            transformation.setAlpha(alpha);
            applyMatrix(transformation.getMatrix(), view);
        }
    }


    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public int getScrollX() {
        View view = viewRef.get();
        if (view == null) {
            return 0;
        }
        return view.getScrollX();
    }

    public int getScrollY() {
        View view = viewRef.get();
        if (view == null) {
            return 0;
        }
        return view.getScrollY();
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public float getX() {
        View view = viewRef.get();
        if (view == null) {
            return 0.0f;
        }
        return view.getLeft() + translationX;
    }

    public float getY() {
        View view = viewRef.get();
        if (view == null) {
            return 0.0f;
        }
        return view.getTop() + translationY;
    }

    public void setPivotX(float pivotX) {
        // The first call always applies, even with an equal value, because it switches from the
        // centred default pivot to explicit ones. That switch covers both axes, so after
        // setPivotX(10) alone the vertical pivot is pivotY, still 0, not half the height.
        if (!pivotSet || this.pivotX != pivotX) {
            captureBounds();
            pivotSet = true;
            this.pivotX = pivotX;
            invalidateParent();
        }
    }

    public void setPivotY(float pivotY) {
        if (!pivotSet || this.pivotY != pivotY) {
            captureBounds();
            pivotSet = true;
            this.pivotY = pivotY;
            invalidateParent();
        }
    }

    public void setRotationZ(float rotation) {
        if (this.rotationZ != rotation) {
            // Bounds are captured before the field changes so that invalidateParent can also
            // repaint the area the old transform covered.
            captureBounds();
            this.rotationZ = rotation;
            invalidateParent();
        }
    }

    public void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            captureBounds();
            this.rotationX = rotationX;
            invalidateParent();
        }
    }

    public void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            captureBounds();
            this.rotationY = rotationY;
            invalidateParent();
        }
    }

    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            captureBounds();
            this.scaleX = scaleX;
            invalidateParent();
        }
    }

    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            captureBounds();
            this.scaleY = scaleY;
            invalidateParent();
        }
    }

    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            captureBounds();
            this.translationX = translationX;
            invalidateParent();
        }
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            captureBounds();
            this.translationY = translationY;
            invalidateParent();
        }
    }

    public void setX(float x) {
        View view = viewRef.get();
        if (view != null) {
            // Translation is stored relative to the layout position: with left 40, setX(100) sets
            // translationX to 60.
            setTranslationX(x - view.getLeft());
        }
    }

    public void setY(float y) {
        View view = viewRef.get();
        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }

    public float getAlpha() {
        return alpha;
    }


    public void setAlpha(float alpha) {
        if (this.alpha != alpha) {
            // Alpha does not move the view, so only the view itself is invalidated and no bounds
            // are captured.
            this.alpha = alpha;

            View v = viewRef.get();
            if (v != null) {
                v.invalidate();
            }
        }
    }

    private void computeBounds(RectF bounds, View v) {
        bounds.set(0,0,v.getWidth(),v.getHeight());
        Matrix matrix = this.matrix;
        // The shared matrix is reset first because, when there is no rotation, applyMatrix only
        // adds to whatever it is given.
        matrix.reset();
        applyMatrix(matrix, v);
        matrix.mapRect(bounds);

        // Offsetting by left and top moves the mapped rectangle into parent coordinates, the space
        // that the parent's invalidate uses.
        bounds.offset(v.getLeft(), v.getTop());

        // The swaps keep left ≤ right and top ≤ bottom, so the rectangle is well formed for union
        // and rounding.
        if (bounds.right  < bounds.left) {
            final float f = bounds.left;
            bounds.left = bounds.right;
            bounds.right = f;
        }
        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    private void applyMatrix(Matrix matrix, View view) {

        float w=view.getWidth();
        float h=view.getHeight();
        float px=pivotSet?pivotX:w/2.0f;
        float py=pivotSet?pivotY:h/2.0f;

        float rx = rotationX;
        float ry = rotationY;
        float rz = rotationZ;

        float sx=scaleX;
        float sy=scaleY;

        if(rx!=0.0f||ry!=0.0f||rz!=0.0f){
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rx);
            camera.rotateY(ry);
            camera.rotateZ(-rz);
            // getMatrix writes the camera's rotation over whatever the matrix held, and the
            // surrounding save and restore leave the camera unchanged for the next call.
            camera.getMatrix(matrix);
            camera.restore();
            // Translating by the negative pivot before and by the pivot after makes the rotation
            // turn around the pivot instead of the origin.
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }

        if(sx!=1.0f||sy!=1.0f) {
            matrix.postScale(sx, sy);
            // The offset keeps the pivot fixed under scaling: with w 100, px 50 and sx 2 it is
            // -(0.5)(200-100) = -50, so point 50, scaled to 100, returns to 50.
            matrix.postTranslate(-(px / w) * (sx * w - w), -(py / h) * (sy * h - h));
        }

        // Translation is applied last, in plain pixels that are not scaled or rotated.
        matrix.postTranslate(translationX, translationY);


    }
}
