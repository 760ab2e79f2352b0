/*
 * A progress bar that paints one centred line of text over its normal drawing. init builds the
 * Paint and loads the default text from a string resource. onDraw draws the bar first, then
 * measures and draws the text on top of it each frame. setText and setTextColor change the state
 * used by the next draw and ask for that draw.
 */
package com.dralerio.aura.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.dralerio.aura.theme.base.R;

public class TextProgressBar extends ProgressBar {

    /**
     * Given in sp and converted to pixels in init with the current display metrics; because the
     * field is static, the same value applies to every instance.
     */
    private static int textSize = 17;
    private Paint paint;
    private String text;

    public TextProgressBar(Context context) {
        super(context);
        init();
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int textSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
        text = getResources().getString(R.string.launcher_guide_downloading);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSizePx);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setARGB(0xff, 0xff, 0xff, 0xff);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        // Subtracting the bounds' centre rather than half the text width also corrects for glyph
        // offsets: width 200 with bounds centerX 40 gives x = 60.
        int x = (getWidth() / 2) - rect.centerX();
        // Bounds above the baseline are negative, so centerY is usually negative and pushes the
        // baseline below the middle: height 50 with centerY -6 gives y = 31.
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(text, x, y, paint);
    }

    public synchronized void setText(String text) {
        // This method holds the same instance lock as onDraw, so a call from another thread waits
        // until a draw in progress finishes.
        this.text = text;
        drawableStateChanged();
        postInvalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        drawableStateChanged();
        postInvalidate();
    }

}
