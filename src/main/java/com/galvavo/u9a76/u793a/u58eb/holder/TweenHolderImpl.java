package com.galvavo.u9a76.u793a.u58eb.holder;

import com.app.engine.ui.animation.tween.Tween;

/**
 * A holder with nothing to animate, for tweens that only time their callbacks.
 */
public class TweenHolderImpl implements TweenHolder {
    private Tween tween;

    @Override
    public Tween getTween() {
        return tween;
    }

    @Override
    public void setTween(Tween tween) {
        this.tween = tween;
    }
}
