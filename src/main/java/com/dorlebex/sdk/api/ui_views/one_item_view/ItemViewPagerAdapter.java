package com.dorlebex.sdk.api.ui_views.one_item_view;

import com.dorlebex.sdk.api.structure.ContentItem;

/**
 * Holds the pager's item click listener; the adapter itself comes with the pager views.
 */
public class ItemViewPagerAdapter {

    public interface ViewPagerItemClickListener {
        void onClickEnd(ContentItem item, int position);
    }
}
