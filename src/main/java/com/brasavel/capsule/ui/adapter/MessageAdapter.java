/*
 * Shows a list of push messages as rows, choosing for each row an icon, a text and a set of
 * buttons from the message's numeric type and its approval state. Rows that carry a voice
 * recording play it through one shared MediaPlayer, and download it into a local Voice folder
 * first when no copy is cached. The approve, accept, refuse and ignore buttons call SWHttpApi;
 * when the server replies with code "1", updateSystem saves the new state through DBAdapter and in
 * the in-memory entry. A long press shows a delete icon, and tapping it deletes the message on the
 * server, then in the local database, then from the list. The backing list, the player, the
 * current animation, the last cache path and the progress dialog are all fields that every row
 * shares.
 */
package com.brasavel.capsule.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.DeleteReturnBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.push.model.PushMessageData;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.FileApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.ui.PushMsgDetailGoogleMapActivity;
import com.brasavel.capsule.ui.map.PushMsgDetailMapActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.PrefsWrapper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Implements BaseApi.Callback itself so that playRecord can pass the finished download on to this
 * object's onSuccess; the other three callback methods of the interface do nothing here.
 */
public class MessageAdapter extends BaseAdapter implements BaseApi.Callback {

    /**
     * Used to inflate rows, read strings, open DBAdapter and start the map activities from
     * startInfo.
     */
    Context mContext;
    /**
     * The constructor stores the reference it is given, so row actions act on the caller's list:
     * deletes remove entries from it, and approvals and reads change entries in place before the
     * list is refreshed.
     */
    List<PushMessageData> lists;
    /**
     * A single player for the whole list; playRecord resets it before each new source, so starting
     * one row's recording cuts off any recording already playing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Animation of the play icon in the row whose recording was started last; it is stopped before
     * another starts, when playback completes, and in ToastFileEorrer.
     */
    private AnimationDrawable adPlaying;
    /**
     * One progress dialog shared by every network action in the rows.
     */
    ZProgressHUD mDailog;// 提示窗
    /**
     * Used only by the btnAgree success path, which starts MainActivity and then finishes this
     * activity.
     */
    Activity activity;
    /**
     * Points to this same adapter, set in the constructor, so that the handler can call
     * notifyDataSetChanged on it.
     */
    MessageAdapter adapter;
    /**
     * Cache path of the recording from the most recent playRecord call; onSuccess plays this path,
     * and the download callback compares its own path against it.
     */
    String localPath;
    /**
     * Set by each approval button tap and read back in that request's callback to save the new
     * state.
     */
    private PushMessageData currentMsg;

    /**
     * Built with no Looper argument, so it runs on the thread that created the adapter; setAdress
     * hands it to the address lookup in CommonUtils.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message whose what is 1 redraws the whole list; every other value is ignored.
            switch (msg.what) {
                case 1:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }

    };

    /**
     * Creates the player and the dialog right away; context and activity are kept apart, because
     * startInfo starts activities from context while the btnAgree success path uses activity.
     */
    public MessageAdapter(Context context, List<PushMessageData> lists, Activity activity) {
        this.mContext = context;
        mediaPlayer = new MediaPlayer();
        mDailog = new ZProgressHUD(mContext);
        this.activity = activity;
        this.adapter = this;
        this.lists = lists;
    }

    /**
     * Stops the shared player only when it is playing; adPlaying is left running, so the caller
     * must handle the icon animation separately.
     */
    public void stopPlay() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public int getCount() {
        // Reads the live list size, so removals made through lists.remove followed by
        // notifyDataSetChanged shrink the row count.
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not the message id, so ids shift when rows above are removed.
        return position;
    }

    /**
     * Expects time as a date part and a time part joined by one space; it labels the date as today
     * when CommonUtils.getDay returns 0 and as yesterday when it returns 1, and otherwise shows
     * the month and day. When time is null the view is left as it is.
     */
    public void setTextView(TextView tv, String time) {
        if (time != null) {
            // With no space in the string there is only one part, and the text is set to a single
            // blank.
            String times[] = time.split(" ");
            if (times.length > 1) {
                long day = CommonUtils.getDay(times[0]);
                String hoursecend = "";
                // Takes the time up to its last colon, so a value shaped HH:mm:ss becomes HH:mm;
                // the test needs the last colon to be at index 2 or later, so a part with no colon
                // leaves hoursecend empty.
                if (times[1].lastIndexOf(":") - 1 > 0) {
                    hoursecend = times[1].substring(0, times[1].lastIndexOf(":"));
                }
                if (day == 0) {
                    tv.setText(" " + mContext.getString(R.string.home_today) + " " + hoursecend);
                } else if (day == 1) {
                    tv.setText(" " + mContext.getString(R.string.home_yestoday) + " " + hoursecend);
                } else {
                    // For a date part shaped yyyy-MM-dd, the three pieces give the MM and dd
                    // output, MM-dd; a date part with fewer pieces is shown whole.
                    String ryt[] = times[0].split("-");
                    if (ryt.length > 2) {
                        tv.setText(ryt[1] + "-" + ryt[2] + " " + hoursecend);
                    } else {
                        tv.setText(times[0] + " " + hoursecend);
                    }
                }
            } else {
                tv.setText(" ");
            }
        }
    }

