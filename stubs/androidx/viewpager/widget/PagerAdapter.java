/*
 * Stand-in for androidx.viewpager's PagerAdapter: Google's Maven repository, which serves the
 * library, isn't reachable here (README). The pages' adapter of a ViewPager.
 */
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    private ViewPager mViewPager;

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Adds the page at the position to the container and returns the object that stands for it.
     */
    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /**
     * The pages have changed: the pager builds its pages anew.
     */
    public void notifyDataSetChanged() {
        // Unlike the library, which also tells its registered DataSetObservers, only the attached
        // pager hears of the change here.
        if (mViewPager != null) {
            mViewPager.dataSetChanged();
        }
    }

    void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }
}
