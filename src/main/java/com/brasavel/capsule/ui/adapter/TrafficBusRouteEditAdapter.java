package com.brasavel.capsule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brasavel.capsule.bean.AutoCompeliteSearchData;

import java.util.List;

/**
 * The suggestions of the address search box: each row the place's name and district. The list is
 * already the answer to the typed text, so the filter keeps every suggestion.
 */
public class TrafficBusRouteEditAdapter extends BaseAdapter implements Filterable {
    private final List<AutoCompeliteSearchData> list;
    private final Context context;

    public TrafficBusRouteEditAdapter(List<AutoCompeliteSearchData> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        AutoCompeliteSearchData item = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getDistrict());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((AutoCompeliteSearchData) resultValue).getName();
            }
        };
    }
}
