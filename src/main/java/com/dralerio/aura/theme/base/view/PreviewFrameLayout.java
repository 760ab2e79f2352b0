/*
 * A FrameLayout adding no behaviour; its single constructor lets it be inflated from layout XML.
 */
package com.dralerio.aura.theme.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the preview's GL surface.
 */
public class PreviewFrameLayout extends FrameLayout {

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
