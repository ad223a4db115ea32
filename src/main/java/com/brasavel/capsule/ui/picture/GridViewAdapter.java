package com.brasavel.capsule.ui.picture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.DayPictureBean;
import com.brasavel.utils.GlideUtil;

import java.util.ArrayList;

/**
 * The square picture cells of one day; in choose state each cell shows whether it is chosen.
 */
public class GridViewAdapter extends BaseAdapter {
    private final ArrayList<DayPictureBean> dayPictureList;
    private final Context context;
    private final int layout;
    private final int itemWidth;
    private final boolean isChooseState;

    public GridViewAdapter(ArrayList<DayPictureBean> dayPictureList, Context context, int layout, int itemWidth,
            boolean isChooseState) {
        this.dayPictureList = dayPictureList;
        this.context = context;
        this.layout = layout;
        this.itemWidth = itemWidth;
        this.isChooseState = isChooseState;
    }

    @Override
    public int getCount() {
        return dayPictureList != null ? dayPictureList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dayPictureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.width = itemWidth;
        params.height = itemWidth;
        convertView.setLayoutParams(params);
        ImageView picture = (ImageView) convertView.findViewById(R.id.gridView_picture);
        View shadow = convertView.findViewById(R.id.gridView_shadow);
        View choose = convertView.findViewById(R.id.gridView_choose);
        DayPictureBean bean = dayPictureList.get(position);
        GlideUtil.showImage(context, bean.getThumbnailUrl(), picture);
        choose.setVisibility(isChooseState ? View.VISIBLE : View.GONE);
        shadow.setVisibility(isChooseState && bean.isSelected() ? View.VISIBLE : View.GONE);
        choose.setBackgroundResource(bean.isSelected() ? R.drawable.icon_gridview_item_choose
                : R.drawable.icon_gridview_item_normal);
        return convertView;
    }
}
