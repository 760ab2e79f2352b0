/*
 * Detail screen for a theme. It holds a background image scaled to its width, the shared Engine's
 * preview surface with a paged image container and page indicator, and apply buttons whose text
 * and visibility follow the launcher status. onFinishInflate wires all of this, moving the
 * engine's surface here from any earlier parent. Inside the European Union it also runs a consent
 * flow: the stored consent flag decides whether a consent dialog is built, onAttachedToWindow
 * shows it after a delay, and handleBackPressed passes the back key to it. Clicks on the pager and
 * the revoke icon are handled here and then always passed on to the listener from
 * setOnThemeClickListener.
 */
package com.dralerio.aura.theme.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvator.theme.util.ThemeStats;
import com.engine.core.Engine;
import com.engine.core.gesture.EngineSurfaceView;
import com.dralerio.aura.cmbase.utils.AuraUtils;
import com.dralerio.aura.cmbase.utils.MainThreadRunner;
import com.dralerio.aura.theme.base.DataCollectionActivity;
import com.dralerio.aura.theme.base.R;
import com.dralerio.aura.theme.base.ThemeBaseActivity;
import com.dralerio.aura.theme.base.alarmpreview.ImagePagerContainer;
import com.dralerio.aura.theme.base.util.Logger;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Theme detail view for showing the detail information of a launcher or theme.
 */
