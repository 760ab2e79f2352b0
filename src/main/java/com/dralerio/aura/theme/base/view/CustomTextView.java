/*
 * A TextView with two scale effects: a one-shot press dip driven by ViewPropertyAnimator, and a
 * looping ValueAnimator held in attention. Only playAnimation creates the loop. Stop, pause and
 * resume act on the current loop and do nothing when none exists.
 */
package com.dralerio.aura.theme.base.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The apply button: it swells and shrinks in a loop to draw the eye, and dips when pressed.
 */
public class CustomTextView extends TextView {
    private ValueAnimator attention;

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playClickAnimation() {
        // Shrinks to 90% over 100 ms, then the end action scales back to full size over another
        // 100 ms.
        animate().scaleX(0.9f).scaleY(0.9f).setDuration(100)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        animate().scaleX(1f).scaleY(1f).setDuration(100);
                    }
                }).start();
    }

    /** Starts the attention loop from its beginning. */
    public void playAnimation() {
        // Cancelling any earlier loop first keeps two animators from fighting over the scale.
        stopButtonAnimation();
        attention = ValueAnimator.ofFloat(1f, 1.06f);
        attention.setDuration(600);
        attention.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE with infinite repeats runs from 1 to 1.06 and back, so one swell-and-shrink
        // lasts 1200 ms.
        attention.setRepeatMode(ValueAnimator.REVERSE);
        attention.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue();
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        attention.start();
    }

    public void startButtonAnimation() {
        playAnimation();
    }

    public void stopButtonAnimation() {
        if (attention != null) {
            attention.cancel();
            attention = null;
        }
        // cancel leaves the scale wherever the loop was, so it is reset to 1 here.
        setScaleX(1f);
        setScaleY(1f);
    }

    public void pauseAnimation() {
        if (attention != null) {
            attention.pause();
        }
    }

    public void resumeAnimation() {
        if (attention != null) {
            attention.resume();
        }
    }
}
