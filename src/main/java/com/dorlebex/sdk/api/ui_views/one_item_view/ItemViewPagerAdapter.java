/*
 * Feeds a ViewPager from a list of content items. It reports ROUNDS times as many pages as there
 * are items, so the pager can keep moving forward. Each page is built fresh in instantiateItem and
 * removed again in destroyItem. A click passes the item and its real index to the click listener
 * unless clicks are switched off, and building position 0 tells the instantiate listener that the
 * first page exists.
 */
package com.dorlebex.sdk.api.ui_views.one_item_view;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.panel_view.OneContentItemView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The pager's pages: one OneContentItemView for each item, tagged with its pager position. The
 * items repeat past their number, so the pager runs on through them; a position's item is the
 * position modulo the number of items.
 */
public class ItemViewPagerAdapter extends PagerAdapter {

    public interface ViewPagerItemClickListener {
        void onClickEnd(ContentItem item, int position);
    }

    public interface IOnItemInstaniateFinishListener {
        void onFirstItemReady();
    }

    // how many times the items repeat
    private static final int ROUNDS = 1000;

    private final int mWidth;
    private final int mHeight;
    private final ArrayList<ContentItem> mItems = new ArrayList<>();
    private ViewPagerItemClickListener mViewPagerItemClickListener;
    private IOnItemInstaniateFinishListener mItemInstantiateFinishListener;
    private boolean mIsClickable = true;

    public ItemViewPagerAdapter(JSONObject properties, int width, int height) {
        // Each page is added to the container with exactly this width and height.
        mWidth = width;
        mHeight = height;
    }

    public void setViewPagerItemClickListener(ViewPagerItemClickListener listener) {
        mViewPagerItemClickListener = listener;
    }

    public void setOnItemInstantiateFinishListener(IOnItemInstaniateFinishListener listener) {
        mItemInstantiateFinishListener = listener;
    }

    public void setContent(ArrayList<ContentItem> items) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not reach the pager.
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clearContent() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public boolean isAdapterEmpty() {
        return mItems.isEmpty();
    }

    public int getRealCount() {
        return mItems.size();
    }

    public ContentItem getContentItem(int realIndex) {
        // An index out of range returns null instead of throwing.
        return realIndex >= 0 && realIndex < mItems.size() ? mItems.get(realIndex) : null;
    }

    public void toggleIsClickable(boolean isClickable) {
        mIsClickable = isClickable;
    }

    @Override
    public int getCount() {
        // Three items give 3000 pages. An empty list gives 0 pages, which matters because
        // instantiateItem's modulo by the list size would throw on an empty list.
        return mItems.size() * ROUNDS;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's view is its own key, since instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 7 with three items maps to index 1, the second item.
        final int realIndex = position % mItems.size();
        final ContentItem item = mItems.get(realIndex);
        OneContentItemView page = new OneContentItemView(container.getContext(), item);
        // The tag holds the pager position, not the real index.
        page.setTag(position);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions are checked at click time, so toggleIsClickable also affects
                // pages that already exist.
                if (mIsClickable && mViewPagerItemClickListener != null) {
                    mViewPagerItemClickListener.onClickEnd(item, realIndex);
                }
            }
        });
        container.addView(page, new ViewGroup.LayoutParams(mWidth, mHeight));
        // This fires whenever position 0 is built, which includes building it again after it was
        // destroyed.
        if (position == 0 && mItemInstantiateFinishListener != null) {
            mItemInstantiateFinishListener.onFirstItemReady();
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
