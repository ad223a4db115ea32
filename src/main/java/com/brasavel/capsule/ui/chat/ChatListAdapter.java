package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.utils.CommonUtils;
import com.brasavel.widget.CustomAlertDialog;

import java.io.File;

/**
 * The chat rows of the chat store's cursor (newest first there, shown oldest first): the time when
 * two minutes passed since the row before, sent rows on the right, a voice row plays on a tap. A
 * message not sent, or a voice not fetched, is tried again on a tap; a long press deletes a
 * message from the phone. Showing a holder's chat fetches its newer messages from the server.
 * While a voice plays, the proximity sensor moves it to the earpiece when the phone is at the ear.
 */
public class ChatListAdapter extends CursorAdapter implements SensorEventListener {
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
    private AudioManager mAudioManager;
    private SensorManager mSensorManager;
    private PowerManager.WakeLock mWakeLock;

    public ChatListAdapter(Context context, String userId, String holderId, String mobile, Cursor cursor, HolderBean holder) {
        super(context, cursor, 0);
        refreshUser(context, userId, holderId, mobile, holder);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "TAG");
        // one release drops it however many times it was taken
        mWakeLock.setReferenceCounted(false);
    }

    public void setUpdateListListener(UpdateListListener listener) {
        mUpdateListListener = listener;
    }

    /** Listens to the proximity sensor (a phone without one has none to listen to). */
    public void registerListener() {
        Sensor proximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximity != null) {
            mSensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Near (a reading below the sensor's range, the phone at the ear) plays the voice again from
     * its start through the earpiece and lets the screen go off; far goes back to the loudspeaker.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mPlayer == null) {
            return;
        }
        if (event.values[0] >= event.sensor.getMaximumRange()) {
            toLoudspeaker();
        } else {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.setSpeakerphoneOn(false);
            mPlayer.seekTo(0);
            mWakeLock.acquire();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void toLoudspeaker() {
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(true);
        mWakeLock.release();
    }

    public void refreshUser(Context context, String userId, String holderId, String mobile, HolderBean holder) {
        mContext = context;
        mUserId = userId;
        mHolderId = holderId;
        mMobile = mobile;
        mHolder = holder;
        if (holder != null) {
            if (App.hasMsg(holder.getDevicetype())) {
                AmrManager.getManager(context).getChatMsgList(holderId);
            } else {
                AmrManager.getManager(context).getChatMsgList2(holderId);
            }
        }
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
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(bean);
                return true;
            }
        });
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
        if ((bean.getDirection() == 1 && bean.getState() == 6) || (bean.getDirection() == 0 && bean.getState() == 1)) {
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redo(bean);
                }
            });
        }
    }

    /** Sends a message again, or fetches a voice again, once the member agrees. */
    private void redo(final ChatMsgBean bean) {
        final boolean download = bean.getDirection() == 0;
        CustomAlertDialog dialog = new CustomAlertDialog(mContext) {
            @Override
            public void onRightBtnClick() {
                AmrManager manager = AmrManager.getManager(mContext);
                boolean android = mHolder != null && App.isAndroidDevice(mHolder.getDevicetype());
                if (download) {
                    manager.removeDownloadTask(bean.getUrl());
                    manager.download(bean);
                } else if (bean.getMsgType() == 1 || bean.getMsgType() == 3) {
                    bean.setMsg(mMobile + "_" + CommonUtils.time2Date(bean.getMsgTime(), "yyMMddHHmmss") + ".amr");
                    manager.uploadAmr(bean, android, true);
                } else {
                    manager.uploadExpre(bean, android, true);
                }
            }
        };
        dialog.setCusTitle(download ? R.string.dialog_download_title : R.string.dialog_send_message)
                .setLeftBtnText(R.string.cancel)
                .setRightBtnText(download ? R.string.dialog_download_message : R.string.dialog_sure);
        dialog.show();
    }

    private void showDeleteDialog(final ChatMsgBean bean) {
        CustomAlertDialog dialog = new CustomAlertDialog(mContext) {
            @Override
            public void onRightBtnClick() {
                if (AmrManager.getManager(mContext).deleteMessage(mUserId, mHolderId, bean.getMsgTime())) {
                    if (bean.getMessageId() != null && bean.getMessageId().equals(mPlayingId)) {
                        stopPlayVoice();
                    }
                    if (bean.getPath() != null) {
                        new File(bean.getPath()).delete();
                    }
                    if (mUpdateListListener != null) {
                        mUpdateListListener.onUpdateList();
                    }
                    Toast.makeText(mContext, R.string.sccg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        dialog.setCusTitle(R.string.confirm_Delete).setLeftBtnText(R.string.cancel).setRightBtnText(R.string.sos_number_delete);
        dialog.show();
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
            registerListener();
            if (bean.getDirection() == 0 && bean.getState() == 3) {
                AmrManager.getManager(mContext).updateMessageStateById(mUserId, mHolderId, bean.getId(), 2);
                // the main screen counts the voices not yet heard again
                mContext.sendBroadcast(new Intent("action_tab_new").addCategory("com.brasavel.capsule"));
            }
        } catch (Exception e) {
            stopPlayVoice();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null;
    }

    /** Also stops listening to the sensor and gives the sound back to the loudspeaker. */
    public void stopPlayVoice() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            toLoudspeaker();
        }
        mPlayingId = null;
        mSensorManager.unregisterListener(this);
    }

    public void release() {
        stopPlayVoice();
    }
}
