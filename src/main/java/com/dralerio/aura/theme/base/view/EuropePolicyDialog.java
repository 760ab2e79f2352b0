package com.dralerio.aura.theme.base.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerio.aura.theme.base.R;
import com.dralerio.aura.theme.base.util.Logger;

/**
 * The privacy consent dialog. Accepting stores the agreement ("isAgreeEuropeUnionProtocol" in
 * the "isFirstLauncher" preferences); back counts as a reject. Either choice closes it and is
 * told to the listener.
 */
public class EuropePolicyDialog extends CenterDialog implements View.OnClickListener {

    public interface ProtocolListener {
        void onAccept();

        void onReject();
    }

    private ProtocolListener listener;
    private boolean fromSettings;

    public EuropePolicyDialog(Context context) {
        super(context);
        setContentView(R.layout.europe_policy_dialog);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.policy_accept).setOnClickListener(this);
        findViewById(R.id.policy_reject).setOnClickListener(this);
    }

    /** The theme's icon and name; an icon that can't be found is left out. */
    public void setThemeInfo(int iconRes, String appName) {
        try {
            ((ImageView) findViewById(R.id.policy_icon)).setImageResource(iconRes);
        } catch (Resources.NotFoundException ignored) {
        }
        ((TextView) findViewById(R.id.policy_name)).setText(appName);
    }

    public void setListener(ProtocolListener listener) {
        this.listener = listener;
    }

    /** Whether the dialog comes up during the first run's loading, as the report's place. */
    public void setFromSettings(boolean fromSettings) {
        this.fromSettings = fromSettings;
    }

    @Override
    public void onClick(View view) {
        choose(view.getId() == R.id.policy_accept);
    }

    @Override
    public void onBackPressed() {
        choose(false);
    }

    private void choose(boolean accepted) {
        if (accepted) {
            getContext().getSharedPreferences("isFirstLauncher", Context.MODE_PRIVATE).edit()
                    .putBoolean("isAgreeEuropeUnionProtocol", true).apply();
        }
        Logger.log(true, "beautify_privacy", "showcase", "1", "place", fromSettings ? "2" : "1", "click", accepted ? "1" : "2");
        dismiss();
        if (listener != null) {
            if (accepted) {
                listener.onAccept();
            } else {
                listener.onReject();
            }
        }
    }
}
