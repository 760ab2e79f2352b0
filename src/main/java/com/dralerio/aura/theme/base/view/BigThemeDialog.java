/*
 * A centred dialog whose only content is a single update button. Pressing it closes the dialog and
 * then notifies the callback set by setCallback.
 */
package com.dralerio.aura.theme.base.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dralerio.aura.theme.base.R;

/**
 * Asks to update the launcher for a theme it can't show yet; the button goes on to the update.
 */
public class BigThemeDialog extends CenterDialog {

    public interface Callback {
        void onBigThemeAction();
    }

    private Callback callback;

    public BigThemeDialog(Context context) {
        super(context);
        TextView button = new TextView(context);
        button.setText(R.string.theme_detail_btn_update);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.button_background);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing first means the callback runs with the dialog already gone. With no
                // callback set, the press only dismisses.
                dismiss();
                if (callback != null) {
                    callback.onBigThemeAction();
                }
            }
        });
        setContentView(button);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