    /**
     * An address counts as missing when it is null, empty or the literal text "null". When it is
     * missing, a placeholder is shown and a lookup is started; when it is present, type 20 shows
     * msg and every other type shows the stored address.
     */
    private void setAdress(TextView adressView, int position, int type, String msg) {
        PushMessageData data = lists.get(position);
        if (data.getAddress() == null || data.getAddress().equals("") || data.getAddress().equals("null")) {
            // Type 20 keeps the message text in front of the placeholder and passes msg to the
            // lookup as an extra argument; other types pass no message text.
            if (data.getType() == 20) {
                adressView.setText(msg + mContext.getString(R.string.message_jiexi_adress));
                Log.d("MessageAdapter", "更新地址");
                // The language tag is built as language, dash, country; a locale with language
                // "zh" and country "CN" gives "zh-CN", and a locale without a country gives "zh-".
                Locale l = mContext.getResources().getConfiguration().locale;
                String country = l.getCountry();
                String language = l.getLanguage();
                String lang = language + "-" + country;
                // Hands over the handler, the backing list and the row position along with the
                // coordinates, so the lookup can change this entry and post what 1 to redraw the
                // list.
                CommonUtils.queryPushAddressByPoiInsertoSql(mContext, data.getLatitude(), data.getLongitude(), lang, handler, lists, position, msg);
            } else {
                adressView.setText(R.string.message_jiexi_adress);
                Log.d("MessageAdapter", "更新地址");
                Locale l = mContext.getResources().getConfiguration().locale;
                String country = l.getCountry();
                String language = l.getLanguage();
                String lang = language + "-" + country;
                CommonUtils.queryPushAddressByPoiInsertoSql(mContext, data.getLatitude(), data.getLongitude(), lang, handler, lists, position);
            }
        } else {
            if (data.getType() == 20) {
                adressView.setText(msg);
            } else {
                adressView.setText(data.getAddress());
            }

        }
    }

