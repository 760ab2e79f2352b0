package com.app.engine.ui.animation.tween;

import android.os.SystemClock;

import com.galvavo.u9a76.animation.TweenScheduler;
import com.galvavo.u9a76.animation.TweenState;
import com.galvavo.u9a76.u793a.u58eb.holder.TweenHolder;

/**
 * Moves one value of its holder from where it was to the state's target over a length of time,
 * eased by the state's interpolator. The scheduler calls {@link #update()} each frame.
 */
public abstract class Tween {
    /** Set while the scheduler skips this tween for the rest of a pass. */
    public boolean skipped;
    /** 1 while paused. */
    public int state;

    private final TweenHolder holder;
    private final int length;
    private final TweenState spec;
    private Runnable endAction;
    private long startTime = -1;
    private long pausedAt;

    protected Tween(TweenHolder holder, int length, TweenState spec) {
        this.holder = holder;
        this.length = length;
        this.spec = spec;
        holder.setTween(this);
    }

    protected abstract float getValue();

    protected abstract void setValue(float value);

    /** Takes the holder's current value as the one to start from; subclasses call it once set up. */
    public void applyStartValues() {
        spec.from = getValue();
    }

    public void update() {
        long now = SystemClock.uptimeMillis();
        if (startTime < 0) {
            startTime = now;
            spec.started = true;
            spec.onStart();
        }
        float progress = length <= 0 ? 1f : Math.min(1f, (now - startTime) / (float) length);
        if (spec.hasTarget) {
            float eased = progress < 1f ? spec.getInterpolator().interpolate(progress) : 1f;
            spec.current = spec.from + (spec.target - spec.from) * eased;
            setValue(spec.current);
        }
        spec.onUpdate(progress);
        if (progress >= 1f) {
            TweenScheduler.remove(this);
            holder.setTween(null);
            spec.onEnd();
        }
    }

    /** The tween's clock stops. */
    public void pause() {
        state = 1;
        pausedAt = SystemClock.uptimeMillis();
    }

    /** The clock goes on from where it stopped. */
    public void resume() {
        if (startTime >= 0) {
            startTime += SystemClock.uptimeMillis() - pausedAt;
        }
        state = 0;
        skipped = false;
    }

    public void setEndAction(Runnable endAction) {
        this.endAction = endAction;
    }

    public Runnable getEndAction() {
        return endAction;
    }

    public TweenState getSpec() {
        return spec;
    }
}
