/*
 * Draws a full-screen loading screen: a ring whose sweep follows the progress, a centered launcher
 * icon, a percentage and a step message, all placed from dimension resources and the display size
 * rather than from the view's own layout. Progress runs in two animations: startProgressAnimation
 * goes from 0 to 0.7 when the view is attached, and startCompleteAnimation goes from 0.7 to 1 and
 * then calls the CompleteListener. On an EU device whose stored protocol flag is false, the policy
 * dialog appears after the first animation, and accepting or rejecting it starts the second;
 * otherwise the owner starts it through runWhenDone.
 */
package com.dralerio.aura.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.dark.red.business.themes.R;
import com.dralerio.aura.cmbase.utils.AuraUtils;
import com.dralerio.aura.theme.base.view.EuropePolicyDialog;

/**
 * LoadingView with fixed layout and incremental updates.
 * Features: circular progress, logo, percentage display, and dynamic loading messages.
 * In the EU region it shows the protocol dialog before completing.
 */
public class LoadingView extends RelativeLayout {

    // Loading process text resources
    private final String step1Text = getResources().getString(R.string.loading_step1);
    private final String step2Text = getResources().getString(R.string.loading_step2);
    private final String step3Text = getResources().getString(R.string.loading_step3);

    private Paint ringPaint;
    private Paint innerCirclePaint;
    private RectF ringBounds;
    private ValueAnimator progressAnimator;
    private ValueAnimator completeAnimator;
    private Paint percentPaint;
    private Paint messagePaint;

    // Core status and resources
    private String currentMessage;
    private EuropePolicyDialog agreeDialog;
    /**
     * True only for EU devices whose stored protocol flag is false; it is fixed at construction
     * and selects the dialog path in runWhenDone, handleBackPress and at the end of the progress
     * animation.
     */
    private boolean needsAgreement = false;
    /**
     * Starts from the stored flag and becomes true when the dialog is accepted; it chooses the
     * 5000 ms or 300 ms completion duration and the step message.
     */
    private boolean agreed = false;
    private EuropePolicyDialog.ProtocolListener agreeListener;
    private Bitmap logoBitmap;
    /**
     * Lets startCompleteAnimation run once per view; it is never reset, so later calls from
     * runWhenDone or the dialog are ignored.
     */
    private boolean animating = false;

