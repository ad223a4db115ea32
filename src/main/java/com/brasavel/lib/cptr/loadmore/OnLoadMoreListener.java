package com.brasavel.lib.cptr.loadmore;

/**
 * Asked for the next page when the list is scrolled to its end.
 */
public interface OnLoadMoreListener {
    void loadMore();
}
