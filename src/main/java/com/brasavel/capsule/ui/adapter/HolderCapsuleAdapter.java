/*
 * Shows one avatar per holder, drawing the first item in the capsule_item_head view and every
 * other item in capsule_item_head1 while hiding the unused one. Each avatar is set by
 * CommonUtils.setUserHead1, which also receives this adapter, the list and the position along with
 * the avatar, holder id and sex. Rows are recycled, with child views cached in a ViewHolder kept
 * in the view's tag.
 */
package com.brasavel.capsule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.utils.CommonUtils;

import java.util.List;

public class HolderCapsuleAdapter extends BaseAdapter {

    private List<HolderBean> listMap;
    private LayoutInflater inflater;
    private Context context;
    int width = 0;
    int height = 0;

    public HolderCapsuleAdapter(Context context, List<HolderBean> list_map) {
        this.listMap = list_map;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return listMap.size();
    }

    @Override
    public Object getItem(int position) {
        return listMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderBean item = listMap.get(position);

        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.holder_capsule_item, null);
        }

        // The holder is read from the tag whether or not the view was just inflated, so a view
        // without a tag gets one built here.
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder == null) {
            // 绑定ID
            holder = new ViewHolder();
            holder.ivHead = (ImageView) v.findViewById(R.id.capsule_item_head);
            holder.ivHead1 = (ImageView) v.findViewById(R.id.capsule_item_head1);
            v.setTag(holder);
        }

        // 下边为设置id控件的值
        if (position == 0) {
            // Both views get their visibility on every bind, so a recycled row that held the first
            // item shows the right view for its new position.
            holder.ivHead1.setVisibility(View.GONE);
            holder.ivHead.setVisibility(View.VISIBLE);
            CommonUtils.setUserHead1(item.getAvatar(), holder.ivHead, false, context,
                    item.getHolderId(), this, listMap, position, item.getSex());

        } else {
            holder.ivHead1.setVisibility(View.VISIBLE);
            holder.ivHead.setVisibility(View.GONE);
            CommonUtils.setUserHead1(item.getAvatar(), holder.ivHead1, false, context,
                    item.getHolderId(), this, listMap, position, item.getSex());
        }

        return v;
    }

    /**
     * Holds the two avatar views so recycled rows reuse them without another lookup.
     */
    public class ViewHolder {
        public ImageView ivHead = null;
        public ImageView ivHead1 = null;
    }
}
