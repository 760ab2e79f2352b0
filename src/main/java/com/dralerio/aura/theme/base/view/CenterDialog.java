/*
 * A Dialog base that dims the window and shows its content inside a full-size FrameLayout,
 * centered by default. Subclasses change the window through applyWindowParams and the content's
 * placement through createContentLayoutParams. setContentView also measures the content once at
 * screen width, so getContentHeight can feed animations.
 */
package com.dralerio.aura.theme.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dralerio.aura.theme.base.R;

/**
 * 内容居中显示的弹窗dialog
 */
public class CenterDialog extends Dialog {

    private View contentView;
    private int contentWidth;
    private int contentHeight;

    public CenterDialog(Context context) {
        this(context, R.style.SmartDialogStyle);
    }

    /**
     * The hook runs inside this constructor, before any subclass constructor body, and
     * FLAG_DIM_BEHIND makes the dimAmount it sets take effect.
     */
    public CenterDialog(Context context, int theme) {
        super(context, theme);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        applyWindowParams(params);
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void applyWindowParams(WindowManager.LayoutParams attrs) {
        attrs.dimAmount = 0.6f;
    }

    /**
     * Called for each content view. The frame fills the window, and the content sits in it with
     * the hook's params.
     */
    public FrameLayout wrapInFrame(View contentView) {
        FrameLayout frame = new FrameLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frame.setLayoutParams(lp);
        frame.addView(contentView, createContentLayoutParams());

        return frame;
    }

    public FrameLayout.LayoutParams createContentLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    /**
     * Inflating with a null root drops the root element's own layout attributes. The View overload
     * then wraps and measures the result.
     */
    @Override
    public void setContentView(int layoutResId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        this.contentView = view;
        FrameLayout frame = wrapInFrame(view);

        // The content is measured here only to record its height, for example for slide-in
        // animations: screen-wide, at the height it wants.
        view.measure(View.MeasureSpec.makeMeasureSpec(getContext().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contentWidth = view.getMeasuredWidth();
        contentHeight = view.getMeasuredHeight();

        // Only the frame is attached to the window; getContentView still returns the unwrapped
        // view.
        super.setContentView(frame);
    }

    public View getContentView() {
        return contentView;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    @Override
    public void show() {
        super.show();
    }
}
