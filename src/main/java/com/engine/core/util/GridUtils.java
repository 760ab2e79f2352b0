package com.engine.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.engine.core.Engine;
import com.galvavo.u9a76.gesture.Viewport;
import com.galvavo.u9a76.ui.view.RenderObject;

public class GridUtils {

    /** Two triangles over four vertices already added, corners in order around the quad. */
    public static void addQuad(RenderObject object, int a, int b, int c, int d) {
        object.getMesh().addTriangle(a, b, c);
        object.getMesh().addTriangle(a, c, d);
    }

    public static Bitmap loadBitmap(Engine engine, int resId) {
        return decodeResource(engine.getContext(), resId);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /** A touch on the surface in scene coordinates: origin in the middle, y up. */
    public static float[] getTouchPoint(MotionEvent event) {
        return new float[]{event.getX() - Viewport.halfWidth, Viewport.halfHeight - event.getY()};
    }
}