    /**
     * Reuses the row view with a ViewHolder, then picks the row's look from data.getType(). Each
     * branch sets the visibility of the button bar and its buttons, because a recycled row keeps
     * whatever the previous message left visible. Click listeners are attached again on every
     * call, so they always act on the message now bound to the row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Views are looked up only once, when a row is first inflated; recycled rows get them
            // back from the tag set below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ac_message_listitems, null);
            holder.iv_message_type = (ImageView) convertView
                    .findViewById(R.id.iv_message_type);
            holder.iv_delete = (ImageView) convertView
                    .findViewById(R.id.iv_delete);
            holder.iv_record_to_play = (ImageView) convertView
                    .findViewById(R.id.iv_record_to_play);
            holder.iv_read = (ImageView) convertView.findViewById(R.id.iv_read);
            holder.tv_time_one = (TextView) convertView
                    .findViewById(R.id.tv_time_one);
            holder.tv_content = (TextView) convertView
                    .findViewById(R.id.tv_content);
            holder.ll_agress = (LinearLayout) convertView
                    .findViewById(R.id.ll_agress);
            holder.btnAgree = (Button) convertView
                    .findViewById(R.id.item_agree_button);
            holder.btnAccept = (Button) convertView
                    .findViewById(R.id.item_accept_button);
            holder.btnIgnore = (Button) convertView
                    .findViewById(R.id.item_ignore_button);
            holder.btnRefuse = (Button) convertView
                    .findViewById(R.id.item_refuse_button);
            holder.btnIsAgree = (Button) convertView
                    .findViewById(R.id.item_isagree_button);
            holder.btnIsAccept = (Button) convertView
                    .findViewById(R.id.item_isaccept_button);
            holder.btnIsRefuse = (Button) convertView
                    .findViewById(R.id.item_isrefuse_button);
            holder.btnIsIgnore = (Button) convertView
                    .findViewById(R.id.item_isignore_button);

            holder.rl_longonclik = (LinearLayout) convertView
                    .findViewById(R.id.rl_longonclik);
            holder.ll_record = (LinearLayout) convertView
                    .findViewById(R.id.ll_record);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // data and holder1 are final so the anonymous listeners below can capture the message and
        // views of this binding.
        final PushMessageData data = lists.get(position);
        final ViewHolder holder1 = holder;
        // Type 14 hides the button bar and the recording bar and shows the plain tappable content
        // area; its text comes from setAdress, which can start an address lookup.
        if (data.getType() == 14) {
            holder.iv_message_type.setImageResource(R.drawable.message_sos_icon);
            holder.ll_agress.setVisibility(View.GONE);
            if (data.getIsRead() == 0) {
                holder.iv_read.setVisibility(View.VISIBLE);
                if (data.getType() == 14) {

                }
            } else {
                holder.iv_read.setVisibility(View.GONE);
            }
            setTextView(holder.tv_time_one, data.getDate());
            setAdress(holder.tv_content, position, data.getType(), data.getMsg());
            holder.ll_record.setVisibility(View.GONE);
            holder.rl_longonclik.setVisibility(View.VISIBLE);
            holder.ll_agress.setVisibility(View.GONE);
        } else if (data.getType() == 13) {
            // 录音
            holder.iv_message_type
                    .setImageResource(R.drawable.message_record_icon);
            holder.ll_agress.setVisibility(View.GONE);
            if (data.getIsRead() == 0) {
                holder.iv_read.setVisibility(View.VISIBLE);
                if (data.getType() == 14) {

                }
            } else {
                holder.iv_read.setVisibility(View.GONE);
            }
            setTextView(holder.tv_time_one, data.getDate());
            setAdress(holder.tv_content, position, data.getType(), data.getMsg());
            // When the recording has a URL, the button bar is shown only to host the recording
            // bar: all eight approval buttons are hidden and the content area is hidden too, so
            // taps reach ll_record instead.
            if (data.getTapeurl() != null && data.getTapeurl().length() > 0) {
                holder.ll_agress.setVisibility(View.VISIBLE);
                holder.ll_record.setVisibility(View.VISIBLE);
                holder.rl_longonclik.setVisibility(View.GONE);
                holder.btnAgree.setVisibility(View.GONE);
                holder.btnRefuse.setVisibility(View.GONE);
                holder.btnAccept.setVisibility(View.GONE);
                holder.btnIgnore.setVisibility(View.GONE);
                holder.btnIsAgree.setVisibility(View.GONE);
                holder.btnIsAccept.setVisibility(View.GONE);
                holder.btnIsRefuse.setVisibility(View.GONE);
                holder.btnIsIgnore.setVisibility(View.GONE);
            } else {
                // Without a URL the row falls back to the plain content layout, with nothing to
                // play.
                holder.ll_agress.setVisibility(View.GONE);
                holder.ll_record.setVisibility(View.GONE);
                holder.rl_longonclik.setVisibility(View.VISIBLE);
            }

        } else if (data.getType() == 12) {
            // 位置
            holder.iv_message_type
                    .setImageResource(R.drawable.message_location_icon);
            holder.ll_agress.setVisibility(View.GONE);
            if (data.getIsRead() == 0) {
                holder.iv_read.setVisibility(View.VISIBLE);
            } else {
                holder.iv_read.setVisibility(View.GONE);
            }

            // Types 12 and 17 share the same layout, differing only in icon; their text comes from
            // the stored or looked-up address.
            setTextView(holder.tv_time_one, data.getDate());
            setAdress(holder.tv_content, position, data.getType(), data.getMsg());
            holder.ll_agress.setVisibility(View.GONE);
            holder.ll_record.setVisibility(View.GONE);
            holder.rl_longonclik.setVisibility(View.VISIBLE);
        } else if (data.getType() == 17) {
            // 电量
            holder.iv_message_type
                    .setImageResource(R.drawable.message_electic_icon);
            holder.ll_agress.setVisibility(View.GONE);
            if (data.getIsRead() == 0) {
                holder.iv_read.setVisibility(View.VISIBLE);
            } else {
                holder.iv_read.setVisibility(View.GONE);
            }
            setTextView(holder.tv_time_one, data.getDate());
            setAdress(holder.tv_content, position, data.getType(), data.getMsg());
            holder.ll_agress.setVisibility(View.GONE);
            holder.ll_record.setVisibility(View.GONE);
            holder.rl_longonclik.setVisibility(View.VISIBLE);
        } else if (data.getType() == 15) {
            // 范围
            holder.iv_message_type
                    .setImageResource(R.drawable.message_secrity_icon);
            holder.ll_agress.setVisibility(View.GONE);
            if (data.getIsRead() == 0) {
                holder.iv_read.setVisibility(View.VISIBLE);
            } else {
                holder.iv_read.setVisibility(View.GONE);
            }
            setTextView(holder.tv_time_one, data.getDate());
            // Type 15 shows its message text directly and falls back to the address only when
            // there is no message.
            if (data.getMsg() != null) {
                holder.tv_content.setText(data.getMsg());
            } else {
                setAdress(holder.tv_content, position, data.getType(), data.getMsg());
            }
            holder.ll_agress.setVisibility(View.GONE);
            holder.ll_record.setVisibility(View.GONE);
            holder.rl_longonclik.setVisibility(View.VISIBLE);
        } else if (data.getType() == 20) {
            // 设备移动
            holder.iv_message_type
                    .setImageResource(R.drawable.message_move_icon);
            holder.ll_agress.setVisibility(View.GONE);
            if (data.getIsRead() == 0) {
                holder.iv_read.setVisibility(View.VISIBLE);
            } else {
                holder.iv_read.setVisibility(View.GONE);
            }
            setTextView(holder.tv_time_one, data.getDate());
            // Type 20 shows msg directly only when both an address and a message are present;
            // otherwise setAdress writes the placeholder and starts the lookup with msg attached.
            if (data.getAddress() != null && !data.getAddress().equals("") && !data.getAddress().equals("null") && data.getMsg() != null) {
                holder.tv_content.setText(data.getMsg());
            } else {
                setAdress(holder.tv_content, position, data.getType(), data.getMsg());
            }
            holder.ll_agress.setVisibility(View.GONE);
            holder.ll_record.setVisibility(View.GONE);
            holder.rl_longonclik.setVisibility(View.VISIBLE);
        } else if (data.getType() == 21) {
            // 余额
            holder.iv_message_type
                    .setImageResource(R.drawable.message_money_icon);
            holder.ll_agress.setVisibility(View.GONE);
            if (data.getIsRead() == 0) {
                holder.iv_read.setVisibility(View.VISIBLE);
            } else {
                holder.iv_read.setVisibility(View.GONE);
            }
            setTextView(holder.tv_time_one, data.getDate());
            // Types 21 and 19 show the message text as it is, with no address handling.
            holder.tv_content.setText(data.getMsg());
            holder.ll_agress.setVisibility(View.GONE);
            holder.ll_record.setVisibility(View.GONE);
            holder.rl_longonclik.setVisibility(View.VISIBLE);
        } else if (data.getType() == 19) {
            // 系统
            holder.iv_message_type
                    .setImageResource(R.drawable.message_system_icon);
            holder.ll_agress.setVisibility(View.GONE);
            if (data.getIsRead() == 0) {
                holder.iv_read.setVisibility(View.VISIBLE);
            } else {
                holder.iv_read.setVisibility(View.GONE);
            }
            setTextView(holder.tv_time_one, data.getDate());
            holder.tv_content.setText(data.getMsg());
            holder.ll_agress.setVisibility(View.GONE);
            holder.ll_record.setVisibility(View.GONE);
            holder.rl_longonclik.setVisibility(View.VISIBLE);
        } else {
            // Every type not handled above lands here, including approval requests 4 and 5 and
            // notices 1 and 2; the unread marker is always hidden, and the button bar is shown so
            // that approval buttons or their result labels can appear.
            setTextView(holder.tv_time_one, data.getDate());
            holder.iv_read.setVisibility(View.GONE);
            holder.iv_message_type
                    .setImageResource(R.drawable.message_system_icon);
            holder.ll_agress.setVisibility(View.VISIBLE);
            // 1 电量不足
            // 2 正在充电
            // 其他 超出围栏
            if (data.getType() == 4) {
                // The text depends on whether the request's member is the signed-in user: the
                // own-request string takes only the imei, while the other one also names the
                // member's mobile.
                if (data.getMemberId() == App.getUser_2().getId()) {
                    holder.tv_content.setText(String.format(
                            mContext.getString(R.string.message_apply_attention),
                            data.getImei()));
                } else {
                    holder.tv_content
                            .setText(String.format(
                                    mContext.getString(R.string.message_apply_attention_byphone),
                                    data.getMemberMobile(), data.getImei()));
                }
                // 审批状态 0 未审批 1 以允许 -1 拒绝
                if (data.getState() == 0) {
                    // 判断是否是本人的申请
                    // 本人 不显示按钮
                    // 别人 显示同意和拒绝
                    if (data.getMemberId() == App.getUser_2().getId()) {
                        holder.btnAgree.setVisibility(View.GONE);
                        holder.btnRefuse.setVisibility(View.GONE);
                        holder.btnAccept.setVisibility(View.GONE);
                        holder.btnIgnore.setVisibility(View.GONE);
                        holder.btnIsAgree.setVisibility(View.GONE);
                        holder.btnIsAccept.setVisibility(View.GONE);
                        holder.btnIsRefuse.setVisibility(View.GONE);
                        holder.btnIsIgnore.setVisibility(View.GONE);
                        holder.ll_record.setVisibility(View.GONE);
                        holder.rl_longonclik.setVisibility(View.VISIBLE);
                    } else {
                        holder.btnAgree.setVisibility(View.VISIBLE);
                        holder.btnRefuse.setVisibility(View.VISIBLE);
                        holder.btnAccept.setVisibility(View.GONE);
                        holder.btnIgnore.setVisibility(View.GONE);
                        holder.btnIsAgree.setVisibility(View.GONE);
                        holder.btnIsAccept.setVisibility(View.GONE);
                        holder.btnIsRefuse.setVisibility(View.GONE);
                        holder.btnIsIgnore.setVisibility(View.GONE);
                        holder.ll_record.setVisibility(View.GONE);
                        holder.rl_longonclik.setVisibility(View.VISIBLE);
                    }
                } else if (data.getState() == 1) {
                    holder.btnAgree.setVisibility(View.GONE);
                    holder.btnRefuse.setVisibility(View.GONE);
                    holder.btnAccept.setVisibility(View.GONE);
                    holder.btnIgnore.setVisibility(View.GONE);
                    holder.btnIsAgree.setVisibility(View.VISIBLE);
                    holder.btnIsAccept.setVisibility(View.GONE);
                    holder.btnIsRefuse.setVisibility(View.GONE);
                    holder.btnIsIgnore.setVisibility(View.GONE);
                    holder.ll_record.setVisibility(View.GONE);
                    holder.rl_longonclik.setVisibility(View.VISIBLE);
                } else if (data.getState() == -1) {
                    holder.btnAgree.setVisibility(View.GONE);
                    holder.btnRefuse.setVisibility(View.GONE);
                    holder.btnAccept.setVisibility(View.GONE);
                    holder.btnIgnore.setVisibility(View.GONE);
                    holder.btnIsAgree.setVisibility(View.GONE);
                    holder.btnIsAccept.setVisibility(View.GONE);
                    holder.btnIsRefuse.setVisibility(View.VISIBLE);
                    holder.btnIsIgnore.setVisibility(View.GONE);
                    holder.ll_record.setVisibility(View.GONE);
                    holder.rl_longonclik.setVisibility(View.VISIBLE);
                }
            } else if (data.getType() == 5) {
                // For type 5 the owner check compares the admin id, not the member id, with the
                // signed-in user; isMemberMobile records that result for the state 1 branch below.
                boolean isMemberMobile = false;
                if (data.getAdminId() == App.getUser_2().getId()) {
                    isMemberMobile = true;
                    String message = String.format(
                            mContext.getString(R.string.message_phone_apply_other_attention),
                            CommonUtils.respaceJtoA(data.getAdminMobile()),
                            CommonUtils.respaceJtoA(data.getMemberMobile()),
                            data.getImei());
                    holder.tv_content.setText(message);
                } else {
                    String message = String.format(
                            mContext.getString(R.string.message_phone_apply_attention),
                            CommonUtils.respaceJtoA(data.getAdminMobile()),
                            data.getImei());
                    holder.tv_content.setText(message);
                }
                // 审批状态 0 未审批 1 以允许 -1 拒绝
                if (data.getState() == 0) {
                    // 判断是否是本人的申请
                    // 本人 不显示按钮
                    // 别人 显示同意和忽略
                    if (data.getAdminId() == App.getUser_2().getId()) {
                        holder.btnAgree.setVisibility(View.GONE);
                        holder.btnRefuse.setVisibility(View.GONE);
                        holder.btnAccept.setVisibility(View.GONE);
                        holder.btnIgnore.setVisibility(View.GONE);
                        holder.btnIsAgree.setVisibility(View.GONE);
                        holder.btnIsAccept.setVisibility(View.GONE);
                        holder.btnIsRefuse.setVisibility(View.GONE);
                        holder.btnIsIgnore.setVisibility(View.GONE);
                        holder.ll_record.setVisibility(View.GONE);
                        holder.rl_longonclik.setVisibility(View.VISIBLE);
                    } else {
                        holder.btnAgree.setVisibility(View.GONE);
                        holder.btnRefuse.setVisibility(View.GONE);
                        holder.btnAccept.setVisibility(View.VISIBLE);
                        holder.btnIgnore.setVisibility(View.VISIBLE);
                        holder.btnIsAgree.setVisibility(View.GONE);
                        holder.btnIsAccept.setVisibility(View.GONE);
                        holder.btnIsRefuse.setVisibility(View.GONE);
                        holder.btnIsIgnore.setVisibility(View.GONE);
                        holder.ll_record.setVisibility(View.GONE);
                        holder.rl_longonclik.setVisibility(View.VISIBLE);
                    }
                } else if (data.getState() == 1) {
                    holder.btnAgree.setVisibility(View.GONE);
                    holder.btnRefuse.setVisibility(View.GONE);
                    holder.btnAccept.setVisibility(View.GONE);
                    holder.btnIgnore.setVisibility(View.GONE);
                    holder.btnIsAgree.setVisibility(View.GONE);
                    // In state 1 the admin sees no result label, while other users see the
                    // accepted label.
                    if (isMemberMobile)
                        holder.btnIsAccept.setVisibility(View.GONE);
                    else
                        holder.btnIsAccept.setVisibility(View.VISIBLE);

                    holder.btnIsRefuse.setVisibility(View.GONE);
                    holder.btnIsIgnore.setVisibility(View.GONE);
                    holder.ll_record.setVisibility(View.GONE);
                    holder.rl_longonclik.setVisibility(View.VISIBLE);
                } else if (data.getState() == -1) {
                    holder.btnAgree.setVisibility(View.GONE);
                    holder.btnRefuse.setVisibility(View.GONE);
                    holder.btnAccept.setVisibility(View.GONE);
                    holder.btnIgnore.setVisibility(View.GONE);
                    holder.btnIsAgree.setVisibility(View.GONE);
                    holder.btnIsAccept.setVisibility(View.GONE);
                    holder.btnIsRefuse.setVisibility(View.GONE);
                    // A type 5 request in state -1 shows the ignored label, where a type 4 request
                    // shows the refused label.
                    holder.btnIsIgnore.setVisibility(View.VISIBLE);
                    holder.ll_record.setVisibility(View.GONE);
                    holder.rl_longonclik.setVisibility(View.VISIBLE);
                }
            } else {
                // Type 1 and type 2 use their own strings, and any other leftover type uses the
                // fence string; all three take the member's mobile and show no buttons.
                if (data.getType() == 1) {
                    String message = String.format(
                            mContext.getString(R.string.message_electricity_shortage),
                            data.getMemberMobile());
                    holder.tv_content.setText(message);
                } else if (data.getType() == 2) {
                    holder.tv_content.setText(String.format(
                            mContext.getString(R.string.message_is_charging),
                            data.getMemberMobile()));
                } else {
                    holder.tv_content.setText(String.format(
                            mContext.getString(R.string.message_Beyond_the_fence),
                            data.getMemberMobile()));
                }
                holder.btnAgree.setVisibility(View.GONE);
                holder.btnRefuse.setVisibility(View.GONE);
                holder.btnAccept.setVisibility(View.GONE);
                holder.btnIgnore.setVisibility(View.GONE);
                holder.btnIsAgree.setVisibility(View.GONE);
                holder.btnIsAccept.setVisibility(View.GONE);
                holder.btnIsRefuse.setVisibility(View.GONE);
                holder.btnIsIgnore.setVisibility(View.GONE);
                holder.ll_record.setVisibility(View.GONE);
                holder.rl_longonclik.setVisibility(View.VISIBLE);
            }

        }

        // A tap while the delete icon is showing only hides the icon. Otherwise it restarts the
        // play animation on this row, marks the message read and plays the recording.
        holder.ll_record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (holder1.iv_delete.getVisibility() == View.VISIBLE) {
                    holder1.iv_delete.setVisibility(View.GONE);
                } else {
                    // Stops the previous animation before taking over adPlaying; the image reset
                    // here is applied to this row's icon.
                    if (adPlaying != null) {
                        adPlaying.stop();
                        holder1.iv_record_to_play
                                .setImageResource(R.drawable.record_play_1);
                    }
                    // record_play has to be an animation drawable, since getDrawable is cast to
                    // AnimationDrawable right after.
                    holder1.iv_record_to_play
                            .setImageResource(R.drawable.record_play);
                    adPlaying = (AnimationDrawable) holder1.iv_record_to_play
                            .getDrawable();
                    adPlaying.start();
                    // The completion listener is replaced on each play, so only the row played
                    // last gets its icon reset when playback ends.
                    mediaPlayer
                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    adPlaying.stop();
                                    holder1.iv_record_to_play
                                            .setImageResource(R.drawable.record_play_1);
                                }
                            });
                    // playRecord returns false only when the player threw, so the error toast
                    // appears only in that case.
                    boolean isPlaySuccess = playRecord(data,
                            holder1.iv_record_to_play);
                    if (!isPlaySuccess) {
                        ToastFileEorrer();
                    }
                    // 设置已读
                    if (data.getIsRead() == 0) {
                        DBAdapter db = new DBAdapter(mContext);
                        db.open();
                        db.updateIsRead("push_record", data);
                        db.close();
                        data.setIsRead(1);
                        notifyDataSetChanged();
                    }
                }
            }
        });
        // Does the same as the ll_record tap but skips the delete-icon check, so tapping the icon
        // itself always starts playback.
        holder.iv_record_to_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adPlaying != null) {
                    adPlaying.stop();
                    holder1.iv_record_to_play
                            .setImageResource(R.drawable.record_play_1);
                }
                holder1.iv_record_to_play
                        .setImageResource(R.drawable.record_play);
                adPlaying = (AnimationDrawable) holder1.iv_record_to_play
                        .getDrawable();
                adPlaying.start();
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                adPlaying.stop();
                                holder1.iv_record_to_play
                                        .setImageResource(R.drawable.record_play_1);
                            }
                        });
                boolean isOkay = playRecord(data, holder1.iv_record_to_play);
                if (!isOkay) {
                    ToastFileEorrer();
                }

                // 设置已读
                if (data.getIsRead() == 0) {
                    DBAdapter db = new DBAdapter(mContext);
                    db.open();
                    db.updateIsRead("push_record", data);
                    db.close();
                    data.setIsRead(1);
                    notifyDataSetChanged();
                }

            }
        });
        // 系统消息
        // 代同意
        holder.btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMsg = data;
                mDailog.setMessage(R.string.loading);
                mDailog.show();
                SWHttpApi.agreeApply(new BaseApi.Callback() {

                    @Override
                    public void onSuccess(Object result, int apiInt, Object tag) {
                        ReturnBean r = (ReturnBean) result;
                        if ("1".equals(r.getCode())) {

                            holder1.btnAgree.setVisibility(View.GONE);
                            holder1.btnRefuse.setVisibility(View.GONE);
                            holder1.btnAccept.setVisibility(View.GONE);
                            holder1.btnIgnore.setVisibility(View.GONE);
                            holder1.btnIsAgree.setVisibility(View.VISIBLE);
                            holder1.btnIsAccept.setVisibility(View.GONE);
                            holder1.btnIsRefuse.setVisibility(View.GONE);
                            holder1.btnIsIgnore.setVisibility(View.GONE);
                            Toast.makeText(mContext, mContext.getString(R.string.message_operation_success), Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(activity, MainActivity.class);
                            i.putExtra("isinit", true);
                            activity.startActivity(i);

                            // position is the one captured when the row was bound; updateSystem
                            // uses it to set the state on that list entry.
                            updateSystem(currentMsg, position, 1);
                            activity.finish();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.message_operation_failed), Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is dismissed after both the success and the failed-code
                        // branches; a transport failure dismisses it in onFailure instead.
                        mDailog.dismiss();
                    }

                    @Override
                    public void onStart(int apiInt, Object tag) {
                    }

                    @Override
                    public void onLoading(long total, long current, int apiInt, Object tag) {
                    }

                    @Override
                    public void onFailure(int error, int apiInt, Object tag) {
                        mDailog.dismiss();
                        Toast.makeText(mContext, mContext.getString(R.string.message_operation_failed), Toast.LENGTH_SHORT).show();
                    }
                }, String.valueOf(data.getMemberId()), data.getImei(),
                        String.valueOf(data.getMessageId()));
            }
        });

        // 同意
        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMsg = data;
                mDailog.setMessage(R.string.loading);
                mDailog.show();
                SWHttpApi.agreeApply(new BaseApi.Callback() {
                    @Override
                    public void onSuccess(Object result, int apiInt, Object tag) {
                        ReturnBean r = (ReturnBean) result;
                        if ("1".equals(r.getCode())) {
                            PrefsWrapper pre = new PrefsWrapper(mContext);
                            pre.setValue("refresh_holder", true);
                            pre.close();
                            holder1.btnAgree.setVisibility(View.GONE);
                            holder1.btnRefuse.setVisibility(View.GONE);
                            holder1.btnAccept.setVisibility(View.GONE);
                            holder1.btnIgnore.setVisibility(View.GONE);
                            holder1.btnIsAgree.setVisibility(View.GONE);
                            holder1.btnIsAccept.setVisibility(View.VISIBLE);
                            holder1.btnIsRefuse.setVisibility(View.GONE);
                            holder1.btnIsIgnore.setVisibility(View.GONE);
                            Toast.makeText(mContext, mContext.getString(R.string.message_operation_success), Toast.LENGTH_SHORT).show();

                            updateSystem(currentMsg, position, 1);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.message_operation_failed), Toast.LENGTH_SHORT).show();
                        }
                        mDailog.dismiss();
                    }

                    @Override
                    public void onStart(int apiInt, Object tag) {
                    }

                    @Override
                    public void onLoading(long total, long current, int apiInt, Object tag) {

                    }

                    @Override
                    public void onFailure(int error, int apiInt, Object tag) {

                        mDailog.dismiss();
                        Toast.makeText(mContext, mContext.getString(R.string.message_operation_failed), Toast.LENGTH_SHORT).show();
                    }
                }, String.valueOf(data.getMemberId()), data.getImei(),
                        String.valueOf(data.getMessageId()));
            }

        });

        // 拒绝
        holder.btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMsg = data;
                mDailog.setMessage(R.string.loading);
                mDailog.show();
                SWHttpApi.refuseApply(new BaseApi.Callback() {
                    @Override
                    public void onSuccess(Object result, int apiInt, Object tag) {
                        ReturnBean r = (ReturnBean) result;
                        if ("1".equals(r.getCode())) {
                            holder1.btnAgree.setVisibility(View.GONE);
                            holder1.btnRefuse.setVisibility(View.GONE);
                            holder1.btnAccept.setVisibility(View.GONE);
                            holder1.btnIgnore.setVisibility(View.GONE);
                            holder1.btnIsAgree.setVisibility(View.GONE);
                            holder1.btnIsAccept.setVisibility(View.GONE);
                            holder1.btnIsRefuse.setVisibility(View.VISIBLE);
                            holder1.btnIsIgnore.setVisibility(View.GONE);
                            Toast.makeText(mContext, mContext.getString(R.string.message_operation_success), Toast.LENGTH_SHORT).show();
                            updateSystem(currentMsg, position, -1);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.message_operation_failed), Toast.LENGTH_SHORT).show();
                        }
                        mDailog.dismiss();
                    }

                    @Override
                    public void onStart(int apiInt, Object tag) {
                    }

                    @Override
                    public void onLoading(long total, long current, int apiInt, Object tag) {
                    }

                    @Override
                    public void onFailure(int error, int apiInt, Object tag) {
                        mDailog.dismiss();
                        Toast.makeText(mContext, mContext.getString(R.string.message_operation_failed), Toast.LENGTH_SHORT).show();
                    }
                }, String.valueOf(data.getMessageId()));

            }

        });

        // 忽略
        holder.btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMsg = data;
                mDailog.setMessage(R.string.loading);
                mDailog.show();
                SWHttpApi.refuseApply(new BaseApi.Callback() {
                    @Override
                    public void onSuccess(Object result, int apiInt, Object tag) {
                        ReturnBean r = (ReturnBean) result;
                        if ("1".equals(r.getCode())) {
                            holder1.btnAgree.setVisibility(View.GONE);
                            holder1.btnRefuse.setVisibility(View.GONE);
                            holder1.btnAccept.setVisibility(View.GONE);
                            holder1.btnIgnore.setVisibility(View.GONE);
                            holder1.btnIsAgree.setVisibility(View.GONE);
                            holder1.btnIsAccept.setVisibility(View.GONE);
                            holder1.btnIsRefuse.setVisibility(View.GONE);
                            holder1.btnIsIgnore.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext, mContext.getString(R.string.message_operation_success), Toast.LENGTH_SHORT).show();
                            updateSystem(currentMsg, position, -1);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.message_operation_failed), Toast.LENGTH_SHORT).show();
                        }
                        mDailog.dismiss();
                    }

                    @Override
                    public void onStart(int apiInt, Object tag) {
                    }

                    @Override
                    public void onLoading(long total, long current, int apiInt, Object tag) {
                    }

                    @Override
                    public void onFailure(int error, int apiInt, Object tag) {
                        mDailog.dismiss();
                        Toast.makeText(mContext, mContext.getString(R.string.message_operation_failed), Toast.LENGTH_SHORT).show();
                    }
                }, String.valueOf(data.getMessageId()));
            }
        });

        // Hidden on every bind so that a recycled row does not show the delete icon revealed on an
        // earlier message.
        holder.iv_delete.setVisibility(View.GONE);

        // Both the content area and the recording bar get a long-press handler bound to this row's
        // delete icon and position.
        holder.rl_longonclik.setOnLongClickListener(new OnLongClickListener(
                holder.rl_longonclik, holder.iv_delete, position));
        holder.ll_record.setOnLongClickListener(new OnLongClickListener(
                holder.ll_record, holder.iv_delete, position));

        // 详情
        holder.rl_longonclik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder1.iv_delete.getVisibility() == View.VISIBLE) {
                    holder1.iv_delete.setVisibility(View.GONE);
                } else {
                    int messageType = data.getType();
                    if (messageType != 14
                            && messageType != 21
                            && messageType != 12
                            && messageType != 15
                            && messageType != 20
                            && messageType != 17) {

                    } else {
                        if (messageType != 21) {
                            startInfo(position);
                        }
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Handles a long press by revealing the row's delete icon and binding its tap to delete the
     * message at the stored position; returning true consumes the long press, so no ordinary click
     * follows it.
     */
    private class OnLongClickListener implements View.OnLongClickListener {
        View view;
        ImageView iv_delete;
        int position;

