package com.brasavel.lib.cptr;

import android.view.View;

/**
 * A handler that lets a pull refresh whenever the content is scrolled to its top.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
