/*
 * Base for list screens that page data into a staggered card grid as the user scrolls.
 * onActivityCreated finds the swipe-refresh layout, the grid and the progress view, and registers
 * this class as the grid's scroll listener. onScroll turns on pull-to-refresh only when the grid
 * is at its very top. When the last item comes into view with a new total, onScroll calls
 * refreshContent(false) to ask for more. Paging state is the skip offset, kept through its getter
 * and setters, together with mPreviousTotalCount; refreshContent(true) resets both.
 */
package com.telnonix.mobile.android.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.util.LogUtils;

import it.gmariotti.cardslib.library.extra.staggeredgrid.internal.CardGridStaggeredArrayAdapter;
import it.gmariotti.cardslib.library.extra.staggeredgrid.view.CardGridStaggeredView;

public abstract class BaseListFragment extends BaseFragment implements AbsListView.OnScrollListener  {
    private static final String TAG = LogUtils.makeLogTag(BaseListFragment.class);
    /**
     * Offset of the next page; set back to 0 when the list is cleared.
     */
    private int skipAmount = 0;
    /**
     * Item total at the last load-more trigger, which stops a second trigger for the same total. A
     * value of 0 means nothing has loaded yet, so refreshContent shows the progress view.
     */
    protected int mPreviousTotalCount = 0;
    protected View mProgressStatus;
    protected CardGridStaggeredView mListView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected CardGridStaggeredArrayAdapter mCardArrayAdapter;


    public int getSkipAmount() {
        return skipAmount;
    }

    public void setSkipAmount(int skipAmount) {
        this.skipAmount = skipAmount;
    }

    /**
     * Adds to the offset rather than replacing it; for example, 20 then 20 gives 40.
     */
    public void incrementSkipAmount(int skipAmount){
        this.skipAmount += skipAmount;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getView() != null){
            mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_to_refresh_layout);
            // Pull-to-refresh starts off and is turned on by onScroll only when the grid is at its
            // top.
            mSwipeRefreshLayout.setEnabled(false);
            mListView = (CardGridStaggeredView) getView().findViewById(R.id.list);
            mListView.setOnScrollListener(this);
            mProgressStatus = getView().findViewById(R.id.progress_status);
        }
    }

    /**
     * With clearList true, this empties the adapter and resets the offset and the previous total,
     * so the next load starts from the first page.
     */
    public void refreshContent(boolean clearList) {
        if(clearList){
            if(mCardArrayAdapter != null){
                LogUtils.LOGD(TAG, "Clear Card Array Adapter");
                mCardArrayAdapter.clear();
                LogUtils.LOGD(TAG, "Card Array Adapter Count: "+mCardArrayAdapter.getCount());
            }
            setSkipAmount(0);
            mPreviousTotalCount = 0;
        }

        // The progress view, which hides the list, appears only while nothing has loaded, so later
        // pages load without hiding the cards already shown.
        if(mPreviousTotalCount == 0){
            updateViewVisibility(View.VISIBLE, View.GONE, View.GONE);
        }
    }

    public void refreshContent(boolean clearList, boolean useNetwork){
        refreshContent(clearList);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {}

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Top edge of the first visible child in pixels: negative when that child is partly
        // scrolled off, and 0 when there are no children.
        int topRowVerticalPosition = (mListView == null || mListView.getChildCount() == 0) ? 0 : mListView.getChildAt(0).getTop();
        if(mSwipeRefreshLayout != null){
            mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
        }

        // Example: with 20 items, firstVisibleItem 15 and 5 visible, 15 + 5 >= 20. If the previous
        // total was not 20, it becomes 20 and more content is requested. Further scrolls at 20
        // items do nothing until the count grows, and lists of 0 or 1 items never trigger.
        if (totalItemCount != 0
                && mListView != null
                && mPreviousTotalCount != totalItemCount
                && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 1){
            mPreviousTotalCount = totalItemCount;
            refreshContent(false);
        }
    }

    /**
     * Null checks let this run before the views are bound, or on layouts that lack one of the
     * three views.
     */
    protected void updateViewVisibility(int progressStatusViewVisibility, int blankSlateViewVisibility, int listViewVisibility){
        if(mProgressStatus != null){
            mProgressStatus.setVisibility(progressStatusViewVisibility);
        }
        if(mBlankSlateView != null){
            mBlankSlateView.setVisibility(blankSlateViewVisibility);
        }
        if(mListView != null){
            mListView.setVisibility(listViewVisibility);
        }
    }
}
