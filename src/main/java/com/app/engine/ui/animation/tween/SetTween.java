package com.app.engine.ui.animation.tween;

import com.galvavo.u9a76.animation.TweenState;
import com.galvavo.u9a76.ui.view.shape.ShapeNode;

/**
 * Turns a canvas cell about its vertical axis (in degrees) and lays it out again.
 */
public class SetTween extends Tween {
    private final ShapeNode cell;

    public SetTween(ShapeNode cell, int length, TweenState spec) {
        super(cell, length, spec);
        this.cell = cell;
        applyStartValues();
    }

    @Override
    protected float getValue() {
        return cell.getRotation().y;
    }

    @Override
    protected void setValue(float value) {
        cell.getRotation().y = value;
        cell.reattach();
    }
}
