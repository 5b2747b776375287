/*
 * Animates a view with a 3D flip read from XML attributes: it rotates around the X or Y axis
 * through a Camera, shrinks to minScale at the midpoint and grows back, and fades alpha linearly.
 * The constructor reads the attributes. Absolute pivots are set at once, while relative pivots are
 * resolved in initialize against the view and parent sizes. applyTransformation rebuilds the
 * matrix on every frame with the camera that initialize creates, so initialize must run before the
 * first frame.
 */
package com.weibo.sinaweather.ui.animation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.weibo.sinaweather.R;

public final class CubicAnimation extends Animation {

    /**
     * 1 rotates about the X axis and 0 about the Y axis; any other value applies no rotation, only
     * scale and alpha.
     */
    private int axis;
    private int xType = ABSOLUTE;
    private float xValue = 0.0f;
    private float pivotX;

    private int yType = ABSOLUTE;
    private float yValue = 0.0f;
    private float pivotY;

    private final float fromDegrees;
    private final float toDegrees;

    private final float fromAlpha;
    private final float toAlpha;

    /**
     * Scale reached at the halfway point of the animation.
     */
    private float minScale = 0.85f;

    private Camera camera;

    public CubicAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);


        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CubicAnimation);

        axis = a.getInt(R.styleable.CubicAnimation_cubicOrientation, 0);

        fromDegrees = a.getFloat(R.styleable.CubicAnimation_cubicFromDegrees, 0.f);
        toDegrees = a.getFloat(R.styleable.CubicAnimation_cubicToDegrees, 0.f);

        fromAlpha = a.getFloat(R.styleable.CubicAnimation_cubicFromAlpha, 1.0f);
        toAlpha = a.getFloat(R.styleable.CubicAnimation_cubicToAlpha, 1.0f);

        minScale = a.getFloat(R.styleable.CubicAnimation_cubicScale, 0.85f);

        AnimationLoader.AnimationValue xValueObject = AnimationLoader.AnimationValue.fromTypedValue(a.peekValue(R.styleable.CubicAnimation_cubicPivotX));
        xType = xValueObject.type;
        xValue = xValueObject.value;
        // Relative pivots stay as a type plus a fraction until initialize knows the sizes.
        if (xType == ABSOLUTE)
            pivotX = xValue;

        AnimationLoader.AnimationValue yValueObject = AnimationLoader.AnimationValue.fromTypedValue(a.peekValue(R.styleable.CubicAnimation_cubicPivotY));
        yType = yValueObject.type;
        yValue = yValueObject.value;
        if (yType == ABSOLUTE)
            pivotY = yValue;

        // Only fills in a default when the XML set no interpolator.
        if (getInterpolator() == null){
            setInterpolator(new AccelerateDecelerateInterpolator());
        }

        a.recycle();
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {

        super.initialize(width, height, parentWidth, parentHeight);

        // For example, RELATIVE_TO_SELF 0.5 with a width of 200 gives pivotX 100.
        pivotX = resolveSize(xType, xValue, width, parentWidth);
        pivotY = resolveSize(yType, yValue, height, parentHeight);

        if (camera == null)
            camera = new Camera();
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolated time: from 0 to 90 degrees, t = 0.25 gives 22.5.
        final float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        final Matrix matrix = t.getMatrix();

        final float scale;
        // Scale follows a V shape. With minScale 0.85 it is 1 at t = 0, 0.85 at t = 0.5, 0.925 at
        // t = 0.75 and 1 at t = 1.
        if (interpolatedTime < 0.5f) {
            scale = (1f - (1f - minScale) * interpolatedTime * 2f);
        } else {
            scale = minScale + (1f - minScale) * (interpolatedTime - 0.5f) * 2f;
        }

        final float alpha = fromAlpha + ((toAlpha - fromAlpha) * interpolatedTime);

        // The camera is reused across frames, so save and restore keep rotations from piling up.
        camera.save();

        if (axis == 1) {
            // The rotation sits between a z shift of pivotY and its reverse, and the same applies
            // in both branches.
            camera.translate(0, 0, pivotY);
            camera.rotateX(degrees);
            camera.translate(0, 0, -pivotY);
        } else if (axis == 0) {
            camera.translate(0, 0, pivotY);
            camera.rotateY(degrees);
            camera.translate(0, 0, -pivotY);
        }
        camera.getMatrix(matrix);
        camera.restore();

        // The pre and post translations move the pivot to the origin, so the camera rotation and
        // the scale both act around (pivotX, pivotY) in view coordinates.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postScale(scale, scale);
        matrix.postTranslate(pivotX, pivotY);

        t.setAlpha(alpha);
    }
}
