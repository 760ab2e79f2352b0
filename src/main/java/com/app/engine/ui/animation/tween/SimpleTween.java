package com.app.engine.ui.animation.tween;

import com.galvavo.u9a76.animation.TweenState;
import com.galvavo.u9a76.u793a.u58eb.holder.TweenHolderImpl;

/**
 * A tween with no value of its own: it only times the state's callbacks.
 */
public class SimpleTween extends Tween {

    public SimpleTween(TweenHolderImpl holder, int length, TweenState spec) {
        super(holder, length, spec);
    }

    @Override
    protected float getValue() {
        return 0;
    }

    @Override
    protected void setValue(float value) {
    }
}
