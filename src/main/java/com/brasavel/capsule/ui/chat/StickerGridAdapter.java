package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;

/** One page of stickers; a tap sends the sticker to the holder (page 0: numbers 1.., page 1: 201..). */
public class StickerGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    public interface StickerAdapterOnItemClickListener {
        void onStickerItemClick();
    }

    private final Context mContext;
    private final User mUser;
    private final HolderBean mHolder;
    private final int mPage;
    private final int mSize;
    private StickerAdapterOnItemClickListener mListener;

    public StickerGridAdapter(Context context, User user, HolderBean holder, int page, int size) {
        mContext = context;
        mUser = user;
        mHolder = holder;
        mPage = page;
        mSize = size;
    }

    public void setOnItemClickListener(StickerAdapterOnItemClickListener listener) {
        mListener = listener;
    }

    private int[] stickers() {
        return mPage == 0 ? ChatDatabase.sticker_1_list : ChatDatabase.sticker_2_list;
    }

    @Override
    public int getCount() {
        return Math.min(mSize, stickers().length);
    }

    @Override
    public Integer getItem(int position) {
        return stickers()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView v = convertView != null ? (ImageView) convertView : new ImageView(mContext);
        int size = (int) (64 * mContext.getResources().getDisplayMetrics().density);
        v.setLayoutParams(new AbsListView.LayoutParams(size, size));
        v.setImageResource(getItem(position));
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatMsgBean bean = new ChatMsgBean();
        bean.setFrom(String.valueOf(mUser.getId()));
        bean.setTo(String.valueOf(mHolder.getHolderId()));
        bean.setMsgType(mPage == 0 ? 2 : 5);
        bean.setMsg(String.valueOf(mPage == 0 ? position + 1 : position + 201));
        bean.setMsgTime(System.currentTimeMillis());
        AmrManager.getManager(mContext).uploadExpre(bean, App.isAndroidDevice(mHolder.getDevicetype()), false);
        if (mListener != null) {
            mListener.onStickerItemClick();
        }
    }
}
