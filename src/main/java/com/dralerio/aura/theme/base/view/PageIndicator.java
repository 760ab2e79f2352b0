package com.dralerio.aura.theme.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of dots under the pager, the current page's dot in its active look.
 */
public class PageIndicator extends LinearLayout {

    public static class IconPair {
        final int activeRes;
        final int inactiveRes;

        public IconPair(int activeRes, int inactiveRes) {
            this.activeRes = activeRes;
            this.inactiveRes = inactiveRes;
        }
    }

    private final List<IconPair> markers = new ArrayList<>();
    private int active;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Puts a marker at the index; a visible one is shown once the markers are updated. */
    public void addMarker(int index, IconPair icons, boolean visible) {
        if (visible) {
            markers.add(Math.min(index, markers.size()), icons);
        }
    }

    /** Shows one dot for each marker. */
    public void updateMarkers() {
        removeAllViews();
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < markers.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            addView(dot);
        }
        setActiveMarker(active);
    }

    public void setActiveMarker(int index) {
        active = index;
        for (int i = 0; i < getChildCount(); i++) {
            IconPair icons = markers.get(i);
            ((ImageView) getChildAt(i)).setImageResource(i == index ? icons.activeRes : icons.inactiveRes);
        }
    }
}
