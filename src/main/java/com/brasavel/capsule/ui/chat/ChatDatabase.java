package com.brasavel.capsule.ui.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.utils.JsonUtil;

/**
 * The chat between one member and one holder, kept on the phone (one database each); also the
 * pictures of the stickers (pages 1 and 2) and the emoji the chat can send.
 */
public class ChatDatabase extends SQLiteOpenHelper {
    public static final String TABLE = "chat";

    /** Sticker number n (1..8) of page 1, sent as msgType 2. */
    public static final int[] sticker_1_list = {R.drawable.chat_sticker_1, R.drawable.chat_sticker_1,
            R.drawable.chat_sticker_1, R.drawable.chat_sticker_1, R.drawable.chat_sticker_1,
            R.drawable.chat_sticker_1, R.drawable.chat_sticker_1, R.drawable.chat_sticker_1};
    /** Sticker number 200 + n of page 2, sent as msgType 5. */
    public static final int[] sticker_2_list = {R.drawable.chat_sticker_2, R.drawable.chat_sticker_2,
            R.drawable.chat_sticker_2, R.drawable.chat_sticker_2, R.drawable.chat_sticker_2,
            R.drawable.chat_sticker_2, R.drawable.chat_sticker_2, R.drawable.chat_sticker_2};
    /** Emoji code 101 + i, written "101," in a text message (msgType 7). */
    public static final int[] emoji_list = new int[19];

    static {
        for (int i = 0; i < emoji_list.length; i++) {
            emoji_list[i] = R.drawable.chat_emoji;
        }
    }

    ChatDatabase(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageId TEXT,"
                + " msgFrom TEXT, msgTo TEXT, msgType INTEGER, msg TEXT, msgTime INTEGER, length INTEGER,"
                + " path TEXT, url TEXT, state INTEGER, direction INTEGER, detail TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        return getReadableDatabase().query(TABLE, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    /** Stores the message and gives it its row id. */
    public long insert(ChatMsgBean bean) {
        ContentValues v = new ContentValues();
        v.put("messageId", bean.getMessageId());
        v.put("msgFrom", bean.getFrom());
        v.put("msgTo", bean.getTo());
        v.put("msgType", bean.getMsgType());
        v.put("msg", bean.getMsg());
        v.put("msgTime", bean.getMsgTime());
        v.put("length", bean.getLength());
        v.put("path", bean.getPath());
        v.put("url", bean.getUrl());
        v.put("state", bean.getState());
        v.put("direction", bean.getDirection());
        v.put("detail", bean.getDetail() == null ? null : JsonUtil.toJson(bean.getDetail()));
        long id = getWritableDatabase().insert(TABLE, null, v);
        bean.setId(id);
        return id;
    }

    public int update(ContentValues values, String where, String[] args) {
        return getWritableDatabase().update(TABLE, values, where, args);
    }

    public int delete(String where, String[] args) {
        return getWritableDatabase().delete(TABLE, where, args);
    }

    public boolean hasMessage(String messageId) {
        try (Cursor c = query(new String[]{"_id"}, "messageId = ?", new String[]{messageId}, null, null)) {
            return c.moveToFirst();
        }
    }

    public int count(String where, String[] args) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + where, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** The message at the cursor's row. */
    public static ChatMsgBean bean(Cursor c) {
        ChatMsgBean b = new ChatMsgBean();
        b.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
        b.setMessageId(c.getString(c.getColumnIndexOrThrow("messageId")));
        b.setFrom(c.getString(c.getColumnIndexOrThrow("msgFrom")));
        b.setTo(c.getString(c.getColumnIndexOrThrow("msgTo")));
        b.setMsgType(c.getInt(c.getColumnIndexOrThrow("msgType")));
        b.setMsg(c.getString(c.getColumnIndexOrThrow("msg")));
        b.setMsgTime(c.getLong(c.getColumnIndexOrThrow("msgTime")));
        b.setLength(c.getInt(c.getColumnIndexOrThrow("length")));
        b.setPath(c.getString(c.getColumnIndexOrThrow("path")));
        b.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
        b.setState(c.getInt(c.getColumnIndexOrThrow("state")));
        b.setDirection(c.getInt(c.getColumnIndexOrThrow("direction")));
        String detail = c.getString(c.getColumnIndexOrThrow("detail"));
        if (detail != null) {
            b.setDetail(JsonUtil.toBean(detail, ChatMsgBean.Detail.class));
        }
        return b;
    }
}
