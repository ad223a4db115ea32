/*
 * Supplies alert message rows to a list from a list of AlertMsgBean, switching between a plain row
 * layout and an edit layout with a delete icon. setEdit flips the mode and redraws, and updateData
 * swaps the backing list and redraws. In edit mode the delete icon removes its item from the list
 * the adapter holds and redraws through updateData. Each row shows the bean's type as an image
 * resource and its date as text.
 */
package com.brasavel.capsule.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.AlertMsgBean;

import java.util.ArrayList;
import java.util.List;

public class AlertMsgAdapter extends BaseAdapter {

    
    private LayoutInflater inflater;
    private List<AlertMsgBean> msgs;
    /**
     * Chooses which layout getView inflates; it is changed through setEdit so the list is redrawn
     * in the new mode.
     */
    private boolean isEdit;
    
    public boolean isEdit() {
        return isEdit;
    }


    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        this.notifyDataSetChanged();
    }


    /**
     * A null list becomes an empty ArrayList so getCount and getItem never touch null. A non-null
     * list is stored by reference, so the caller's list and the adapter's removals act on the same
     * object.
     */
    public AlertMsgAdapter(List<AlertMsgBean> msgs, Context ctx) {
        super();
        this.inflater = LayoutInflater.from(ctx);
        if(null == msgs){
            this.msgs = new ArrayList<AlertMsgBean>();
        }else{
            this.msgs = msgs;
        }
    }
    
    /**
     * A null argument keeps the current list but still notifies, so the view is redrawn either
     * way.
     */
    public void updateData(List<AlertMsgBean> msgs){
        if(null != msgs){
            this.msgs = msgs;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.msgs.size();
    }

    @Override
    public AlertMsgBean getItem(int position) {
        return this.msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the bean's hashCode, so two items with equal hash codes report the same id.
        return this.msgs.get(position).hashCode();
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        AlertMsgBean bean = getItem(position);
        View v = null;
        if(isEdit){
            // A fresh row is inflated on every call, so nothing from a previously shown row
            // carries over into this one.
            v = inflater.inflate(R.layout.alert_msg_edit, null);
            ImageView ivDelete = (ImageView) v.findViewById(R.id.iv_delete);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Removes by the position captured when this row was built, then passes the
                    // same list to updateData to trigger the redraw.
                    msgs.remove(position);
                    updateData(msgs);
                    Log.i("info", "updateData(msgs)");
                }
            });
        }else{
            v = inflater.inflate(R.layout.alert_msg_normal, null);
        }
        
        TextView tvMsgTime = (TextView) v.findViewById(R.id.tv_msg_time);
        TextView tvMsgTitle = (TextView) v.findViewById(R.id.tv_msg_title);
        TextView tvMsgContent = (TextView) v.findViewById(R.id.tv_msg_content);
        ImageView ivMsgPic = (ImageView) v.findViewById(R.id.iv_msg_pic);
        
        // The value from gettype is used directly as a drawable resource id.
        ivMsgPic.setImageResource(bean.gettype());
        tvMsgTime.setText(bean.getdate());
        
        return v;
    }

}
