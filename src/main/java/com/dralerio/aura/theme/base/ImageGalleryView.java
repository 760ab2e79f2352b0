/*
 * Shows a black, full-screen pager with one bitmap per page and passes taps on any page to a
 * listener. showImages appends bitmaps taken from BitmapDrawables and notifies the adapter. The
 * adapter builds a GalleryImageView for a page when the pager asks for it and removes it when the
 * pager drops it. A flag limits stats reporting to one event per drag gesture.
 */
package com.dralerio.aura.theme.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvator.theme.util.ThemeStats;
import com.dralerio.aura.theme.base.view.GalleryImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryView extends FrameLayout implements View.OnClickListener {

    private ViewPager viewPager;
    private List<Bitmap> bitmaps;
    private ImagePagerAdapter adapter;
    private ImageClickListener clickListener;
    private boolean statsReported = false;

    public ImageGalleryView(Context context) {
        super(context);
        setBackgroundColor(0xff000000);
        viewPager = new ViewPager(getContext());
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        bitmaps = new ArrayList<Bitmap>();
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 每次开始拖动时上报一次，停止后重置
                if (state == 1) {
                    if (!statsReported) {
                        ThemeStats.reportThemeDetail("14");
                        statsReported = true;
                    }
                } else if (state == 0) {
                    statsReported = false;
                }
            }
        });

    }

    /**
     * Appends rather than replaces, so repeated calls accumulate; each drawable must be a
     * BitmapDrawable or the cast throws ClassCastException.
     */
    public void showImages(int index, List<Drawable> drawables) {
        for (Drawable drawable : drawables) {
            bitmaps.add(((BitmapDrawable) drawable).getBitmap());
        }
        viewPager.setCurrentItem(index);
        adapter.notifyDataSetChanged();
    }

    private class ImagePagerAdapter extends PagerAdapter {

        private FrameLayout.LayoutParams pageParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public int getCount() {
            // Guards against a null list.
            return bitmaps == null ? 0 : bitmaps.size();
        }

        public View createPageView(ViewGroup container, int pos) {

            GalleryImageView imageView = new GalleryImageView(getContext());
            imageView.setOnClickListener(ImageGalleryView.this);
            // Views are built fresh for each instantiation and bound by position to the shared
            // list.
            imageView.setBitmap(bitmaps.get(pos));

            container.addView(imageView, pageParams);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until a listener is set.
        if (clickListener != null) {
            clickListener.onImageClick();
        }
    }

    public void setImageClickLinstener(ImageClickListener li) {
        clickListener = li;
    }

    public interface ImageClickListener {
        public void onImageClick();
    }
}
