/*
 * Provides screen density and size helpers plus dimension conversion. The width and height ratios
 * compare the screen in dp with a 360 x 640 dp layout (720 x 1280 halved), and the layout-scaled
 * units of convertDimension multiply by them. dpToPx reaches the conversion only through the dip
 * case.
 */
package com.pelvator.theme.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {
    public static float getDensity(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Example: a screen 1080 px wide at density 3.0 gives 2 * 1080 / (720 * 3) = 1.0. A null
     * context gives 0.
     */
    public static float getWidthRatio(Context context) {
        if (context == null) {
            return 0;
        }
        return 2 * getScreenWidth(context) / (720 * getDensity(context));
    }

    /**
     * Same formula against 1280 px; context must be non-null here.
     */
    public static float getHeightRatio(Context context) {
        return 2 * getScreenHeight(context) / (1280 * getDensity(context));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // Units 6 to 10 are app-specific: inverse density scaling and scaling to a 720x1280 layout.
    private static float convertDimension(Context context, int unit, float value, DisplayMetrics displayMetrics) {
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_DIP:
            case TypedValue.COMPLEX_UNIT_SP:
                return TypedValue.applyDimension(unit, value, displayMetrics);
            case 6:
                return value / displayMetrics.density;
            case 7:
                return value / displayMetrics.scaledDensity;
            case 8:
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value * getHeightRatio(context), displayMetrics);
            case 9:
                return value * getHeightRatio(context);
            case 10:
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value * getWidthRatio(context), displayMetrics);
            default:
                break;
        }
        // Any unit outside dip, sp and 6 to 10 converts to 0.
        return 0;
    }

    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            return 0;
        }
        // The cast truncates toward zero: 10 dp at density 2.625 is 26.25 and returns 26.
        return (int) convertDimension(context, TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    /** The status bar's height in pixels, 0 where the system names none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
