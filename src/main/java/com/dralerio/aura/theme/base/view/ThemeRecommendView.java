/*
 * Measures its children normally, then reports its size straight from the measure specs, filling
 * in a zero height from the width and the ratio set by setRatio.
 */
package com.dralerio.aura.theme.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 高度未确定时按宽度比例计算高度的RelativeLayout
 */
public class ThemeRecommendView extends RelativeLayout {
    private float alpha=4f / 3;

    public ThemeRecommendView(Context context) {
        super(context);
    }

    public ThemeRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes effect on the next measure pass; no new layout is requested here.
     */
    public void setRatio(float ratio){
        alpha=ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getSpecSize(widthMeasureSpec);
        int height = getSpecSize(heightMeasureSpec);
        // For example, width 300 with the default 4/3 gives 400, and width 301 gives 401 after
        // truncation. The value is also written into the layout params.
        if(height == 0){
            height = (int) (width * alpha);
            getLayoutParams().height = height;
        }
        setMeasuredDimension(width,height);
    }

    private int getSpecSize(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }
}
