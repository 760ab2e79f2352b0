/*
 * Feeds a RecyclerView with rows of up to three themes, an optional native-ad row and a load-more
 * footer. Cell and margin sizes are computed once from the screen metrics in the constructor and
 * applied when a theme row holder is created, while onBindViewHolder fills the three cells from a
 * ResultItem. Whether AdInitializer currently has an ad changes the item count, the view type at
 * position 1 and the list index read for each row, so these three must agree. The footer holder is
 * kept so the activity can switch it between loading, no-more and failed states.
 */
package com.dralerio.aura.theme.base.result;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralerio.aura.theme.adsdk.AdInitializer;
import com.dralerio.aura.theme.base.R;
import com.dralerio.aura.theme.base.view.ResultAdView;
import com.dralerio.base.volley.AppIconImageView;

import java.util.ArrayList;
import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ResultItem> items;
    /**
     * Every theme row holder created in onCreateViewHolder is appended here.
     */
    private List<ResultItemHolder> holders;

    /**
     * Highest adapter position bound to a theme row so far; getPositionCount reports it plus one.
     */
    private int maxPosition = 0;
    /**
     * Most recently created footer holder; it stays null until the footer is first created, and
     * the show methods do nothing until then.
     */
    private FooterViewHolder loadMoreHolder;

    /**
     * Image size is the cell width by a 4:3 height, set on the image inside each cell.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Fixed size of each cell container: the image height plus the height of the download-count
     * layout.
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * Horizontal margins are fractions of screen width; vertical ones are in density-scaled
     * pixels.
     */
    private int edgeMargin;
    private int gapMargin;
    private int midMargin;
    private int bottomMargin;
    private int topMarginSmall;
    private int topMarginLarge;


    /**
     * Sizes depend on the display metrics read at construction and are not recomputed later.
     */
    public ResultAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.holders = new ArrayList<>();

        initSizes();
    }

    /**
     * Only stores the list reference; it does not notify the RecyclerView of the change.
     */
    public void setItems(List<ResultItem> items) {
        this.items = items;
    }

    /**
     * Example on a 1080 px wide screen: itemWidth is (int)(1080 * 0.30556) = 330, the image height
     * is (int)(330 * 4/3) = 440, edgeMargin is 27, and gapMargin and midMargin are 8 each. Three
     * cells plus margins take 27+330+8 + 8+330+8 + 8+330+27 = 1076 px, so the row nearly fills the
     * width.
     */
    private void initSizes() {
        float widthPercent;
        float widthScale = 0.30556f;
        float widthScaleEdge = 0.025f;
        float widthScaleGap = 0.00833f;
        float widthScaleMid = 0.00833f;

        float heightScale = 4f / 3f;
        int layoutHeightPixels;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        widthPercent = widthScale;
        itemWidth = (int) (metrics.widthPixels * widthPercent);
        layoutHeightPixels = context.getResources().getDimensionPixelSize(R.dimen.theme_download_layout_height);
        itemHeight = (int) (itemWidth * heightScale) + layoutHeightPixels;

        // 留白和缝隙
        widthPercent = widthScaleEdge;
        edgeMargin = (int) (metrics.widthPixels * widthPercent);

        widthPercent = widthScaleGap;
        gapMargin = (int) (metrics.widthPixels * widthPercent);

        widthPercent = widthScaleMid;
        midMargin = (int) (metrics.widthPixels * widthPercent);

        // 上下间隙
        topMarginSmall = (int) (1f * metrics.density);
        bottomMargin = (int) (1f * metrics.density);
        topMarginLarge = (int) (8f * metrics.density);


        // 图片的宽高尺寸
        imageWidth = itemWidth;
        imageHeight = (int) (itemWidth * heightScale);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root;
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                root = inflater.inflate(R.layout.theme_result_load_more_view, parent, false);
                // The footer is remembered so the show methods can reach it; the tap handler casts
                // context to ThemeResultActivity, so the adapter must be built with that activity
                // or a tap throws ClassCastException.
                final FooterViewHolder footer = this.loadMoreHolder = new FooterViewHolder(root);
                // The text is clickable only in the failed state: a tap asks the next page again.
                footer.noMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        footer.showLoading();
                        ((ThemeResultActivity) context).onLoadMore();
                    }
                });
                holder = footer;
                break;
            case 2:
            case 3:
                root = inflater.inflate(R.layout.theme_result_item_view, parent, false);
                ResultItemHolder item = new ResultItemHolder(root);
                // Sizes and margins are applied once, when the holder is created; the view type
                // decides the top margin, so a type 3 holder never serves as a type 2 row.
                setupItemLayout(item.leftContainer, ItemPosition.Left, viewType);
                setupItemLayout(item.midContainer, ItemPosition.Mid, viewType);
                setupItemLayout(item.rightContainer, ItemPosition.Right, viewType);
                holders.add(item);
                holder = item;
                break;
            case 4:
                // The holder takes the ad itself and stays empty if there is none by now.
                ResultAdView adView = (ResultAdView)inflater.inflate(R.layout.result_ad_layout,parent,false);
                holder = (AdHolder)new AdHolder(adView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ResultItemHolder) {
            if (position > maxPosition) {
                maxPosition = position;
            }

            // The first cell is assumed non-null; second and third may be null for a short last
            // row.
            // The ad row, when there is one, stands at position 1 between the theme rows.
            ResultItem resultItem = items.get(position > 1 && AdInitializer.INSTANCE.getAd() != null ? position - 1 : position);
            // Example with an ad: positions 0, 2 and 3 read items 0, 1 and 2. Without an ad,
            // position and index are the same.
            ThemeInfo first = resultItem.first;
            ThemeInfo second = resultItem.second;
            ThemeInfo third = resultItem.third;

            ResultItemHolder itemHolder = (ResultItemHolder) holder;
            itemHolder.setPosition(position);
            itemHolder.item = resultItem;

            // Holders are recycled, so images, tags, hidden cells and texts left from an earlier
            // row must be cleared before new data is set.
            resetItemImages(itemHolder);

            // ResultItemHolder.onClick reads this tag to find which theme was tapped.
            itemHolder.leftImage.setTag(first);
            String iconUrl = first.getIconUrl();
            // With an empty URL the cell keeps the placeholder colour set in resetItemImages.
            if (!TextUtils.isEmpty(iconUrl)) {
                ((AppIconImageView) itemHolder.leftImage).loadImage(iconUrl, 0,false);
            }
            int downloadCount = first.getRating();
            itemHolder.leftText.setText(ThemeInfo.formatDownloadCount(downloadCount));
            if (second != null) {
                iconUrl = second.getIconUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    ((AppIconImageView) itemHolder.midImage).loadImage(iconUrl, 0,false);
                }
                itemHolder.midImage.setTag(second);
                downloadCount = second.getRating();
                itemHolder.midText.setText(ThemeInfo.formatDownloadCount(downloadCount));
            } else {
                // midText was already cleared in resetItemImages, and the image's tag stays null.
                itemHolder.midImage.setVisibility(View.INVISIBLE);
            }
            if (third != null) {
                iconUrl = third.getIconUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    ((AppIconImageView) itemHolder.rightImage).loadImage(iconUrl, 0,false);
                }
                itemHolder.rightImage.setTag(third);
                downloadCount = third.getRating();
                itemHolder.rightText.setText(ThemeInfo.formatDownloadCount(downloadCount));
            } else {
                itemHolder.rightImage.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Nulling the tags makes a tap on a cell without a theme do nothing; leftText is not cleared
     * because onBindViewHolder always overwrites it.
     */
    private void resetItemImages(ResultItemHolder holder) {
        holder.leftImage.setImageBitmap(null);
        holder.midImage.setImageBitmap(null);
        holder.rightImage.setImageBitmap(null);
        holder.leftImage.setTag(null);
        holder.midImage.setTag(null);
        holder.rightImage.setTag(null);
        // The placeholder colour shows until loadImage delivers a picture.
        holder.leftImage.setImageResource(R.color.theme_result_item_default_background);
        holder.midImage.setImageResource(R.color.theme_result_item_default_background);
        holder.rightImage.setImageResource(R.color.theme_result_item_default_background);
        // a recycled holder may have been hidden for a shorter row
        holder.midImage.setVisibility(View.VISIBLE);
        holder.rightImage.setVisibility(View.VISIBLE);
        holder.midText.setText("");
        holder.rightText.setText("");
    }

    /**
     * A null or empty list gives 0, so not even the footer appears. For example, 5 rows give 7
     * with an ad and 6 without.
     */
    @Override
    public int getItemCount() {
        // The theme rows, the ad row if there is an ad, and the footer.
        return null == items || items.isEmpty() ? 0 : items.size() + (AdInitializer.INSTANCE.getAd() != null ? 2 : 1);
    }

    @Override
    public int getItemViewType(int position) {

        // The footer test comes first: with one row and no ad the count is 2, so position 1 is the
        // footer, not a theme row.
        if (position == getItemCount() - 1) {
            return 1;
        } else if (position == 0) {
            return 3;
        } else if(position == 1 ){
            if(AdInitializer.INSTANCE.getAd() != null){
                return 4;
            }else {
                return 2;
            }
        } else {
            return 2;
        }
    }

    /**
     * Counts every position up to the furthest bound theme row, including the ad row; for example,
     * after binding position 7 it returns 8.
     */
    public int getPositionCount() {
        return maxPosition + 1;
    }

    public void showNoMore() {
        if (loadMoreHolder != null) {
            loadMoreHolder.showNoMore();
        }
    }

    public void showLoading() {
        if (loadMoreHolder != null) {
            loadMoreHolder.showLoading();
        }
    }

    public void showError() {
        if (loadMoreHolder != null) {
            loadMoreHolder.showLoadFailed();
        }
    }


    /**
     * Gives a cell container a fixed size and margins, and the image inside it the image size. The
     * left cell has the edge margin outside and the gap inside, the right cell is mirrored, and
     * the middle cell has midMargin on both sides. The container's parent must be a LinearLayout
     * for these params to apply.
     */
    private void setupItemLayout(View container, ItemPosition pos, int viewType) {

        View item = null;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);

        int margin = topMarginSmall;
        if (viewType == 3) {
            // large margin for header item
            margin = topMarginLarge;
        }

        switch (pos) {
            case Left:
                item = container.findViewById(R.id.theme_result_item_left_view);
                layoutParams.setMargins(edgeMargin, margin, gapMargin, bottomMargin);
                break;
            case Mid:
                item = container.findViewById(R.id.theme_result_item_middle_view);
                layoutParams.setMargins(midMargin, margin, midMargin, bottomMargin);
                break;
            case Right:
                item = container.findViewById(R.id.theme_result_item_right_view);
                layoutParams.setMargins(gapMargin, margin, edgeMargin, bottomMargin);
                break;
        }
        // The image keeps its own layout params object; only its width and height are changed.
        ViewGroup.LayoutParams imageParams = item.getLayoutParams();
        imageParams.width = imageWidth;
        imageParams.height = imageHeight;

        container.setLayoutParams((layoutParams));
    }

    /**
     * One row of three theme slots. onBindViewHolder reads first without a null check, but
     * tolerates null second and third.
     */
    public static class ResultItem {
        boolean loaded = false;
        boolean pinned = false;

        ThemeInfo first;
        ThemeInfo second;
        ThemeInfo third;

        List<ThemeInfo> tags = new ArrayList<>();

        public ResultItem(ThemeInfo left, ThemeInfo middle, ThemeInfo right) {
            this.first = left;
            this.second = middle;
            this.third = right;
        }

        public ThemeInfo getFirst() {
            return first;
        }

        public ThemeInfo getSecond() {
            return second;
        }

        public void setSecond(ThemeInfo second) {
            this.second = second;
        }

        public ThemeInfo getThird() {
            return third;
        }

        public void setThird(ThemeInfo third) {
            this.third = third;
        }
    }

    /**
     * Selects the image id and margin pattern used in setupItemLayout.
     */
    public enum ItemPosition {
        Left, Mid, Right
    }

}
