package com.galvavo.u9a76.u793a.u58eb.holder;

import com.app.engine.ui.animation.tween.Tween;

/**
 * Something a tween runs on; it holds its running tween.
 */
public interface TweenHolder {
    Tween getTween();

    void setTween(Tween tween);
}