public class ThemeDetail extends FrameLayout implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private Drawable backgroundDrawable;
    private ImageView backgroundView;
    private EngineSurfaceView previewSurface;

    private Engine previewManager;
    private ImagePagerContainer presenter;
    private CustomTextView applyButton;

    private PageIndicator pageIndicator;
    private View.OnClickListener themeClickListener;
    private TextView tipsView;
    private List<Drawable> pageDrawables;

    private RelativeLayout btnContainer;
    private CustomTextView btnApplyToLocker;
    private CustomTextView btnApplyToLauncher;

    /**
     * Holds the consent flag under the key isAgreeEuropeUnionProtocol; this view only reads it.
     */
    private SharedPreferences mPreferences;
    private boolean autoApply = false;
    private boolean isReport = false;
    private boolean agreePolicy = false;
    private EuropePolicyDialog europePolicyDialog;
    /**
     * True only inside the European Union when no consent was stored at inflation. Nothing here
     * changes it later, so it gates the dialog for the life of the view.
     */
    private boolean checkAgreePolicy = false;
    private ImageView ivPolicyRevoke;
    /**
     * Read in onFinishInflate, so a value set after inflation only changes the attach and back-key
     * checks.
     */
    private boolean isFromLoading = false;
    private List<Drawable> launcherDrawables;
    /**
     * The pending delayed dialog show, kept so onDetachedFromWindow can cancel it.
     */
    private Runnable showPolicyTask;
    /**
     * Set only when a setter shows a button. Hiding a button does not clear it, so the animation
     * methods recheck visibility.
     */
    private CustomTextView activeButton;//当前显示的button

    public ThemeDetail(Context context) {
        this(context, null);
    }

    public ThemeDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreferences = getContext().getSharedPreferences("isFirstLauncher", Context.MODE_PRIVATE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Consent is read once here. Outside the European Union both flags stay false, and the
        // revoke icon is looked up and shown only inside it.
        if (AuraUtils.isEuropeanUnion(getContext())) {
            agreePolicy = mPreferences.getBoolean("isAgreeEuropeUnionProtocol", false);
            checkAgreePolicy = !agreePolicy;

            ivPolicyRevoke = (ImageView) findViewById(R.id.iv_europe_policy_revoke);
            ivPolicyRevoke.setOnClickListener(this);
            ivPolicyRevoke.setVisibility(VISIBLE);
        }
        // The dialog is built up front only when consent is missing and the view did not come from
        // loading; otherwise a click on the revoke icon builds it on demand.
        if (checkAgreePolicy && !isFromLoading) {
            initEuropPolicyDialog();
        }
        backgroundView = (ImageView) this.findViewById(R.id.theme_background);
        tipsView = (TextView) this.findViewById(R.id.theme_tips);
        applyButton = (CustomTextView) this.findViewById(R.id.theme_controll);
        applyButton.setOnClickListener(this);
        btnContainer = (RelativeLayout) this.findViewById(R.id.btn_container);
        pageIndicator = (PageIndicator) this.findViewById(R.id.indicator_view);
        // Waits for the first layout so the background view's width is known; see onGlobalLayout.
        backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Reuses the existing Engine if there is one, so its single surface view moves between
        // detail views.
        previewManager = Engine.getInstance();
        if (previewManager == null) {
            previewManager = new Engine(getContext());
        }
        previewSurface = previewManager.getSurfaceView();

        // While the consent dialog may appear, the surface stays behind the window; otherwise it
        // is placed on top of it.
        if (checkAgreePolicy && !isFromLoading) {
            previewSurface.setZOrderOnTop(false);
        } else {
            previewSurface.setZOrderOnTop(true);
        }


        // A view that has a parent cannot be added again, so the old parent is emptied. This
        // removes all of that parent's children, not only the surface.
        ViewGroup previewParent = (ViewGroup) previewSurface.getParent();
        if (previewParent != null) {
            previewParent.removeAllViews();
        }

        PreviewFrameLayout previewLayout = (PreviewFrameLayout) this
                .findViewById(R.id.preview_content);
        previewLayout.addView(previewSurface, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        presenter = new ImagePagerContainer(previewManager);
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                pageIndicator.setActiveMarker(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The swipe statistic is reported once per drag and re-armed only when scrolling stops.
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {//切换页
                    if (!isReport) {
                        ThemeStats.reportThemeDetail("13");
                        isReport = true;
                    }
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    isReport = false;
                }
            }
        };
        presenter.setPageListener(listener);
        previewManager.getHitTester().setPagerContainer(presenter);
        btnApplyToLocker = (CustomTextView) this.findViewById(R.id.btn_apply_to_locker);
        btnApplyToLocker.setOnClickListener(this);
        btnApplyToLauncher = (CustomTextView) this.findViewById(R.id.btn_apply_to_launcher);
        btnApplyToLauncher.setOnClickListener(this);
        presenter.setClickListener(this);
        // No button is active until setLauncherStatus or a visibility setter runs.
        activeButton = null;
    }

    /**
     * Accepting only sets agreePolicy in memory; the stored flag is not written here, and
     * rejecting does nothing in this view.
     */
    private void initEuropPolicyDialog() {
        LayoutInflater inflate = LayoutInflater.from(getContext());
        europePolicyDialog = new EuropePolicyDialog(getContext());
        europePolicyDialog.setListener(new EuropePolicyDialog.ProtocolListener() {
            @Override
            public void onAccept() {
                agreePolicy = true;
            }

            @Override
            public void onReject() {

            }
        });
    }


    public void hidePreview() {
        previewSurface.setVisibility(View.INVISIBLE);
    }

    public void showPreview() {
        previewSurface.setVisibility(View.VISIBLE);
    }

    /**
     * There is one more marker than there are drawables. For example, 3 drawables give 4 markers
     * with marker 0 active, while 0 or 1 drawable hides the indicator and adds no markers.
     */
    public void setPageDrawables(Drawable backgroundDrawable, List<Drawable> pageDrawables) {
        this.pageDrawables = pageDrawables;
        if (this.pageDrawables.size() <= 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        } else {
            for (int i = 0; i < this.pageDrawables.size() + 1; ++i) {
                pageIndicator.addMarker(i, new PageIndicator.IconPair(R.drawable.ic_pageindicator_current, R.drawable.ic_pageindicator_default), true);
            }
            pageIndicator.updateMarkers();

            pageIndicator.setActiveMarker(0);
        }
        presenter.setImages(backgroundDrawable, pageDrawables);
    }

    /**
     * Only the position and name are forwarded, and only when the consent dialog exists; the page
     * list is stored.
     */
    public void setLauncherInfo(int position, String name, String versionName, String icon, List<Drawable> pageDrawables) {
        if (europePolicyDialog != null) {
            europePolicyDialog.setThemeInfo(position, name);
        }

        launcherDrawables = pageDrawables;
    }

    /**
     * Each call first shows the single apply button and hides the two-button container, so the
     * last status set decides which one is active; only CanApplyWithRecommendLocker swaps them.
     * UnInstall and NeedUpdate show a tip. The other listed statuses hide the tip and leave its
     * old text.
     */
    public void setLauncherStatus(ThemeBaseActivity.LauncherStatus status) {
        setBtnContainerVisible(false);
        setApplyBtnVisible(true);
        int buttonId = 0;
        int tipsId = 0;

        switch (status) {
            case UnInstall:
                buttonId = R.string.launcher_guide_install;
                tipsId = R.string.laucher_guide_uninstall_word;
                tipsView.setVisibility(VISIBLE);
                break;
            case NeedUpdate:
                buttonId = R.string.theme_detail_btn_update;
                tipsId = R.string.laucher_guide_content_word;
                tipsView.setVisibility(VISIBLE);
                break;

            case CanApply:
            case BigThemeNeedUpdate:
                buttonId = R.string.theme_detail_btn_apply;
                tipsView.setVisibility(GONE);
                break;
            case CanApplyWithRecommendLocker:
                buttonId = R.string.theme_detail_btn_apply;
                setBtnContainerVisible(true);
                setApplyBtnVisible(false);
                tipsView.setVisibility(GONE);
                break;
        }

        // Line breaks are removed, so a two-line tip becomes one run of text; any failure keeps
        // the text unchanged.
        if (tipsId != 0) {
            String tipsText = getContext().getString(tipsId);
            try {
                Pattern p = Pattern.compile("\n");
                Matcher m = p.matcher(tipsText);
                tipsText = m.replaceAll("");
            } catch (Exception e) {
            }

            tipsView.setText(tipsText);
        }

        applyButton.setText(buttonId);
    }

    @Override
    public void onClick(View view) {
        // The revoke icon opens the consent dialog when outside the European Union or when no
        // consent is stored, creating the dialog if inflation did not. With stored consent it
        // opens the data-collection screen instead. Either way, and for every other view, the
        // click then reaches themeClickListener.
        if (view == presenter.getView()) {
            presenter.stopAutoPlay();
        } else if (view == ivPolicyRevoke) {
            Logger.log(true, "beautify_privacy", "showcase", "0", "place", "1", "click", "0");
            ThemeStats.reportThemeDetail("32");
            if (!AuraUtils.isEuropeanUnion(getContext())
                    || !mPreferences.getBoolean("isAgreeEuropeUnionProtocol", false)) {
                // Consent given at inflation made no dialog; one is made once it is revoked.
                if (europePolicyDialog == null) {
                    initEuropPolicyDialog();
                }
                europePolicyDialog.show();
            } else {
                Intent intent = new Intent(getContext(), DataCollectionActivity.class);
                intent.putExtra("from", "from_detail");
                getContext().startActivity(intent);
            }
        }
        if (themeClickListener != null) {
            themeClickListener.onClick(view);
        }
    }

    /**
     * A null drawable keeps the current background. The version check picks the background call
     * that exists on the device.
     */
    public void setBlurBackground(Drawable drawable) {
        if (drawable == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Delegates to pauseButtons; resumeButtonAnimation likewise delegates to resumeButtons.
     */
    public void pauseButtonAnimation() {
        pauseButtons();
    }

    public void resumeButtonAnimation() {
        resumeButtons();
    }

    public void setOnThemeClickListener(OnClickListener listener) {
        themeClickListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        if (backgroundView == null) {
            return;
        }
        // Runs once: the listener is removed first, so later layouts do not rescale the
        // background.
        ThemeDetail.removeGlobalLayoutListener(backgroundView, this);
        Drawable backgroud = getResources().getDrawable(R.drawable.theme_bg);

        // The height keeps the drawable's aspect ratio at the view's width. For example, width
        // 1080 and a 720 by 1280 drawable give a ratio of 1.5 and a height of 1920.
        float ratio = backgroundView.getWidth() * 1.0f / backgroud.getIntrinsicWidth();

        int height = (int) (backgroud.getIntrinsicHeight() * ratio);
        LayoutParams lp = (LayoutParams) backgroundView.getLayoutParams();
        lp.height = height;

        backgroundView.setLayoutParams(lp);
        backgroundView.setImageDrawable(backgroud);
    }

    /**
     * Older platforms have only the deprecated method name; both remove the same listener.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void removeGlobalLayoutListener(View view,
                                                  ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    public void setIsAutoApply(boolean isAutoApply) {
        this.autoApply = isAutoApply;
    }

    public boolean getIsAutoApply() {
        return autoApply;
    }

    /**
     * 开始按钮动画
     */
    public void resumeButtons() {
        // Only the single apply button and the locker button are animated; the launcher button is
        // left as is, and hidden buttons are skipped.
        if (applyButton != null && applyButton.getVisibility() == VISIBLE) {
            applyButton.startButtonAnimation();
        }
        if (btnApplyToLocker != null && btnApplyToLocker.getVisibility() == VISIBLE) {
            btnApplyToLocker.startButtonAnimation();
        }
    }

    /**
     * 暂停按钮动画
     */
    public void pauseButtons() {
        if (applyButton != null && applyButton.getVisibility() == VISIBLE) {
            applyButton.stopButtonAnimation();
        }
        if (btnApplyToLocker != null && btnApplyToLocker.getVisibility() == VISIBLE) {
            btnApplyToLocker.stopButtonAnimation();
        }
    }

    /**
     * 开启可见button的动画
     */
    public void startActiveButtonAnim() {
        if (activeButton != null && activeButton.getVisibility() == VISIBLE) {
            activeButton.playAnimation();
        }
    }

    /**
     * 暂停可见button的动画
     */
    public void pauseActiveButtonAnim() {
        if (activeButton != null && activeButton.getVisibility() == VISIBLE) {
            activeButton.pauseAnimation();
        }
    }

    /**
     * 恢复可见button的动画
     */
    public void resumeActiveButtonAnim() {
        if (activeButton != null && activeButton.getVisibility() == VISIBLE) {
            activeButton.resumeAnimation();
        }
    }

    /**
     * Showing the container makes the launcher button the active one, just as
     * setApplyBtnVisible(true) makes the single apply button active.
     */
    public void setBtnContainerVisible(boolean visible) {
        btnContainer.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            activeButton = btnApplyToLauncher;
        }
    }

    public void setApplyBtnVisible(boolean visible) {
        applyButton.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            activeButton = applyButton;
        }
    }

    public boolean isBtnContainerVisible() {
        return btnContainer != null && btnContainer.getVisibility() == VISIBLE;
    }

    public void setIsFromLoading(boolean isFromLoading) {
        this.isFromLoading = isFromLoading;
    }

    /**
     * Returns false only when the back key was passed to an open consent dialog; returns true
     * otherwise.
     */
    public boolean handleBackPressed() {
        if (checkAgreePolicy && !isFromLoading) {
            if (europePolicyDialog != null && europePolicyDialog.isShowing()) {
                europePolicyDialog.onBackPressed();
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Shows the revoke icon for views that came from loading, when revoking is enabled.
        if (AuraUtils.isPolicyRevokeEnabled(getContext()) && isFromLoading) {
            ivPolicyRevoke.setVisibility(VISIBLE);
        }
        if (checkAgreePolicy && !isFromLoading) {
            if (europePolicyDialog != null) {
                // The dialog is shown 500 ms after attach, unless the view is detached first, and a
                // shown dialog is always marked as not opened from settings.
                MainThreadRunner.postDelayed(0, showPolicyTask = new Runnable() {
                    @Override
                    public void run() {
                        europePolicyDialog.setFromSettings(false);
                        europePolicyDialog.show();
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending dialog show so it cannot run after the view is detached.
        MainThreadRunner.removeCallbacks(0, showPolicyTask);
    }
}
