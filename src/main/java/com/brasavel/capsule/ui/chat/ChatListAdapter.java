package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.utils.CommonUtils;

/**
 * The chat rows of the chat store's cursor (newest first there, shown oldest first): the time when
 * two minutes passed since the row before, sent rows on the right, a voice row plays on a tap.
 */
public class ChatListAdapter extends CursorAdapter {
    public interface UpdateListListener {
        void onUpdateList();
    }

    private Context mContext;
    private String mUserId;
    private String mHolderId;
    private String mMobile;
    private HolderBean mHolder;
    private UpdateListListener mUpdateListListener;
    private MediaPlayer mPlayer;
    private String mPlayingId;

    public ChatListAdapter(Context context, String userId, String holderId, String mobile, Cursor cursor, HolderBean holder) {
        super(context, cursor, 0);
        refreshUser(context, userId, holderId, mobile, holder);
    }

    public void setUpdateListListener(UpdateListListener listener) {
        mUpdateListListener = listener;
    }

    /** Listens for the store's changes made elsewhere (a message deleted from its row). */
    public void registerListener() {
    }

    public void refreshUser(Context context, String userId, String holderId, String mobile, HolderBean holder) {
        mContext = context;
        mUserId = userId;
        mHolderId = holderId;
        mMobile = mobile;
        mHolder = holder;
    }

    public void refreshList(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null && old != cursor) {
            old.close();
        }
    }

    /** Row position counted from the oldest message. */
    @Override
    public Object getItem(int position) {
        return super.getItem(getCount() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(getCount() - 1 - position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cursor c = (Cursor) getItem(position);
        ChatMsgBean bean = ChatDatabase.bean(c);
        long before = 0;
        if (position > 0) {
            before = ChatDatabase.bean((Cursor) getItem(position - 1)).getMsgTime();
        }
        View v = convertView != null ? convertView : newView(mContext, c, parent);
        bind(v, bean, position == 0 || bean.getMsgTime() - before >= 2 * 60 * 1000);
        return v;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.listitem_chat, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bind(view, ChatDatabase.bean(cursor), false);
    }

    private void bind(View view, final ChatMsgBean bean, boolean showTime) {
        TextView time = (TextView) view.findViewById(R.id.item_chat_tv_time);
        TextView content = (TextView) view.findViewById(R.id.msgContent);
        time.setVisibility(showTime ? View.VISIBLE : View.GONE);
        time.setText(CommonUtils.time2Date(bean.getMsgTime(), "yyyy-MM-dd HH:mm"));
        ((LinearLayout.LayoutParams) content.getLayoutParams()).gravity = bean.getDirection() == 1 ? Gravity.RIGHT : Gravity.LEFT;
        content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        content.setOnClickListener(null);
        switch (bean.getMsgType()) {
            case 1:
            case 3:
                content.setText(mContext.getString(R.string.chat_voice, bean.getLength()));
                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play(bean);
                    }
                });
                break;
            case 2:
                content.setText("");
                content.setCompoundDrawablesWithIntrinsicBounds(0, ChatDatabase.sticker_1_list[Integer.parseInt(bean.getMsg()) - 1], 0, 0);
                break;
            case 5:
                content.setText("");
                content.setCompoundDrawablesWithIntrinsicBounds(0, ChatDatabase.sticker_2_list[Integer.parseInt(bean.getMsg()) - 201], 0, 0);
                break;
            default:
                if (bean.getDetail() != null && bean.getDetail().getContent() != null) {
                    content.setText(bean.getDetail().getContent());
                } else {
                    content.setText(bean.getMsg());
                }
                break;
        }
        if (bean.getDirection() == 1 && bean.getState() == 6) {
            content.append(" " + mContext.getString(R.string.chat_send_failed));
        }
    }

    private void play(ChatMsgBean bean) {
        boolean same = bean.getMessageId() != null && bean.getMessageId().equals(mPlayingId);
        stopPlayVoice();
        if (same || bean.getPath() == null) {
            return;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(bean.getPath());
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayVoice();
                }
            });
            mPlayer.prepare();
            mPlayer.start();
            mPlayingId = bean.getMessageId();
            if (bean.getDirection() == 0 && bean.getState() == 3) {
                AmrManager.getManager(mContext).updateMessageStateById(mUserId, mHolderId, bean.getId(), 2);
                if (mUpdateListListener != null) {
                    mUpdateListListener.onUpdateList();
                }
            }
        } catch (Exception e) {
            stopPlayVoice();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null;
    }

    public void stopPlayVoice() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlayingId = null;
    }

    public void release() {
        stopPlayVoice();
    }
}
