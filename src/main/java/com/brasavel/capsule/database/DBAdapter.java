package com.brasavel.capsule.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.bean.SystemPushMessageData;
import com.brasavel.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store. Each row keeps its bean as JSON beside the columns it is looked up by.
 */
public class DBAdapter {
    private static final String DATABASE_NAME = "capsule.db";
    private static final int DATABASE_VERSION = 2;

    static final String TABLE_HOLDER = "holder";
    static final String TABLE_PUSH_MESSAGE = "push_message";
    static final String TABLE_POSITION = "position";
    static final String TABLE_SYSTEM_MESSAGE = "system_message";

    private static DatabaseHelper helper;
    private static Context helperContext;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_HOLDER + " (holderId INTEGER PRIMARY KEY, imei TEXT, json TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_PUSH_MESSAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "messageId INTEGER, holderId INTEGER, type INTEGER, isRead INTEGER, json TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_POSITION + " (holderId INTEGER, date TEXT, json TEXT,"
                    + " UNIQUE (holderId, date) ON CONFLICT REPLACE)");
            onUpgrade(db, 1, DATABASE_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 2) {
                db.execSQL("CREATE TABLE " + TABLE_SYSTEM_MESSAGE + " (messageId INTEGER, messageTime INTEGER, json TEXT)");
            }
        }
    }

    static synchronized SQLiteDatabase db(Context context) {
        if (helper == null || helperContext != context.getApplicationContext()) {
            helperContext = context.getApplicationContext();
            helper = new DatabaseHelper(helperContext);
        }
        return helper.getWritableDatabase();
    }

    /** Forgets everything stored for the signed-in member. */
    public static void delAllData(Context context) {
        db(context).delete(TABLE_HOLDER, null, null);
        db(context).delete(TABLE_PUSH_MESSAGE, null, null);
        db(context).delete(TABLE_POSITION, null, null);
        db(context).delete(TABLE_SYSTEM_MESSAGE, null, null);
    }

    /** The followed holders, in holder id order. */
    public static List<HolderBean> getHolders(Context context) {
        List<HolderBean> list = new ArrayList<HolderBean>();
        try (Cursor c = db(context).query(TABLE_HOLDER, new String[]{"json"}, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                list.add(JsonUtil.toBean(c.getString(0), HolderBean.class));
            }
        }
        return list;
    }

    /** Replaces the stored holders with the list; its selected one becomes current. */
    public static void saveHolders(Context context, List<HolderBean> holders) {
        SQLiteDatabase db = db(context);
        db.beginTransaction();
        try {
            db.delete(TABLE_HOLDER, null, null);
            for (HolderBean h : holders) {
                db.insert(TABLE_HOLDER, null, values(h));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The selected holder, or the first when none is selected; null when there is none. */
    public static HolderBean getCurrentHolder(Context context) {
        List<HolderBean> holders = getHolders(context);
        for (HolderBean h : holders) {
            if (h.getSelect() == 1) {
                return h;
            }
        }
        return holders.isEmpty() ? null : holders.get(0);
    }

    public static void setCurrentHolder(Context context, HolderBean current) {
        for (HolderBean h : getHolders(context)) {
            h.setSelect(h.getHolderId() == current.getHolderId() ? 1 : 0);
            updateHolder(context, h);
        }
    }

    public static HolderBean getHolderById(Context context, long holderId) {
        return holder(context, "holderId = ?", String.valueOf(holderId));
    }

    public static HolderBean getHolderByIMEI(Context context, String imei) {
        return holder(context, "imei = ?", imei);
    }

    private static HolderBean holder(Context context, String where, String arg) {
        try (Cursor c = db(context).query(TABLE_HOLDER, new String[]{"json"}, where, new String[]{arg}, null, null, null)) {
            return c.moveToFirst() ? JsonUtil.toBean(c.getString(0), HolderBean.class) : null;
        }
    }

    /** Stores the holder's new fields, keeping its place in the list. */
    public static void updateHolder(Context context, HolderBean holder) {
        db(context).update(TABLE_HOLDER, values(holder), "holderId = ?", new String[]{String.valueOf(holder.getHolderId())});
    }

    public static void delHolder(Context context, HolderBean holder) {
        db(context).delete(TABLE_HOLDER, "holderId = ?", new String[]{String.valueOf(holder.getHolderId())});
    }

    public static void deleteAllHolder(Context context) {
        db(context).delete(TABLE_HOLDER, null, null);
    }

    private static ContentValues values(HolderBean h) {
        ContentValues values = new ContentValues();
        values.put("holderId", h.getHolderId());
        values.put("imei", h.getImei());
        values.put("json", h.toJson());
        return values;
    }

    /** Stores the message's address; returns the number of rows changed. */
    public static long updateMessageAdress(Context context, String address, PushMessageData data) {
        data.setAddress(address);
        return updateMessage(context, data);
    }

    /** Stores the message's text as the remark followed by the address. */
    public static long updateMessageAdressRemark(Context context, String remark, String address, PushMessageData data) {
        data.setAddress(address);
        data.setMsg(remark + address);
        return updateMessage(context, data);
    }

    private static long updateMessage(Context context, PushMessageData data) {
        ContentValues values = new ContentValues();
        values.put("json", JsonUtil.toJson(data));
        return db(context).update(TABLE_PUSH_MESSAGE, values, "messageId = ? AND holderId = ?",
                new String[]{String.valueOf(data.getMessageId()), String.valueOf(data.getHolderId())});
    }

    /** The holder's positions with start <= date < end ("yyyy-MM-dd HH:mm:ss"), oldest first. */
    public static List<HolderPositionDto> getPositionsByDate(Context context, long holderId, String start, String end) {
        return positions(context, "holderId = ? AND date >= ? AND date < ?",
                new String[]{String.valueOf(holderId), start, end}, null);
    }

    /** The holder's newest position, or null. */
    public static HolderPositionDto getLastPosition(Context context, long holderId) {
        List<HolderPositionDto> list = positions(context, "holderId = ?", new String[]{String.valueOf(holderId)}, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<HolderPositionDto> positions(Context context, String where, String[] args, String limit) {
        List<HolderPositionDto> list = new ArrayList<HolderPositionDto>();
        try (Cursor c = db(context).query(TABLE_POSITION, new String[]{"json"}, where, args, null, null,
                limit == null ? "date" : "date DESC", limit)) {
            while (c.moveToNext()) {
                list.add(JsonUtil.toBean(c.getString(0), HolderPositionDto.class));
            }
        }
        return list;
    }

    /** Stores the positions under their holderID; a position at a time already stored replaces it. */
    public static void addPositions(Context context, List<HolderPositionDto> positions) {
        SQLiteDatabase db = db(context);
        db.beginTransaction();
        try {
            for (HolderPositionDto p : positions) {
                addHolderPosition(context, p);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void addHolderPosition(Context context, HolderPositionDto position) {
        ContentValues values = new ContentValues();
        values.put("holderId", position.getHolderID());
        values.put("date", position.getDate());
        values.put("json", JsonUtil.toJson(position));
        db(context).insert(TABLE_POSITION, null, values);
    }

    /** Stores the holder's messages from the server, unread; a message already stored stays as it is. */
    public static void savePushDataList(Context context, List<PushMessageData> list, long holderId) {
        if (list == null) {
            return;
        }
        SQLiteDatabase db = db(context);
        db.beginTransaction();
        try {
            for (PushMessageData data : list) {
                try (Cursor c = db.query(TABLE_PUSH_MESSAGE, new String[]{"_id"}, "messageId = ? AND holderId = ?",
                        new String[]{String.valueOf(data.getMessageId()), String.valueOf(holderId)}, null, null, null)) {
                    if (c.moveToFirst()) {
                        continue;
                    }
                }
                ContentValues values = new ContentValues();
                values.put("messageId", data.getMessageId());
                values.put("holderId", holderId);
                values.put("type", data.getType());
                values.put("isRead", 0);
                values.put("json", JsonUtil.toJson(data));
                db.insert(TABLE_PUSH_MESSAGE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** How many of the holder's stored messages are unread. */
    public static int countAllPushData(Context context, long holderId) {
        try (Cursor c = db(context).rawQuery("SELECT COUNT(*) FROM " + TABLE_PUSH_MESSAGE + " WHERE holderId = ? AND isRead = 0",
                new String[]{String.valueOf(holderId)})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public static void updatePushDataToRead(Context context, long holderId) {
        ContentValues values = new ContentValues();
        values.put("isRead", 1);
        db(context).update(TABLE_PUSH_MESSAGE, values, "holderId = ?", new String[]{String.valueOf(holderId)});
    }

    public static void deletePushDataByHolderId(Context context, long holderId) {
        db(context).delete(TABLE_PUSH_MESSAGE, "holderId = ?", new String[]{String.valueOf(holderId)});
    }

    public static void clearPushMessage(Context context) {
        db(context).delete(TABLE_PUSH_MESSAGE, null, null);
    }

    /** The service's own messages kept on the phone, newest first. */
    public static List<SystemPushMessageData> getList(Context context) {
        List<SystemPushMessageData> list = new ArrayList<SystemPushMessageData>();
        try (Cursor c = db(context).query(TABLE_SYSTEM_MESSAGE, new String[]{"json"}, null, null, null, null, "messageTime DESC")) {
            while (c.moveToNext()) {
                list.add(JsonUtil.toBean(c.getString(0), SystemPushMessageData.class));
            }
        }
        return list;
    }

    /** Whether the message (by its id and holder) is stored already. */
    public static boolean isHasPushMessage(Context context, PushMessageData data) {
        try (Cursor c = db(context).query(TABLE_PUSH_MESSAGE, new String[]{"_id"}, "messageId = ? AND holderId = ?",
                new String[]{String.valueOf(data.getMessageId()), String.valueOf(data.getHolderId())}, null, null, null)) {
            return c.moveToFirst();
        }
    }

    /** Stores a pushed message about its holder, unread. */
    public static void savePushData(Context context, PushMessageData data) {
        List<PushMessageData> list = new ArrayList<PushMessageData>();
        list.add(data);
        savePushDataList(context, list, data.getHolderId());
    }

    /** Stores a message of the service itself. */
    public static void savePushData(Context context, SystemPushMessageData data) {
        ContentValues values = new ContentValues();
        values.put("messageId", data.getMessageId());
        values.put("messageTime", data.getMessageTime());
        values.put("json", JsonUtil.toJson(data));
        db(context).insert(TABLE_SYSTEM_MESSAGE, null, values);
    }
}
