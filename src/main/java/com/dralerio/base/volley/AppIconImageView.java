/*
 * An image view that loads its picture from a URL through a shared loader, or shows a bitmap
 * supplied locally in place of the URL image. It sets its height from its width by a ratio, and
 * draws a stroked border once a drawable is present. A local bitmap is stored by
 * setLocalImageBitmap and applied in onLayout while hasLocalImage is set. setImageUrl clears that
 * flag, so a later URL load takes over again. The ratio and border settings come from the
 * ImageRatioLayout styleable in the constructors.
 */
package com.dralerio.base.volley;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dralerio.aura.theme.base.R;

public class AppIconImageView extends NetworkImageView {

    /**Width-to-height ratio used in onMeasure: the height is set to width / ratio. If this is
     * 0 or less the height spec is left unchanged. Defaults to 2. */
    private final float ratio;
    /**
     * Border stroke width in pixels. When it is 0, no paint is created and no border is drawn.
     */
    private final int borderWidth;
    private final int borderColor;
    /**
     * Stays null when borderWidth is 0. onDraw only touches it after checking borderWidth > 0.
     */
    private Paint borderPaint;

    private Bitmap localBitmap;
    /**
     * Set only by a non-null bitmap and cleared only by setImageUrl. A later null bitmap therefore
     * keeps the flag, and onLayout then applies null.
     */
    private boolean hasLocalImage;

    public AppIconImageView(Context context) {
        this(context, null);
    }

    public AppIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ImageRatioLayout);
        ratio = attributes.getFloat(R.styleable.ImageRatioLayout_ratio, 2);
        borderWidth = attributes.getDimensionPixelSize(R.styleable.ImageRatioLayout_border_width, 0);
        borderColor = attributes.getColor(R.styleable.ImageRatioLayout_border_color, Color.WHITE);
        if (borderWidth > 0) {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
        }
        // All attributes are read into fields before the TypedArray is recycled.
        attributes.recycle();
    }


    public AppIconImageView(Context context, AttributeSet attrs, int attr) {
        super(context, attrs, attr);

        // Same attribute parsing and border paint setup as the two-argument constructor.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ImageRatioLayout);
        ratio = attributes.getFloat(R.styleable.ImageRatioLayout_ratio, 2);
        borderWidth = attributes.getDimensionPixelSize(R.styleable.ImageRatioLayout_border_width, 0);
        borderColor = attributes.getColor(R.styleable.ImageRatioLayout_border_color, Color.WHITE);
        if (borderWidth > 0) {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
        }

        attributes.recycle();
    }

    /**
     * Only the URL is used; flag and force have no effect on loading.
     */
    public void loadImage(String url, int flag, Boolean force) {
        // URL loads go through the loader held by the IconCache singleton.
        ImageLoader loader = IconCache.getInstance().getLoader();
        setImageUrl(url, loader);
    }

    public void setLocalImageBitmap(Bitmap bitmap) {
        if(bitmap != null){
            hasLocalImage = true;
        }
        this.localBitmap = bitmap;
        // The bitmap is not set here. The layout pass triggered by this call lets onLayout apply
        // it.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(hasLocalImage){
            // Runs after super.onLayout, so the local bitmap is the last image set in this pass.
            setImageBitmap(localBitmap);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is derived from the width spec size. For example, width 200 with ratio 2 gives an
        // EXACTLY height of 100, and ratio 1.5 gives 133 after the int cast.
        super.onMeasure(widthMeasureSpec, ratio > 0 ?
                MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.EXACTLY) :
                heightMeasureSpec);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Cleared before loading so onLayout stops replacing the URL image with the old local
        // bitmap.
        hasLocalImage = false;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try{
            super.onDraw(canvas);
            if(getDrawable() != null){
                if(borderWidth > 0){
                    // The stroke is centred on the rectangle's edges, so insetting by half keeps
                    // it inside the view. Width 4 gives an inset of 2, and width 5 also gives 2 by
                    // integer division.
                    int halfBorderWidth = borderWidth/2;
                    canvas.drawRect(halfBorderWidth, halfBorderWidth, getWidth() - halfBorderWidth, getHeight() - halfBorderWidth, borderPaint);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean getNeedReload() {
        // Always false, whatever the view's state.
        return false;
    }

    protected Rect bounds = null;

    protected Paint paint = null;
}
