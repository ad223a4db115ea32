/*
 * Fills one row per HolderMembersDto member, showing a display name, the phone number, an admin
 * badge and an avatar. The name comes from the device contacts matched by phone through
 * ContactsUtils, falling back to the phone formatted by CommonUtils.respaceJtoA. Rows are recycled
 * and a ViewHolder kept in the view's tag caches the child views, so every bind resets each field
 * it sets to keep a previous member's values from showing. The avatar is the contact photo when
 * one is found, otherwise a default head chosen by the member's relation code.
 */
package com.brasavel.capsule.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderMembersDto;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.ContactsUtils;
import com.brasavel.capsule.view.CircleImageView;

import java.util.List;

public class FollowMemberAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<HolderMembersDto> list;
    /**
     * Kept for the contact lookups done on each bind in getView.
     */
    private Context context;

    public FollowMemberAdapter(Context context, List<HolderMembersDto> list) {
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The id is only the position, so it does not follow a member if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.ac_follow_member_list_item, null);
        }
        // The holder is looked up from the tag whether or not the view was just inflated, so any
        // view that lacks a tag gets one built and attached.
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.name = (TextView) v.findViewById(R.id.item_name);
            holder.sign = (TextView) v.findViewById(R.id.item_phone);
            holder.tv_admin = (TextView) v.findViewById(R.id.tv_admin);
            holder.head = (CircleImageView) v.findViewById(R.id.user_head_image);
            v.setTag(holder);
        }
        HolderMembersDto item = list.get(position);
        String phone = item.getMobile();
        // With a null phone the name is cleared, so a recycled row does not keep the previous
        // member's name.
        if (phone != null) {
            String id = ContactsUtils.findID(context, phone);
            // A null id from the contact lookup means no contact matched, and the formatted phone
            // is shown as the name instead.
            if (id != null) {
                holder.name.setText(ContactsUtils.getNameByID(context, id));
            } else {
                holder.name.setText(CommonUtils.respaceJtoA(phone));
            }
        } else {
            holder.name.setText("");
        }
        // Admin is the string "1". A null or any other value clears the text and uses GONE, so a
        // recycled admin row does not keep its badge or its space.
        if (item.getIsAdmin() != null && item.getIsAdmin().equals("1")) {
            holder.tv_admin.setText(R.string.isadmin);
            holder.tv_admin.setVisibility(View.VISIBLE);
        } else {
            holder.tv_admin.setText("");
            holder.tv_admin.setVisibility(View.GONE);
        }
        // The second line shows the formatted phone on every bind, even when a contact name was
        // found for the first line.
        holder.sign.setText(CommonUtils.respaceJtoA(phone));
        // A contact avatar takes priority. Without one, relation "0" to "4" picks a default head
        // and a null or any other relation uses head 4.
        Bitmap bitmap = ContactsUtils.getAvatarByPhoneNumber(context, phone);
        if (bitmap == null) {
            if (item.getRelation() != null) {
                if (item.getRelation().equals("0")) {
                    holder.head.setImageResource(R.drawable.sos_family_head_0);
                } else {
                    if (item.getRelation().equals("1")) {
                        holder.head.setImageResource(R.drawable.sos_family_head_1);
                    } else {
                        if (item.getRelation().equals("2")) {
                            holder.head.setImageResource(R.drawable.sos_family_head_2);
                        } else {
                            if (item.getRelation().equals("3")) {
                                holder.head.setImageResource(R.drawable.sos_family_head_3);
                            } else {
                                if (item.getRelation().equals("4")) {
                                    holder.head.setImageResource(R.drawable.sos_family_head_4);
                                } else {
                                    holder.head.setImageResource(R.drawable.sos_family_head_4);
                                }
                            }
                        }
                    }
                }
            } else {
                holder.head.setImageResource(R.drawable.sos_family_head_4);
            }
        } else {
            holder.head.setImageBitmap(bitmap);
        }
        return v;
    }

    /**
     * Caches the four child views found once per inflated row.
     */
    class ViewHolder {
        public TextView name = null;
        public CircleImageView head = null;
        public TextView sign = null;
        public TextView tv_admin;
    }

}
