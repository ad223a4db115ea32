// Replacement for the recyclerloadandrefresh library (written for this project over RecyclerView).
package com.recyclerloadandrefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter over a list: each row is inflated from one layout (or the layout that
 * the MultiTypeSupport gives for its item) and filled by convert.
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    private final LayoutInflater inflater;
    private final int layoutId;
    private final MultiTypeSupport<T> multiTypeSupport;
    private final List<T> datas;

    public CommonRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        this(context, layoutId, null, datas);
    }

    public CommonRecyclerAdapter(Context context, MultiTypeSupport<T> multiTypeSupport, List<T> datas) {
        this(context, 0, multiTypeSupport, datas);
    }

    private CommonRecyclerAdapter(Context context, int layoutId, MultiTypeSupport<T> multiTypeSupport, List<T> datas) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.multiTypeSupport = multiTypeSupport;
        this.datas = datas;
    }

    /** With a MultiTypeSupport the view type is the item's layout id. */
    @Override
    public int getItemViewType(int position) {
        return multiTypeSupport != null ? multiTypeSupport.getLayoutId(datas.get(position), position) : layoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, datas.get(position), position, holder.getItemViewType());
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItemData(int position) {
        return datas.get(position);
    }

    /** Takes the item out of the rows (the caller tells the adapter of the change). */
    public void removeData(T item) {
        datas.remove(item);
    }

    public abstract void convert(ViewHolder holder, T item, int position, int viewType);
}
