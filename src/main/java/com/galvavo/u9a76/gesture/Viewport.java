/*
 * Keeps the screen geometry as static fields shared across the program: size, halves, orientation,
 * origin-centred bounds shrunk by the top and bottom insets, and scale and density values. setSize
 * derives the halves and orientation and then recomputes the bounds. reset returns every field
 * except portrait to its initial value. The insets are read only when bounds are computed, so they
 * must be set before setSize for the bounds to include them.
 */
package com.galvavo.u9a76.gesture;

public class Viewport {
    /**
     * The scale over 2 and over 3, as the engine sets them; applyScale reads scale itself.
     */
    public static float scaleX = 1.0F;
    public static float scaleY = 1.0F;
    public static float scale = 0.0F;
    public static int width = 0;
    public static int height = 0;
    public static int halfWidth = 0;
    public static int halfHeight = 0;
    public static int left = 0;
    public static int top = 0;
    public static int right = 0;
    public static int bottom = 0;
    public static int innerWidth = 0;
    public static int innerHeight = 0;
    public static int marginLeft = 0;
    public static int gravity = 0;
    public static boolean portrait = true;
    public static int insetTop = 0;
    public static int insetBottom = 0;
    public static float zoom = 1.0F;
    public static float density = 0.0F;
    public static float densityRatio = 0.0F;

    public static void reset() {
        zoom = 1.0F;
        scaleX = 1.0F;
        scaleY = 1.0F;
        scale = 0.0F;
        density = 0.0F;
        densityRatio = 0.0F;
        left = 0;
        right = 0;
        top = 0;
        bottom = 0;
        innerWidth = 0;
        innerHeight = 0;
        width = 0;
        height = 0;
        halfWidth = 0;
        halfHeight = 0;
        insetTop = 0;
        insetBottom = 0;
        marginLeft = 0;
        gravity = 0;
    }

    /**
     * scale starts at 0 and reset sets it back to 0, so until something assigns it every scaled
     * value comes out as 0.
     */
    public static float applyScale(float value) {
        return value * scale;
    }

    public static void setSize(int newWidth, int newHeight) {
        width = newWidth;
        halfWidth = width / 2;
        height = newHeight;
        halfHeight = height / 2;
        // A square size counts as landscape, since portrait needs height strictly greater than
        // width.
        portrait = height > width;
        computeBounds();
    }

    // Bounds are centred on the origin; the vertical ones are shrunk by the insets.
    private static void computeBounds() {
        // Width 1080, height 1920, insetTop 60 and insetBottom 40 give left -540, right 540,
        // bottom -920, top 900 and innerHeight 1820. An odd width such as 1081 gives left -540 and
        // right 540, one unit short of the width, since integer division truncates.
        left = -width / 2;
        right = -left;
        bottom = -height / 2 + insetBottom;
        top = height / 2 - insetTop;
        innerHeight = height - insetTop - insetBottom;
        innerWidth = width;
    }
}