        public OnLongClickListener(View view, ImageView iv_delete, int position) {
            this.view = view;
            this.iv_delete = iv_delete;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (iv_delete.getVisibility() == View.GONE) {
                iv_delete.setVisibility(View.VISIBLE);
            }
            // The icon's click listener is set again on every long press, replacing the one from
            // an earlier press.
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The entry is read by position when the delete icon is tapped; types 14, 12,
                    // 17, 13, 20 and 15 go through delPushMessage, and all other types go through
                    // delMsgList with a different local delete.
                    final PushMessageData item = lists.get(position);
                    if (lists.get(position).getType() == 14
                            || lists.get(position).getType() == 12
                            || lists.get(position).getType() == 17
                            || lists.get(position).getType() == 13
                            || lists.get(position).getType() == 20
                            || lists.get(position).getType() == 15) {
                        // onStart shows the dialog with the zzsc text, and onSuccess and onFailure
                        // dismiss it; a failed transport shows no toast, while a code other than
                        // "1" shows the server's message.
                        SWHttpApi.delPushMessage(new BaseApi.Callback() {

                                                     @Override
                                                     public void onSuccess(Object result, int apiInt,
                                                                           Object tag) {
                                                         mDailog.dismiss();
                                                         ReturnBean<String> res = (ReturnBean<String>) result;
                                                         if ("1".equals(res.getCode())) {
                                                             DBAdapter db = new DBAdapter(
                                                                     mContext);
                                                             db.open();
                                                             // The entry taken at click time is used here, so
                                                             // a shifted position does not change which
                                                             // message is removed.
                                                             db.delPushMessageDatas(item);
                                                             db.close();
                                                             // Removes by object rather than by index, matching
                                                             // the captured item, before the list is redrawn.
                                                             lists.remove(item);
                                                             notifyDataSetChanged();
                                                         } else {
                                                             Toast.makeText(
                                                                     mContext,
                                                                     res.getMessage(),
                                                                     Toast.LENGTH_SHORT).show();
                                                         }
                                                     }

                                                     @Override
                                                     public void onStart(int apiInt, Object tag) {
                                                         mDailog.setMessage(mContext
                                                                 .getString(R.string.zzsc));
                                                         mDailog.show();
                                                     }

                                                     @Override
                                                     public void onLoading(long total, long current,
                                                                           int apiInt, Object tag) {

                                                     }

                                                     @Override
                                                     public void onFailure(int error, int apiInt,
                                                                           Object tag) {
                                                         mDailog.dismiss();
                                                     }
                                                 }, lists.get(position)
                                .getMessageId() + "");
                    } else {
                        SWHttpApi.delMsgList(new BaseApi.Callback() {

                                                 @Override
                                                 public void onSuccess(Object result, int apiInt,
                                                                       Object tag) {
                                                     mDailog.dismiss();
                                                     DeleteReturnBean<String> res = (DeleteReturnBean<String>) result;
                                                     if ("1".equals(res.getCode())) {
                                                         DBAdapter db = new DBAdapter(
                                                                 mContext);
                                                         db.open();
                                                         // Entries of the other types are removed through
                                                         // deleteSystemMessage instead of
                                                         // delPushMessageDatas.
                                                         db.deleteSystemMessage(item);
                                                         db.close();
                                                         lists.remove(item);
                                                         notifyDataSetChanged();
                                                     } else {
                                                         Toast.makeText(
                                                                 mContext,
                                                                 res.getMessage(),
                                                                 Toast.LENGTH_SHORT).show();
                                                     }
                                                 }

                                                 @Override
                                                 public void onStart(int apiInt, Object tag) {
                                                     mDailog.setMessage(mContext
                                                             .getString(R.string.zzsc));
                                                     mDailog.show();
                                                 }

                                                 @Override
                                                 public void onLoading(long total, long current,
                                                                       int apiInt, Object tag) {

                                                 }

                                                 @Override
                                                 public void onFailure(int error, int apiInt,
                                                                       Object tag) {
                                                     mDailog.dismiss();
                                                 }
                                             }, lists.get(position)
                                .getMessageId());
                    }
                }
            });
            return true;
        }
    }

    /**
     * Writes the new approval state to the database first, then to the list entry at position, so
     * the next bind shows the matching label; state is 1 after an approval or acceptance and -1
     * after a refusal or ignore.
     */
    private void updateSystem(PushMessageData currentMsg, int position, int state) {
        DBAdapter dbAdapter = new DBAdapter(mContext);
        dbAdapter.open();
        dbAdapter.updateSystemMessage(currentMsg, state);
        dbAdapter.close();
        lists.get(position).setState(state);
    }

    /**
     * Plays a row's recording from the local cache, or starts a download into the cache and lets
     * onSuccess play it. It returns true when playback started, when a download was only queued
     * and when the row has no recording to fetch, so true does not mean sound was heard. It returns
     * false only when the media player threw.
     */
    private boolean playRecord(PushMessageData bean, ImageView image) {
        try {
            String netPath = "";
            // Concatenating a null tapeurl gives a path ending in the text "null", so null has to
            // be tested on its own; an empty tapeurl leaves netPath equal to RecordRoot, which the
            // second test catches.
            netPath = App.RecordRoot + bean.getTapeurl();
            if (bean.getTapeurl() == null || netPath.equals(App.RecordRoot)) {
                ToastUtil.toastShort(mContext, mContext.getString(R.string.message_download_failed));
                adPlaying.stop();
                image.setImageResource(R.drawable.record_play_1);
                return true;
            }
            // The cache name is everything after the last slash: a tapeurl of x/y/name.dat is
            // saved as name.dat in the Voice folder under CommonUtils.getDir.
            String fileName = netPath
                    .substring(netPath.lastIndexOf("/") + 1, netPath.length());
            localPath = CommonUtils.getDir(mContext) + "Voice/" + fileName;
            // Reset puts the player back into its idle state, which setDataSource requires after
            // an earlier play or a completion.
            mediaPlayer.reset();
            File localFile = new File(localPath);
            // A cached file is prepared with the blocking prepare call and started at once, on the
            // calling thread.
            if (localFile.exists()) {
                mediaPlayer.setDataSource(localPath);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } else {
                localFile = new File(localPath);
                // 下载完成后在 onSuccess 中播放
                final String downloadPath = localPath;
                FileApi.downloadFile(new BaseApi.Callback() {
                    @Override
                    public void onSuccess(Object result, int apiInt, Object tag) {
                        // A download that finishes after another row was played is not played,
                        // because localPath then points at the newer file.
                        if (downloadPath.equals(localPath)) {
                            MessageAdapter.this.onSuccess(result, apiInt, tag);
                        }
                    }

                    @Override
                    public void onStart(int apiInt, Object tag) {
                    }

                    @Override
                    public void onLoading(long total, long current, int apiInt, Object tag) {
                    }

                    @Override
                    public void onFailure(int error, int apiInt, Object tag) {
                    }
                }, netPath, localPath);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            image.setImageResource(R.drawable.record_play_1);
            return false;
        } catch (SecurityException e) {
            e.printStackTrace();
            image.setImageResource(R.drawable.record_play_1);
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            image.setImageResource(R.drawable.record_play_1);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            image.setImageResource(R.drawable.record_play_1);
            return false;
        }
        return true;
    }

    // 定位
    private void startInfo(int postion) {
        // Converts both coordinates to integer millionths of a degree: a longitude of "116.5"
        // gives 116500000. A value that rounds toward zero below one millionth, or an exact zero,
        // counts as missing and shows the coordinate_info toast instead of a map.
        PushMessageData data = lists.get(postion);
        try {
            int lon = (int) (Double.parseDouble(data.getLongitude()) * 1E6);
            int lat = (int) (Double.parseDouble(data.getLatitude()) * 1E6);
            if (lon == 0 || lat == 0) {

                String txt = mContext.getResources().getString(R.string.coordinate_info);
                Toast.makeText(mContext, txt, Toast.LENGTH_SHORT).show();
            } else {
                Intent i = new Intent();
                // Map type 1 opens PushMsgDetailMapActivity and also passes the message; any other
                // type opens PushMsgDetailGoogleMapActivity with only the coordinates.
                if (App.getMapType() == 1) {
                    i.setClass(mContext, PushMsgDetailMapActivity.class);
                    i.putExtra("messagedata", data.toMessageData());
                } else {
                    i.setClass(mContext, PushMsgDetailGoogleMapActivity.class);
                }
                i.putExtra("longitude", lon);
                i.putExtra("latitude", lat);
                mContext.startActivity(i);
            }

            // Picks the table for the read flag from the type; type 20 matches no case, so tabName
            // stays null for it.
            String tabName = null;
            int type = data.getType();
            switch (type) {
                case 12:
                    tabName = "push_position";
                    break;
                case 17:
                    tabName = "push_electric";
                    break;
                case 15:
                    tabName = "push_range";
                    break;
                case 14:
                    tabName = "push_sos";
                    break;
                default:
                    break;
            }
            // 设置已读
            if (data.getIsRead() == 0) {
                DBAdapter db = new DBAdapter(mContext);
                db.open();
                db.updateIsRead(tabName, data);
                lists.get(postion).setIsRead(1);
                notifyDataSetChanged();
                db.close();
            }
        } catch (NumberFormatException ex) {
            // Non-numeric coordinates skip both the map and the read step, leaving only the stack
            // trace.
            ex.printStackTrace();
        }
    }

    /**
     * Deletes through delPushMsg with the given platform type, then removes by index, so position
     * must still match data when it is called.
     */
    private void deleteMsg(PushMessageData data, int plateFormType, int position) {
        DBAdapter db = new DBAdapter(mContext);
        db.open();
        db.delPushMsg(data, plateFormType);
        db.close();
        lists.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Keeps the child views found when a row is first inflated, so rebinding a recycled row needs
     * no further lookups.
     */
    public class ViewHolder {
        public LinearLayout rl_longonclik;
        public ImageView iv_message_type;
        public ImageView iv_record_to_play;
        public ImageView iv_read;
        public TextView tv_time_one;
        public TextView tv_content;
        public LinearLayout ll_agress;
        public Button btnAgree = null;
        public Button btnAccept = null;
        public Button btnIsAccept = null;
        public Button btnIsAgree = null;
        public Button btnIsRefuse = null;
        public Button btnIsIgnore = null;
        public Button btnIgnore = null;
        public Button btnRefuse = null;
        public ImageView iv_delete;
        public LinearLayout ll_record;
    }

    /**
     * Download progress, start and failure reach these methods from the Callback interface and
     * have no effect on playback.
     */
    @Override
    public void onLoading(long total, long current, int apiInt, Object tag) {

    }

    @Override
    public void onStart(int apiInt, Object tag) {

    }

    @Override
    public void onFailure(int error, int apiInt, Object tag) {

    }

    /**
     * Completion callback for the download that playRecord starts when the recording is not
     * cached. It is reached only when the finished download belongs to the most recent
     * playRecord call, and plays localPath. Any failure shows the
     * error toast and stops the animation.
     */
    @Override
    public void onSuccess(Object result, int apiInt, Object tag) {
        try {
            // Reset is needed because the player may have been used by another row since
            // playRecord reset it.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(localPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            ToastFileEorrer();
            return;
        } catch (SecurityException e) {
            e.printStackTrace();
            ToastFileEorrer();
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            ToastFileEorrer();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            ToastFileEorrer();
            return;
        }
    }

    /**
     * Shows the playback error string and stops adPlaying; both callers set adPlaying before any
     * playRecord call, so it is not null when this runs.
     */
    private void ToastFileEorrer() {
        ToastUtil.toastShort(mContext, mContext.getString(R.string.paly_erreor));
        adPlaying.stop();
    }

}
