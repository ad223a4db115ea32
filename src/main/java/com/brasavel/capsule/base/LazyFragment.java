package com.brasavel.capsule.base;

import android.support.v4.app.Fragment;

/**
 * A fragment that loads its data only while shown: the host tells it with setViewVisibleHint, and
 * lazyLoad runs when it becomes visible (subclasses also call it once their view is made).
 */
public abstract class LazyFragment extends Fragment {
    protected boolean isVisible;

    public void setViewVisibleHint(boolean visible) {
        isVisible = visible;
        if (visible) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected abstract void lazyLoad();

    protected void onInvisible() {
    }
}
