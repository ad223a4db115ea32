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
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.map.PushMsgDetailMapActivity;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The message tab's rows: date and text of each message about the holder. A message with a
 * position opens it on the map, a photo (type 52) opens the photo screen, one with a recording
 * plays it. An application to follow (type 4) not yet answered has agree and refuse buttons. A
 * long press deletes a message from the server's list, then the handler (what: the holder id, obj:
 * the message) takes it out of the tab's list. The listener hears when the rows change, so the
 * tab can show its empty state.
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
        bindApplication(v, data);
        return v;
    }

    private void bindApplication(View v, final PushMessageData data) {
        boolean open = data.getType() == 4 && data.getState() == 0;
        v.findViewById(R.id.btn_msg_agree).setVisibility(open ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.btn_msg_refuse).setVisibility(open ? View.VISIBLE : View.GONE);
        TextView state = (TextView) v.findViewById(R.id.tv_msg_state);
        state.setVisibility(data.getType() == 4 && !open ? View.VISIBLE : View.GONE);
        state.setText(data.getState() == 1 ? R.string.message_agreed : R.string.message_refused);
        v.findViewById(R.id.btn_msg_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SWHttpApi.passApply(new AnswerCallback(data, 1), data);
            }
        });
        v.findViewById(R.id.btn_msg_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SWHttpApi.refuseApply(new AnswerCallback(data, -1), data);
            }
        });
    }

    /** Keeps the answer to an application once the server took it. */
    private class AnswerCallback extends BaseApi.SampleCallback {
        private final PushMessageData data;
        private final int state;

        AnswerCallback(PushMessageData data, int state) {
            this.data = data;
            this.state = state;
        }

        @Override
        public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> result, Object tag) {
            if (success) {
                data.setState(state);
                notifyDataSetChanged();
                ToastUtil.show(mContext, R.string.message_operation_success);
            } else {
                ToastUtil.show(mContext, R.string.message_operation_failed);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PushMessageData data = getItem(position);
        if (!TextUtils.isEmpty(data.getLatitude()) && !TextUtils.isEmpty(data.getLongitude())) {
            if (data.getHolderId() == 0 && mHolder != null) {
                data.setHolderId(mHolder.getHolderId());
            }
            mContext.startActivity(new Intent(mContext, PushMsgDetailMapActivity.class).putExtra("messagedata", data));
        } else if (data.getType() == 52 && !TextUtils.isEmpty(data.getFullTapUrl())) {
            mContext.startActivity(new Intent(mContext, PhotoViewActivity.class).putExtra("url", data.getFullTapUrl())
                    .putExtra("date", data.getDate()).putExtra("imei", data.getImei())
                    .putExtra("nickname", mHolder != null ? mHolder.getHolderName() : data.getName()));
        } else if (!TextUtils.isEmpty(data.getFullTapUrl())) {
            play(position, data.getFullTapUrl());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final PushMessageData data = getItem(position);
        if (data.getMessageId() == 0 || mHolder == null) {
            // a message of the service kept on the phone only
            return false;
        }
        CustomAlertDialog dialog = new CustomAlertDialog(mContext) {
            @Override
            public void onRightBtnClick() {
                delete(data);
            }
        };
        dialog.setCusTitle(R.string.confirm_Delete).setLeftBtnText(R.string.cancel).setRightBtnText(R.string.sos_number_delete);
        dialog.show();
        return true;
    }

    /** Recordings (13) go as records, applications and invitations (4, 5) as system messages. */
    private void delete(final PushMessageData data) {
        final long holderId = mHolder.getHolderId();
        BaseApi.SampleCallback callback = new BaseApi.SampleCallback() {
            @Override
            public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> result, Object tag) {
                if (success) {
                    // the rows move up: a playing row's place no longer names it
                    stopPlay();
                    resetCurrentPlayFlag();
                    mHandler.sendMessage(mHandler.obtainMessage((int) holderId, data));
                    ToastUtil.show(mContext, R.string.sccg);
                } else {
                    ToastUtil.show(mContext, result != null ? result.getMessage() : mContext.getString(R.string.timeout));
                }
            }
        };
        if (data.getType() == 13) {
            SWHttpApi.deleteRecord(callback, (int) data.getMessageId());
        } else if (data.getType() == 4 || data.getType() == 5) {
            SWHttpApi.delSystemMsgList(callback, data);
        } else {
            SWHttpApi.delPushMessage(callback, data);
        }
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
