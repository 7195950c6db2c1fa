package com.syteza.weather.AnimationView;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syteza.weather.R;

/**
 * Two fog images scroll left without end. Both animations start in the constructor and pause
 * while the view is off the window.
 */
public class FogAnimation extends FrameLayout {
    private ImageView fogNear;
    private ImageView fogFar;
    private Context context;
    private ObjectAnimator animator_near_layer;
    private ObjectAnimator animator_far_layer;

    public FogAnimation(Context context) {
        this(context, null);
    }

    public FogAnimation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FogAnimation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setupFog();
    }

    private void setupFog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout_* attributes of the inflated root are not applied.
        FrameLayout contentLayout = (FrameLayout) inflater.inflate(R.layout.fog_layout, null);
        fogNear = (ImageView) contentLayout.findViewById(R.id.fog);
        fogFar = (ImageView) contentLayout.findViewById(R.id.fog2);
        addView(contentLayout);

        //near layer
        animator_near_layer = ObjectAnimator.ofFloat(fogNear, "translationX",
                new float[]{-2856f});
        // With one value, the animation runs from the current translationX (0) to -2856 px in 60
        // s. That is about 47.6 px/s at a constant linear speed. RESTART snaps the image back each
        // cycle.
        animator_near_layer.setDuration(60000);
        animator_near_layer.setInterpolator(new LinearInterpolator());
        animator_near_layer.setRepeatCount(ValueAnimator.INFINITE);
        animator_near_layer.setRepeatMode(ObjectAnimator.RESTART);
        animator_near_layer.start();

        //far layer
        animator_far_layer = ObjectAnimator.ofFloat(fogFar, "translationX",
                new float[]{-2856f});
        // The same distance and duration as the near layer, so both layers move at the same speed.
        animator_far_layer.setDuration(60000);
        animator_far_layer.setInterpolator(new LinearInterpolator());
        animator_far_layer.setRepeatCount(ValueAnimator.INFINITE);
        animator_far_layer.setRepeatMode(ObjectAnimator.RESTART);
        animator_far_layer.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resuming animators that were never paused does nothing.
        animator_near_layer.resume();
        animator_far_layer.resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paused animators leave the frame callbacks, so a removed fog view stops moving and is
        // no longer held by them.
        animator_near_layer.pause();
        animator_far_layer.pause();
    }
}
