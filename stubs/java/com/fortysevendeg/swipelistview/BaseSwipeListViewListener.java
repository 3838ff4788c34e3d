// Stand-in for SwipeListView's BaseSwipeListViewListener (not served): the row events, each doing nothing until overridden.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {
    public void onClickFrontView(int position) {
    }

    public void onClickBackView(int position) {
    }

    public void onDismiss(int[] reverseSortedPositions) {
    }
}
