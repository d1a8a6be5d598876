/*
 * Stand-in for androidx.viewpager's ViewPager: Google's Maven repository, which serves the
 * library, isn't reachable here (README). It has the members that the SDK's pager calls. The
 * adapter's pages for the current position and its neighbours are real children; the current one
 * fills the pager and the others lie beside it. setCurrentItem clamps to the adapter's pages and
 * tells the page-change listeners; a horizontal swipe moves one page.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static final int SCROLL_STATE_IDLE = 0;

    private final List<OnPageChangeListener> mOnPageChangeListeners = new ArrayList<>();
    // the adapter's object of each page that is a child, by position
    private final SparseArray<Object> mPages = new SparseArray<>();
    private final int mTouchSlop;
    private PagerAdapter mAdapter;
    private int mCurItem;
    private int mPageMargin;
    private float mDownX;

    public ViewPager(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            destroyPages();
            mAdapter.setViewPager(null);
        }
        mAdapter = adapter;
        mCurItem = 0;
        if (mAdapter != null) {
            mAdapter.setViewPager(this);
            populate();
        }
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    /**
     * Jumps straight to the page and reports it at once as scrolled, selected and idle; the
     * library's setCurrentItem(int) animates the scroll once the pager is laid out and reports the
     * scroll states along the way.
     */
    public void setCurrentItem(int item) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (item == mCurItem) {
            return;
        }
        mCurItem = item;
        populate();
        requestLayout();
        for (OnPageChangeListener listener : new ArrayList<>(mOnPageChangeListeners)) {
            listener.onPageScrolled(item, 0, 0);
            listener.onPageSelected(item);
            listener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.add(listener);
    }

    public void setPageMargin(int marginPixels) {
        mPageMargin = marginPixels;
        requestLayout();
    }

    void dataSetChanged() {
        // Every page is destroyed and built again; the library asks the adapter's getItemPosition
        // and keeps the pages that have not moved.
        destroyPages();
        mCurItem = Math.max(0, Math.min(mCurItem, mAdapter.getCount() - 1));
        populate();
        requestLayout();
    }

    private void destroyPages() {
        for (int i = mPages.size() - 1; i >= 0; i--) {
            mAdapter.destroyItem(this, mPages.keyAt(i), mPages.valueAt(i));
        }
        mPages.clear();
    }

    /**
     * The adapter's startUpdate, setPrimaryItem and finishUpdate are never called here, unlike in
     * the library's populate.
     */
    private void populate() {
        int first = Math.max(0, mCurItem - 1);
        int last = Math.min(mAdapter.getCount() - 1, mCurItem + 1);
        for (int i = mPages.size() - 1; i >= 0; i--) {
            int position = mPages.keyAt(i);
            if (position < first || position > last) {
                mAdapter.destroyItem(this, position, mPages.valueAt(i));
                mPages.removeAt(i);
            }
        }
        for (int position = first; position <= last; position++) {
            if (mPages.get(position) == null) {
                mPages.put(position, mAdapter.instantiateItem(this, position));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (positionOf(child) - mCurItem) * (width + mPageMargin);
            child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
        }
    }

    private int positionOf(View child) {
        for (int i = 0; i < mPages.size(); i++) {
            if (mAdapter.isViewFromObject(child, mPages.valueAt(i))) {
                return mPages.keyAt(i);
            }
        }
        return mCurItem;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float distance = ev.getX() - mDownX;
            if (Math.abs(distance) > mTouchSlop) {
                // One page per swipe, chosen by distance alone; the library also weighs the
                // fling's velocity and lets the pages follow the finger while dragging.
                setCurrentItem(mCurItem + (distance < 0 ? 1 : -1));
            }
        }
        return true;
    }
}
