/*
 * Backs a grid of holder avatars in which the first position shows the large avatar view and every
 * other position the small one, hiding the other view. Avatars are loaded through CommonUtils
 * helpers unless the holder's isHashead is 2, in which case a default picture is chosen by sex.
 * Tapping an avatar stores that holder as current through DBAdapter and then broadcasts
 * "android.home.location.record" with flag 3, the device type and the frequency, adding changeuser
 * for any item after the first. The list is held by reference and setLists swaps it without
 * notifying, so a caller must call notifyDataSetChanged itself.
 */
package com.brasavel.capsule.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.widget.imageview.CircleImageView;

import java.util.List;

public class HeadAdapter extends BaseAdapter {

    List<HolderBean> lists;
    Context context;

    public HeadAdapter(List<HolderBean> lists, Context context) {
        this.lists = lists;
        this.context = context;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged; the grid keeps showing old rows
     * until the caller notifies.
     */
    public void setLists(List<HolderBean> lists) {
        this.lists = lists;
    }

    @Override
    public int getCount() {
        return this.lists.size();
    }

    @Override
    public Object getItem(int position) {
        return this.lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the holder id, so it follows the holder rather than its position.
        return this.lists.get(position).getHolderId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated; recycled rows take the
        // cached holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ac_home_gridview_head_items,
                    null);
            holder = new ViewHolder();
            holder.mImageView = (CircleImageView) convertView.findViewById(R.id.m_avatar);
            holder.sImageView = (CircleImageView) convertView.findViewById(R.id.s_avatar);
            holder.iv_message = (ImageView) convertView.findViewById(R.id.iv_message);
            holder.rl_avatar = (FrameLayout) convertView.findViewById(R.id.rl_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HolderBean bean = lists.get(position);
        if (position == 0) {
            holder.mImageView.setVisibility(View.VISIBLE);
            holder.sImageView.setVisibility(View.GONE);
            // isHashead 2 selects a default picture: a non-null sex other than "male" gives
            // user_default_image_m, while null or "male" gives user_default_image_g.
            if (bean.getIsHashead() == 2) {
                if ((bean.getSex() != null)&&(!bean.getSex().equals("male"))) {
                    holder.mImageView.setImageResource(R.drawable.user_default_image_m);
                } else {
                    holder.mImageView.setImageResource(R.drawable.user_default_image_g);
                }
            } else {
                // The first item uses setUserHeadByHomeOne, which also receives this adapter, the
                // list, the position and the name view along with the avatar and holder id.
                CommonUtils.setUserHeadByHomeOne(bean.getAvatar(), holder.mImageView, false,
                        context, bean.getHolderId(), this, lists, position, holder.tv_name,
                        bean.getSex());
            }
        } else {
            // Both visibilities are set on every bind, so a recycled view that last showed the
            // first item switches back to the small avatar.
            holder.mImageView.setVisibility(View.GONE);
            holder.sImageView.setVisibility(View.VISIBLE);
            if (bean.getIsHashead() == 2) {
                if (null!=bean.getSex()&&(!bean.getSex().equals("male"))) {
                    holder.sImageView.setImageResource(R.drawable.user_default_image_m);
                } else {
                    holder.sImageView.setImageResource(R.drawable.user_default_image_g);
                }
            } else {
                CommonUtils.setUserHeadByHome(bean.getAvatar(), holder.sImageView, false, context,
                        bean.getHolderId(), holder.tv_name, bean.getSex(), lists, position);
            }
        }
        holder.tv_name.setText(bean.getHolderName());
        // A new listener is attached on each bind, replacing the old one, so a recycled row's tap
        // uses the position it now shows.
        holder.rl_avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bean is read from the list at tap time, so after setLists the tap uses
                // whatever holder now sits at that index.
                HolderBean bean = lists.get(position);
                DBAdapter db = new DBAdapter(context);
                db.open();
                db.updateCurrentHolder(bean);
                // The frequency is read between open and close so it goes into the broadcast
                // alongside the holder just stored as current.
                int fre = bean.getFrequency();
                db.close();

                Intent intent = new Intent("android.home.location.record");
                intent.putExtra("flag", 3);
                intent.putExtra("type", bean.getDevicetype());
                intent.putExtra("fre", fre);
                // Only items after the first add changeuser=true; a tap on the first item sends
                // the broadcast without that extra.
                if (position != 0) {
                    intent.putExtra("changeuser", true);
                }
                context.sendBroadcast(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById calls.
     */
    class ViewHolder {
        public CircleImageView mImageView;
        public CircleImageView sImageView;
        public ImageView iv_message;
        public FrameLayout rl_avatar;
        public TextView tv_name;
    }
}
