/*
 * A horizontal bar built in code: a back ImageView followed by an 18sp TextView, vertically
 * centred. Presses on the arrow are passed to the BackListener, if one is set.
 */
package com.dralerio.aura.theme.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerio.aura.theme.base.R;

/**
 * A title bar: a back arrow and the title.
 */
public class KTitle extends LinearLayout {

    public interface BackListener {
        void onBack();
    }

    private final TextView title;
    private BackListener backListener;

    public KTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ImageView back = new ImageView(context);
        // A fixed id lets other code find the arrow, and the content description gives it a spoken
        // label.
        back.setId(R.id.k_title_back);
        back.setImageResource(R.drawable.ic_title_back);
        back.setContentDescription(context.getString(R.string.title_back));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the arrow does nothing.
                if (backListener != null) {
                    backListener.onBack();
                }
            }
        });
        addView(back);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(title);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitle(int textRes) {
        title.setText(textRes);
    }

    /**
     * Replaces any earlier listener; null turns off the arrow's presses.
     */
    public void setonBackListener(BackListener listener) {
        backListener = listener;
    }
}
