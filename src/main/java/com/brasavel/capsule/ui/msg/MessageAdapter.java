package com.brasavel.capsule.ui.msg;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.ui.map.PushMsgDetailMapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The message tab's rows: date and text of each message about the holder. A message with a
 * position opens it on the map; one with a recording plays it. The listener hears when the rows
 * change, so the tab can show its empty state.
 */
public class MessageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    public interface AdapterDataSetChangedListener {
        void dataSetChanged();
    }

    private final Context mContext;
    private final Handler mHandler;
    private final List<PushMessageData> mList = new ArrayList<PushMessageData>();
    private HolderBean mHolder;
    private AdapterDataSetChangedListener mListener;
    private MediaPlayer mPlayer;
    private int mPlayingPosition = -1;

    public MessageAdapter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void setAdapterDataSetChangedListener(AdapterDataSetChangedListener listener) {
        mListener = listener;
    }

    public void updateList(List<PushMessageData> list, HolderBean holder) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        mHolder = holder;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mListener != null) {
            mListener.dataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public PushMessageData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.listitem_message, parent, false);
        PushMessageData data = getItem(position);
        ((TextView) v.findViewById(R.id.tv_msg_date)).setText(data.getDate());
        String text = data.getMsg();
        if (TextUtils.isEmpty(text)) {
            text = data.getAddress();
        } else if (!TextUtils.isEmpty(data.getAddress())) {
            text = text + " " + data.getAddress();
        }
        ((TextView) v.findViewById(R.id.tv_msg_content)).setText(text);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PushMessageData data = getItem(position);
        if (!TextUtils.isEmpty(data.getLatitude()) && !TextUtils.isEmpty(data.getLongitude())) {
            if (data.getHolderId() == 0 && mHolder != null) {
                data.setHolderId(mHolder.getHolderId());
            }
            mContext.startActivity(new Intent(mContext, PushMsgDetailMapActivity.class).putExtra("messagedata", data));
        } else if (!TextUtils.isEmpty(data.getFullTapUrl())) {
            play(position, data.getFullTapUrl());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    private void play(int position, String url) {
        boolean same = position == mPlayingPosition;
        stopPlay();
        resetCurrentPlayFlag();
        if (same) {
            return;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(url);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlay();
                    resetCurrentPlayFlag();
                }
            });
            mPlayer.prepare();
            mPlayer.start();
            mPlayingPosition = position;
        } catch (Exception e) {
            stopPlay();
        }
    }

    public void stopPlay() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void resetCurrentPlayFlag() {
        mPlayingPosition = -1;
    }
}
