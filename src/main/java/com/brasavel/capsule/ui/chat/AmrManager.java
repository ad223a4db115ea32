package com.brasavel.capsule.ui.chat;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.FileApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.JsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sends and fetches the chat between the member and a holder and keeps it in the chat store.
 * States of a sent message: 4 sending, 5 sent, 6 failed; of a received voice: 0 to fetch, 1 fetch
 * failed, 2 heard, 3 fetched and not yet heard. The listener hears of each change.
 */
public class AmrManager {
    public interface SendMessageListener {
        void onSendMessage();

        void onSendMessageSuccess();

        void onGetMessage();
    }

    private static final String PREF_DELETED = "chat_deleted_";

    private static AmrManager instance;

    private final Context mContext;
    private SendMessageListener mListener;
    private final Map<String, HttpHandler<File>> mDownloads = new HashMap<String, HttpHandler<File>>();

    private AmrManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AmrManager getManager(Context context) {
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new AmrManager(context);
        }
        return instance;
    }

    public void setSendMessageListener(SendMessageListener listener) {
        mListener = listener;
    }

    private ChatDatabase db(String userId, String holderId) {
        return ChatDbFactory.createDbWrapper(mContext, userId, holderId);
    }

    /** Received voice messages the member has not heard yet. */
    public int countUnreadMsg(String userId, String holderId) {
        return db(userId, holderId).count("direction = 0 AND state = 3", null);
    }

    /** Stores the voice message and sends its file, then the message; retry sends a failed one again. */
    public void uploadAmr(final ChatMsgBean bean, final boolean isAndroidDevice, boolean retry) {
        store(bean, retry);
        SWHttpApi.sendFile(new BaseApi.SampleCallback() {
            @Override
            public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> result, Object tag) {
                if (success && result.getObject() != null) {
                    Object url = JsonUtil.toBean(JsonUtil.toJson(result.getObject()), Map.class).get("fileUrl");
                    bean.setUrl(url == null ? null : url.toString());
                    send(bean, isAndroidDevice);
                } else {
                    setState(bean, 6);
                }
            }
        }, new File(bean.getPath()), App.getSharedPrefs(mContext).getString("uptoken", ""));
    }

    /** Stores the sticker, emoji or text message and sends it; retry sends a failed one again. */
    public void uploadExpre(ChatMsgBean bean, boolean isAndroidDevice, boolean retry) {
        store(bean, retry);
        send(bean, isAndroidDevice);
    }

    private void store(ChatMsgBean bean, boolean retry) {
        bean.setDirection(1);
        bean.setState(4);
        if (retry) {
            updateMessageStateById(bean.getFrom(), bean.getTo(), bean.getId(), 4);
        } else {
            db(bean.getFrom(), bean.getTo()).insert(bean);
        }
        if (mListener != null) {
            mListener.onSendMessage();
        }
    }

    private void send(final ChatMsgBean bean, boolean isAndroidDevice) {
        BaseApi.SampleCallback callback = new BaseApi.SampleCallback() {
            @Override
            public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> result, Object tag) {
                if (success) {
                    // the server's id, so fetching the chat later does not add the message twice
                    Object id = result.getObject() == null ? null
                            : JsonUtil.toBean(JsonUtil.toJson(result.getObject()), Map.class).get("messageId");
                    bean.setMessageId(id == null ? null : id.toString());
                    setState(bean, 5);
                    if (mListener != null) {
                        mListener.onSendMessageSuccess();
                    }
                } else {
                    setState(bean, 6);
                }
            }
        };
        if (isAndroidDevice) {
            SWHttpApi.sendChatMsg2(callback, bean);
        } else {
            SWHttpApi.sendChatMsg(callback, bean);
        }
    }

    private void setState(ChatMsgBean bean, int state) {
        bean.setState(state);
        ContentValues v = new ContentValues();
        v.put("state", state);
        v.put("url", bean.getUrl());
        v.put("messageId", bean.getMessageId());
        db(bean.getFrom(), bean.getTo()).update(v, "_id = ?", new String[]{String.valueOf(bean.getId())});
        if (mListener != null) {
            mListener.onSendMessage();
        }
    }

    /** Fetches the file of a received voice or picture into the chat's folder. */
    public void download(final ChatMsgBean bean) {
        User user = App.getUser(mContext);
        if (user == null) {
            return;
        }
        final String userId = String.valueOf(user.getId());
        final String holderId = bean.getDirection() == 0 ? bean.getFrom() : bean.getTo();
        final String path = ChatDbFactory.generateFilePath(userId, holderId);
        mDownloads.put(bean.getUrl(), FileApi.downloadFile(new BaseApi.Callback() {
            @Override
            public void onSuccess(Object result, ApiEnum apiInt, Object tag) {
                mDownloads.remove(bean.getUrl());
                ContentValues v = new ContentValues();
                v.put("path", path);
                v.put("state", 3);
                db(userId, holderId).update(v, "messageId = ?", new String[]{bean.getMessageId()});
                if (mListener != null) {
                    mListener.onGetMessage();
                }
            }

            @Override
            public void onFailure(HttpException he, ApiEnum apiInt, Object tag) {
                mDownloads.remove(bean.getUrl());
                updateMessageStateById(userId, holderId, bean.getMessageId(), 1);
            }
        }, bean.getUrl(), path));
    }

    public void removeDownloadTask(String url) {
        HttpHandler<File> handler = mDownloads.remove(url);
        if (handler != null) {
            handler.cancel();
        }
    }

    public boolean deleteMessage(String userId, String holderId, long msgTime) {
        String time = String.valueOf(msgTime);
        if (db(userId, holderId).delete("msgTime = ?", new String[]{time}) == 0) {
            return false;
        }
        // its time is kept, so that fetching the chat later does not bring it back
        Set<String> deleted = new HashSet<String>(deleted(userId, holderId));
        deleted.add(time);
        App.getSharedPrefs(mContext).edit().putStringSet(PREF_DELETED + userId + "_" + holderId, deleted).apply();
        return true;
    }

    /** The times of the messages the member deleted from this chat. */
    private Set<String> deleted(String userId, String holderId) {
        return App.getSharedPrefs(mContext).getStringSet(PREF_DELETED + userId + "_" + holderId, new HashSet<String>());
    }

    public void updateMessageStateById(String userId, String holderId, String messageId, int state) {
        ContentValues v = new ContentValues();
        v.put("state", state);
        db(userId, holderId).update(v, "messageId = ?", new String[]{messageId});
    }

    public void updateMessageStateById(String userId, String holderId, long id, int state) {
        ContentValues v = new ContentValues();
        v.put("state", state);
        db(userId, holderId).update(v, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void clearMessage(String userId, String holderId) {
        db(userId, holderId).delete(null, null);
    }

    /** Fetches the holder's newer messages (first-generation chat) into the store. */
    public void getChatMsgList(String holderId) {
        User user = App.getUser(mContext);
        if (user != null) {
            SWHttpApi.getChatList(receiver(String.valueOf(user.getId()), holderId), user.getId(),
                    Long.parseLong(holderId), lastMessageId(String.valueOf(user.getId()), holderId), 20, 0);
        }
    }

    /** Fetches the holder's newer messages (second-generation chat) into the store. */
    public void getChatMsgList2(String holderId) {
        User user = App.getUser(mContext);
        if (user != null) {
            SWHttpApi.getChatList2(receiver(String.valueOf(user.getId()), holderId), user.getId(),
                    Long.parseLong(holderId), lastMessageId(String.valueOf(user.getId()), holderId));
        }
    }

    private String lastMessageId(String userId, String holderId) {
        try (android.database.Cursor c = db(userId, holderId).query(new String[]{"messageId"},
                "direction = 0", null, "msgTime DESC", "1")) {
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "0";
        }
    }

    private BaseApi.Callback receiver(final String userId, final String holderId) {
        return new BaseApi.SampleCallback() {
            @Override
            public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> result, Object tag) {
                if (!success || result.getObject() == null) {
                    return;
                }
                List<ChatMsgBean> list = new Gson().fromJson(JsonUtil.toJson(result.getObject()),
                        new TypeToken<List<ChatMsgBean>>() {}.getType());
                ChatDatabase db = db(userId, holderId);
                Set<String> deleted = deleted(userId, holderId);
                for (ChatMsgBean bean : list) {
                    if (bean.getMessageId() == null || db.hasMessage(bean.getMessageId())
                            || deleted.contains(String.valueOf(bean.getMsgTime()))) {
                        continue;
                    }
                    boolean mine = userId.equals(bean.getFrom());
                    bean.setDirection(mine ? 1 : 0);
                    boolean hasFile = bean.getUrl() != null && !bean.getUrl().isEmpty();
                    bean.setState(mine ? 5 : hasFile ? 0 : 2);
                    db.insert(bean);
                    if (!mine && hasFile) {
                        download(bean);
                    }
                }
                if (mListener != null) {
                    mListener.onGetMessage();
                }
            }
        };
    }
}
