/*
 * Binds chat messages to RecyclerView rows, choosing the background, avatar, text, sticker, voice
 * or alert layout from each message's type and direction, and handles taps on a row's content,
 * progress and failure views. One MediaPlayer plays one voice message at a time. The tapped row's
 * holder, message id, path and position are kept in fields so the icon animation, the completion
 * callback and stop requests all act on the same row. While a clip plays, a proximity sensor
 * listener switches output between speaker and earpiece and holds a screen-off wake lock when
 * something is near. The owner must set the touch listener before rows are bound and call release
 * when finished with the player.
 */
package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lidroid.xutils.util.LogUtils;
import com.recyclerloadandrefresh.library.CommonRecyclerAdapter;
import com.recyclerloadandrefresh.library.MultiTypeSupport;
import com.recyclerloadandrefresh.library.ViewHolder;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.ui.map.PushMsgDetailMapActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.CustomAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own MediaPlayer prepared and completion listener and as its own sensor listener, so
 * every playback callback works on the fields below.
 */
public class ChatAdapter extends CommonRecyclerAdapter<ChatMsgBean> implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        SensorEventListener {
    /**
     * Supplies the touch listener attached to every bound row; convert fetches it on each bind, so
     * an implementation must be registered through setTouchListener first.
     */
    interface GetTouchListener {
        View.OnTouchListener getListener();
    }

    // 播放状态控制
    enum PlayerState {
        /**
         * stopPlayVoice and onSensorChanged act on the player only while the state is PLAYING;
         * playVoice sets it and stop or completion return it to IDLE.
         */
        IDLE, PLAYING, ERROR
    }

    /**
     * Preference key under which the computed width factor is cached, so later adapters reuse it
     * instead of measuring the screen again.
     */
    private static final String WIGHT_FACTOR = "wight_factor";
    private GetTouchListener mGetTouchListener;

    /**
     * Pixels per width unit from getWightFactor; the minimum and maximum widths are 20 and 55 of
     * these units.
     */
    private int mWightFactor;
    private int mMinViewWight;
    private int mMaxViewWight;
    /**
     * Device holder whose type, sex and avatar pick default avatars and the retry upload flag; the
     * rendering code falls back to avatar_2_def and an empty avatar URL when it is null.
     */
    private HolderBean mHolderbean;

    /**
     * Created lazily by initPlayer and set to null by release; playVoice calls initPlayer again,
     * so a released adapter can still play.
     */
    private MediaPlayer mPlayer;
    private PlayerState mPlayState;

    private Handler mHandler;
    /**
     * Shared playback state: the row holder, message id, file path and adapter position of the
     * clip being played. playVoice reads all four, and stopPlayVoice and onCompletion clear them
     * so a later tap starts fresh.
     */
    private ViewHolder mCurrentViewHolder;
    private String mCurrentPath;
    private String mCurrentMsgId;
    private int mCurrentPosition;

    AudioManager audioManager; // 音频管理器
    SensorManager _sensorManager; // 传感器管理器
    /**
     * Proximity sensor that drives the speaker and earpiece switch in onSensorChanged; it is
     * looked up once in initPlayer.
     */
    Sensor mProximiny = null;

    private Context mContext;
    private String mUserId;
    private String mFriendId;
    private String mMobile;

    /**
     * Single-layout constructor; both constructors finish in initData, which also starts loading
     * this friend's messages.
     */
    public ChatAdapter(Context context, int layoutId, String user, String friend, String mobile,
                       List<ChatMsgBean> data, HolderBean holderBean) {
        super(context, layoutId, data);
        initData(context, user, friend, mobile, holderBean);
    }

    /**
     * Multi-type constructor, where typeSupport chooses a layout for each message.
     */
    public ChatAdapter(Context context, MultiTypeSupport<ChatMsgBean> typeSupport, String user, String friend, String mobile,
                       List<ChatMsgBean> data, HolderBean holderBean) {
        super(context, typeSupport, data);
        initData(context, user, friend, mobile, holderBean);
    }

    public void setTouchListener(GetTouchListener listener) {
        mGetTouchListener = listener;
    }

    /**
     * Order matters here: mContext must be set before getWightFactor and initPlayer, which read it
     * for preferences and system services.
     */
    private void initData(Context context, String user, String friend, String mobile,
                          HolderBean holderBean) {
        this.mContext = context;
        mUserId = user;
        mFriendId = friend;
        mMobile = mobile;
        mHolderbean = holderBean;
        mHandler = new Handler(Looper.getMainLooper());
        mPlayState = PlayerState.IDLE;
        // Example: a factor of 12 gives a minimum of 240 px and a maximum of 660 px.
        mWightFactor = getWightFactor();
        mMinViewWight = 20 * mWightFactor;
        mMaxViewWight = 55 * mWightFactor;
        initPlayer();

        // 获取聊天数据
        if (App.hasMsg(holderBean.getDevicetype())) {
            // Loads the conversation with this friend through AmrManager; App.hasMsg on the
            // holder's device type picks which of the two loaders runs.
            AmrManager.getManager(context).getChatMsgList(friend);
        } else {
            AmrManager.getManager(context).getChatMsgList2(friend);
        }

    }

