package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;

/**
 * The emoji page of an Android watch's chat: a tap writes the emoji's code ("101,") into the
 * text; the last cell sends the text as an emoji message. The keyboard's send key sends typed
 * text the same way.
 */
public class EmojiGridAdapter extends RecyclerView.Adapter<EmojiGridAdapter.Holder> implements TextView.OnEditorActionListener {
    public interface EmojiAdapterOnItemClickListener {
        void onEmojiItemClick();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View v) {
            super(v);
        }
    }

    private final Context mContext;
    private final User mUser;
    private final HolderBean mHolder;
    private final EditText mEditText;
    private EmojiAdapterOnItemClickListener mListener;

    public EmojiGridAdapter(Context context, User user, HolderBean holder, EditText editText) {
        mContext = context;
        mUser = user;
        mHolder = holder;
        mEditText = editText;
    }

    public void setOnItemClickListener(EmojiAdapterOnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return ChatDatabase.emoji_list.length + 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView v = new ImageView(mContext);
        int size = (int) (40 * mContext.getResources().getDisplayMetrics().density);
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        ImageView v = (ImageView) holder.itemView;
        boolean send = position == ChatDatabase.emoji_list.length;
        v.setImageResource(send ? R.drawable.chat_send : ChatDatabase.emoji_list[position]);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position == ChatDatabase.emoji_list.length) {
                    sendText();
                } else {
                    mEditText.append((101 + position) + ",");
                }
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
            sendText();
            return true;
        }
        return false;
    }

    private void sendText() {
        String text = mEditText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        ChatMsgBean bean = new ChatMsgBean();
        bean.setFrom(String.valueOf(mUser.getId()));
        bean.setTo(String.valueOf(mHolder.getHolderId()));
        bean.setMsgType(7);
        bean.setMsg(text);
        bean.setMsgTime(System.currentTimeMillis());
        AmrManager.getManager(mContext).uploadExpre(bean, App.isAndroidDevice(mHolder.getDevicetype()), false);
        mEditText.setText("");
        if (mListener != null) {
            mListener.onEmojiItemClick();
        }
    }
}
