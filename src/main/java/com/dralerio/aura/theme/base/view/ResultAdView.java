/*
 * Shows one Google Mobile Ads native ad, either a content ad or an app-install ad, inside the
 * container this layout finds in onFinishInflate. showAd clears the container and inflates one
 * shared ad layout. It then wraps that layout in the SDK view for the ad's type, registers its
 * parts with that view, adds it to the container, and fills the texts and images from the ad. The
 * container is shown at once, or slid up from below after the next layout. Until onFinishInflate
 * has found the container, showAd does nothing.
 */
package com.dralerio.aura.theme.base.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.dralerio.aura.theme.base.R;
import com.dralerio.base.volley.AppIconImageView;

/**
 * 加速结果界面的广告
 */
public class ResultAdView extends RelativeLayout {

    /**
     * The ad container. It holds at most one ad view, because showAd clears it first, and its tag
     * holds the ad last shown.
     */
    private FrameLayout mAdLayout;

    public ResultAdView(Context context) {
        super(context);
    }

    public ResultAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAdLayout = (FrameLayout) findViewById(R.id.boost_result_ad_container);
    }

    public void showAd(NativeAd nativeAd, boolean needAnimation) {
        if (mAdLayout == null) {
            return;
        }

        mAdLayout.removeAllViews();
        // One layout serves both ad types; only the SDK wrapper view around it differs.
        View adView = LayoutInflater.from(getContext()).inflate(
                R.layout.result_admob_ad_layout, null);

        // Any other NativeAd subtype adds nothing, yet the container is still cleared above and
        // made visible below.
        if (nativeAd instanceof NativeContentAd) {

            NativeContentAdView contentAdView = new NativeContentAdView(getContext());
            bindContentViews(adView, contentAdView);
            mAdLayout.addView(contentAdView);
            mAdLayout.setTag(nativeAd);
            contentAdView.setNativeAd(nativeAd);

            // This call must come after addView. The fill method looks the views up with this
            // layout's findViewById, which finds them only once the ad view is inside the
            // container.
            fillContentAd(contentAdView, (NativeContentAd) nativeAd);


        } else if (nativeAd instanceof NativeAppInstallAd) {

            NativeAppInstallAdView appInstallAdView = new NativeAppInstallAdView(getContext());
            bindAppInstallViews(adView, appInstallAdView);
            mAdLayout.addView(appInstallAdView);
            mAdLayout.setTag(nativeAd);
            appInstallAdView.setNativeAd(nativeAd);

            fillAppInstallAd(appInstallAdView, (NativeAppInstallAd) nativeAd);

        }

        if (needAnimation) {
            // Posting waits for the next layout, so getHeight is this view's laid-out height. The
            // container becomes visible only inside the task, then slides from that far down to
            // its place in 300 ms; for example, from 500 px to 0.
            post(new Runnable() {
                @Override
                public void run() {
                    mAdLayout.setVisibility(VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mAdLayout, "translationY", getHeight(), 0);
                    animator.setDuration(300);
                    animator.start();
                }
            });
        } else {
            mAdLayout.setVisibility(VISIBLE);
        }

    }

    /**
     * Registers the inflated views with the SDK view as headline, main image, logo and call to
     * action, then adds the layout inside it. A null argument makes it return before adding
     * anything, so nothing of that ad is shown.
     */
    private void bindContentViews(View adView, NativeContentAdView mNativeContentAdView) {
        if (mNativeContentAdView == null || adView == null) {
            return;
        }
        mNativeContentAdView.setHeadlineView(adView.findViewById(R.id.ad_title));
        mNativeContentAdView.setImageView(adView.findViewById(R.id.big_ad_image));
        mNativeContentAdView.setLogoView(adView.findViewById(R.id.ad_icon));
        mNativeContentAdView.setCallToActionView(adView.findViewById(R.id.ad_install));
        mNativeContentAdView.addView(adView);
    }

    /**
     * Same as bindContentViews, except the small image is registered as the app icon rather than a
     * logo.
     */
    private void bindAppInstallViews(View adView, NativeAppInstallAdView mNativeAppInstallAdView) {
        if (mNativeAppInstallAdView == null || adView == null) {
            return;
        }
        mNativeAppInstallAdView.setHeadlineView(adView.findViewById(R.id.ad_title));
        mNativeAppInstallAdView.setImageView(adView.findViewById(R.id.big_ad_image));
        mNativeAppInstallAdView.setIconView(adView.findViewById(R.id.ad_icon));
        mNativeAppInstallAdView.setCallToActionView(adView.findViewById(R.id.ad_install));
        mNativeAppInstallAdView.addView(adView);
    }

    /**
     * An empty headline hides the title, and an empty call to action falls back to the download
     * string. The loading view is hidden and the big image shown whether or not the ad has an
     * image. The first image and the logo are loaded only when present.
     */
    private void fillContentAd(View adView, NativeContentAd nativeContentAd) {
        TextView mAdTitleTv = (TextView) findViewById(R.id.ad_title);
        TextView mAdInstallTv = (TextView) findViewById(R.id.ad_install);
        AppIconImageView mImageView = (AppIconImageView) findViewById(R.id.big_ad_image);
        AppIconImageView mIconImageView = (AppIconImageView) findViewById(R.id.ad_icon);
        View mAdLoadingView = findViewById(R.id.big_ad_loadingview);


        String title = nativeContentAd.getHeadline().toString();

        if (!TextUtils.isEmpty(title)) {
            mAdTitleTv.setText(title);
        } else {
            mAdTitleTv.setVisibility(GONE);
        }

        CharSequence callToAction;
        if (null == nativeContentAd || TextUtils.isEmpty(nativeContentAd.getCallToAction())) {
            callToAction = getResources().getString(R.string.theme_detail_btn_download);
            mAdInstallTv.setText(callToAction);
        } else {
            callToAction = nativeContentAd.getCallToAction();
            mAdInstallTv.setText(callToAction);
        }

        mAdLoadingView.setVisibility(GONE);
        mImageView.setVisibility(VISIBLE);
        if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0 && nativeContentAd.getImages().get(0) != null) {
            mImageView.loadImage(nativeContentAd.getImages().get(0).getUri().toString(), 0, false);
        }
        if (nativeContentAd.getLogo() != null) {
            mIconImageView.loadImage(nativeContentAd.getLogo().getUri().toString(), 0, false);
        }
    }

    /**
     * Same steps as fillContentAd, loading the app icon where that method loads the logo.
     */
    private void fillAppInstallAd(View adView, NativeAppInstallAd nativeAppInstallAd) {
        TextView mAdTitleTv = (TextView) findViewById(R.id.ad_title);
        TextView mAdInstallTv = (TextView) findViewById(R.id.ad_install);
        AppIconImageView mImageView = (AppIconImageView) findViewById(R.id.big_ad_image);
        AppIconImageView mIconImageView = (AppIconImageView) findViewById(R.id.ad_icon);
        View mAdLoadingView = findViewById(R.id.big_ad_loadingview);

        String title = nativeAppInstallAd.getHeadline().toString();

        if (!TextUtils.isEmpty(title)) {
            mAdTitleTv.setText(title);
        } else {
            mAdTitleTv.setVisibility(GONE);
        }

        CharSequence callToAction;
        if (null == nativeAppInstallAd || TextUtils.isEmpty(nativeAppInstallAd.getCallToAction())) {
            callToAction = getResources().getString(R.string.theme_detail_btn_download);
            mAdInstallTv.setText(callToAction);
        } else {
            callToAction = nativeAppInstallAd.getCallToAction();
            mAdInstallTv.setText(callToAction);
        }

        mAdLoadingView.setVisibility(GONE);
        mImageView.setVisibility(VISIBLE);
        if (nativeAppInstallAd.getImages() != null && nativeAppInstallAd.getImages().size() > 0 && nativeAppInstallAd.getImages().get(0) != null) {
            mImageView.loadImage(nativeAppInstallAd.getImages().get(0).getUri().toString(), 0, false);
        }
        if (nativeAppInstallAd.getIcon() != null) {
            mIconImageView.loadImage(nativeAppInstallAd.getIcon().getUri().toString(), 0, false);
        }
    }
}
