package com.brasavel.widget.swipemenulistview;

/**
 * Fills the menu of a row; called once for each row view, with the row's view type.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
