package com.brasavel.capsule.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.MessageDto;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.SystemMsgActivity;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;

import java.util.List;

/**
 * The system messages: each row its time and text (by message type, as the message list words
 * them). A long press shows the delete icon; deleting asks the server, drops the message from the
 * local store and has the screen load its list again.
 */
public class SystemMsgAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<MessageDto> list;
    private SystemMsgActivity systemMsg;

    public SystemMsgAdapter(Activity activity, List<MessageDto> list) {
        this.activity = activity;
        this.list = list;
    }

    /** The screen that loads the list again after a deletion. */
    public void setSystemMsg(SystemMsgActivity systemMsg) {
        this.systemMsg = systemMsg;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.ac_system_msg_item, null);
        }
        final MessageDto item = list.get(position);
        TextView time = (TextView) convertView.findViewById(R.id.tv_time);
        TextView content = (TextView) convertView.findViewById(R.id.tv_content);
        final ImageView delete = (ImageView) convertView.findViewById(R.id.iv_delete);
        time.setText(item.getDate());
        content.setText(text(item));
        delete.setVisibility(View.GONE);
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                delete.setVisibility(View.VISIBLE);
                return true;
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SWHttpApi.delMsgList(new BaseApi.Callback() {
                    @Override
                    public void onSuccess(Object result, int apiInt, Object tag) {
                        ReturnBean<?> bean = (ReturnBean<?>) result;
                        if (bean != null && "1".equals(bean.getCode())) {
                            DBAdapter db = new DBAdapter(activity);
                            db.open();
                            db.deleteSystemMessage(item);
                            db.close();
                            list.remove(item);
                            notifyDataSetChanged();
                            if (systemMsg != null) {
                                systemMsg.getMessage();
                            }
                        } else {
                            Toast.makeText(activity, R.string.message_operation_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int error, int apiInt, Object tag) {
                        Toast.makeText(activity, R.string.message_operation_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart(int apiInt, Object tag) {
                    }

                    @Override
                    public void onLoading(long total, long current, int apiInt, Object tag) {
                    }
                }, item.getMessageId());
            }
        });
        return convertView;
    }

    /** The message's text, worded as the message list words each type. */
    private String text(MessageDto item) {
        switch (item.getType()) {
        case 4:
            return activity.getString(R.string.message_apply_attention_byphone, item.getMemberMobile(), item.getImei());
        case 5:
            return activity.getString(R.string.message_phone_apply_attention,
                    CommonUtils.respaceJtoA(item.getAdminMobile()), item.getImei());
        case 1:
            return activity.getString(R.string.message_electricity_shortage, item.getMemberMobile());
        case 2:
            return activity.getString(R.string.message_is_charging, item.getMemberMobile());
        default:
            return activity.getString(R.string.message_Beyond_the_fence, item.getMemberMobile());
        }
    }
}
