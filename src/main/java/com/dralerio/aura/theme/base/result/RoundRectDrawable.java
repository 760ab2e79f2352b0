/*
 * Draws a rounded rectangle in one colour over a darker copy of itself, so that a strip at the
 * bottom looks like a shadow. The shadow colour is derived once in the constructor with darken.
 * setRadius sets both the corner radius and the height of that strip, and draw reads the current
 * bounds on every call.
 */
package com.dralerio.aura.theme.base.result;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundRectDrawable extends Drawable {

    private float radius = 0;

    private int color;
    private int shadowColor;

    private RectF shadowRect;
    private RectF fillRect;


    private Paint fillPaint;
    private Paint shadowPaint;

    public RoundRectDrawable(int color) {
        this.color = color;
        this.shadowColor = darken(this.color, 0.9f);

        fillPaint = new Paint();
        fillPaint.setColor(this.color);

        shadowPaint = new Paint();
        shadowPaint.setColor(this.shadowColor);

        fillRect = new RectF();
        shadowRect = new RectF();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        // shadow part, full shape
        shadowRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        canvas.drawRoundRect(shadowRect, radius, radius, shadowPaint);

        // fill part
        fillRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom - this.radius);
        canvas.drawRoundRect(fillRect, radius, radius, fillPaint);

    }

    /**
     * Scales each colour channel by factor and truncates, keeping alpha; with 0.9, a channel of
     * 255 becomes (int)229.5 = 229. The max with 0 keeps channels from going negative for a
     * negative factor.
     */
    public static int darken(int color, float factor) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        red = Math.max((int) (red * factor), 0);
        green = Math.max((int) (green * factor), 0);
        blue = Math.max((int) (blue * factor), 0);
        return Color.argb(alpha, red, green, blue);
    }

}
