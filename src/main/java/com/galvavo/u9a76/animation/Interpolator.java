/*
 * Maps an animation's progress value to an eased output value.
 */
package com.galvavo.u9a76.animation;

public abstract interface Interpolator {
    public abstract float interpolate(float input);
}
