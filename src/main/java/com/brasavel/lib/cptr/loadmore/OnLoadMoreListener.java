package com.brasavel.lib.cptr.loadmore;

/** Called when a list scrolled to its end asks for more rows. */
public interface OnLoadMoreListener {
    void loadMore();
}
