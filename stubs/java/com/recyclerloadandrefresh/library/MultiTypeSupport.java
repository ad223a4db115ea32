// Replacement for the recyclerloadandrefresh library (written for this project over RecyclerView).
package com.recyclerloadandrefresh.library;

/** Gives the layout of each item, for adapters whose rows differ. */
public interface MultiTypeSupport<T> {
    int getLayoutId(T item, int position);
}
