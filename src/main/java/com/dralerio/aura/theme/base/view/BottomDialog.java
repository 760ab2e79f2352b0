/*
 * A dialog anchored to the bottom of the screen, built on CenterDialog, with an optional content
 * area, an OK button and an optional cancel button. The constructor sets the layout through the
 * base class's setContentView, which wraps the content and measures it; show then slides the
 * content up by that measured height. Callers fill the dialog with configure. onClick runs the
 * button's own listener, dismisses, then notifies the ActionListener. A cancel from the cancel
 * button, the back key or a touch outside goes through onCancel to the listener kept by
 * setOnCancelListener.
 */
package com.dralerio.aura.theme.base.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerio.aura.theme.base.R;
import com.dralerio.aura.theme.base.ThemeBaseActivity;

/**
 * 底边窗口弹窗dialog
 */
public class BottomDialog extends CenterDialog implements
        DialogInterface.OnCancelListener, View.OnClickListener {

    private View.OnClickListener okClickListener;
    private View.OnClickListener cancelClickListener;
    /**
     * The caller's cancel listener. The Dialog itself always has this dialog registered, and
     * onCancel forwards to this one.
     */
    private OnCancelListener cancelListener;

    private TextView okButton;
    private LinearLayout contentContainer;

    private ActionListener actionListener;

    /**
     * onOkClicked and onCancelClicked are called after the dialog is dismissed; onBackKey is
     * called before Dialog's default back handling.
     */
    public interface ActionListener {

        void onCancelClicked();

        void onBackKey();

        void onOkClicked();
    }

    public BottomDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
        setupViews();
    }

    /**
     * Called from the CenterDialog constructor before this class's fields are set, so it may only
     * change attrs. The dim here is lighter than the base value of 0.6.
     */
    @Override
    public void applyWindowParams(WindowManager.LayoutParams attrs) {
        attrs.dimAmount = 0.2f;
        attrs.gravity = Gravity.BOTTOM;
    }

    private void setupViews() {
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        setContentView(R.layout.bottom_style_dialog);
        contentContainer = (LinearLayout) findViewById(R.id.content);
        okButton = (TextView) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
        TextView text = (TextView) findViewById(R.id.cancel_btn);
        okButton.getPaint().setFakeBoldText(true);
        text.getPaint().setFakeBoldText(true);
        // Registers on Dialog directly, because this class's own setOnCancelListener only stores
        // the caller's listener.
        super.setOnCancelListener(this);

    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * okBtnId and cancelBtnId are string resource ids. A null view hides the content area; a
     * non-null view replaces whatever was there. The cancel button is set up only when cancelBtnId
     * is positive, so 0 leaves it as the layout has it and keeps any earlier cancel listener.
     */
    public void configure(View view, int okBtnId, int cancelBtnId,
                          View.OnClickListener listener, View.OnClickListener cancelListener) {
        if (view != null) {
            contentContainer.removeAllViews();
            contentContainer.addView(view);
            contentContainer.setVisibility(View.VISIBLE);
        } else {
            contentContainer.setVisibility(View.GONE);
        }

        okButton.setText(okBtnId);
        this.okClickListener = listener;

        if (cancelBtnId > 0) {
            TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
            cancelBtn.setText(cancelBtnId);
            cancelBtn.setVisibility(View.VISIBLE);
            this.cancelClickListener = cancelListener;
            cancelBtn.setOnClickListener(this);
        }
    }

    /**
     * Uses the full screen width and the frame's height instead of the base class's centered
     * wrap-content params. wrapInFrame reads these when the constructor sets the layout.
     */
    @Override
    public FrameLayout.LayoutParams createContentLayoutParams() {
        return new FrameLayout.LayoutParams(ThemeBaseActivity.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each button's listener runs before dismiss, and the action listener runs after it. The
        // cancel path calls the cancel listener itself, because dismiss does not fire onCancel.
        if (id == R.id.ok_btn) {
            if (okClickListener != null) {
                okClickListener.onClick(v);
            }
            dismiss();

            if (actionListener != null) {
                actionListener.onOkClicked();
            }
        } else if (id == R.id.cancel_btn) {
            if (cancelClickListener != null) {
                cancelClickListener.onClick(v);
            }
            onCancel(this);
            dismiss();

            if (actionListener != null) {
                actionListener.onCancelClicked();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * The action listener hears the key before Dialog's default handling, which cancels a
     * cancelable dialog and so reaches onCancel.
     */
    @Override
    public void onBackPressed() {
        if (actionListener != null) {
            actionListener.onBackKey();
        }
        super.onBackPressed();
    }

    /**
     * For example, a content height of 400 px starts the content 400 px below its place and moves
     * it to 0 over 300 ms. The height is the one measured when the constructor set the layout,
     * before any configure call.
     */
    @Override
    public void show() {
        super.show();
        Animation animation = new TranslateAnimation(0, 0,
                getContentHeight(), 0);
        animation.setDuration(300);
        getContentView().setAnimation(animation);
        animation.startNow();
    }

}