    /**
     * Returns the cached factor, computing and storing it on first use. A stored 0 counts as
     * missing, so a screen whose computed factor is 0 is measured again each time.
     */
    private int getWightFactor() {
        int factor = App.getSharedPrefs(mContext).getInt(WIGHT_FACTOR, 0);
        if (factor == 0) {
            factor = calculateWightFactor();
            App.getSharedPrefs(mContext).edit().putInt(WIGHT_FACTOR, factor).apply();
        }
        return factor;
    }

    /**
     * Splits the screen width left after 35 dp of spacing and a 70 dp view into 60 whole units.
     * Example: 1080 px wide at density 3 gives (1080 - 105 - 210) / 60 = 765 / 60 = 12.
     */
    private int calculateWightFactor() {
        int screenWight = ScreenUtils.getScreenWidth(mContext);
        int space = ScreenUtils.dpToPxInt(mContext, 35);
        int viewWight = ScreenUtils.dpToPxInt(mContext, 70);
        return (screenWight - space - viewWight) / 60;
    }

    /**
     * Binds one row. It wires taps and long presses on the content, progress and failure views,
     * re-attaches the playback animation if this row is the one playing, fills the row by type,
     * and then decides whether to show a timestamp.
     */
    @Override
    public void convert(final ViewHolder holder, final ChatMsgBean o, final int position,
                        int viewType) {
        int[] resids = {R.id.item_chat_fail, R.id.item_chat_progress, R.id.msgContent};
        holder.setOnClickListener(resids, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerItemOnClick(v, o, position, holder);
            }
        });
        // A long press on any of the three views asks to delete the message; returning true
        // consumes the event so it does not also count as a click.
        holder.setOnLongClickListener(resids, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(o);
                return true;
            }
        });
        // Throws if setTouchListener has not been called, because the listener is fetched on every
        // bind.
        holder.setItemOnTouchListener(mGetTouchListener.getListener());

        // 滚动之后如果还要继续播放
        if (mCurrentMsgId != null && mCurrentMsgId.equals(o.getMessageId())
                && (o.getMsgType() == 1 || o.getMsgType() == 3)) {
            // Rows are recycled while scrolling, so the playing message may now sit in a different
            // holder; pointing mCurrentViewHolder at it lets mRunnable and onCompletion keep
            // updating the visible icon.
            holder.setImageLevel(R.id.item_chat_img_voice, 1);
            mCurrentViewHolder = holder;
        }

        handlerItemViewByType(o, holder);

        // 间隔2分钟显示时间
        boolean needTime = false;
        // A timestamp appears when at least two whole minutes passed since the previous item.
        // Example: 150000 ms apart gives 150000 / 1000 / 60 = 2 and the time is shown; 119999 ms
        // gives 1 and it is hidden. Position 0 has no predecessor and relies on the id check
        // below.
        if (position > 0) {
            ChatMsgBean msgBean = getItemData(position - 1);
            long lastTimeLeft = o.getMsgTime() - msgBean.getMsgTime();
            long elapsedMinute = lastTimeLeft / 1000 / 60;
            if (elapsedMinute >= 2) {
                needTime = true;
            } else {
                needTime = false;
            }
        }
        // A row whose id is 1 always shows its time, as do rows flagged above; all others hide the
        // label so recycled views do not keep an old time.
        if (o.getId() == 1 || needTime) {
            holder.setViewVisibility(R.id.item_chat_tv_time, View.VISIBLE);
            holder.setText(R.id.item_chat_tv_time, CommonUtils.formatDate(mContext, o.getMsgTime()));
        } else {
            holder.setViewVisibility(R.id.item_chat_tv_time, View.GONE);
        }
    }

    /**
     * Dispatches a tap by the id of the view touched, and for the content view also by message
     * type.
     */
    private void handlerItemOnClick(View v, final ChatMsgBean data, final int position,
                                    final ViewHolder holder) {
        switch (v.getId()) {
            case R.id.msgContent:
                switch (data.getMsgType()) {
                    case 3:
                    case 1:
                        // For voice types, states 0 and 4 are moved to 1 and 6 in storage and in
                        // memory instead of playing; any other state plays or stops the clip.
                        if (data.getState() == 0) {
                            AmrManager.getManager(mContext).updateMessageStateById(
                                    mUserId, mFriendId, data.getMessageId(), 1);
                            data.setState(1);
                            notifyDataSetChanged();
                        } else if (data.getState() == 4) {
                            AmrManager.getManager(mContext).updateMessageStateById(
                                    mUserId, mFriendId, data.getId(), 6);
                            data.setState(6);
                            notifyDataSetChanged();
                        } else {
                            // Tapping the message already playing stops it without restarting, so
                            // the content view acts as a play/stop toggle. Tapping another
                            // message, or any message when nothing is tracked, plays the new one
                            // after stopping the old.
                            boolean needPaly = false;
                            if (mCurrentViewHolder != null
                                    && !TextUtils.isEmpty(mCurrentMsgId)) {
                                if (!mCurrentMsgId.equals(data.getMessageId())) { // 正在播放,并且点击了其他item，则需要播放点击事件下的语音
                                    needPaly = true;
                                }
                            } else { // 当前没有播放
                                needPaly = true;
                            }

                            // The previous clip is stopped before the tracking fields are
                            // overwritten, because stopPlayVoice clears those fields.
                            if (mPlayer != null && mPlayer.isPlaying()) { // 正在播放上一条语音
                                stopPlayVoice();
                            }

                            if (needPaly) {
                                mCurrentViewHolder = holder;
                                mCurrentMsgId = data.getMessageId();
                                mCurrentPath = data.getPath();
                                mCurrentPosition = position;
                                playVoice();
                            }

                        }
                        break;
                    case 8:
                    case 10:
                    case 4:
                        // 跳转到map界面
                        PushMessageData pushMessageData = new PushMessageData();
                        // Builds the map screen's payload from the message detail; mFriendId must
                        // be a decimal number for Long.parseLong. Message types 4, 10 and 8 are
                        // passed on as types 14, 26 and 12.
                        pushMessageData.setHolderId(Long.parseLong(mFriendId));
                        pushMessageData.setLatitude(data.getDetail().getLatitude() + "");
                        pushMessageData.setLongitude(data.getDetail().getLongitude() + "");
                        pushMessageData.setAddress(data.getDetail().getAddress());
                        pushMessageData.setDate(CommonUtils.time2Date(data.getDetail().getReportTime(), "yyyy-MM-dd HH:mm:ss"));
                        if (data.getMsgType() == 4) {
                            pushMessageData.setType(14);
                        } else if (data.getMsgType() == 10) {
                            pushMessageData.setType(26);
                        } else {
                            pushMessageData.setType(12);
                        }
                        Intent intent = new Intent(mContext, PushMsgDetailMapActivity.class);
                        intent.putExtra("messagedata", pushMessageData);
                        mContext.startActivity(intent);
                        break;
                    case 6:
                        // Type 6 opens the image path in a full-screen viewer dialog.
                        ViewLagerImage dialog = new ViewLagerImage(mContext, R.style.Dialog_Fullscreen, data.getPath());
                        dialog.show();
                        break;
                }
                break;
            case R.id.item_chat_progress:
                // Tapping the progress view applies the same state changes as tapping voice
                // content, 0 to 1 and 4 to 6; other states are ignored.
                if (data.getState() == 0) {
                    AmrManager.getManager(mContext).updateMessageStateById(
                            mUserId, mFriendId, data.getMessageId(), 1);
                    data.setState(1);
                    notifyDataSetChanged();
                } else if (data.getState() == 4) {
                    AmrManager.getManager(mContext).updateMessageStateById(
                            mUserId, mFriendId, data.getId(), 6);
                    data.setState(6);
                    notifyDataSetChanged();
                }
                break;
            case R.id.item_chat_fail:
                // The failure icon offers a retry whose dialog text depends on direction:
                // direction 0 uses the download strings, direction 1 the send strings.
                if (data.getDirection() == 0) {
                    redo(v, R.string.dialog_download_title, R.string.dialog_download_message, data, holder);
                } else {
                    redo(v, R.string.dialog_send_message, R.string.dialog_sure, data, holder);
                }
                break;
        }
    }

    /**
     * Fills a row for the message type, then sets the avatar and the progress and failure
     * indicators from direction and state. Holders are reused, so each branch sets the visibility,
     * background and text it depends on.
     */
    private void handlerItemViewByType(ChatMsgBean bean, ViewHolder holder) {
        // Hides the unread flag on direction-0 voice rows first; the voice branch below shows it
        // again only for state 3.
        if (bean.getDirection() == 0 && (bean.getMsgType() == 1 || bean.getMsgType() == 3)) {
            holder.setViewVisibility(R.id.ivUnreadFlag, View.GONE);
        }
        switch (bean.getMsgType()) {
            case 0:// 普通的文字消息
            case 11:
            case 12:
            case 13:
                // Text rows share views with voice rows, so direction-1 rows hide the voice icon
                // and the length label.
                if (bean.getDirection() == 1) {
                    holder.setViewVisibility(R.id.item_chat_img_voice, View.INVISIBLE);
                    holder.setViewVisibility(R.id.item_chat_tv_amr_length, View.INVISIBLE);
                }
                holder.setBackgroundResource(R.id.msgContent, bean.getDirection() == 1 ? R.drawable.bg_item_chat_out : R.drawable.bg_item_chat_in);
                holder.setPadding(R.id.msgContent, 0, 0, 0, 0);
                holder.setViewVisibility(R.id.tv_chat_message_text, View.VISIBLE);
                holder.setText(R.id.tv_chat_message_text, bean.getMsg());
                holder.setTextColor(R.id.tv_chat_message_text, mContext.getResources().getColor(R.color.black));
                break;
            case 3:
            case 1:
                holder.setViewVisibility(R.id.item_chat_tv_amr_length, View.VISIBLE);
                holder.setViewVisibility(R.id.item_chat_img_voice, View.VISIBLE);
                holder.setBackgroundResource(R.id.msgContent, bean.getDirection() == 1 ? R.drawable.bg_item_chat_out : R.drawable.bg_item_chat_in);
                holder.setImagetSrc(R.id.item_chat_img_voice, bean.getDirection() == 1 ? R.drawable.image_level_chat_right : R.drawable.image_level_chat_left);
                // The bubble widens with the clip length (see resetMsgLayoutByLength), and the
                // length label is shown only in states 2, 3 and 5.
                resetMsgLayoutByLength(R.id.msgContent, bean.getLength(), holder);
                holder.setText(R.id.item_chat_tv_amr_length, convertAmrLength(bean.getLength()));
                int lengthVisibility = bean.getState() == 3 || bean.getState() == 2 || bean.getState() == 5 ? View.VISIBLE : View.GONE;
                holder.setViewVisibility(R.id.item_chat_tv_amr_length, lengthVisibility);
                if (bean.getDirection() == 0) {
                    // The flag shown here for state 3 is what playVoice checks before moving the
                    // message to state 2.
                    holder.setViewVisibility(R.id.ivUnreadFlag, bean.getState() == 3 ? View.VISIBLE : View.GONE);
                }
                if (bean.getDirection() == 1) {
                    holder.setViewVisibility(R.id.tv_chat_message_text, View.INVISIBLE);
                }
                break;

            case 6:
                holder.setBackgroundResource(R.id.msgContent, R.color.transparent);
                // Loads the picture as a bitmap through GlideUtil, with icon_image_load_failed
                // passed as the error image.
                holder.setImageByUrl(R.id.item_chat_pic, new ViewHolder.HolderImageLoader(bean.getPath()) {
                    @Override
                    public void displayImage(Context content, final ImageView view, String path) {
                        GlideUtil.loadImageAsBitmap(mContext, path, view, R.drawable.icon_image_load_failed, new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                view.setImageBitmap(resource);
                            }
                        });

                    }
                });
                break;
            case 4:
            case 10:
            case 8:
                holder.setBackgroundResource(R.id.msgContent, R.drawable.bg_item_chat_in_red);
                holder.setTextColor(R.id.tv_chat_message_text, mContext.getResources().getColor(R.color.white));
                // Alert types get a red bubble, white text and an icon placed before the address
                // (see the two-argument spannableString).
                holder.setText(R.id.tv_chat_message_text, spannableString(bean.getMsgType(), bean.getDetail()
                        .getAddress()), TextView.BufferType.SPANNABLE);
                break;
            case 2:
                holder.setBackgroundResource(R.id.msgContent, R.color.transparent);
                // The sticker number in msg is one-based, so "3" selects sticker_1_list[2]. msg
                // must parse as an integer that lands inside the list, or parsing or indexing
                // throws.
                int msgNum = Integer.parseInt(bean.getMsg()) - 1;

                holder.setImagetSrc(R.id.item_chat_img_expre, ChatDatabase.sticker_1_list[msgNum]);
                break;
            case 5:
                holder.setBackgroundResource(R.id.msgContent, R.color.transparent);
                // Numbers in the second sticker set start at 201, so "203" selects
                // sticker_2_list[2].
                int newNum = Integer.parseInt(bean.getMsg()) - 201;
                holder.setImagetSrc(R.id.item_chat_img_expre, ChatDatabase.sticker_2_list[newNum]);
                break;
            case 7:
                if (bean.getDirection() == 1) {
                    holder.setViewVisibility(R.id.item_chat_img_voice, View.INVISIBLE);
                    holder.setViewVisibility(R.id.item_chat_tv_amr_length, View.INVISIBLE);
                }
                // Emoji rows drop any fixed width left by a voice binding and render the codes in
                // msg as images.
                clearLayout(R.id.msgContent, holder);
                holder.setBackgroundResource(R.id.msgContent, R.color.transparent);
                holder.setViewVisibility(R.id.tv_chat_message_text, View.VISIBLE);
                holder.setText(R.id.tv_chat_message_text, spannableString(bean.getMsg()), TextView.BufferType.SPANNABLE);
                break;
            case 20:
                holder.setTextColor(R.id.tv_chat_message_text, mContext.getResources().getColor(R.color.black));
                holder.setBackgroundResource(R.id.msgContent, R.drawable.bg_item_chat_in);
                holder.setPadding(R.id.msgContent, 0, 0, 0, 0);
                // Type 20 shows title and content on two lines when both exist, the content alone
                // when only it exists, and msg otherwise.
                String msg = bean.getMsg();
                String title = bean.getDetail().getTitle();
                String msgStr = bean.getDetail().getContent();
                if (!StringUtil.isEmpty(title) && !StringUtil.isEmpty(msgStr)) {
                    holder.setText(R.id.tv_chat_message_text, title + "\n" + msgStr);
                } else if (!StringUtil.isEmpty(msgStr)) {
                    holder.setText(R.id.tv_chat_message_text, msgStr);
                } else {
                    holder.setText(R.id.tv_chat_message_text, msg);
                }
                break;
        }
        // Both indicators are hidden first, so states not listed in the switches below show
        // neither.
        holder.setViewVisibility(R.id.item_chat_fail, View.INVISIBLE);
        holder.setViewVisibility(R.id.item_chat_progress, View.INVISIBLE);
        if (bean.getDirection() == 1) {
            // Direction-1 rows show the signed-in user's avatar, with a default chosen from the
            // holder's device type.
            final int def ;
            if (mHolderbean != null ) {
                if (App.isBabyK7(mHolderbean.getDevicetype())) {
                    def = R.drawable.avatar_2_def;
                } else {
                    def = R.drawable.avatar_1_def;
                }

            } else {
                def = R.drawable.avatar_2_def;
            }
            holder.setImageByUrl(R.id.item_chat_img_head, new ViewHolder.HolderImageLoader(
                    App.getUser(mContext).getAvatar()) {
                @Override
                public void displayImage(Context content, ImageView view, String path) {
                    GlideUtil.showImage(mContext, path, view, def);
                }
            });
            // Direction 1: state 4 shows progress, state 6 shows the failure icon, state 5 shows
            // neither.
            switch (bean.getState()) {
                case 4:
                    holder.setViewVisibility(R.id.item_chat_fail, View.INVISIBLE);
                    holder.setViewVisibility(R.id.item_chat_progress, View.VISIBLE);
                    break;
                case 5:
                    holder.setViewVisibility(R.id.item_chat_fail, View.INVISIBLE);
                    holder.setViewVisibility(R.id.item_chat_progress, View.INVISIBLE);
                    break;
                case 6:
                    holder.setViewVisibility(R.id.item_chat_fail, View.VISIBLE);
                    holder.setViewVisibility(R.id.item_chat_progress, View.INVISIBLE);
                    break;
            }
        } else {
            // Direction-0 rows show the holder's avatar. When App.isBabyK7 is false, the default
            // depends on sex, with a neutral image when sex is unset.
            final int def ;
            if (mHolderbean != null) {
                if (App.isBabyK7(mHolderbean.getDevicetype())) {
                    def = R.drawable.avatar_2_def;
                } else {
                    if (mHolderbean.getSex() == null) {
                        def = R.drawable.avatar_1_def;
                    } else if (mHolderbean.isBoy()) {
                        def = R.drawable.avatar_1_holder_boy;
                    } else {
                        def = R.drawable.avatar_1_holder_girl;
                    }
                }
            } else {
                def = R.drawable.avatar_2_def;
            }
            final String avatarUrl ;
            if (mHolderbean != null) {
                avatarUrl = mHolderbean.getFullAvatar();
            } else {
                avatarUrl = "";
            }
            holder.setImageByUrl(R.id.item_chat_img_head, new ViewHolder.HolderImageLoader(
                    avatarUrl) {
                @Override
                public void displayImage(Context content, ImageView view, String path) {
                    GlideUtil.showImage(mContext, path, view, def);
                }
            });
            // Direction 0: state 0 shows progress, state 1 shows the failure icon, states 2 and 3
            // show neither.
            switch (bean.getState()) {
                case 0:
                    holder.setViewVisibility(R.id.item_chat_fail, View.INVISIBLE);
                    holder.setViewVisibility(R.id.item_chat_progress, View.VISIBLE);
                    break;
                case 2:
                case 3:
                    holder.setViewVisibility(R.id.item_chat_fail, View.INVISIBLE);
                    holder.setViewVisibility(R.id.item_chat_progress, View.INVISIBLE);
                    break;
                case 1:
                    holder.setViewVisibility(R.id.item_chat_fail, View.VISIBLE);
                    holder.setViewVisibility(R.id.item_chat_progress, View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * 语音长度格式化显示
     */
    private String convertAmrLength(int voiceLength) {
        // Lengths above 60 seconds are split into minutes and seconds, so 75 gives 1′15″. A length
        // of 60 stays 60″ because the test is strictly greater.
        return voiceLength > 60 ? String.format("%s′%s″",
                voiceLength / 60, voiceLength % 60)
                : String.format("%s″", voiceLength);
    }

    /**
     * 初始化播放设备和相关服务
     */
    private void initPlayer() {
        // Each resource is created only if missing, so this runs from initData and again before
        // every playback, recreating the player after release.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            // The adapter receives prepare and completion callbacks, so playback continues in
            // onPrepared and is cleaned up in onCompletion.
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnPreparedListener(this);
        }
        if (audioManager == null) {
            audioManager = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
        }

        if (_sensorManager == null) {
            _sensorManager = (SensorManager) mContext
                    .getSystemService(Context.SENSOR_SERVICE);
        }

        if (mProximiny == null) {
            mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }

        if (myPowerManager == null) {
            myPowerManager = (PowerManager) mContext
                    .getSystemService(Context.POWER_SERVICE);
        }
        if (wakeLock == null) {
            // The proximity wake lock turns the screen off while the sensor reports something
            // near. It is acquired in onSensorChanged and released there or in unRegisterListener.
            wakeLock = myPowerManager.newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "TAG");
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Natural end of a clip: resets the player for reuse, stops the animation, leaves the icon
        // at level 1, clears the tracked message so the next tap on it plays again, and returns
        // audio to the speaker.
        mPlayState = PlayerState.IDLE;
        mp.reset();
        mHandler.removeCallbacks(mRunnable);
        if (mCurrentViewHolder != null) {
            mCurrentViewHolder.setImageLevel(R.id.item_chat_img_voice, 1);
            mCurrentViewHolder = null;
            mCurrentPath = null;
            mCurrentMsgId = null;
        }
        unRegisterListener();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs after prepareAsync in playVoice or rePlayVoice; posting the animation only now
        // keeps it from running before the audio begins.
        mp.start();
        mHandler.post(mRunnable);
    }

    /**
     * Animates the voice icon by cycling its drawable level 1, 2, 1, and so on every 300 ms. A
     * level of 0 becomes 1. It reschedules itself only while the player reports playing, so it
     * stops on its own once playback ends.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (mCurrentViewHolder != null) {
                int i = mCurrentViewHolder.getImageDrawable(R.id.item_chat_img_voice)
                        .getLevel();
                i++;
                if (i > 2) {
                    i = 1;
                }
                mCurrentViewHolder.setImageLevel(R.id.item_chat_img_voice, i);
            }
            if (mPlayer != null && mPlayer.isPlaying()) {
                mHandler.postDelayed(this, 300);
            }
        }
    };

    /**
     * 根据语音的长度调整宽度
     */
    private void resetMsgLayoutByLength(int resid, int length, ViewHolder hodler) {
        // Width is 60 dp plus 2 dp per second of audio, so a 10-second clip gives 80 dp; height is
        // fixed at 50 dp. The view's parent must be a RelativeLayout for the cast.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hodler
                .getLayoutParams(resid);
        int wight = CommonUtils.dip2px(mContext, 60 + 2 * length);
        params.width = wight;
        params.height = CommonUtils.dip2px(mContext, 50);
        hodler.setLayoutParams(resid, params);
    }

    /**
     * Restores wrap-content width after a voice binding fixed it; the height set by
     * resetMsgLayoutByLength is left unchanged.
     */
    private void clearLayout(int resid, ViewHolder hodler) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hodler
                .getLayoutParams(resid);
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        hodler.setLayoutParams(resid, params);
    }

    /**
     * 为提醒消息添加图标
     */
    private CharSequence spannableString(int msgType, String msg) {
        // Picks an icon for types 4, 8 and 10; any other type returns msg unchanged.
        int res = 0;
        switch (msgType) {
            case 4:
                res = R.drawable.chat_sos;
                break;
            case 8:
                res = R.drawable.chat_out_safe_zone;
                break;
            case 10:
                res = R.drawable.chat_power_off;
                break;
            default:
                break;
        }
        CharSequence sequence;
        if (res == 0) {
            sequence = msg;
        } else {
            // A leading space is added and then covered by a 30 dp square icon, so the address
            // text itself stays visible. Example: "Park" becomes " Park" with the icon spanning
            // index 0 to 1.
            String s = " " + msg;
            SpannableString string = new SpannableString(s);
            sequence = string;
            Drawable drawable = mContext.getResources().getDrawable(res);
            drawable.setBounds(0, 0, CommonUtils.dip2px(mContext, 30),
                    CommonUtils.dip2px(mContext, 30));
            VerticalImageSpan span = new VerticalImageSpan(drawable);
            string.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sequence;
    }

    /**
     * 解析表情
     */
    private CharSequence spannableString(String msg) {
        // Every code must be followed by a comma to match the pattern, so a trailing comma is
        // added to catch the last code.
        if (!msg.endsWith(",")) {
            msg = msg + ",";
        }
        SpannableString sps = new SpannableString(msg);
        // Each three-digit code followed by a comma maps to emoji_list[code - 101]. Example:
        // "105,106" becomes "105,106,", and spans cover "105," with emoji_list[4] and "106," with
        // emoji_list[5]. Codes outside the list, or entries below 0, stay as text.
        Pattern p = Pattern.compile("[0-9]{3},");
        Matcher mat = p.matcher(msg);
        while (mat.find()) {
            String exp = mat.group().replace(",", "");
            int index = Integer.valueOf(exp) - 101;
            if (index > -1 && index < ChatDatabase.emoji_list.length) {
                int res = ChatDatabase.emoji_list[index];
                if (res >= 0) {
                    Drawable drawable = mContext.getResources().getDrawable(res);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                    VerticalImageSpan span = new VerticalImageSpan(drawable);
                    int start = mat.start();
                    int end = mat.end();
                    sps.setSpan(span, start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return sps;
    }

    /**
     * 释放播放器
     */
    public void release() {
        // Stops any clip and frees the player; a later playVoice builds a new one through
        // initPlayer.
        stopPlayVoice();
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void playVoice() {
        // Needs a holder, message id and path to be recorded first, as handlerItemOnClick does
        // before calling this.
        if (mCurrentViewHolder != null && !TextUtils.isEmpty(mCurrentMsgId) && !TextUtils.isEmpty(mCurrentPath)) {
            initPlayer();
            // The proximity listener stays registered for the length of the clip and is removed by
            // stopPlayVoice or onCompletion.
            registerListener();
            mPlayer.reset();
            try {
                // Playing a direction-0 clip whose unread flag is visible records it as state 2 in
                // storage and in memory, hides the flag, and broadcasts action_tab_new in the
                // app's category.
                if (getItemData(mCurrentPosition).getDirection() == 0 && mCurrentViewHolder.getViewVisibility(R.id.ivUnreadFlag) == View.VISIBLE) {
                    AmrManager.getManager(mContext).updateMessageStateById(mUserId, mFriendId, mCurrentMsgId, 2);
                    getItemData(mCurrentPosition).setState(2);
                    mCurrentViewHolder.setViewVisibility(R.id.ivUnreadFlag, View.GONE);
                    Intent intent = new Intent("action_tab_new");
                    mContext.sendBroadcast(intent.addCategory("com.brasavel.capsule"));
                }
                // The state becomes PLAYING before preparation finishes, so a stop during
                // preparation still stops and resets the player.
                mPlayState = PlayerState.PLAYING;
                mPlayer.setDataSource(mCurrentPath);
                mPlayer.prepareAsync();
            } catch (IOException e) {
                // A failure to set the data source is logged, and stopPlayVoice undoes the
                // listener and tracking state.
                LogUtils.e("play error:" + e.getMessage());
                stopPlayVoice();
            }
        }
    }

    private void rePlayVoice() {
        // Restarts the current clip from the beginning after the sensor moves output to the
        // earpiece; the animation is removed here and posted again by onPrepared.
        if (mCurrentViewHolder != null && !"".equals(mCurrentPath)) {
            mHandler.removeCallbacks(mRunnable);
            mPlayer.stop();
            mPlayer.reset();
            try {
                mPlayer.setDataSource(mCurrentPath);
                mPlayer.prepareAsync();
            } catch (IOException e) {
                LogUtils.e("play error:" + e.getMessage());
                stopPlayVoice();
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayVoice() {
        // Always removes the sensor listener and the animation, but touches the player only when
        // it is PLAYING; the tracking fields are cleared in either case.
        unRegisterListener();
        mHandler.removeCallbacks(mRunnable);
        if (mPlayer != null && mPlayState == PlayerState.PLAYING) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayState = PlayerState.IDLE;
            if (!TextUtils.isEmpty(mCurrentMsgId) && mCurrentViewHolder != null) {
                // The icon is reset to level 1 so the row does not keep a mid-animation frame.
                mCurrentViewHolder.setImageLevel(R.id.item_chat_img_voice, 1);
                mCurrentViewHolder = null;
            }
        }
        mCurrentPath = null;
        mCurrentMsgId = null;
        mCurrentViewHolder = null;
    }

    PowerManager myPowerManager;

    PowerManager.WakeLock wakeLock;

    /**
     * 传感器注销
     */
    public void unRegisterListener() {
        // Returns audio to normal speaker output, stops proximity updates and frees the wake lock;
        // with reference counting off, one release frees the lock however many times it was
        // acquired.
        if (null != audioManager) {
            audioManager.setMode(AudioManager.MODE_NORMAL); // 扬声器播放
            audioManager.setSpeakerphoneOn(true);
        }

        if (null != _sensorManager) {
            _sensorManager.unregisterListener(this);
        }

        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
    }

    public void registerListener() {
        // Proximity readings arrive at the normal sensor rate while a clip plays.
        if (null != _sensorManager) {
            _sensorManager.registerListener(this, mProximiny,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Last proximity reading, in the sensor's own units.
     */
    float f_proximiny = 0.0f;

    @Override
    public void onSensorChanged(SensorEvent event) {
        f_proximiny = event.values[0];
        // Readings are ignored unless a clip is playing. A reading at or above the sensor's
        // maximum range counts as far: output goes to the speaker and the screen-off lock is
        // released. Anything closer switches to the earpiece, restarts the clip from its start,
        // and takes the lock so the screen turns off.
        if (mPlayer != null && mPlayState == PlayerState.PLAYING) {
            if (f_proximiny >= mProximiny.getMaximumRange()) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
                LogUtils.e("扬声器播放");
                if (wakeLock.isHeld()) {
                    wakeLock.setReferenceCounted(false);
                    wakeLock.release();
                }
            } else {
                // 底下这句话为切换到听筒模式
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
                LogUtils.e("听筒播放");
                rePlayVoice();
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            }
        }


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Confirms and retries a failed transfer, then shows the progress view and hides the failure
     * icon. Direction 0 cancels any pending download for the URL and downloads again. Direction 1
     * re-uploads types 2, 7, 5 and 0 through uploadExpre, and anything else as a file named from
     * mMobile and the message time in yyMMddHHmmss with an .amr suffix.
     */
    private void redo(final View v, int title, int confirmMsg, final ChatMsgBean msgBean, final ViewHolder holder) {
        CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext) {
            @Override
            public void onRightBtnClick() {
                // The upload flag comes from the holder's device type, so mHolderbean must be set
                // before a retry is confirmed.
                boolean flag = App.isAndroidDevice(mHolderbean.getDevicetype());
                if (msgBean.getDirection() == 0) { // 下载消息

                    AmrManager.getManager(ChatAdapter.this.mContext).removeDownloadTask(msgBean.getUrl());
                    AmrManager.getManager(ChatAdapter.this.mContext).download(msgBean);
                } else { // 上传消息
                    if (msgBean.getMsgType() == 2 || msgBean.getMsgType() == 7 || msgBean.getMsgType() == 5 || msgBean.getMsgType() == 0) {
                        AmrManager.getManager(ChatAdapter.this.mContext).uploadExpre(msgBean, flag, true);
                    } else {
                        String msg = mMobile + "_" + CommonUtils.time2Date(msgBean.getMsgTime(), "yyMMddHHmmss") + ".amr";
                        msgBean.setMsg(msg);
                        AmrManager.getManager(ChatAdapter.this.mContext).uploadAmr(msgBean, flag, true);
                    }
                }
                holder.setViewVisibility(R.id.item_chat_progress,View.VISIBLE);
                v.setVisibility(View.GONE);

            }
        };
        confirmDialog.setCusTitle(title).setLeftBtnText(R.string.cancel)
                .setRightBtnText(confirmMsg);
        confirmDialog.show();
    }

    /**
     * Deletes by message time after confirmation; removing the file, dropping the list entry and
     * showing the toast happen only if storage reports success.
     */
    private void showDeleteDialog(final ChatMsgBean data) {
        CustomAlertDialog deleteDialog = new CustomAlertDialog(mContext) {
            @Override
            public void onRightBtnClick() {
                boolean suc = AmrManager.getManager(ChatAdapter.this.mContext).deleteMessage(
                        mUserId, mFriendId, data.getMsgTime());
                if (suc) {
                    ChatAdapter.this.deleteFile(data.getPath());
                    ChatAdapter.this.removeData(data);
                    ChatAdapter.this.notifyDataSetChanged();
                    Toast.makeText(ChatAdapter.this.mContext, R.string.sccg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        deleteDialog.setCusTitle(R.string.confirm_Delete).setLeftBtnText(R.string.cancel).setRightBtnText(R.string.sos_number_delete);
        deleteDialog.show();
    }

    /**
     * Returns false for an empty path or a missing file, and otherwise the result of File.delete.
     */
    private boolean deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                return file.delete();
            }
        }
        return false;
    }


}
