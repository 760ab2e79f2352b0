/*
 * Stand-in for the Google Mobile Ads SDK's native ad base type. No ad is fetched: the stand-in
 * loader makes its ads itself.
 */
package com.google.android.gms.ads.formats;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAd {
    private final CharSequence headline;

    protected NativeAd(CharSequence headline) {
        this.headline = headline;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    /** No call to action: the app shows its own label. */
    public CharSequence getCallToAction() {
        return null;
    }

    /** No images. */
    public List<Image> getImages() {
        return new ArrayList<>();
    }

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
