/*
 * RecyclerView that reports two scroll events to one listener: reaching the last adapter item, and
 * the first drag. setManager and setMineAdapter keep their own references so onScrolled can
 * compare the last visible position with the item count; both must be called before the list
 * scrolls.
 */
package com.dralerio.aura.theme.base.result;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ThemeResultRecycleView extends RecyclerView {

    private LinearLayoutManager layoutManager;

    private ResultAdapter adapter;

    private LoadMoreListener loadMoreListener;

    private boolean firstDragSeen = false;

    public ThemeResultRecycleView(Context context) {
        super(context);

    }

    public ThemeResultRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeResultRecycleView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // True when the last visible position is the final item, for example position 9 of 10
        // items; it stays true on every further scroll event at the end, so onLoadMore can fire
        // many times.
        boolean firstVisiblePos = layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount();
        if (firstVisiblePos && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // firstDragSeen is set even without a listener, so onFirstDrag fires at most once per
        // view.
        if (state == SCROLL_STATE_DRAGGING && !firstDragSeen) {
            if (loadMoreListener != null) {
                loadMoreListener.onFirstDrag();
            }
            firstDragSeen = true;
        }
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setManager(LinearLayoutManager manager) {
        layoutManager = manager;
        super.setLayoutManager(layoutManager);
    }

    public void setMineAdapter(ResultAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    /*---------------------LoadMoreListener---------------------*/

    /**
     * Interface to monitor the scroll and load more data when reach the bottom
     */
    public interface LoadMoreListener {

        void onLoadMore();

        void onFirstDrag();
    }
}
