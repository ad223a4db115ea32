// Replacement for the recyclerloadandrefresh library (written for this project over RecyclerView).
package com.recyclerloadandrefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A row of a CommonRecyclerAdapter: finds its views once by id and sets them; setters chain.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setTextTypeface(int viewId, Typeface typeface) {
        TextView tv = getView(viewId);
        tv.setTypeface(typeface);
        return this;
    }

    public ViewHolder setViewVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ViewHolder setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    /** Tags the row's view. */
    public ViewHolder setTag(Object tag) {
        itemView.setTag(tag);
        return this;
    }

    public ViewHolder setOnClickListener(int[] viewIds, View.OnClickListener listener) {
        for (int id : viewIds) {
            getView(id).setOnClickListener(listener);
        }
        return this;
    }

    public ViewHolder setOnLongClickListener(int[] viewIds, View.OnLongClickListener listener) {
        for (int id : viewIds) {
            getView(id).setOnLongClickListener(listener);
        }
        return this;
    }

    /** Touches anywhere on the row go to the listener first. */
    public ViewHolder setItemOnTouchListener(View.OnTouchListener listener) {
        itemView.setOnTouchListener(listener);
        return this;
    }

    public ViewHolder setText(int viewId, CharSequence text, TextView.BufferType type) {
        TextView tv = getView(viewId);
        tv.setText(text, type);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView tv = getView(viewId);
        tv.setTextColor(color);
        return this;
    }

    public ViewHolder setPadding(int viewId, int left, int top, int right, int bottom) {
        getView(viewId).setPadding(left, top, right, bottom);
        return this;
    }

    public int getViewVisibility(int viewId) {
        return getView(viewId).getVisibility();
    }

    public ViewHolder setImagetSrc(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    public ViewHolder setImageLevel(int viewId, int level) {
        ImageView iv = getView(viewId);
        iv.setImageLevel(level);
        return this;
    }

    public Drawable getImageDrawable(int viewId) {
        ImageView iv = getView(viewId);
        return iv.getDrawable();
    }

    public ViewGroup.LayoutParams getLayoutParams(int viewId) {
        return getView(viewId).getLayoutParams();
    }

    public ViewHolder setLayoutParams(int viewId, ViewGroup.LayoutParams params) {
        getView(viewId).setLayoutParams(params);
        return this;
    }

    /** Shows the image of a path or address in the view through the loader. */
    public ViewHolder setImageByUrl(int viewId, HolderImageLoader loader) {
        ImageView iv = getView(viewId);
        loader.displayImage(iv.getContext(), iv, loader.getPath());
        return this;
    }

    /** Loads an image of a path or address into a row's view. */
    public abstract static class HolderImageLoader {
        private final String path;

        public HolderImageLoader(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public abstract void displayImage(Context context, ImageView view, String path);
    }
}