    private CompleteListener completeListener;
    /**
     * Fraction from 0 to 1, written by both animators and read by drawProgress.
     */
    private float progress = 0;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Attaching the view again does not restart the progress, because the animator is kept
        // after its first start.
        if (progressAnimator == null) {
            startProgressAnimation();
        }
    }

    private void initViews() {
        SharedPreferences preferences = getContext().getSharedPreferences("isFirstLauncher", Context.MODE_PRIVATE);
        // Both values read the same key, but needsAgreement also needs the EU check, so outside
        // the EU agreed can be false while no dialog is needed.
        needsAgreement = AuraUtils.isEuropeanUnion(getContext()) && !preferences.getBoolean("isAgreeEuropeUnionProtocol", false);
        agreed = preferences.getBoolean("isAgreeEuropeUnionProtocol", false);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // 圆环居中：计算圆环显示边界
        int centerX = screenWidth / 2;
        // The diameter is rounded to whole pixels before it is halved; with a 1080 px wide screen
        // and a 300 px diameter, left is 540 - 150 = 390 and right is 690.
        int left = centerX - (int) (getResources().getDimension(R.dimen.circle_diameter) + 0.5f) / 2;
        
        if (needsAgreement) {
            // The dialog is only built and wired here; it is shown when the progress animation
            // ends.
            showAgreeDialog();
        }
        // 根据圆环大小和间距动态计算顶部位置
        int totalHeight = (int) (0 
            + getResources().getDimension(R.dimen.circle_diameter)
            + getResources().getDimension(R.dimen.progress_text_margin_top)
            + getResources().getDimension(R.dimen.progress_text_height)
            + getResources().getDimension(R.dimen.loading_text_margin_top)
            + getResources().getDimension(R.dimen.loading_text_height)
             + 0.5f);
        // The ring, percentage and message are centered vertically as one block; for a 1920 px
        // high screen and a 400 px total, top is 960 - 200 = 760 and bottom is top plus the
        // diameter.
        int top = screenHeight / 2 - totalHeight / 2;
        int right = centerX + (int) (getResources().getDimension(R.dimen.circle_diameter) + 0.5f) / 2;
        // 动态计算圆环底部位置：顶部 + 圆环直径
        int bottom = top + (int) (getResources().getDimension(R.dimen.circle_diameter) + 0.5f);
        ringBounds = new RectF(left, top, right, bottom);

        setBackgroundResource(R.drawable.blur_wallpaper);

        // Initialize ring paint
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(getResources().getDimension(R.dimen.stroke_width));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(getResources().getColor(R.color.full_white));

        // Initialize inner circle paint: filled background
        innerCirclePaint = new Paint();
        innerCirclePaint.setAntiAlias(true);
        innerCirclePaint.setStyle(Paint.Style.FILL);
        innerCirclePaint.setColor(getResources().getColor(R.color.inner_circle_bg));
        
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        currentMessage = step1Text;

        // Percentage paint setup
        percentPaint = new Paint();
        percentPaint.setTypeface(Typeface.DEFAULT_BOLD);
        percentPaint.setAntiAlias(true);
        percentPaint.setTextSize(getResources().getDimension(R.dimen.progress_text_size));
        percentPaint.setColor(getResources().getColor(R.color.full_white));

        // Message paint setup
        messagePaint = new Paint();
        messagePaint.setAntiAlias(true);
        messagePaint.setTextSize(getResources().getDimension(R.dimen.loading_text_size));
        messagePaint.setColor(getResources().getColor(R.color.full_white));
    }
    private void showAgreeDialog () {
        agreeDialog = new EuropePolicyDialog(getContext());
        agreeDialog.setThemeInfo(R.drawable.ic_launcher, getContext().getString(R.string.app_name));
        agreeDialog.setListener(new EuropePolicyDialog.ProtocolListener() {
            @Override
            public void onAccept() {
                if (agreeListener != null) {
                    agreeListener.onAccept();
                }
                // Set before the complete animation starts, so that animation uses the 5000 ms
                // duration and the step3 message.
                agreed = true;
                startCompleteAnimation();
            }

            @Override
            public void onReject() {
               // Rejecting leaves agreed false, so completion runs over 300 ms and, in the EU,
               // shows step2Text.
               startCompleteAnimation();
            }
        });
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw inner circle first (behind the ring)
        canvas.drawArc(ringBounds, 0, 360, false, innerCirclePaint);
        
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {

        // Progress ring
        float sweepAngle = progress * 360;
        // The arc starts at -90 degrees, the top of the circle, and sweeps clockwise; at progress
        // 0.7 it covers 252 degrees.
        canvas.drawArc(ringBounds, -90, sweepAngle, false, ringPaint);
        
        int iconLeft = (int)(ringBounds.left + (ringBounds.right - ringBounds.left - logoBitmap.getWidth()) / 2.0f);
        int iconTop = (int)(ringBounds.top + (ringBounds.bottom - ringBounds.top - logoBitmap.getHeight()) / 2.0f);
        canvas.drawBitmap(logoBitmap, iconLeft, iconTop, null);

        // 百分比文字水平居中
        String percentText = ((int)(progress * 100)) + "%";
        float percentWidth = percentPaint.measureText(percentText);
        // Text is centered on the view width while the ring is centered on the screen width, so
        // they line up only when the view spans the screen width.
        float percentX = (getWidth() - percentWidth) / 2f;
        
        // 动态计算底部文字位置：顶部 + 圆环直径 + 间距
        float percentY = ringBounds.top + getResources().getDimension(R.dimen.circle_diameter) + getResources().getDimension(R.dimen.progress_text_margin_top) + getResources().getDimension(R.dimen.progress_text_height);
        // The percentage baseline sits at the bottom of its text slot below the ring; the message
        // baseline below adds the loading text margin and height, the same sum used for
        // totalHeight.
        canvas.drawText(percentText, percentX, percentY, percentPaint);
        
        // Loading message, horizontally centered
        float messageY = ringBounds.top + getResources().getDimension(R.dimen.circle_diameter) + getResources().getDimension(R.dimen.progress_text_margin_top) + getResources().getDimension(R.dimen.progress_text_height) + getResources().getDimension(R.dimen.loading_text_margin_top) + getResources().getDimension(R.dimen.loading_text_height);
        float messageWidth = messagePaint.measureText(currentMessage);
        float messageX = (getWidth() - messageWidth) / 2f;
        canvas.drawText(currentMessage, messageX, messageY, messagePaint);
    }

    private void startProgressAnimation() {
        // Runs 500 ms from 0 to 0.7; the remaining 0.3 is left to startCompleteAnimation, which
        // begins at 0.7.
        progressAnimator = ValueAnimator.ofFloat(0f, 0.7f);
        progressAnimator.setDuration(500);
        progressAnimator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                // The dialog appears only once the ring has reached 70%, so completion waits for
                // the user's choice.
                if (needsAgreement) {
                    agreeDialog.setFromSettings(true);
                    agreeDialog.show();
                }
            }
        });
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = Float.parseFloat(animation.getAnimatedValue().toString());
                currentMessage = step1Text;
                invalidate();
            }
        });
        progressAnimator.start();
    }

    /**
     * Without the agreement requirement, this stores the listener in place of any set through
     * setOnCompleteListener and starts completion, whose end then calls it. With the requirement,
     * it acts only when the user has accepted and the 5000 ms completion is running: it moves that
     * animation to its last frame and calls the listener directly. In every other case the
     * listener is dropped.
     */
    public void runWhenDone(CompleteListener listener) {
        if (!needsAgreement) {
            this.completeListener = listener;
            startCompleteAnimation();
        } else {
            if (agreed && completeAnimator != null && completeAnimator.isRunning()) {
                completeAnimator.setCurrentPlayTime(5_000);
                if (listener != null) {
                    listener.onFinished();
                }
            }
        }
    }

    private void startCompleteAnimation() {
        // Only the first call gets past this check; both dialog callbacks and runWhenDone lead
        // here.
        if (animating) return;
        animating = true;
        completeAnimator = ValueAnimator.ofFloat(0.7f, 1f);
        // With agreement the ring takes 5000 ms to go from 70% to 100%; without it, 300 ms.
        if (agreed) {
            completeAnimator.setDuration(5_000);
        } else {
            completeAnimator.setDuration(300);
        }

        completeAnimator.start();
        completeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = Float.parseFloat(animation.getAnimatedValue().toString());
                // Outside the EU the message is always step3Text; in the EU it stays step2Text
                // until the user agrees.
                if(!agreed && AuraUtils.isEuropeanUnion(getContext())) {
                    currentMessage = step2Text;
                } else {
                    currentMessage = step3Text;
                }
                invalidate();
            }
        });
        completeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is read when the animation ends, so a listener stored after the start
                // is still the one called.
                if (completeListener != null) {
                    completeListener.onFinished();
                }
            }
        });
    }

    public boolean handleBackPress() {
        if (!needsAgreement) {
            return true;
        } else {
            // Back is passed to the dialog and reported as consumed; true tells the caller it may
            // continue with its own back handling.
            if (agreeDialog != null && agreeDialog.isShowing()) {
                agreeDialog.onBackPressed();
                return false;
            } else {
                return true;
            }
        }
    }

    public void setAgreeListener(EuropePolicyDialog.ProtocolListener listener) {
        this.agreeListener = listener;
    }

    public void setOnCompleteListener(CompleteListener listener) {
        this.completeListener = listener;
    }

    public interface CompleteListener {
        void onFinished();
    }
}
