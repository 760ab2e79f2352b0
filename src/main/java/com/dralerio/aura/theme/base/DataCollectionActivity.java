/*
 * Presents two privacy actions: one row opens CommonWebActivity on a fixed page, and the other
 * shows a dialog confirming revocation of consent. buildDialog runs before the rows get their
 * listeners, so the button fields that onClick compares against are already set. Confirming
 * revocation removes the stored agreement flag, reinitialises the helper with false and calls the
 * revoker registered in PrivacyRevokerHolder. Each user action logs an event whose place is "1"
 * when the from extra equals "from_detail" and "2" otherwise, and whose click value names the
 * action.
 */
package com.dralerio.aura.theme.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerio.aura.theme.base.util.Logger;
import com.dralerio.aura.theme.base.view.CenterDialog;
import com.dralerio.aura.theme.base.view.KTitle;
import com.dralerio.base.support.AppsFlyerHelper;
import com.dralerio.base.support.HashUtils;
import com.dralerio.base.support.ViewUtil;

public class DataCollectionActivity extends Activity implements View.OnClickListener, KTitle.BackListener {

    private KTitle titleBar;
    private LinearLayout deleteLayout;
    private LinearLayout revokeLayout;
    private CenterDialog confirmDialog;
    private Button keepButton;
    private Button revokeButton;
    private ImageView closeIcon;
    /**
     * TextUtils.equals treats null as unequal, so a missing extra logs place "2".
     */
    private String source; // 如果是在detail页面，来自哪个渠道

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_collection);
        source = getIntent().getStringExtra("from");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including returns from the web page.
        Logger.log(true, "beautify_privacy", "showcase", "0");
    }

    private void initViews() {
        buildDialog();
        titleBar = (KTitle) findViewById(R.id.k_title);
        titleBar.setTitle(R.string.theme_delete_data_title);
        titleBar.setonBackListener(this);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_europe_delete);
        revokeLayout = (LinearLayout) findViewById(R.id.ll_europe_revoke);
        deleteLayout.setOnClickListener(this);
        revokeLayout.setOnClickListener(this);

    }

    private void buildDialog() {
        confirmDialog = new CenterDialog(DataCollectionActivity.this);
        confirmDialog.setContentView(R.layout.custom_alert_dialog);
        TextView textView = (TextView) confirmDialog.findViewById(R.id.title_text);
        textView.setText(R.string.theme_revoke_dialog_content);
        // The negative-id button carries the revoke text and the positive-id button the keep text;
        // onClick goes by the field, not the id.
        revokeButton = (Button) confirmDialog.findViewById(R.id.btn_negative);
        revokeButton.setText(R.string.theme_europe_privacy_revoke_positive);
        revokeButton.setOnClickListener(this);
        keepButton = (Button) confirmDialog.findViewById(R.id.btn_positive);
        keepButton.setText(R.string.theme_europe_privacy_retention_negative);
        keepButton.setOnClickListener(this);
        closeIcon = (ImageView) confirmDialog.findViewById(R.id.dialog_iv_close);
        closeIcon.setVisibility(View.GONE);
        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                // Re-enables the keep button each time the dialog appears.
                ViewUtil.setEnabledState(keepButton, true);
            }
        });
        // Touches outside the dialog do not dismiss it.
        confirmDialog.setCanceledOnTouchOutside(false);
        // 90% of the screen width, e.g. 1080 px gives 972 px.
        final int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9f);
        View innerview = confirmDialog.findViewById(R.id.dialog_content);
        ViewGroup.LayoutParams innerParams = innerview.getLayoutParams();
        innerParams.width = width;
        innerview.setLayoutParams(innerParams);
        (confirmDialog.findViewById(R.id.header_layout)).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Identity comparisons pick the action; the two rows and both dialog buttons share this
        // one listener.
        if (v == revokeLayout) {
            // The isShowing check stops repeated taps from showing the dialog twice.
            if (confirmDialog != null && !confirmDialog.isShowing()) {
                Logger.log(true, "beautify_privacy", "showcase", "0", "place",
                        TextUtils.equals("from_detail", source) ? "1" : "2", "click", "1");
                confirmDialog.show();
            }
        } else if (v == deleteLayout) {
            Logger.log(true, "beautify_privacy", "showcase", "0", "place",
                    TextUtils.equals("from_detail", source) ? "1" : "2", "click", "2");
            Intent intent = new Intent(this, CommonWebActivity.class);
            // Title and URL come from the same encoded string, so the web page's title bar shows
            // the decoded URL text.
            intent.putExtra("title", HashUtils.base64Decode("aHR0cDovL3d3dy5jbWNtLmNvbS9lbi11cy9vcHQtb3V0L2luZGV4Lmh0bWw="));
            intent.putExtra("url", HashUtils.base64Decode("aHR0cDovL3d3dy5jbWNtLmNvbS9lbi11cy9vcHQtb3V0L2luZGV4Lmh0bWw="));
            startActivity(intent);
        } else if (v == keepButton) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
        } else if (v == revokeButton) {
            SharedPreferences preferences = getSharedPreferences("isFirstLauncher",
                    Context.MODE_PRIVATE);
            // Removing the key leaves it absent rather than stored as false.
            preferences.edit().remove("isAgreeEuropeUnionProtocol").apply();
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
            // getApplication returns null unless the registered revoker is itself an Application,
            // so the helper may receive null here.
            AppsFlyerHelper.init(PrivacyRevokerHolder.getApplication(), false);
            // A fresh holder forwards to the static revoker; nothing happens if none was
            // registered.
            new PrivacyRevokerHolder().revoke();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Logs click "3" for the system back key, then lets super run the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.log(true, "beautify_privacy", "showcase", "0", "place", TextUtils.equals("from_detail", source) ? "1" : "2", "click", "3");
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onBack() {
        // The title bar's back button logs click "4", separate from the system back key.
        Logger.log(true, "beautify_privacy", "showcase", "0", "place", TextUtils.equals("from_detail", source) ? "1" : "2", "click", "4");
        finish();
    }
}
