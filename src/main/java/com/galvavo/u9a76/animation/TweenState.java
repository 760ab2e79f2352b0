/*
 * Holds one tween's parameters, progress values and flags, plus its interpolator and empty hook
 * methods that subclasses override to react to start, update, progress, cancel and end.
 * TweenScheduler.start reads hasDuration, duration and the interpolator, and fills in
 * Easings.quadOut when none is set.
 */
package com.galvavo.u9a76.animation;

public class TweenState
{
    public float from;
    public float target;
    private Runnable startAction;
    private Runnable endAction;

    public float startValue;
    public float endValue;
    public float current;
    public float delta;
    public float elapsed;
    public float dx;
    public float offset;

    public int duration;
    public int repeatCount;

    public boolean started   = false;
    public boolean removed   = false;
    public boolean ready     = false;
    public boolean cancelled = false;

    public boolean hasTarget   = false;
    public boolean reversed    = false;
    public boolean looping     = false;
    public boolean yoyo        = false;
    public boolean relative    = false;
    public boolean fromCurrent = false;
    public boolean hasDuration = false;

    private Object tag;
    private Interpolator interpolator;

    public void setTag(final Object tag)
    {
        this.tag = tag;
    }

    /**
     * target defaults to 0, so hasTarget is what tells an explicit target of 0 from no target.
     */
    public void setTarget(float target)
    {
        hasTarget = true;
        this.target = target;
    }

    /**
     * hasDuration, not a non-zero duration, sends TweenScheduler.start down the delayed end action
     * path, so setDuration(0) still takes that path.
     */
    public void setDuration(int duration)
    {
        hasDuration = true;
        this.duration = duration;
    }

    /**
     * The hooks are empty here, so a plain TweenState reacts to nothing unless subclassed.
     */
    public void onStart()
    {

    }

    public void setInterpolator(Interpolator interpolator)
    {
        this.interpolator = interpolator;
    }

    public Interpolator getInterpolator()
    {
        return interpolator;
    }

    public void onUpdate(float progress)
    {

    }

    public void onCancel()
    {

    }

    public void onEnd()
    {

    }

    public void onProgress(float progress)
    {

    }

    /**
     * Runs the end hook, then endAction only if one has been set.
     */
    protected void finish()
    {
        onEnd();

        if(endAction != null)
            endAction.run();
    }

    public Runnable getStartAction()
    {
        return startAction;
    }
}
