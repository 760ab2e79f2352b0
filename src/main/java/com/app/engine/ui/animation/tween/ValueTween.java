/*
 * A Tween that drives a scene node's y rotation. It reads its start value from the node and writes
 * each eased value back, asking for a redraw.
 */
package com.app.engine.ui.animation.tween;

import com.galvavo.u9a76.animation.TweenState;
import com.galvavo.u9a76.ui.view.RenderObject;

/**
 * Turns a scene node about its vertical axis (rotation y, in degrees).
 */
public class ValueTween extends Tween {
    private final RenderObject node;

    public ValueTween(RenderObject node, int length, TweenState spec) {
        super(node, length, spec);
        this.node = node;
        // This runs only after node is assigned, because applyStartValues calls getValue, which
        // reads node.
        applyStartValues();
    }

    @Override
    protected float getValue() {
        return node.getRotation().y;
    }

    @Override
    protected void setValue(float value) {
        node.getRotation().y = value;
        // A redraw is requested after every step, so each intermediate angle is shown.
        node.requestRedraw();
    }
}
